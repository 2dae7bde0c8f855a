package fabrica.g2d;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Interface used to specify effects to be applied to a UI control.
 */
public interface UIEffect {
   void execute(final UIControl control);
   /**
    * act is called on every update of the control it highlights, and render is called in its font
    * light pass.
    */
   void act(final UIControl control, final float dt);
   void render(final UIControl control, final SpriteBatch batch);
}
