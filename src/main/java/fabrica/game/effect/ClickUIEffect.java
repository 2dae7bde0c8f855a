/*
 * A UI effect that plays the shared click sound when a control fires; its per-frame update and
 * draw hooks do nothing.
 */
package fabrica.game.effect;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import fabrica.C;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIEffect;

public class ClickUIEffect implements UIEffect {
    @Override
    public void execute(UIControl control) {
        C.audio.click();
    }

    @Override
    public void act(UIControl control, float dt) {

    }

    @Override
    public void render(UIControl control, SpriteBatch spriteBatch) {

    }
}
