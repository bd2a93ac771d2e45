/*
 * Holds the player's position, stats, inventory and equipment, together with the spawn, equipment
 * and monster tables read by loadData, and drives movement on the map. Each move steps half a
 * cell, then either triggers the first live spawn in the new cell through findEncounter and
 * applyAction, or steps back off an unwalkable tile. finishAction, gainReward and levelUp are
 * driven by the stage after a story or battle ends, and saveState and loadState mirror each other
 * through the same SaveData keys. loadData must run before resetState, since resetState walks
 * spawnAlive.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Hero {

	public GameScreen game;
	public int tileX;
	public int tileY;
	public int moveDirection;
	public int tickCounter;
	public int level;
	public int maxHp;
	public int hp;
	public int maxMp;
	public int mp;
	public int attack;
	public int defense;
	public int speed;
	public int magic;
	public int gold;
	public int exp;
	/**
	 * The value 100 marks an empty slot; drawStatus and equipItem both treat it that way.
	 */
	public int[] equipSlots = {100, 100, 100, 100};
	public byte[] spawnAlive;
	/**
	 * Indexed the same as itemNames and itemPrices; useItem gives the effect of each index.
	 */
	public int[] itemCounts = new int[]{1, 0, 0, 1, 0, 0, 0};
	public int[] skillUses = new int[7 - 3];
	public int[] skillCosts = {5, 10, 15, 2};
	public boolean magicUnlocked = false;
	public int killCount = 0;
	public SaveData saveStore;
	/**
	 * Two characters per label, read by drawStatus at offset index * 2.
	 */
	private String labelText = "等级生命财产魔法攻击防御魔力精神武器法杖铠甲饰品";
	public int monsterCount;
	public byte[] monsterHp;
	public byte[] monsterAttack;
	public byte[] monsterDefense;
	public byte[] monsterSpeed;
	public byte[] monsterMagic;
	public byte[] monsterGold;
	public byte[] monsterExp;
	public byte[] monsterWidth;
	public byte[] monsterHeight;
	public int equipCount;
	public byte[] equipType;
	public byte[] equipTier;
	public byte[] equipBonus;
	public int spawnCount;
	public byte[] spawnLayer;
	public byte[] spawnX;
	public byte[] spawnY;
	private byte[] spawnAction;
	private byte[] spawnKind;
	public int currentSpawn;
	public int actionType;
	public int encounterId;
	public int goldReward;
	public int expReward;
	public int levelUps;
	public int hpBonus;
	public int mpBonus;
	public int attackBonus;
	public int defenseBonus;
	public int speedBonus;
	public int magicBonus;
	public String itemNames = "药草  金创药 帐篷  红酒  定神丹 MP3 回城卷轴";
	public int[] itemPrices = {5, 15, 30, 10, 30, 60, 30};

	public Hero(GameScreen game) {
		this.game = game;
		saveStore = new SaveData();
	}

	public void drawStatus(Graphics graphics) {
		game.drawFrame(graphics, 0, 0, 128, 128, 0);

		// Values are drawn with anchor 20 (TOP | LEFT), so the left value column sits at x 35 and
		// the right one at x 89.
		int left = 6 - 1;
		int leftValue = 30;
		int rightValue = leftValue + 64 - 10;
		int top = 6 - 1;
		graphics.setColor(0xFFFFFF);

		for (int row = 0; row < 8; row++) {
			// Even rows go to the left column and odd rows 54 pixels right, so labels 0 to 7 fill
			// four rows of two, 14 pixels apart.
			int labelX = left + (row % 2) * 54;
			graphics.drawSubstring(labelText, row * 2, 2,
					labelX, top + (row >> 1) * 14, 20);
		}

		for (int row = 8; row < 12; row++) {
			graphics.drawSubstring(labelText, row * 2, 2,
					left, (row - 8) * 14 + 64, 20);
		}

		int rowY = top;
		graphics.drawString(level + "", left + leftValue, rowY, 20);
		graphics.drawString(hp + "/" + maxHp, left + rightValue, rowY, 20);
		rowY += 14;
		graphics.drawString(gold + "", left + leftValue, rowY, 20);
		graphics.drawString(mp + "/" + maxMp, left + rightValue, rowY, 20);
		rowY += 14;
		graphics.drawString(attack + "", left + leftValue, rowY, 20);
		graphics.drawString(defense + "", left + rightValue, rowY, 20);
		rowY += 14;
		graphics.drawString(speed + "", left + leftValue, rowY, 20);
		graphics.drawString(magic + "", left + rightValue, rowY, 20);
		rowY += 14;
		int equipTop = 64;
		int equipTextX = 40;
		for (int slot = 0; slot < 4; slot++) {
			// The empty marker 100 fails this test as long as equipCount stays at or below 100, so
			// an empty slot prints the placeholder text.
			if (equipSlots[slot] < 0 || equipSlots[slot] >= equipCount) {
				graphics.drawString("未装备", left + equipTextX, equipTop + slot * 14, 20);
				continue;
			}

			// equipment names, five characters per entry
			graphics.drawSubstring("木棍   铁棒   钢铲   精钢剑  诅咒之剑 "
							+ "彗星之剑 木杖   桃木杖  银杖   星之杖  冰之魄  "
							+ "恶魔之心 皮铠   铁铠   轻铠   硬皮铠  骷髅战甲 "
							+ "烈焰之魂 铜戒指  银戒指  玉指环  贤者指环 "
							+ "神罚之戒 天使之泪 ",
					equipSlots[slot] * 5, 5, left + equipTextX,
					equipTop + slot * 14, 20);
		}

		game.drawRightText(graphics, "返回", 0xFFFFFF);
	}

	public boolean equipItem(int item) {
		if (item < 0) {
			return false;
		}

		if (item >= equipCount) {
			return false;
		}

		// six items per slot; an item may only replace a lower one
		int slot = (item - item % 6) / 6;
		// A slot holding 13 accepts item 14 here, and defense then changes by equipBonus[14] -
		// equipBonus[13], so the old item's bonus is removed and never stacks.
		if (equipSlots[slot] < item || equipSlots[slot] == 100) {
			byte bonus = equipBonus[item];
			byte oldBonus;
			if (equipSlots[slot] == 100) {
				oldBonus = 0;
			} else {
				oldBonus = equipBonus[equipSlots[slot]];
			}

			switch (slot) {
				case 0:
					attack = attack + bonus - oldBonus;
					break;
				case 1:
					speed = speed + bonus - oldBonus;
					break;
				case 2:
					defense = defense + bonus - oldBonus;
					break;
				case 3:
					magic = magic + bonus - oldBonus;
					break;
				default:
					break;
			}

			equipSlots[slot] = item;
			return true;
		}

		return false;
	}

	/**
	 * Starts a new game; the inventory counts set by the field initializer are cleared here, and
	 * every spawn is made live again.
	 */
	public void resetState() {
		moveDirection = 1;
		maxHp = 40;
		hp = 40;
		maxMp = 20;
		mp = 10;
		level = 1;
		attack = 10;
		defense = 5;
		speed = 1;
		magic = 0;
		gold = 20;
		tickCounter = 0;
		killCount = 0;
		exp = 0;
		for (int item = 0; item < 3 + 4; item++) {
			itemCounts[item] = 0;
		}

		for (int slot = 0; slot < 4; slot++) {
			equipSlots[slot] = 100;
			skillUses[slot] = 0;
		}

		magicUnlocked = false;
		for (int spawn = 0; spawn < spawnCount; spawn++) {
			spawnAlive[spawn] = 1;
		}

		// Layer 0, half-cell tile (12, 54), which is map cell (6, 27); the camera is updated only
		// after the position is set.
		setPosition(0, 6 * 2, 27 * 2);
		game.stage.updateCamera();
	}

	/**
	 * Reads the spawn table (seven bytes each, the last two skipped), then the equipment table,
	 * then the monster table, in that order. Any exception is swallowed, leaving later arrays null
	 * or partly filled.
	 */
	public void loadData(DataInputStream stream) {
		try {
			spawnCount = stream.readUnsignedByte();
			spawnLayer = new byte[spawnCount];
			spawnX = new byte[spawnCount];
			spawnY = new byte[spawnCount];
			spawnAction = new byte[spawnCount];
			spawnKind = new byte[spawnCount];
			spawnAlive = new byte[spawnCount];

			for (int i = 0; i < spawnCount; i++) {
				spawnLayer[i] = stream.readByte();
				spawnX[i] = stream.readByte();
				spawnY[i] = stream.readByte();
				spawnAction[i] = stream.readByte();
				spawnKind[i] = stream.readByte();
				stream.readByte();
				stream.readByte();
			}

			equipCount = stream.readByte();
			equipType = new byte[equipCount];
			equipTier = new byte[equipCount];
			equipBonus = new byte[equipCount];
			for (int i = 0; i < equipCount; i++) {
				// packed as type(4 bits), tier(5 bits), bonus(7 bits)
				short equipData = stream.readShort();
				equipType[i] = (byte) (equipData >> 12);
				equipTier[i] = (byte) (equipData >> 7 & 31);
				equipBonus[i] = (byte) (equipData & 127);
			}

			monsterCount = stream.readByte();
			monsterHp = new byte[monsterCount];
			monsterAttack = new byte[monsterCount];
			monsterDefense = new byte[monsterCount];
			monsterSpeed = new byte[monsterCount];
			monsterMagic = new byte[monsterCount];
			monsterGold = new byte[monsterCount];
			monsterExp = new byte[monsterCount];
			monsterWidth = new byte[monsterCount];
			monsterHeight = new byte[monsterCount];

			for (int i = 0; i < monsterCount; i++) {
				monsterHp[i] = stream.readByte();
				monsterAttack[i] = stream.readByte();
				monsterDefense[i] = stream.readByte();
				monsterSpeed[i] = stream.readByte();
				monsterMagic[i] = stream.readByte();
				monsterGold[i] = stream.readByte();
				monsterExp[i] = stream.readByte();
				// Height comes before width in each monster record.
				monsterHeight[i] = stream.readByte();
				monsterWidth[i] = stream.readByte();
			}
		} catch (Exception e) {
		}
	}

	public boolean findEncounter() {
		// Tile coordinates count half cells, so tile 13 lies in cell 6; the first live spawn in
		// that cell on the current layer wins.
		int cellX = tileX >> 1;
		int cellY = tileY >> 1;
		for (int index = 0; index < spawnCount; index++) {
			if (spawnX[index] == cellX && spawnY[index] == cellY
					&& spawnLayer[index] == game.map.currentLayer) {
				if (spawnAlive[index] == 1) {
					currentSpawn = index;
					actionType = spawnAction[index];
					encounterId = spawnKind[index];
					return true;
				}
			}
		}

		return false;
	}

	public void applyAction() {
		switch (actionType) {
			case 0:
				game.stage.loadStory(encounterId);
				break;
			case 1:
				game.stage.enterBattle(encounterId);
				break;
			case 3:
				game.stage.chooseDestination();
				break;
			default:
				break;
		}
	}

	public void finishAction() {
		switch (actionType) {
			case 0:
				// Story 11 hands control to pending state 18 and leaves its spawn live; every
				// other story spawn is retired.
				if (encounterId == 11) {
					game.stage.setState(0);
					game.setPendingState(18);
				} else {
					game.stage.setState(0);
					if (currentSpawn >= 0) {
						spawnAlive[currentSpawn] = 0;
					}
				}
				break;
			case 1:
				spawnAlive[currentSpawn] = 0;
				game.menuMain.playSound();
				break;
			default:
				break;
		}
	}

	/**
	 * All four moves follow the same pattern: step one half cell, and if that lands on a live
	 * spawn run its action and step back, so the player never stands on it; otherwise step back
	 * off a tile that isWalkable rejects.
	 */
	public void moveLeft() {
		moveDirection = 0;
		advanceTick();
		if (tileX > 0) {
			tileX--;
			if (findEncounter()) {

				applyAction();
				tileX++;
			} else if (!game.map.isWalkable(tileX >> 1, tileY >> 1)) {
				tileX++;
			}
		}
	}

	public void moveRight() {
		moveDirection = 1;
		advanceTick();
		// The largest tile is mapWidth * 2 - 2, which is cell mapWidth - 1.
		if (tileX < MapLayer.mapWidth * 2 - 2) {
			tileX++;
			if (findEncounter()) {

				applyAction();
				tileX--;
			} else if (!game.map.isWalkable(tileX >> 1, tileY >> 1)) {
				tileX--;
			}
		}
	}

	public void moveDown() {
		moveDirection = 2;
		advanceTick();
		if (tileY < MapLayer.mapHeight * 2 - 2) {
			tileY++;
			if (findEncounter()) {

				applyAction();
				tileY--;
			} else if (!game.map.isWalkable(tileX >> 1, tileY >> 1)) {
				tileY--;
			}
		}
	}

	public void moveUp() {
		moveDirection = 3;
		advanceTick();
		if (tileY > 0) {
			tileY--;
			if (findEncounter()) {

				applyAction();
				tileY++;
			} else if (!game.map.isWalkable(tileX >> 1, tileY >> 1)) {
				tileY++;
			}
		}
	}

	public void advanceTick() {
		tickCounter++;
		// Cycles 0 to 3 on each move attempt, even one blocked at the edge.
		tickCounter %= 4;
	}

	public int screenX() {
		// Half-cell version of MapLayer.isoX; with a 32-wide map it yields (tileX - tileY) * 8 +
		// 504, which for even tiles is isoX of the cell plus 8.
		return (tileX - tileY) * 16
				/ 2 + (MapLayer.mapWidth * 2 - 1) * 16 / 2;
	}

	public int screenY() {
		return (tileX + tileY) * 8 / 2;
	}

	public void gainReward() {
		// encounterId must still hold the monster index of the battle just won; each reward is
		// drawn by GameScreen.randomRange around the table value.
		expReward = monsterExp[encounterId];
		expReward = GameScreen
				.randomRange(expReward - 1, expReward + 2);

		goldReward = monsterGold[encounterId];
		goldReward = GameScreen
				.randomRange(goldReward - 1, goldReward + 5);

		gold += goldReward;
		exp += expReward;
		killCount++;
	}

	public boolean levelUp() {
		// The threshold uses the level before any gain for every level gained. For example, level
		// 2 with 45 exp: threshold 20, remainder 5, levelUps 2, so exp becomes 5 and level 4.
		if (exp < level * 10) {
			return false;
		}

		int remainder = exp % (level * 10);
		levelUps = (exp - remainder) / (level * 10);
		exp = remainder;
		level += levelUps;
		// Each bonus is rolled once and then multiplied by levelUps, and HP and MP are refilled to
		// the new maxima.
		hpBonus = GameScreen.randomRange(4 * 2, 6 * 2) * levelUps;
		mpBonus = GameScreen.randomRange(1 + 2, 3 * 2) * levelUps;
		attackBonus = GameScreen.randomRange(1, 1 + 2) * levelUps;
		defenseBonus = GameScreen.randomRange(1, 1 + 2) * levelUps;
		speedBonus = GameScreen.randomRange(1, 1 + 2) * levelUps;
		magicBonus = GameScreen.randomRange(1, 1 + 2) * levelUps;
		maxHp += hpBonus;
		hp = maxHp;
		maxMp += mpBonus;
		mp = maxMp;
		attack += attackBonus;
		defense += defenseBonus;
		speed += speedBonus;
		magic += magicBonus;
		return true;
	}

	public void useItem(int item) {
		if (itemCounts[item] <= 0) {
			return;
		}

		itemCounts[item]--;
		switch (item) {
			case 0:
				hp += 40;
				if (hp > maxHp) {
					hp = maxHp;
				}
				break;
			case 1:
				hp += 90;
				if (hp > maxHp) {
					hp = maxHp;
				}
				break;
			case 2:
				hp = maxHp;
				break;
			case 3:
				mp += 30;
				if (mp > maxMp) {
					mp = maxMp;
				}
				break;
			case 4:
				mp += 80;
				if (mp > maxMp) {
					mp = maxMp;
				}
				break;
			case 5:
				mp = maxMp;
				break;
			case 6:
				// Item 6 returns to layer 0 at tile (12, 56), one cell below the new-game start.
				setPosition(0, 6 * 2, 28 * 2);
				break;
			default:
				break;
		}
	}

	public void setPosition(int layer, int tileX, int tileY) {
		game.map.setLayer(layer);
		this.tileX = tileX;
		this.tileY = tileY;
	}

	/**
	 * Every field is written under a fixed SaveData key, and the array loops write as many entries
	 * as SaveData reports for that key; loadState must use the same keys and counts.
	 */
	public void saveState() {
		saveStore.writeByte((byte) 1, 268500992);
		saveStore.writeByte((byte) tileX, 268500993);
		saveStore.writeByte((byte) tileY, 268500994);
		saveStore.writeByte((byte) moveDirection, 268500995);
		saveStore.writeByte((byte) level, 268500996);
		saveStore.writeValue(maxHp, 536936453, 0);
		saveStore.writeValue(hp, 536936455, 0);
		saveStore.writeValue(maxMp, 536936457, 0);
		saveStore.writeValue(mp, 536936459, 0);
		saveStore.writeValue(attack, 536936461, 0);
		saveStore.writeValue(defense, 536936463, 0);
		saveStore.writeValue(speed, 536936465, 0);
		saveStore.writeValue(magic, 536936467, 0);
		saveStore.writeValue(gold, 536936469, 0);
		saveStore.writeValue(exp, 536936471, 0);

		int count = saveStore.getCount(268697625);
		for (int i = 0; i < count; i++) {
			saveStore.writeValue(equipSlots[i], 268697625, i);
		}

		int itemKinds = saveStore.getCount(268894237);
		for (int i = 0; i < itemKinds; i++) {
			saveStore.writeValue(itemCounts[i], 268894237, i);
		}

		int useCount = saveStore.getCount(537133092);
		for (int i = 0; i < useCount; i++) {
			saveStore.writeValue(skillUses[i], 537133092, i);
		}

		int aliveCount = saveStore.getCount(273481772);
		for (int i = 0; i < aliveCount; i++) {
			saveStore.writeValue(spawnAlive[i], 273481772, i);
		}

		if (magicUnlocked) {
			saveStore.writeByte((byte) 1, 268501113);
		} else {
			saveStore.writeByte((byte) 0, 268501113);
		}

		saveStore.writeByte((byte) game.map.currentLayer, 268501114);
		saveStore.writeByte((byte) killCount, 268501115);
		saveStore.save();
	}

	public void loadState() {
		tileX = saveStore.readByte(268500993);
		tileY = saveStore.readByte(268500994);
		moveDirection = saveStore.readByte(268500995);
		level = saveStore.readByte(268500996);
		maxHp = saveStore.readValue(536936453, 0);
		hp = saveStore.readValue(536936455, 0);
		maxMp = saveStore.readValue(536936457, 0);
		mp = saveStore.readValue(536936459, 0);
		attack = saveStore.readValue(536936461, 0);
		defense = saveStore.readValue(536936463, 0);
		speed = saveStore.readValue(536936465, 0);
		magic = saveStore.readValue(536936467, 0);
		gold = saveStore.readValue(536936469, 0);
		exp = saveStore.readValue(536936471, 0);

		int count = saveStore.getCount(268697625);
		for (int i = 0; i < count; i++) {
			equipSlots[i] = saveStore.readValue(268697625, i);
		}

		int itemKinds = saveStore.getCount(268894237);
		for (int i = 0; i < itemKinds; i++) {
			itemCounts[i] = saveStore.readValue(268894237, i);
		}

		int useCount = saveStore.getCount(537133092);
		for (int i = 0; i < useCount; i++) {
			skillUses[i] = saveStore.readValue(537133092, i);
		}

		int aliveCount = saveStore.getCount(273481772);
		for (int i = 0; i < aliveCount; i++) {
			spawnAlive[i] = (byte) saveStore.readValue(273481772, i);
		}

		if (saveStore.readByte(268501113) == 1) {
			magicUnlocked = true;
		} else {
			magicUnlocked = false;
		}

		// The layer is read before setPosition so that setLayer reloads that layer's object
		// images.
		game.map.currentLayer = saveStore.readByte(268501114);
		killCount = saveStore.readByte(268501115);
		setPosition(game.map.currentLayer, tileX, tileY);
		game.menuMain.playSound();
	}

	public int getRank() {
		// Kill thresholds are 20, 30, 45 and 60; for example, 33 kills gives rank 2.
		if (killCount < 4 * 5) {
			return 0;
		}

		if (killCount < 4 * 5 + 2 * 5) {
			return 1;
		}

		if (killCount < 4 * 5 + 5 * 5) {
			return 2;
		}

		if (killCount < 4 * 5 + 5 * 8) {
			return 3;
		}

		return 4;
	}
}
