package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The readers' rules where a wrong byte of the game's data would break a job. */
public class DataTest
{
	@Test
	public void aChapterFromTheMiddleOfTheStoryReadsItsOwnTextAndSpeakers()
	{
		GameScreen2 stage = new Phone().toMenu().stage();
		stage.loadStory(7);
		assertEquals("哼，又来了一个送死的人类。你就是亡灵法师？", Phone.get(stage, GameScreen2.class, "storyText"));
		assertArrayEquals(new byte[]{13, 5, 8, 0}, (byte[])Phone.get(stage, GameScreen2.class, "segmentTable"));
	}

	@Test
	public void all77SpawnFlagsSurviveASaveAndALoadAfterARestart()
	{
		Hero hero = new Phone().toMenu().hero();
		assertEquals(77, hero.spawnCount);
		for(int i = 0; i < 77; i++)
		{
			hero.spawnAlive[i] = (byte)(i % 3 == 0 ? 0 : 1);
		}
		hero.saveState();

		Hero again = new Phone(new GameCanvas()).toMenu().hero();
		again.loadState();
		assertArrayEquals(hero.spawnAlive, again.spawnAlive);
	}
}
