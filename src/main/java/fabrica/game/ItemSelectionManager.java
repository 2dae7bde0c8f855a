/*
 * Holds the current item selection and its action and passes each new selection on to registered
 * listeners.
 */
package fabrica.game;

import fabrica.api.message.ItemState;
import fabrica.game.action.ItemAction;

import java.util.ArrayList;

public class ItemSelectionManager {
    public static interface ItemSelectionListener {
        void onSelect(LocalEntity selectedBy, ItemState itemState, ItemAction selectedAction);
    }

    private ItemState selectedItem;
    private ItemAction selectedAction;
    private final ArrayList<ItemSelectionListener> listeners = new ArrayList<ItemSelectionListener>();

    /**
     * Stores the selection before notifying, so listeners that call the getters see the new
     * values; listeners run in registration order, and a listener added twice is called twice.
     */
    public void select(LocalEntity selectedBy, ItemState itemState, ItemAction selectedAction) {
        this.selectedItem = itemState;
        this.selectedAction = selectedAction;

        for (ItemSelectionListener l: listeners)
            l.onSelect(selectedBy, itemState, selectedAction);
    }

    public ItemState getSelectedItem() {
        return selectedItem;
    }

    public void addListener(ItemSelectionListener l) {
        listeners.add(l);
    }

    public ItemAction getSelectedAction() {
        return selectedAction;
    }
}
