/*
 * Displays a splash image that fades in, then runs the one-time game startup. The constructor
 * builds the stage and logo or reports a device error through C.appEvents, and in that case render
 * draws nothing. Render raises the logo's alpha each frame and, when it reaches full opacity,
 * calls loadGame once. loadGame sets up settings, translations, quests, the DNA list, assets and
 * audio, then navigates to MainScreen. Hiding the screen disposes its texture and stage.
 */
package fabrica.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import fabrica.C;
import fabrica.DeviceException;
import fabrica.Settings;
import fabrica.assets.Assets;
import fabrica.audio.Audio;
import fabrica.g2d.UIButton;
import fabrica.game.effect.ClickUIEffect;
import fabrica.i18n.Translate;

import java.util.Locale;

public class SplashScreen implements Screen {
    private float alpha;
    boolean loading, loadingAssets;
    private Stage stage;
    private Texture texture;
    private Image logo;

    public SplashScreen() {
        if (Gdx.gl20 == null) {
            C.appEvents.onDeviceError(new DeviceException("Sorry, this game requires OpenGL 2.0."));
        } else {
            try {
                stage = new Stage();
                texture = new Texture(C.getTextureFile("Splash.jpg"));
                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                logo = new Image(texture);
                logo.setColor(1, 1, 1, 0);
                logo.setPosition((stage.getWidth() - logo.getWidth()) / 2, (stage.getHeight() - logo.getHeight()) / 2);
                stage.addActor(logo);
            } catch (IllegalStateException e) {
                C.appEvents.onDeviceError(new DeviceException("Sorry, your device is not supported."));
            }
        }
    }

    @Override
    public void render(float delta) {
        if (Gdx.gl20 != null && logo != null) {
            GL20 gl = Gdx.gl20;
            gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
            gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
            stage.act(delta);
            stage.draw();
            if (alpha < 1) {
                // Alpha grows by 3 per second, so full opacity arrives after about a third of a
                // second. At 60 frames per second each frame adds about 0.05, so it takes 20
                // frames.
                alpha += 3 * delta;
                logo.setColor(1, 1, 1, alpha);
                if (alpha >= 1 && !loading) {
                    loading = true;
                    loadGame();
                }
            }
        }
    }
    private void loadGame() {
        Assets.dispose();
        loadingAssets = true;
        C.settings = new Settings();
        // Translations are fixed to English: the locale and the single "en" language select "en",
        // so only keys ending in ".en" are loaded. They are installed before quests, the DNA list
        // and the assets are loaded.
        Translate translate = new Translate(Locale.ENGLISH, "en");
        translate.setDebug(C.debug);
        translate.loadFromFile(C.directory.child("translation.properties"));
        Translate.init(translate);
        C.quests.load(); // load quests
        C.loadDnaList(); // load DNA list
        Assets.create();
        C.audio = new Audio();
        UIButton.globalTouchEffect = new ClickUIEffect();
        C.navigate(new MainScreen());
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void show() {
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
        if (texture != null) {
            texture.dispose();
            texture = null;
        }
        if (stage != null) {
            stage.dispose();
            stage = null;
        }
    }
}
