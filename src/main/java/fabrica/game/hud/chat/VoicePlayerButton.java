/*
 * Autoplay toggle button that shows the play-audio icon and sets its checked state each frame from
 * C.voiceManager.isAutoPlay(), so it reflects changes made anywhere.
 */
package fabrica.game.hud.chat;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIImage;

public class VoicePlayerButton extends UIButton {

    public VoicePlayerButton(Drawable up, Drawable down) {
        super(up, down);
        height.set(85);

        add(new UIImage(Assets.hud.iconPlayAudio, 50, true));
    }

    @Override
    protected void act(float dt) {
        super.act(dt);
        checked = C.voiceManager.isAutoPlay();
    }

}
