package fabrica.g2d;

/**
 * Receives the events of a control. Every method does nothing by default, so a listener overrides
 * only the events it needs and may still call super.
 */
public class UIListener {

   public void onTap(UIControl sender, float x, float y, int pointer) {
   }

   public void onTouchDown(UIControl sender, float x, float y, int pointer) {
   }

   public void onTouchUp(UIControl sender, float x, float y, int pointer) {
   }

   public void onDrag(UIControl sender, float x, float y, int pointer) {
   }

   /**
    * Fired on a droppable control when the dragged control is released over it.
    */
   public void onDrop(UIControl draggable, float x, float y, int pointer) {
   }

   public void onLongPress(UIControl sender, int pointer) {
   }

   /**
    * Returns true when the key is consumed.
    */
   public boolean onKeyPressed(UIControl sender, int keycode) {
      return false;
   }

   public boolean onKeyEnter(UIControl sender) {
      return false;
   }

   public void onKeyTyped(UIControl sender, char character) {
   }

   /**
    * Fired on a tab's content when its tab is selected.
    */
   public void onShow(UIControl sender) {
   }
}
