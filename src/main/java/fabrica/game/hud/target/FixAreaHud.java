/*
 * Shows a dialog with one button priced at one premium credit. Tapping it with less than one
 * credit opens the premium-currency store. Otherwise it sends a FixArea Act for the entity last
 * given to onEntityChanged and closes the dialog.
 */
package fabrica.game.hud.target;

import fabrica.C;
import fabrica.api.action.Act;
import fabrica.assets.Assets;
import fabrica.credit.constants.CreditEnums;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIListener;
import fabrica.game.LocalEntity;
import fabrica.game.hud.control.PriceLabel;
import fabrica.game.hud.dialog.DialogHud;
import fabrica.i18n.Translate;

public class FixAreaHud extends DialogHud
{
    private LocalEntity entity;

    public FixAreaHud()
    {
        super("");

        setSize(500, 250);

        UIButton startButton = body.add(new UIButton(Assets.hud.buttonDefaultUp, Assets.hud.buttonDefaultDown));
        startButton.margin(20);
        startButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                // The balance check runs before the entity check, so the store opens even when no
                // entity is set.
                if (C.premiumCredits.getValue() < 1L) {
                    C.gameHud.onShowStore(CreditEnums.CurrencyType.PremiumCurrency);
                } else if (entity != null) {
                    // 0L fills the slot where the wave dialog passes switchDna.
                    C.session.send((byte) 15, new Act(entity.id, 0L, Act.FixArea));
                    close();
                }
            }
        };

        // Price label
        PriceLabel priceLabel = new PriceLabel();
        priceLabel.setPrefix(Translate.translate("Hud.FixArea.Price"));
        priceLabel.x.center();
        priceLabel.y.center();
        // The shown price of 1 and the threshold in the tap handler are separate literals, so they
        // must be changed together.
        priceLabel.setPremiumPrice(1L);

        startButton.add(priceLabel);
    }

    public void onEntityChanged(LocalEntity entity) {
        this.entity = entity;

        header.setIcon(entity);
        header.setTitle(Translate.translate(entity.dna));
    }
}
