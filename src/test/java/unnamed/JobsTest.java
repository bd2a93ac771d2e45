package unnamed;

import static org.junit.Assert.assertEquals;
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
		assertEquals(60, phone.screen().state);
		phone.until(61, -1);
		phone.until(0, -1);
		phone.frame();
		assertSame(Phone.get(phone.screen().menuMain, SoundPlayer.class, "sound"), phone.tune());
		while(phone.screen().frameCounter != 1)
		{
			phone.frame();
		}
		assertTrue("按任意键开始 shown", drawnIn(phone, 98, 114));
		phone.frames(4);
		assertTrue("按任意键开始 hidden", !drawnIn(phone, 98, 114));

		phone.press(Canvas.KEY_NUM7);
		phone.frame();
		assertEquals(1, phone.screen().state);
	}
}
