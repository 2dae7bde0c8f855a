/*
 * Adapts UIButton to UICollectionViewItem. init stores the owning view and the item, which getItem
 * and getOwner return. refresh does nothing and isGroupHeader returns false, so a subclass must
 * override them to show item data or to head a group.
 */
package fabrica.g2d;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * A button that shows one item of a UICollectionView.
 */
public class UICollectionViewItemButton<T> extends UIButton implements UICollectionViewItem<T> {
   public T item;
   protected UICollectionView<T> owner;

   public UICollectionViewItemButton(Drawable regionUpDrawable, Drawable regionDownDrawable) {
      super(regionUpDrawable, regionDownDrawable);
   }

   @Override
   public void init(UICollectionView<T> owner, T item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public UIControl getUIControl() {
      return this;
   }

   @Override
   public void refresh() {
   }

   @Override
   public boolean isGroupHeader() {
      return false;
   }

   @Override
   public T getItem() {
      return item;
   }

   public UICollectionView<T> getOwner() {
      return owner;
   }
}
