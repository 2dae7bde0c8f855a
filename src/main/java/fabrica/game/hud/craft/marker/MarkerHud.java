/*
 * A build dialog that rebuilds its card each time the entity changes. Markers get the build title
 * and marker recipes; other entities get their display name and morph recipes.
 */
package fabrica.game.hud.craft.marker;

import fabrica.assets.Assets;
import fabrica.game.LocalEntity;
import fabrica.game.hud.craft.model.CraftDna;
import fabrica.game.hud.dialog.DialogHud;
import fabrica.i18n.Translate;

public class MarkerHud extends DialogHud {
    private MarkerCardHud cardHud = body.add(new MarkerCardHud());

    public MarkerHud() {
        super("", Assets.hud.dialogBuild);
        cardHud.margin(20);
        cardHud.y.top(0);
        setSize(350, 320);
    }

    public void onEntityChanged(LocalEntity entity) {
        CraftDna craftDna = new CraftDna(entity.dna);
        if (entity.state.isMarker()) {
            header.setTitle(Translate.translate("Hud.Build"));
            craftDna.addMarkerRecipes(entity);
        } else {
            header.setTitle(entity.getDisplayName());
            craftDna.addMorphRecipes(entity);
        }

        cardHud.setDna(craftDna);
        // The dialog is sized after setDna has laid out the card. For example, a card height of
        // 200, card margins of 20 and 20, and a body top margin of 30 give 200+20+20+30+10 = 280.
        height.set(cardHud.height.value + cardHud.marginBottom + cardHud.marginTop + body.marginTop + 10);
        invalidate();
    }
}
