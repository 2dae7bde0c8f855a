package fabrica.g2d;

/**
 * The view of one item of a UICollectionView.
 */
public interface UICollectionViewItem<T> {
   void init(UICollectionView<T> owner, T item);

   UIControl getUIControl();

   void refresh();

   /**
    * A group header takes a whole row of a grid to itself.
    */
   boolean isGroupHeader();

   T getItem();
}
