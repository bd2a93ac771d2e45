/*
 * Checks the single rules that the jobs rely on: equipment slots and bonuses, several level-ups at
 * once, the kill bounds of each rank, capped item effects, the least damage, magic strikes and
 * growing spells, and a loss. The battle helper puts the hero one cell below a monster and steps
 * up, and strike attacks once and waits for the result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest
{
	/** A new game, then the hero steps up onto the monster at the cell and the commands show. */
	static Phone battle(int layer, int x, int y)
	{
		Phone phone = new Phone().toMenu().newGame();
		// One cell below the monster, so that a single step up starts the battle.
		phone.place(layer, x, y + 1);
		phone.press(Canvas.KEY_NUM3);
		phone.until(16, 5);
		return phone;
	}

	static void strike(Phone phone)
	{
		phone.press(Canvas.KEY_NUM5);
		phone.until(16, 8);
	}

	@Test
	public void equipItemTakesTheSlotFromTheItemOnlyABetterOneAndTakesTheOldBonusOff()
	{
		Hero hero = new Phone().toMenu().hero();
		// Base defense 5 + 5 = 10; a worse piece returns false and leaves the slot, and a better
		// one replaces the old bonus: 5 + 14 = 19.
		assertTrue(hero.equipItem(13));
		assertEquals("铁铠: armour, defense + 5", 10, hero.defense);
		assertEquals(13, hero.equipSlots[2]);
		assertFalse("皮铠 is worse", hero.equipItem(12));
		assertTrue(hero.equipItem(15));
		assertEquals("硬皮铠 + 14 in place of + 5", 19, hero.defense);
		assertTrue(hero.equipItem(18));
		assertEquals("铜戒指: ring, magic", 2, hero.magic);
		assertFalse(hero.equipItem(24));
		assertEquals(10, hero.attack);
	}

	@Test
	public void levelUpTakesSeveralLevelsAtOnceAndKeepsTheRemainder()
	{
		Hero hero = new Phone().toMenu().hero();
		hero.exp = 9;
		assertFalse(hero.levelUp());
		hero.exp = 35;
		// 35 experience gives 3 levels and leaves 5, which fits a cost of 10 per level.
		assertTrue(hero.levelUp());
		assertEquals(3, hero.levelUps);
		assertEquals(4, hero.level);
		assertEquals(5, hero.exp);
		assertEquals(40 + hero.hpBonus, hero.maxHp);
		assertEquals(hero.maxHp, hero.hp);
		assertTrue(hero.hpBonus >= 8 * 3);
	}

	@Test
	public void rankAtItsBounds()
	{
		Hero hero = new Phone().toMenu().hero();
		// Each bound is paired with the count one below it: ranks change at 20, 30, 45 and 60
		// kills.
		int[] kills = {19, 20, 29, 30, 44, 45, 59, 60};
		int[] ranks = {0, 1, 1, 2, 2, 3, 3, 4};
		for(int i = 0; i < kills.length; i++)
		{
			hero.killCount = kills[i];
			assertEquals(kills[i] + " kills", ranks[i], hero.getRank());
		}
	}

	@Test
	public void useItemRestoresAtMostTheMaximumAndNothingWhenNoneIsLeft()
	{
		Hero hero = new Phone().toMenu().hero();
		hero.hp = 1;
		hero.useItem(1);
		assertEquals("no 金创药 left", 1, hero.hp);
		hero.itemCounts[2] = 1;
		hero.useItem(2);
		assertEquals("帐篷 restores all", 40, hero.hp);
		hero.itemCounts[4] = 1;
		hero.useItem(4);
		assertEquals("定神丹 at most the maximum", 20, hero.mp);
		assertEquals(0, hero.itemCounts[4]);
	}

	@Test
	public void damageIsAtLeastOne()
	{
		Phone phone = battle(0, 7, 17);
		phone.hero().attack = 1;
		phone.hero().defense = 100;
		strike(phone);
		// Attack 1 against any defense still takes 1 from the monster's 20, and defense 100 still
		// loses 1 HP.
		assertEquals(20 - 1, phone.stage().enemyHp);
		phone.until(16, 5);
		assertEquals(40 - 1, phone.hero().hp);
	}

	@Test
	public void monsters2And4StrikeByMagic()
	{
		Phone phone = battle(1, 24, 23);
		phone.hero().defense = 100;
		phone.hero().magic = 10;
		strike(phone);
		phone.until(16, 5);
		// These monsters strike at magic and ignore defense: 16 − 10 = 6.
		assertEquals("magic attack 16 - magic 10", 40 - 6, phone.hero().hp);
	}

	@Test
	public void spellsGrowStrongerWithUse()
	{
		Phone phone = battle(1, 24, 23);
		Hero hero = phone.hero();
		hero.magicUnlocked = true;
		hero.speed = 20;
		hero.mp = 20;
		hero.skillUses[2] = 7;
		phone.press(Canvas.KEY_NUM8);
		phone.press(Canvas.KEY_NUM5);
		phone.press(Canvas.KEY_NUM6, 2);
		strike(phone);
		// This strike counts as the 8th use, so 40 − 8 + 8 / 4 = 34 damage takes 45 to 11.
		assertEquals("speed x 2 - magic defense 8 + 8 uses / 4", 45 - (40 - 8 + 2), phone.stage().enemyHp);
	}

	@Test
	public void aLossGoesBackToTheMainMenu()
	{
		Phone phone = battle(0, 7, 17);
		phone.hero().hp = 1;
		strike(phone);
		phone.until(16, 9);
		phone.press(Phone.RIGHT_SOFT);
		phone.until(1, -1);
		// The monster's spawn flag stays set after a loss.
		assertEquals("the monster stays", 1, phone.hero().spawnAlive[phone.hero().currentSpawn]);
	}
}
