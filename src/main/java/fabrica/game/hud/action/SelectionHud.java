/*
 * A vertical stack in the bottom-right corner that lists up to five entities as selection buttons
 * and is hidden when the list is empty.
 */
package fabrica.game.hud.action;

import fabrica.g2d.UIStack;
import fabrica.game.LocalEntity;

import java.util.List;

public class SelectionHud extends UIStack {
    private static final int MAX_COUNT = 5;

    public SelectionHud() {
        width.set(150);
        height.set(425);
        x.right(5f);
        y.bottom(5f);
        spacing = 2.5f;
        visible = false;
    }

    public void onEntityChanged(LocalEntity selected) {
        // Nothing to do here
    }

    public void setItems(List<LocalEntity> entities) {
        clear();

        if (entities.size() > 0) {
            // Walks from index 4 down to 0, so the first entity, drawn larger at 125 against 85,
            // is added last. Entities past the fifth are ignored.
            for (int i = MAX_COUNT - 1; i >= 0; i--) {
                if (i < entities.size()) {
                    LocalEntity entity = entities.get(i);
                    add(new SelectionItemButton(entity, i == 0 ? 125 : 85));
                }
            }

            visible = true;
        } else {
            visible = false;
        }
    }
}
