package fabrica.assets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * The main menu's background, loaded by MainScreen and released when the game screen shows.
 */
public class MainAssets extends TextureAsset {
	public final TextureRegion background;

	public MainAssets() {
		super("Main.jpg");
		background = new TextureRegion(texture);
	}
}
