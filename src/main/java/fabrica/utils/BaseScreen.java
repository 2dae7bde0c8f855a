package fabrica.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;

import fabrica.g2d.UIStage;

/**
 * A screen drawn by one UIStage, which gets the input while the screen is shown. Navigating away
 * hides the screen, and hiding releases the stage.
 */
public abstract class BaseScreen implements Screen {
	protected final UIStage stage = new UIStage();
	private boolean disposed;

	@Override
	public void render(float dt) {
		stage.render(dt);
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		Gdx.input.setInputProcessor(stage);
	}

	@Override
	public void hide() {
		dispose();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		if (!disposed) {
			disposed = true;
			Gdx.input.setCatchBackKey(false);
			stage.dispose();
		}
	}
}
