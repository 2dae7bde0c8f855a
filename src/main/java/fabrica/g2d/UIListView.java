package fabrica.g2d;

/**
 * Places its visible items one after another, top to bottom, or left to right when horizontal,
 * spacing apart, and sizes itself to them along that axis.
 */
public abstract class UIListView<T> extends UICollectionView<T> {
   public boolean horizontal;
   public float spacing;

   @Override
   protected void layout() {
      float pos = 0;
      boolean first = true;
      for (UICollectionViewItem<T> viewItem : viewItems) {
         final UIControl ctrl = viewItem.getUIControl();
         if (!ctrl.visible) {
            continue;
         }

         if (!first) {
            pos += spacing;
         }
         first = false;

         if (horizontal) {
            ctrl.x.left(pos);
            ctrl.y.top(0);
            pos += ctrl.width.value;
         } else {
            ctrl.x.left(0);
            ctrl.y.top(pos);
            pos += ctrl.height.value;
         }
      }

      if (horizontal) {
         this.width.set(pos);
      } else {
         this.height.set(pos);
      }
      this.invalidate();
   }
}
