/*
 * Runs the game at about one frame per 70 ms. A thread requests a repaint and waits for it, and
 * each paint first advances game state and then draws, so drawing and logic stay in step. Key
 * events arriving on the system thread are stored in fields that processInput reads once per
 * frame. Static methods time the backlight on and off. When the loop ends, the MIDlet is told to
 * exit.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import game.Gamelet;

import javax.microedition.lcdui.Graphics;

public class GameCanvas
extends FullCanvas
implements Runnable
{
	private final long frameMillis = 70L;

	private GameScreen screen = new GameScreen(this);
	// 0x0FFFFFFF marks "no key"
	public int pendingKey = 268435455;
	public int heldKey = 268435455;
	public int releasedKey = 268435455;
	public int idleFrames = 0;
	
	private boolean stopped = false;

	public GameCanvas()
	{
	}
	
	public void stop()
	{
		stopped = true;
	}

	public void run()
	{
		try
		{
			while(!stopped)
			{
				updateLights();

				long deadline = System.currentTimeMillis() + frameMillis;
				repaint();
				// Blocks until paint has run, so the update finishes before the wait begins.
				serviceRepaints();
				// Yields until the deadline; a frame that takes longer than 70 ms starts the next
				// one at once.
				while(deadline > System.currentTimeMillis())
				{
					Thread.yield();
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		Gamelet.instance.notifyDestroyed();
	}

	private void update()
	{
		// While slideOffset is non-negative, load is called instead of input and update, and paint
		// skips drawing.
		if(screen.slideOffset < 0)
		{
			screen.applyPendingState();
			processInput();
			screen.update();
		}
		else
		{
			screen.load();
		}

		System.gc();
	}

	private void processInput()
	{
		screen.handleKeyPress(pendingKey);
		// Cleared so each press is handled in only one frame.
		pendingKey = 268435455;

		++idleFrames;
		screen.handleKeyHeld(heldKey, idleFrames);

		// The held key is cleared only after handleKeyHeld has seen it, so a press released within
		// one frame is still delivered once.
		if(releasedKey != 268435455)
		{
			releasedKey = 268435455;
			heldKey = 268435455;
		}
	}

	public void paint(Graphics g)
	{
		if(screen == null)
		{
			return;
		}

		update();

		if(screen.slideOffset < 0)
		{
			screen.paint(g);
		}
	}

	public void keyPressed(int keyCode)
	{
		pendingKey = keyCode;
		heldKey = keyCode;
		// Gives handleKeyHeld the number of frames since the last press; the first frame after a
		// press passes 1.
		idleFrames = 0;
	}

	public void keyReleased(int keyCode)
	{
		releasedKey = keyCode;
	}

	// **************************************************************************
	// lights
	// **************************************************************************

	public static final int LIGHTS_ONOFF = 1;
	public static final int LIGHTS_ONLY = 2;

	private static long lightStart;
	private static long lightEnd;
	private static boolean lightsAreOn;
	private static int lightMode;
	public static boolean enabled = true;

	public static void lightsOn(long durationInMillis)
	{
		lightStart = System.currentTimeMillis();
		lightEnd = lightStart + durationInMillis;
		lightsAreOn = true;
		DeviceControl.setLights(0, 100);
	}

	public static void lightsOff(long durationInMillis)
	{
		lightStart = System.currentTimeMillis();
		lightEnd = lightStart + durationInMillis;
		lightsAreOn = false;
		DeviceControl.setLights(0, 0);
	}

	private static void updateLights()
	{
		switch(lightMode)
		{
		case LIGHTS_ONOFF:
			if(lightEnd <= System.currentTimeMillis())
			{
				if(lightsAreOn)
				{
					// Reuses the previous period, so the light alternates evenly; lightsOn(500)
					// gives 500 ms on, then 500 ms off.
					lightsOff(lightEnd - lightStart);
				}
				else
				{
					lightsOn(lightEnd - lightStart);
				}
			}
			break;
		case LIGHTS_ONLY:
			if(lightEnd <= System.currentTimeMillis())
			{
				// Re-arms every second so the light stays on.
				lightsOn(1000);
			}
			break;
		}
	}
	
	public static void startLightCycle()
	{
		lightMode = LIGHTS_ONLY;
		lightsOn(1000);
	}
}
