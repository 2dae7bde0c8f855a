package fabrica.g2d;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * A clear button for a text field, added as the field's child: a square at its right edge,
 * centered vertically. A tap empties the field and gives it the focus.
 */
public class UITextFieldButton extends UIButton {

   public UITextFieldButton(UITextField field, Drawable regionUpDrawable, Drawable regionDownDrawable) {
      this(field, regionUpDrawable, regionDownDrawable, 40);
   }

   public UITextFieldButton(final UITextField field, Drawable regionUpDrawable, Drawable regionDownDrawable, int size) {
      super(regionUpDrawable, regionDownDrawable);
      setSize(size, size);
      x.right(10);
      y.center();
      listener = new UIListener() {
         @Override
         public void onTap(UIControl sender, float x, float y, int pointer) {
            field.setText("");
            field.focus();
         }
      };
   }
}
