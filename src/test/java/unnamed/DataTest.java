/*
 * Checks three readers of the game's data against known bytes: a story chapter loaded by
 * GameScreen2, a StringTable parsed from a stream, and Hero's spawn flags written by saveState and
 * read back by loadState. Private fields are read by reflection through Phone.get.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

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
	public void aStringTableReadsWholeFromAStreamThatGivesAFewBytesAtATimeAndIsEmptyWhenCutShort() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The four characters take three UTF-8 bytes each, so the text is 12 bytes long.
		byte[] text = "按键玩法".getBytes("UTF-8");
		out.writeShort(2);
		out.writeShort(0);
		// The asserts fit bounds counted in characters: entry 1 runs from 2 to 4, the last two
		// characters.
		out.writeShort(2);
		out.writeShort(4);
		out.writeInt(text.length);
		out.write(text);
		ByteArrayInputStream trickle = new ByteArrayInputStream(bytes.toByteArray())
		{
			// Each read returns at most 5 bytes, so the 12 text bytes take three reads, and a
			// reader that fills its buffer in a single read would come back short.
			public synchronized int read(byte[] b, int off, int len)
			{
				return super.read(b, off, Math.min(len, 5));
			}
		};
		assertEquals("玩法", new StringTable(new DataInputStream(trickle)).getString(1));
		// Four shorts and an int take 12 bytes, so a 16-byte cut keeps only 4 of the 12 text
		// bytes, and entry 0 must then read as empty.
		assertEquals("", new StringTable(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray(), 0, 16))).getString(0));
	}

	@Test
	public void all77SpawnFlagsSurviveASaveAndALoadAfterARestart()
	{
		Hero hero = new Phone().toMenu().hero();
		assertEquals(77, hero.spawnCount);
		for(int i = 0; i < 77; i++)
		{
			// Indices 0, 3, 6 up to 75 get 0 and the rest get 1, a pattern that a freshly filled
			// array would not match.
			hero.spawnAlive[i] = (byte)(i % 3 == 0 ? 0 : 1);
		}
		hero.saveState();

		// Passing a canvas skips Phone's deletion of the heroes_v8 store, so loadState on the new
		// Hero reads what saveState wrote.
		Hero again = new Phone(new GameCanvas()).toMenu().hero();
		again.loadState();
		assertArrayEquals(hero.spawnAlive, again.spawnAlive);
	}
}
