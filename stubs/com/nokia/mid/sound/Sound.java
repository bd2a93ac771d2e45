/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.sound), which no registry serves:
 * a tune that keeps its state and tells its listener when it starts and stops playing.
 * It plays no audio and does not decode the tune.
 */
package com.nokia.mid.sound;

public class Sound
{
	public static final int FORMAT_TONE = 1;
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;

	private int state = SOUND_STOPPED;
	private SoundListener listener;

	public Sound(byte[] data, int type)
	{
	}

	public void play(int loop)
	{
		changeState(SOUND_PLAYING);
	}

	public void stop()
	{
		changeState(SOUND_STOPPED);
	}

	public int getState()
	{
		return state;
	}

	public void setGain(int gain)
	{
	}

	public void setSoundListener(SoundListener listener)
	{
		this.listener = listener;
	}

	private void changeState(int newState)
	{
		state = newState;
		if(listener != null)
		{
			listener.soundStateChanged(this, newState);
		}
	}
}
