package fabrica.g2d;

import com.badlogic.gdx.utils.Array;

/**
 * Shows one page at a time over its other children. go() adds a page and hides the current one;
 * back() removes the current page and shows the one before it.
 */
public class UINavigator extends UIGroup {
   private final Array<UIControl> pages = new Array<UIControl>(UIControl.class);

   public void go(UIControl page) {
      if (pages.size > 0) {
         pages.peek().visible = false;
      }
      pages.add(page);
      page.visible = true;
      add(page);
   }

   /**
    * The first page stays.
    */
   public void back() {
      if (pages.size > 1) {
         remove(pages.pop());
         pages.peek().visible = true;
      }
   }
}
