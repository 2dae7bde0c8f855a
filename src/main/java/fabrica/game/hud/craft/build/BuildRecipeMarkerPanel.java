/*
 * A recipe row for placing a build marker: it shows a marker icon and label, and when the recipe
 * is available a drag on the row starts the game's drag with the recipe's dna and a Marker
 * payload. refresh copies the current recipe's dna id and index into that single reused Marker, so
 * it must run before a drag for the payload to match the row.
 */
package fabrica.game.hud.craft.build;

import fabrica.C;
import fabrica.api.action.Marker;
import fabrica.assets.Assets;
import fabrica.g2d.UICollectionViewItemButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.game.hud.craft.model.CraftRecipe;
import fabrica.i18n.Translate;

public class BuildRecipeMarkerPanel extends UICollectionViewItemButton<CraftRecipe> {
    private Marker marker = new Marker();
    private UIImage icon;
    private UILabel label;
    private UIImage dragIcon;
    public BuildRecipeMarkerPanel() {
        super(Assets.hud.buttonRecipeUp, Assets.hud.buttonRecipeDown);
        margin(10, 0, 10, 10);
        height.set(80f);

        icon = add(new UIImage(Assets.hud.iconMarker));
        icon.setSize(50, 50);
        icon.x.left(10);
        icon.y.center();

        label = add(new UILabel(Translate.translate("RecipeHud.Marker"), Assets.font.light));
        label.height.fill();
        label.marginLeft = 60;

        listener = new UIListener() {
            @Override
            public void onDrag(UIControl sender, float x, float y, int pointer) {
                // A drag starts only while the static dragging field is null, so further onDrag
                // events during one gesture do not restart it.
                if (item.isAvailable() && BuildRecipeMarkerPanel.dragging == null) {
                    BuildRecipeMarkerPanel.dragging = C.game.dragging;
                    C.game.dragging.start(item.craftDna.dna, (byte) 16, 1, marker, pointer, true);
                }
            }
        };

        dragIcon = add(new UIImage(Assets.hud.iconDragAndDrop));
        dragIcon.setSize(50, 50);
        dragIcon.x.right(10);
        dragIcon.y.center();
    }

    @Override
    public void refresh() {
        super.refresh();
        marker.recipeDnaId = item.craftDna.dna.id;
        marker.recipeIndex = item.recipeIndex;
        // The drag hint shows only when the row can actually be dragged, matching the check in
        // onDrag.
        dragIcon.visible = item.isAvailable();
    }
}
