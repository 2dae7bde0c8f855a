/*
 * Dialog offering a paid teleport through a selected entity: onEntityChanged fills in the
 * description and price, and the go button either sends the teleport action or opens the store.
 * The dialog closes after every tap.
 */
package fabrica.game.hud.travel;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.action.Act;
import fabrica.assets.Assets;
import fabrica.credit.constants.CreditEnums;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.game.LocalEntity;
import fabrica.game.hud.control.PriceLabel;
import fabrica.game.hud.dialog.DialogHud;
import fabrica.i18n.Translate;

public class TeleportHud extends DialogHud {

    private LocalEntity entity;
    private UILabel descriptionLabel;
    private UIButton goButton;
    private PriceLabel priceLabel;

    public TeleportHud() {
        super(Translate.translate("Hud.Teleport"));
        setSize(600, 400);

        descriptionLabel = body.add(new UILabel("", Assets.font.normal));
        descriptionLabel.y.top(0);
        descriptionLabel.wrap = true;
        descriptionLabel.height.set(200);
        descriptionLabel.margin(30);

        goButton = body.add(new UIButton(Assets.hud.buttonDefaultUp, Assets.hud.buttonDefaultDown));
        goButton.setSize(400, 100);
        goButton.x.center();
        goButton.y.bottom(30);
        goButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                if (entity != null) {
                    // Credits must cover the DNA price; otherwise the game-currency store opens
                    // instead.
                    if (C.getGameCredits() >= entity.dna.price) {
                        // Message tag 15 carries an Act naming the entity's teleport target, the
                        // entity id and the Teleport action.
                        C.session.send((byte) 15, new Act(entity.dna.teleport, entity.id.longValue(), Act.Teleport));
                        C.context.setSelected(null);
                        // Entity is cleared along with the selection, so another tap before the
                        // next onEntityChanged does nothing.
                        entity = null;
                        AnalyticsManager.event("UIC.Teleport", 300);
                    } else {
                        C.gameHud.onShowStore(CreditEnums.CurrencyType.GameCurrency);
                    }
                }
                close();
            }
        };

        priceLabel = goButton.add(new PriceLabel());
        priceLabel.x.center();
        priceLabel.y.center();
        priceLabel.setPrefix(Translate.translate("Hud.Teleport.Go"));
    }

    /**
     * Expects a non-null entity; the description text comes from the key "Talk." plus the DNA
     * name.
     */
    public void onEntityChanged(LocalEntity entity) {
        this.entity = entity;
        header.setIcon(entity);
        descriptionLabel.setText(Translate.translate("Talk." + entity.dna.name));
        priceLabel.setGamePrice(entity.dna.price);

        // Requests a new layout after the text and price have changed.
        invalidate();
    }
}
