/*
 * Drives one GameCanvas per test through Phone, which paints a frame after each key and reads
 * private state by reflection, then checks states, hero fields, tunes and screen pixels. Each test
 * starts from Phone's start or main menu; walkToPlace and the positions given to place set up the
 * shops, story cells, monsters and portals. Screen states and stage states are compared as the raw
 * numbers that the game sets. SoundPlayer.volume is static, so inGameMenu leaves it back at 64.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** One test a job of the game, each driving GameCanvas from the start as the phone does. */
public class JobsTest
{
	/** Whether anything is drawn on the black between two lines of the screen. */
	static boolean drawnIn(Phone phone, int top, int bottom)
	{
		// Rows run from top up to but not including bottom, across the full 128-pixel width; pixel
		// drops the alpha, so any colour other than black counts.
		for(int y = top; y < bottom; y++)
		{
			for(int x = 0; x < 128; x++)
			{
				if(phone.pixel(x, y) != 0)
				{
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void start()
	{
		Phone phone = new Phone();
		phone.frames(2);
		// Two frames after start the screen is in state 60; it then passes through 61 before
		// reaching 0.
		assertEquals(60, phone.screen().state);
		phone.until(61, -1);
		phone.until(0, -1);
		phone.frame();
		// The tunes are compared by identity with the sound held by menuMain's SoundPlayer.
		assertSame(Phone.get(phone.screen().menuMain, SoundPlayer.class, "sound"), phone.tune());
		// Waiting until frameCounter is 1 fixes the blink phase, so the text is drawn on this
		// frame and gone four frames later.
		while(phone.screen().frameCounter != 1)
		{
			phone.frame();
		}
		assertTrue("按任意键开始 shown", drawnIn(phone, 98, 114));
		phone.frames(4);
		assertFalse("按任意键开始 hidden", drawnIn(phone, 98, 114));

		phone.press(Canvas.KEY_NUM7);
		phone.frame();
		assertEquals(1, phone.screen().state);
	}

	@Test
	public void mainMenu()
	{
		Phone phone = new Phone().toMenu();
		// NUM8 moves to the second entry; the asserted state 1 shows that selecting it with no
		// save leaves the menu as it is.
		phone.press(Canvas.KEY_NUM8);
		phone.press(Canvas.KEY_NUM5);
		phone.frames(2);
		assertEquals("继续游戏 with no save does nothing", 1, phone.screen().state);
		// The arrows and the keys 8 and 2 each move by one, so DOWN, UP, 8, 2, 8 leave the cursor
		// on the third entry, and LEFT_SOFT selects it as NUM5 would; help reaches state 4 from
		// the same entry.
		phone.press(Phone.DOWN);
		phone.press(Phone.UP);
		phone.press(Canvas.KEY_NUM8);
		phone.press(Canvas.KEY_NUM2);
		phone.press(Canvas.KEY_NUM8);
		phone.press(Phone.LEFT_SOFT);
		phone.until(4, -1);
	}

	@Test
	public void newGame()
	{
		Phone phone = new Phone().toMenu();
		Hero hero = phone.hero();
		// The fields are set before the new game so that its reset can be seen.
		hero.itemCounts[0] = 5;
		hero.exp = 7;
		phone.press(Canvas.KEY_NUM5);
		phone.frame();
		assertEquals(17, phone.screen().state);
		assertEquals("a game before this one leaves no items", 0, hero.itemCounts[0]);
		assertEquals(0, hero.exp);
		phone.press(Phone.LEFT_SOFT);
		phone.frame();
		assertEquals(20, phone.stage().state);
		phone.until(16, 4);
		assertEquals(0, Phone.getInt(phone.stage(), "storyIndex"));
		// Each entry of the table takes two bytes, so the opening chapter has three.
		assertEquals(3, ((byte[])Phone.get(phone.stage(), GameScreen2.class, "segmentTable")).length / 2);
		assertEquals(0, phone.screen().map.currentLayer);
		assertEquals(6, phone.cellX());
		assertEquals(27, phone.cellY());
	}

	@Test
	public void walk()
	{
		Phone phone = new Phone().toMenu().newGame();
		MapLayer map = phone.screen().map;
		int cameraX = map.offsetX;
		// Two presses of 9 take the hero from cell 6 to cell 7; the camera moves by 16 pixels and
		// keeps the hero 64 pixels from the left edge.
		phone.press(Canvas.KEY_NUM9, 2);
		assertEquals(7, phone.cellX());
		assertEquals(cameraX + 16, map.offsetX);
		assertEquals(map.offsetX, phone.hero().screenX() - 64);
		assertEquals("the hero", 0x2050e0, phone.pixel(72, 59));

		// Ten presses of 7 stop at cell row 30, three rows down from 27, because the trees block
		// the rest.
		phone.press(Canvas.KEY_NUM7, 10);
		assertEquals("the trees at the edge stop him", 30, phone.cellY());
		phone.press(Phone.LEFT, 1);
		assertEquals(30, phone.cellY());
		assertEquals("a tree in front of him", 0x206020, phone.pixel(64, 62));
		phone.press(Canvas.KEY_NUM1, 2);
		phone.press(Canvas.KEY_NUM3, 2);
		phone.press(Phone.UP, 2);
		phone.press(Phone.RIGHT, 2);
		assertEquals(5, phone.cellX());
		assertEquals(28, phone.cellY());

		// A four-byte header holding 1, 32 and 32, then 32 × 32 tile bytes all set to 1, then five
		// zero bytes; the message calls this a layer with no map objects.
		byte[] noObjects = new byte[4 + 32 * 32 + 5];
		noObjects[0] = 1;
		noObjects[1] = 32;
		noObjects[2] = 32;
		java.util.Arrays.fill(noObjects, 4, 4 + 32 * 32, (byte)1);
		map.load(new java.io.DataInputStream(new java.io.ByteArrayInputStream(noObjects)));
		phone.frame();
		assertEquals("the hero on a layer with no map objects", 0x2050e0, phone.pixel(64, 59));
	}

	@Test
	public void story()
	{
		Phone phone = new Phone().toMenu().newGame();
		// From the start cell (6,27) these keys reach chapter 1 at (6,20), as the message states.
		phone.press(Canvas.KEY_NUM1);
		phone.press(Canvas.KEY_NUM3, 12);
		phone.press(Canvas.KEY_NUM9);
		phone.press(Canvas.KEY_NUM3);
		assertEquals("chapter 1 at (6,20)", 4, phone.stage().state);
		assertEquals(1, phone.hero().encounterId);
		assertEquals("爱琳 speaks first", 1, ((byte[])Phone.get(phone.stage(), GameScreen2.class, "segmentTable"))[1]);
		// One press of 5 advances the text offset to 18; LEFT_SOFT moves to the next story entry
		// and RIGHT_SOFT ends the story.
		phone.press(Canvas.KEY_NUM5);
		assertEquals(18, Phone.getInt(phone.stage(), "textOffset"));
		phone.press(Phone.LEFT_SOFT);
		assertEquals(1, Phone.getInt(phone.stage(), "storyIndex"));
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, phone.stage().state);
		// Ending the story clears this spawn's flag, so the next step up onto (6,19) goes through.
		assertEquals(0, phone.hero().spawnAlive[phone.hero().currentSpawn]);
		phone.press(Canvas.KEY_NUM3);
		assertEquals("the spawn is gone", 20, phone.cellY());
	}

	@Test
	public void battle()
	{
		Phone phone = new Phone().toMenu().newGame();
		Hero hero = phone.hero();
		// With 9 experience, the win's experience is enough for level 2.
		hero.exp = 9;
		// Cell (7,18) lies below the monster, so stepping up onto (7,17) starts the battle.
		phone.place(0, 7, 18);
		phone.press(Canvas.KEY_NUM3);
		assertEquals(14, phone.stage().state);
		phone.frame();
		assertSame("the battle tune", Phone.get(phone.screen().menuSecondary, SoundPlayer.class, "sound"), phone.tune());
		phone.until(16, 5);
		phone.press(Canvas.KEY_NUM8);
		// The second command opens the items list because magic is still locked.
		phone.press(Canvas.KEY_NUM5);
		assertEquals("no magic before chapter 3: the items", 17, phone.stage().state);
		phone.press(Phone.RIGHT_SOFT);
		phone.press(Canvas.KEY_NUM5);
		phone.until(16, 8);
		phone.until(16, 5);
		// Hero HP 40 less the monster's attack 8 minus the hero's defense 5 gives 37.
		assertEquals("the monster strikes back", 40 - (8 - 5), hero.hp);
		// Strikes whenever the commands are shown, until state 11 is reached.
		while(phone.stage().state != 11)
		{
			if(phone.stage().state == 5)
			{
				phone.press(Canvas.KEY_NUM5);
			}
			phone.frame();
		}
		// At least 4 gold more than the 20 held at the start.
		assertTrue(hero.gold >= 20 + 4);
		phone.until(16, 12);
		assertEquals(2, hero.level);
		phone.until(16, 0);
		assertEquals(1, hero.killCount);
		assertEquals(0, hero.spawnAlive[hero.currentSpawn]);
		assertSame(Phone.get(phone.screen().menuMain, SoundPlayer.class, "sound"), phone.tune());
		phone.press(Canvas.KEY_NUM3);
		// The cleared spawn no longer blocks, so the step up reaches row 17.
		assertEquals("the spawn is gone", 17, phone.cellY());
	}

	@Test
	public void magic()
	{
		Phone phone = new Phone().toMenu().newGame();
		Hero hero = phone.hero();
		// Stepping up onto (28,4) plays chapter 3, which RIGHT_SOFT ends and which sets
		// magicUnlocked.
		phone.place(0, 28, 5);
		phone.press(Canvas.KEY_NUM3);
		phone.press(Phone.RIGHT_SOFT);
		assertTrue("chapter 3 unlocks magic", hero.magicUnlocked);
		phone.place(0, 29, 9);
		phone.press(Canvas.KEY_NUM3);
		phone.until(16, 5);
		phone.press(Canvas.KEY_NUM8);
		phone.press(Canvas.KEY_NUM5);
		assertEquals(6, phone.stage().state);
		phone.press(Canvas.KEY_NUM5);
		assertEquals(10, phone.stage().state);
		assertEquals(5, hero.mp);
		phone.until(16, 8);
		// Monster HP 35 less attack 10 × 2 minus its defense 5 leaves 20.
		assertEquals("a strike of attack x 2 - defense", 35 - (20 - 5), phone.stage().enemyHp);
		assertEquals(1, hero.skillUses[0]);
		phone.until(16, 5);

		phone.press(Canvas.KEY_NUM8);
		phone.press(Canvas.KEY_NUM5);
		// 6 moves to the second spell, whose cost of 10 exceeds the 5 MP left, so the list stays
		// open.
		phone.press(Canvas.KEY_NUM6);
		phone.press(Canvas.KEY_NUM5);
		assertEquals("10 MP is too much", 6, phone.stage().state);
		// Two steps left from the second spell wrap round to the fourth, which heals 20: HP 10
		// becomes 30 and MP falls from 5 to 3.
		phone.press(Canvas.KEY_NUM4);
		phone.press(Canvas.KEY_NUM4);
		hero.hp = 10;
		phone.press(Canvas.KEY_NUM5);
		phone.until(16, 8);
		assertEquals("the fourth heals", 30, hero.hp);
		assertEquals(3, hero.mp);
	}

	/** Walks from the start onto the cell above, through the given number of steps up. */
	static Phone walkToPlace(int right, int left, int up)
	{
		Phone phone = new Phone().toMenu().newGame();
		phone.press(Canvas.KEY_NUM9, right);
		phone.press(Canvas.KEY_NUM1, left);
		phone.press(Canvas.KEY_NUM3, up);
		// State 19 is where the inn and the shops open their menus.
		assertEquals(19, phone.stage().state);
		return phone;
	}

	@Test
	public void inn()
	{
		Phone phone = walkToPlace(0, 5, 5);
		Hero hero = phone.hero();
		assertEquals(0, phone.stage().menuMode);
		hero.hp = 5;
		// The inn fills HP to 40 and takes gold down to 10.
		phone.press(Phone.LEFT_SOFT);
		assertEquals(1, phone.stage().menuMode);
		assertEquals(40, hero.hp);
		assertEquals(10, hero.gold);
		phone.press(Phone.RIGHT_SOFT);
		hero.gold = 5;
		phone.press(Canvas.KEY_NUM3);
		phone.press(Phone.LEFT_SOFT);
		// With 5 gold the inn refuses: menu mode 2 and the gold untouched.
		assertEquals("你的钱不够", 2, phone.stage().menuMode);
		assertEquals(5, hero.gold);
	}

	@Test
	public void itemShop()
	{
		Phone phone = walkToPlace(0, 0, 5);
		Hero hero = phone.hero();
		assertEquals(3, phone.stage().menuMode);
		phone.press(Phone.LEFT_SOFT);
		assertEquals(16, phone.stage().state);
		phone.press(Phone.LEFT_SOFT);
		// The first item costs 5, so 20 gold becomes 15.
		assertEquals(7, phone.stage().menuMode);
		assertEquals(15, hero.gold);
		assertEquals(1, hero.itemCounts[0]);
		phone.press(Phone.LEFT_SOFT);
		phone.press(Phone.UP);
		// The scroll costs 30, more than the 15 held, so neither gold nor count changes.
		phone.press(Phone.LEFT_SOFT);
		assertEquals("回城卷轴 costs 30", 8, phone.stage().menuMode);
		assertEquals(15, hero.gold);
		assertEquals(0, hero.itemCounts[6]);
	}

	@Test
	public void equipmentShop()
	{
		Phone phone = walkToPlace(6, 0, 5);
		Hero hero = phone.hero();
		assertEquals(5, phone.stage().menuMode);
		phone.press(Phone.LEFT_SOFT);
		assertEquals(15, phone.stage().state);
		// The first weapon adds 3 to attack 10 and costs 6.
		phone.press(Canvas.KEY_NUM5);
		assertEquals(11, phone.stage().menuMode);
		assertEquals(13, hero.attack);
		assertEquals(14, hero.gold);
		phone.press(Phone.LEFT_SOFT);
		phone.press(Canvas.KEY_NUM8);
		phone.press(Canvas.KEY_NUM5);
		// Without kills the second row stays shut, and the cursor stays on the weapon already
		// held, which is no better.
		assertEquals("no kills: the row stays shut, and 木棍 again is no better", 9, phone.stage().menuMode);
		phone.press(Phone.LEFT_SOFT);
		hero.killCount = 10;
		phone.press(Canvas.KEY_NUM8);
		phone.press(Canvas.KEY_NUM5);
		assertEquals(11, phone.stage().menuMode);
		// With 10 kills the second weapon is sold: attack 10 + 6 replaces the + 3, and 12 of the
		// 14 gold goes.
		assertEquals("铁棒 in place of 木棍", 16, hero.attack);
		assertEquals(2, hero.gold);
		phone.press(Phone.LEFT_SOFT);
		phone.press(Canvas.KEY_NUM6);
		phone.press(Canvas.KEY_NUM5);
		// The staff costs 6, more than the 2 gold left, so speed stays at 1.
		assertEquals("木杖 costs 6", 10, phone.stage().menuMode);
		assertEquals(1, hero.speed);
	}

	@Test
	public void items()
	{
		Phone phone = new Phone().toMenu().newGame();
		Hero hero = phone.hero();
		phone.place(1, 28, 28);
		hero.hp = 10;
		hero.itemCounts[0] = 1;
		hero.itemCounts[3] = 1;
		hero.itemCounts[6] = 1;
		phone.press(Phone.LEFT_SOFT);
		phone.press(Canvas.KEY_NUM8, 4);
		phone.press(Canvas.KEY_NUM5);
		assertEquals(18, phone.stage().state);
		phone.press(Phone.LEFT_SOFT);
		// HP 10 + 40 would be 50, so it is held at the maximum of 40.
		assertEquals("药草 +40, at most the maximum", 40, hero.hp);
		assertEquals(0, hero.itemCounts[0]);
		phone.press(Phone.UP);
		phone.press(Phone.LEFT_SOFT);
		// The scroll moves the hero to layer 0 at (6,28), wherever he was.
		assertEquals("回城卷轴 sends him home", 0, phone.screen().map.currentLayer);
		assertEquals(6, phone.cellX());
		assertEquals(28, phone.cellY());
		phone.press(Phone.RIGHT_SOFT);
		phone.frame();
		assertEquals(20, phone.screen().state);

		// 5 leaves the in-game menu and returns to the map.
		phone.press(Canvas.KEY_NUM5);
		hero.mp = 0;
		hero.itemCounts[6] = 1;
		phone.place(0, 7, 18);
		phone.press(Canvas.KEY_NUM3);
		phone.until(16, 5);
		phone.press(Canvas.KEY_NUM8);
		phone.press(Canvas.KEY_NUM5);
		phone.press(Canvas.KEY_NUM8, 3);
		phone.press(Canvas.KEY_NUM5);
		// MP 0 + 30 would be 30, so it is held at the maximum of 20.
		assertEquals("红酒 +30 MP, at most the maximum", 20, hero.mp);
		phone.press(Canvas.KEY_NUM8, 3);
		phone.press(Canvas.KEY_NUM5);
		// In battle the scroll is neither used nor consumed, and the hero stays at column 7.
		assertEquals("no 回城卷轴 in battle", 1, hero.itemCounts[6]);
		assertEquals(7, phone.cellX());
	}

	@Test
	public void portals()
	{
		Phone phone = new Phone().toMenu().newGame();
		// Stepping up onto (28,2) of layer 0 leads to (28,28) on layer 1, and stepping left onto
		// (29,22) of layer 1 leads back to (6,6) on layer 0.
		phone.place(0, 28, 3);
		phone.press(Canvas.KEY_NUM3);
		assertEquals(1, phone.screen().map.currentLayer);
		assertEquals(28, phone.cellX());
		assertEquals(28, phone.cellY());
		phone.place(1, 30, 22);
		phone.press(Canvas.KEY_NUM1);
		assertEquals(0, phone.screen().map.currentLayer);
		assertEquals(6, phone.cellX());
		assertEquals(6, phone.cellY());
	}

	@Test
	public void inGameMenu()
	{
		Phone phone = new Phone().toMenu().newGame();
		phone.press(Phone.LEFT_SOFT);
		phone.frame();
		assertEquals(20, phone.screen().state);
		phone.press(Canvas.KEY_NUM5);
		phone.frame();
		assertEquals(16, phone.screen().state);
		assertEquals(0, phone.stage().state);

		phone.press(Phone.LEFT_SOFT);
		phone.press(Canvas.KEY_NUM8, 2);
		phone.press(Canvas.KEY_NUM5);
		// The third entry toggles the static volume between 0 and 64, so the test ends with it
		// back at 64.
		assertEquals("音效 关", 0, SoundPlayer.volume);
		phone.press(Canvas.KEY_NUM5);
		assertEquals("音效 开", 64, SoundPlayer.volume);
		phone.press(Canvas.KEY_NUM8);
		phone.press(Canvas.KEY_NUM5);
		phone.frame();
		assertEquals("英雄状态", 3, phone.stage().state);
		phone.press(Phone.RIGHT_SOFT);
		phone.frame();
		assertEquals(20, phone.screen().state);
		phone.press(Canvas.KEY_NUM8, 5);
		phone.press(Canvas.KEY_NUM5);
		// The sixth entry asks to return to the main menu, and LEFT_SOFT confirms it.
		assertEquals(12, phone.stage().menuMode);
		phone.press(Phone.LEFT_SOFT);
		phone.until(1, -1);
	}

	@Test
	public void saveAndContinue() throws Exception
	{
		Phone phone = new Phone().toMenu().newGame();
		Hero hero = phone.hero();
		phone.place(1, 28, 28);
		hero.gold = 123;
		hero.hp = 33;
		hero.killCount = 12;
		// Equipment 3 takes slot 0, and after loading the attack is 25.
		hero.equipItem(3);
		hero.itemCounts[2] = 4;
		hero.skillUses[1] = 5;
		hero.magicUnlocked = true;
		hero.spawnAlive[10] = 0;
		phone.press(Phone.LEFT_SOFT);
		phone.press(Canvas.KEY_NUM8);
		phone.press(Canvas.KEY_NUM5);
		// The second entry of the in-game menu prompts to save, and LEFT_SOFT writes a single
		// record to heroes_v8.
		assertEquals(13, phone.stage().menuMode);
		phone.press(Phone.LEFT_SOFT);
		assertEquals(1, javax.microedition.rms.RecordStore.openRecordStore("heroes_v8", false).getNumRecords());

		// The store is kept, so Continue on the main menu reads the saved hero into a new Hero
		// object.
		Phone restarted = new Phone(new GameCanvas()).toMenu();
		Hero again = restarted.hero();
		assertNotSame(hero, again);
		restarted.press(Canvas.KEY_NUM8);
		restarted.press(Canvas.KEY_NUM5);
		restarted.until(16, 0);
		assertEquals(1, restarted.screen().map.currentLayer);
		assertEquals(28, restarted.cellX());
		assertEquals(28, restarted.cellY());
		assertEquals(123, again.gold);
		assertEquals(33, again.hp);
		assertEquals(12, again.killCount);
		assertEquals(3, again.equipSlots[0]);
		assertEquals(25, again.attack);
		assertEquals(4, again.itemCounts[2]);
		assertEquals(5, again.skillUses[1]);
		assertTrue(again.magicUnlocked);
		assertEquals(0, again.spawnAlive[10]);
		// Flag 11 staying 1 shows that only the cleared flag was stored as 0.
		assertEquals(1, again.spawnAlive[11]);
	}

	@Test
	public void help()
	{
		Phone phone = new Phone().toMenu().newGame();
		phone.press(Phone.LEFT_SOFT);
		phone.press(Canvas.KEY_NUM8, 5);
		phone.press(Canvas.KEY_NUM5);
		phone.press(Phone.LEFT_SOFT);
		phone.until(1, -1);
		phone.press(Canvas.KEY_NUM8, 2);
		phone.press(Canvas.KEY_NUM5);
		phone.frame();
		assertEquals(4, phone.screen().state);
		assertEquals(2, Phone.getInt(phone.screen(), "pageCount"));
		phone.press(Canvas.KEY_NUM6);
		assertEquals(1, Phone.getInt(phone.screen(), "pageCursor"));
		// With two pages the cursor ends on page 1, and RIGHT beyond it or LEFT before page 0
		// leaves the cursor where it is.
		assertTrue("the eighth line of the last page, also after the intro's text", drawnIn(phone, 98, 110));
		phone.press(Phone.RIGHT);
		assertEquals("past the last page", 1, Phone.getInt(phone.screen(), "pageCursor"));
		phone.press(Canvas.KEY_NUM4);
		phone.press(Phone.LEFT);
		assertEquals("past the first page", 0, Phone.getInt(phone.screen(), "pageCursor"));
		phone.press(Phone.RIGHT_SOFT);
		phone.until(1, -1);
	}

	@Test
	public void ending()
	{
		Phone phone = new Phone().toMenu().newGame();
		// 45 kills is the lowest count for rank 3.
		phone.hero().killCount = 45;
		// Stepping up onto (2,2) of layer 1 plays encounter 11; the ending then runs on screen
		// state 18 until its text finishes.
		phone.place(1, 2, 3);
		phone.press(Canvas.KEY_NUM3);
		assertEquals(11, phone.hero().encounterId);
		phone.press(Phone.RIGHT_SOFT);
		phone.until(18, -1);
		while(!((Boolean)Phone.get(phone.screen(), GameScreen.class, "textFinished")).booleanValue())
		{
			phone.frame();
		}
		assertEquals("剑圣", 3, phone.hero().getRank());
		assertTrue("您的评价是：", drawnIn(phone, 50, 64));
		phone.press(Phone.RIGHT_SOFT);
		phone.until(1, -1);

		phone.newGame();
		phone.frames(2);
		// After the ending a new game still plays: two frames later the screen remains in state
		// 16.
		assertEquals("a new game after the ending plays", 16, phone.screen().state);
	}

	@Test
	public void about()
	{
		Phone phone = new Phone().toMenu();
		phone.press(Canvas.KEY_NUM8, 3);
		phone.press(Canvas.KEY_NUM5);
		phone.frame();
		assertEquals(3, phone.screen().state);
		phone.press(Phone.RIGHT_SOFT);
		phone.until(1, -1);
	}

	@Test
	public void exit() throws Exception
	{
		game.Gamelet gamelet = new game.Gamelet();
		gamelet.startApp();
		GameCanvas canvas = gamelet.canvas;
		gamelet.pauseApp();
		// A resume after pauseApp keeps the first canvas rather than making a new one.
		gamelet.startApp();
		assertSame("a resumed game goes on", canvas, gamelet.canvas);
		// A canvas is passed, so Phone keeps the record store and drives the gamelet's own game.
		Phone phone = new Phone(gamelet.canvas).toMenu();
		phone.press(Canvas.KEY_NUM8, 4);
		phone.press(Canvas.KEY_NUM5);
		// The fifth entry leads to state 21; the test then polls the private destroyed field up to
		// 100 times, 20 ms apart.
		phone.until(21, -1);
		phone.frames(32);
		for(int i = 0; i < 100 && !((Boolean)Phone.get(gamelet, javax.microedition.midlet.MIDlet.class, "destroyed")).booleanValue(); i++)
		{
			Thread.sleep(20);
		}
		assertTrue("notifyDestroyed", ((Boolean)Phone.get(gamelet, javax.microedition.midlet.MIDlet.class, "destroyed")).booleanValue());
	}
}
