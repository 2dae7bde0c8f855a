package fabrica.audio;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.XmlReader;

import fabrica.C;
import fabrica.assets.Component;
import fabrica.assets.ComponentManager;

/**
 * Music component configured from XML (src). The track is loaded on the first play; Audio fades
 * it through fadeTime and the volume.
 */
public class MusicHolder implements Component {
	private String filename;
	public Music music;
	public float fadeTime;
	public boolean loop;

	public void play() {
		if (music == null) {
			music = C.audio.newMusic(filename);
		}
		if (music != null) {
			music.setLooping(loop);
			music.setVolume(0);
			music.play();
		}
	}

	public void stop() {
		if (music != null) {
			music.stop();
		}
	}

	public void pause() {
		if (music != null) {
			music.pause();
		}
	}

	public void resume() {
		if (music != null) {
			music.play();
		}
	}

	@Override
	public void loadProperties(ComponentManager components, XmlReader.Element category, XmlReader.Element element, String id) {
		filename = element.getAttribute("src");
	}
}
