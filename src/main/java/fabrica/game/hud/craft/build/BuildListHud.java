/*
 * Shows one category as a vertical, scrollable list with 5 pixels between rows, each row a
 * BuildListItemButton 290 wide. The list it displays is the same list object BuildHud stored for
 * the category. refresh first recomputes every model and only then asks the list view to redraw
 * its rows.
 */
package fabrica.game.hud.craft.build;

import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIListView;
import fabrica.g2d.UIScrollView;
import fabrica.game.hud.craft.model.CraftDna;

import java.util.List;

public class BuildListHud extends UIGroup {
    private final List<CraftDna> dnas;
    private UIListView<CraftDna> listView;

    public BuildListHud(List<CraftDna> dnas) {
        this.dnas = dnas;
        listView = new UIListView<CraftDna>() {
            @Override
            protected UICollectionViewItem<CraftDna> createViewItem(CraftDna item) {
                return new BuildListItemButton(290);
            }
        };
        listView.spacing = 5;
        add(new UIScrollView(listView));

        listView.setItems(dnas);
    }

    public void refresh() {
        for (CraftDna dna : dnas) {
            // Models are updated before refreshContent so the rows read new values.
            dna.update();
        }
        listView.refreshContent();
    }
}
