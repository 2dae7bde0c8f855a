/*
 * Wraps one sound asset described by component XML: loadProperties reads its file, minimum replay
 * gap, volume and range, and the Sound itself is loaded through Audio.newSound on the first play.
 * Nothing plays while sound is disabled, and the play overloads also stay silent while audio is
 * recording.
 */
package fabrica.audio;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.XmlReader;

import fabrica.C;
import fabrica.assets.Component;
import fabrica.assets.ComponentManager;

public class SoundHolder implements Component, Disposable {
	private String filename;
	private Sound soundSource;
	public float baseVolume, range;
	private long soundId, length = 100;

	public long lastPlayedTime;

	public synchronized void play(float relativeVolume) {
		if (C.settings.soundEnabled && !C.audio.recording) {
			// Repeats are throttled: within length ms of the last start, only the volume of the
			// last instance changes. With length 100, a last play at 1000 and currentTime 1050,
			// the gap of 50 is not over 100, so no new instance starts.
			if (C.audio.currentTime - lastPlayedTime > length)
				playAlways(relativeVolume);
			else if (soundSource != null)
				soundSource.setVolume(soundId, Audio.SOUND_VOLUME * relativeVolume);
		}
	}

	public void play() {
		play(baseVolume);
	}

	public void playAlways() {
		if (!C.audio.recording)
			playAlways(baseVolume);
	}

	public synchronized void playAlways(final float volume) {
		if (C.settings.soundEnabled) {
			lastPlayedTime = C.audio.currentTime;
			if (soundSource == null) {
				soundSource = C.audio.newSound(filename);
				// first play of a freshly loaded sound is delayed on a separate thread
				new Thread() {
					@Override
					public void run() {
						try {
							// The 150 ms wait runs off the caller's thread. The play happens under
							// the holder's lock, so a dispose in between, which nulls soundSource,
							// causes it to be skipped.
							sleep(150);
						} catch (InterruptedException ex) {
						}
						synchronized (SoundHolder.this) {
							if (soundSource != null)
								soundId = soundSource.play(Audio.SOUND_VOLUME * volume);
						}
					}
				}.start();
			} else {
				soundId = soundSource.play(Audio.SOUND_VOLUME * volume);
			}
		}
	}

	public void stop() {
		// Resetting lastPlayedTime to 0 lets the next play start at once instead of being
		// throttled.
		lastPlayedTime = 0;
		if (soundSource != null) {
			soundSource.stop();
		}
	}

	@Override
	public synchronized void dispose() {
		if (soundSource != null) {
			lastPlayedTime = 0;
			soundSource.stop();
			soundSource.dispose();
			soundSource = null;
		}
	}

	@Override
	public void loadProperties(ComponentManager components, XmlReader.Element category, XmlReader.Element element, String id) {
		filename = element.getAttribute("src");
		length = element.getIntAttribute("length", 100);
		baseVolume = element.getFloatAttribute("volume", 1);
		range = element.getFloatAttribute("range", 15);
	}
}
