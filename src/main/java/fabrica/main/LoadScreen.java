/*
 * Shows one centered label with the translated "Hud.Loading" text on a cleared screen. It first
 * creates the shared assets if Assets.hud shows they are not loaded yet, and Translate must
 * already be initialized.
 */
package fabrica.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fabrica.assets.Assets;
import fabrica.g2d.UILabel;
import fabrica.i18n.Translate;
import fabrica.utils.BaseScreen;

public class LoadScreen extends BaseScreen {
    private UILabel destinationLabel;

    public LoadScreen() {
        if (Assets.hud == null) { // In case the assets are not loaded
            Assets.create();
        }
        destinationLabel = new UILabel(Translate.translate("Hud.Loading"), Assets.font.normal);
        destinationLabel.x.center();
        destinationLabel.y.center();
        destinationLabel.hAlignment = BitmapFont.HAlignment.CENTER;
        stage.add(destinationLabel);
    }

    @Override
    public void render(float dt) {
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.render(dt);
    }

    @Override
    public void show() {
        // Catching the back key stops it from leaving the app while this screen is shown.
        Gdx.input.setCatchBackKey(true);
        super.show();
    }
}
