/*
 * Shows one currency's balance on a glass button, with that currency's icon; tapping the button
 * toggles the store for the currency. Every act frame moves the displayed value one step toward
 * the real balance. The gap is first clamped to 50, so changes count visibly up or down.
 */
package fabrica.game.hud.player;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.credit.constants.CreditEnums;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;

public class CreditHud extends UIImage {
    /**
     * The displayed value, which starts at -1. With a real balance of 0, the first frame steps it
     * to 0. With 1000, it clamps to 950, steps to 951 and counts up from there.
     */
    private long lastCredits = -1 ;
    private CreditEnums.CurrencyType currencyType;
    private final UILabel creditLabel;

    public CreditHud(CreditEnums.CurrencyType currencyType, float xOffset) {
        super(Assets.hud.buttonGlassUp);
        this.currencyType = currencyType;

        x.right(xOffset);
        y.top(0);
        height.set(75);
        width.set(160);

        creditLabel = new UILabel("", Assets.font.normal);
        creditLabel.y.center();
        creditLabel.hAlignment = BitmapFont.HAlignment.LEFT;
        creditLabel.marginLeft = 60;
        creditLabel.marginRight = 10;
        add(creditLabel);

        UIImage storeIcon = new UIImage(currencyType == CreditEnums.CurrencyType.GameCurrency ?
                Assets.hud.iconGameCredits : Assets.hud.iconPremiumCurrency);
        storeIcon.x.left(10);
        storeIcon.y.center();
        storeIcon.setSize(50,50);
        add(storeIcon);
        listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                C.gameHud.onToggleStore(currencyType);
            }
        };
    }

    @Override
    protected void act(float dt) {
        super.act(dt);
        long credits = currencyType == CreditEnums.CurrencyType.GameCurrency ?
                C.getGameCredits() : C.getPremiumCredits();
        if (lastCredits != credits) {
            // If the gap exceeds 50 it snaps to within 50, then moves one unit per frame. Going
            // from 900 to 1000 shows 950 and then 951, and reaches 1000 after 50 frames.
            if (lastCredits < credits -50) lastCredits = credits -50;
            if (lastCredits > credits +50) lastCredits = credits +50;
            if (lastCredits < credits) lastCredits += 1;
            if (lastCredits > credits) lastCredits -= 1;
            // The label is rewritten only while the shown and real values differ.
            creditLabel.setText("" + lastCredits);
        }
    }
}
