/*
 * MIDlet entry point that, on first start, sets the sound volume, shows a new GameCanvas and runs
 * its loop on a thread.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.SoundPlayer;

public class Gamelet
extends MIDlet
{
	public static Gamelet	instance;
	public GameCanvas		canvas;

	public void startApp()
	{
		instance = this;
		// Later starts after a pause keep the existing canvas and thread.
		if(canvas != null)
		{
			return;
		}
		SoundPlayer.volume = 64;
		canvas = new GameCanvas();
		Display.getDisplay(this).setCurrent(canvas);
		new Thread(canvas).start();
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unc)
	{
		instance = null;
	}
}
