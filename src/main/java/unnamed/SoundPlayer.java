/*
 * Wraps one tone-format sound read from a stream. Listener callbacks keep the shared currentSound
 * pointing at whichever instance is playing, so starting a sound first stops any other, and tick
 * restarts only when needed.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import java.io.DataInputStream;

public class SoundPlayer implements SoundListener {

	private static Sound currentSound;
	public static int volume = 64;
	private Sound sound;

	public SoundPlayer(DataInputStream ds, int length) {
		try {
			byte[] data = new byte[length];
			ds.readFully(data);

			// If reading or decoding fails, sound stays null and playSound does nothing.
			sound = new Sound(data, Sound.FORMAT_TONE);
			sound.setSoundListener(this);
		} catch (Exception e) {
			sound = null;
		}
	}

	public static void stopIfPlaying() {
		if (currentSound == null) {
			return;
		}

		if (currentSound.getState() == Sound.SOUND_PLAYING) {
			try {
				currentSound.stop();
			} catch (Exception e) {
				currentSound = null;
			}
		}
	}

	private boolean prepareGain() {
		if (sound == null) {
			return false;
		}

		// Volume is capped at 255, and zero or below means muted, with no sound played.
		if (volume > 255) {
			volume = 255;
		}

		if (volume <= 0) {
			return false;
		}

		stopIfPlaying();
		sound.setGain(volume);

		return true;
	}

	public void playSound() {
		if (!prepareGain()) {
			return;
		}

		try {
			sound.play(0);
		} catch (Exception e) {
		}
	}

	/** Starts this tune unless it is the one playing already. */
	public void tick() {
		if (currentSound != sound) {
			playSound();
		}
	}

	public void soundStateChanged(Sound s, int event) {
		switch (event) {
			case Sound.SOUND_PLAYING:
				// Stop events clear the shared pointer, so tick restarts a tune once it has ended.
				currentSound = s;
				break;
			case Sound.SOUND_STOPPED:
				currentSound = null;
				break;
			default:
				break;
		}
	}
}
