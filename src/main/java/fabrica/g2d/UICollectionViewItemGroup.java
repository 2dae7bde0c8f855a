/*
 * Plays the same role as UICollectionViewItemButton but on a UIGroup, so one item can hold several
 * controls. refresh is empty and isGroupHeader returns false unless a subclass overrides them.
 */
package fabrica.g2d;

/**
 * A group that shows one item of a UICollectionView.
 */
public class UICollectionViewItemGroup<T> extends UIGroup implements UICollectionViewItem<T> {
   public T item;
   protected UICollectionView<T> owner;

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
