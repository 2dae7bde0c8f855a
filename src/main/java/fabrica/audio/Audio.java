/*
 * Plays game sounds and music, crossfading between tracks. playMusic and stopMusic only record the
 * wanted change in nextMusic and musicChanged, and update, called with the frame delta, applies
 * it: the current track moves to fadingMusic, the next one starts, and their volumes ramp up and
 * down. Sound and Music objects are cached by filename and freed together in dispose, and update
 * refreshes currentTime, which SoundHolder uses to limit how often a sound replays.
 */
package fabrica.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.utils.Log;

import java.util.HashMap;

public class Audio implements Disposable {
	static final float MUSIC_VOLUME = .45f;
	static final float SOUND_VOLUME = .7f;
	static final float FADE_SPEED = 1;
	private final HashMap<String, Sound> loadedSounds = new HashMap<String, Sound>();
	private final HashMap<String, Music> loadedMusics = new HashMap<String, Music>();
	/**
	 * At most one track fades out while another fades in; each fadeTime runs from 0 to 1 and
	 * scales MUSIC_VOLUME.
	 */
	private MusicHolder fadingMusic, currentMusic, nextMusic;
	private boolean musicChanged;
	public boolean recording;
	public long currentTime = System.currentTimeMillis();
	private SoundHolder clickSound, denySound;

	public void playMusic(boolean loop, String... songs) {
		if (C.settings.musicEnabled) {
			// MathUtils.random(n) is inclusive of n, so length - 1 is the last index; an empty
			// array throws.
			String songName = songs[MathUtils.random(songs.length - 1)];
			nextMusic = Assets.components.get("Musics/" + songName);
			// Asking for the track that is already playing and has begun fading in is dropped, so
			// that track does not restart.
			if (nextMusic == currentMusic && currentMusic.fadeTime > 0)
				nextMusic = null;
			else {
				musicChanged = true;
				nextMusic.loop = loop;
			}
		}
	}

	public void stopMusic(boolean immediately) {
		if (immediately) {
			if (currentMusic != null) {
				currentMusic.stop();
				currentMusic = null;
			}
			if (fadingMusic != null) {
				fadingMusic.stop();
				fadingMusic = null;
			}
		} else
			musicChanged = true;
		// Without immediately, a set musicChanged with a null nextMusic makes update fade the
		// current track out and leave nothing playing.
		nextMusic = null;
	}

	public Sound newSound(String filename) {
		Sound sound = loadedSounds.get(filename);
		if (sound == null) {
			sound = Gdx.audio.newSound(C.directory.child(filename));
			loadedSounds.put(filename, sound);
		}
		return sound;
	}

	public Music newMusic(String filename) {
		Music music;
		try {
			music = loadedMusics.get(filename);
			if (music == null) {
				music = Gdx.audio.newMusic(C.directory.child(filename));
				loadedMusics.put(filename, music);
			}
		} catch (IllegalStateException e) {
			// music can't be loaded: turn it off
			C.settings.musicEnabled = false;
			music = null;
		}
		return music;
	}

	public void update(float dt) {
		currentTime = System.currentTimeMillis();
		if (C.settings.musicEnabled) {
			try {
				if (musicChanged) {
					musicChanged = false;
					if (fadingMusic != null)
						fadingMusic.stop();
					// Stopping the old fading track first keeps at most two tracks playing; the
					// outgoing one fades down from its current fadeTime.
					fadingMusic = currentMusic;
					currentMusic = nextMusic;
					if (currentMusic != null) {
						currentMusic.play();
						currentMusic.fadeTime = 0;
					}
					nextMusic = null;
				}
				// With dt 0.1 and FADE_SPEED 1, fadeTime goes 0.1, 0.2 and so on, giving volumes
				// 0.045, 0.09 and so on, until it is clamped at 1 for the full 0.45.
				if (currentMusic != null && currentMusic.fadeTime < 1) {
					currentMusic.fadeTime += dt * FADE_SPEED;
					if (currentMusic.fadeTime > 1)
						currentMusic.fadeTime = 1;
					currentMusic.music.setVolume(currentMusic.fadeTime * MUSIC_VOLUME);
				}
				if (fadingMusic != null && fadingMusic.fadeTime > 0) {
					fadingMusic.fadeTime -= dt * FADE_SPEED;
					// Once the track has faded to zero it is stopped and cleared, so a later
					// change does not stop it again.
					if (fadingMusic.fadeTime <= 0) {
						fadingMusic.fadeTime = 0;
						fadingMusic.stop();
						fadingMusic = null;
					} else
						fadingMusic.music.setVolume(fadingMusic.fadeTime * MUSIC_VOLUME);
				}
			} catch (Throwable e) {
				// Errors during fading are logged and swallowed so they do not escape into the
				// frame loop.
				Log.e("Audio.update() error", e);
				e.printStackTrace();
			}
		}
	}

	@Override
	public void dispose() {
		stopMusic(true);
		for (Music music : loadedMusics.values())
			music.dispose();
		loadedMusics.clear();
		for (Sound sound : loadedSounds.values())
			sound.dispose();
		loadedSounds.clear();

		if (Log.verbose)
			Log.v("Disposed audio");
	}

	public void deny() {
		// The holder is looked up once and kept; click works the same way.
		if (denySound == null)
			denySound = Assets.components.get("Sounds/Denied1");
		denySound.play();
	}

	public void pauseMusics() {
		if (currentMusic != null) {
			currentMusic.pause();
		}
		if (fadingMusic != null) {
			fadingMusic.pause();
		}
	}

	public void resumeMusic() {
		if (currentMusic != null) {
			currentMusic.resume();
		}
		if (fadingMusic != null) {
			fadingMusic.resume();
		}
	}

	public void click() {
		if (clickSound == null)
			clickSound = Assets.components.get("Sounds/Click2");
		clickSound.play();
	}
}
