/*
 * Lays out collection items in a grid of square cells, each cell being the view's width divided by
 * the column count, filling rows from the top. A group header starts a new row and takes that
 * whole row alone. The view's height is then set to the total height of all rows.
 */
package fabrica.g2d;

public abstract class UIGridView<T> extends UICollectionView<T> {
   private int columns = 3;

   public UIGridView() {
      this.columns = 3;
   }

   public UIGridView(int columns) {
      this.columns = columns;
   }

   public void setColumns(int columns) {
      this.columns = columns;
   }

   @Override
   protected void layout() {
      float posX = 0, posY = 0;
      int col = 0;
      float lastHeight = 0;

      // Example: width.value 300 with 3 columns gives 100-unit cells; these are unscaled values,
      // like the positions set below.
      final float gridSize = this.width.value / columns;

      for (UICollectionViewItem<T> viewItem : viewItems) {
         if (viewItem.isGroupHeader()) { // it means it is a title group
            // Forcing col to columns makes the header wrap to the next row right after it is
            // placed.
            col = columns;
            posY += lastHeight; // last height added
            posX = 0;
         }

         final UIControl ctrl = viewItem.getUIControl();
         ctrl.x.set(posX, Position.LEFT);
         ctrl.y.set(posY, Position.TOP);
         ctrl.setSize(gridSize, gridSize);

         posX = posX + ctrl.width.value;

         col++;
         if (col >= columns) {
            col = 0;
            posX = 0;
            posY = posY + ctrl.height.value;
            lastHeight = 0;
         } else {
            lastHeight = ctrl.height.value;
         }
      }

      // lastHeight is 0 after a full row, so this only adds the height of a trailing partial row.
      if (col < columns) {
         posY += lastHeight;
      }

      this.height.set(posY);
      this.invalidate();
   }
}
