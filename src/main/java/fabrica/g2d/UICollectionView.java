/*
 * A group that builds one child control per item through subclass factories and then lays them
 * out. setItems rebuilds everything, while refreshContent and refreshLayout update the existing
 * view items in place.
 */
package fabrica.g2d;

import java.util.ArrayList;
import java.util.List;

public abstract class UICollectionView<T> extends UIGroup {

    public List<T> items;

    public T selected;

    protected final List<UICollectionViewItem<T>> viewItems = new ArrayList<UICollectionViewItem<T>>();

    public void setItems(List<T> items) {
        this.items = items;
        viewItems.clear();
        // Both the item list and the child controls are cleared, so each call to setItems fully
        // replaces the previous views.
        clear();
        for (T item : items) {
            UICollectionViewItem<T> viewItem = createViewItem(item);
            // A null from createViewItem skips that item, so viewItems may hold fewer entries than
            // items.
            if (viewItem != null) {
                viewItem.init(this, item);
                viewItems.add(viewItem);
                add(viewItem.getUIControl());
                // Each item is refreshed after it is added as a child, so refresh runs with the
                // control already attached.
                viewItem.refresh();
            }
        }
        // Layout runs once after all children are added, and it runs even for an empty list.
        layout();
    }

    protected abstract UICollectionViewItem<T> createViewItem(T item);

    protected abstract void layout();

    public final void refreshLayout() {
        layout();
    }

    public void refreshContent() {
        for (UICollectionViewItem<T> viewItem : viewItems) {
            viewItem.refresh();
        }
    }

    /**
     * This returns the live internal list, not a copy.
     */
    public List<UICollectionViewItem<T>> getViewItems() {
        return viewItems;
    }
}
