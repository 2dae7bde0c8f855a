/*
 * Builds a skills screen with two parts: a header and five stacked panels, one for each class
 * type. The header shows unused skill points, current xp and the xp needed for the next level,
 * plus a paid reset button and a paid level-up button. The frame update refreshes everything at
 * most about once per second. Each refresh rewrites the header texts, derives the player level
 * from xp to toggle both buttons, and then refreshes every ClassPanel child. Taps send actions
 * through C.session. A class-point tap also changes C.classState locally and refreshes the HUD at
 * once instead of waiting for the timer.
 */
package fabrica.game.hud.player;

import fabrica.C;
import fabrica.api.action.Act;
import fabrica.api.action.Buy;
import fabrica.api.session.ClassState;
import fabrica.assets.Assets;
import fabrica.credit.constants.CreditEnums;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIContext;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.i18n.Translate;
import fabrica.utils.LevelUtils;

import java.util.Locale;

public class ClassSkillsHud extends UIGroup {
    private final UILabel unusedPointsLabel;
    private final UILabel xpGaugeLabel;
    private final UIButton resetClassesButton;
    private final UILabel levelUpLabel;
    private final UIButton levelUpButton;

    /**
     * Seconds of frame time since the last refresh. The constructor seeds it with 10, so the very
     * first frame update already passes the threshold and fills in the texts.
     */
    float updateTimer;

    @Override
    protected void update(UIContext context, float dt) {
        super.update(context, dt);
        updateTimer += dt;
        // The timer resets to 0, and any time past the threshold is dropped. For example, at dt
        // 0.016 the refresh runs after about 63 frames, so refreshes drift slightly later than
        // once per second.
        if (updateTimer > 1) {
            updateTimer = 0;
            update();
        }
    }

    protected void update() {
        unusedPointsLabel.setText("Unused points: " + C.unusedSkillPoints());

        // The level is derived from xp on every refresh rather than stored, so the header follows
        // xp changes made elsewhere.
        byte level = LevelUtils.level(C.context.player.state.xp);
        // The formatted text receives the next level number. For example, at level 4 it gets 5.
        levelUpLabel.setText(Translate.translateFormat("Hud.Shop.Skills.More",level+1));
        // Level-up is hidden from level 99 up, and reset is hidden at level 0.
        levelUpButton.visible = level < 99;
        resetClassesButton.visible = level > 0;
        // The shown threshold is the xp required for level+1. For example, at level 4 it asks
        // LevelUtils for level 5.
        xpGaugeLabel.setText("Xp: " + C.context.player.state.xp + " next level: " + LevelUtils.xpRequired(level + 1));

        // The children include the header group, which fails the instanceof check and is skipped.
        for (UIControl control : children) {
            if (control instanceof ClassPanel) {
                ((ClassPanel) control).update();
            }
        }
    }

    /**
     * Lays out the header first. The five class panels are then chained below it, so the header
     * must exist before their vertical positions are set.
     */
    public ClassSkillsHud() {
        setSize(750,550);

        UIGroup header = new UIGroup();
        header.setSize(750, 45);
        header.y.top(130);

        unusedPointsLabel = new UILabel("Unused points: " + C.unusedSkillPoints(), Assets.font.normal);
        unusedPointsLabel.x.left(20);
        unusedPointsLabel.y.bottom(5);
        unusedPointsLabel.vAlignment = UILabel.VAlignment.BOTTOM;
        header.add(unusedPointsLabel);

        xpGaugeLabel = new UILabel("", Assets.font.normal);
        xpGaugeLabel.x.left(20);
        xpGaugeLabel.y.bottom(-20);
        xpGaugeLabel.vAlignment = UILabel.VAlignment.BOTTOM;
        header.add(xpGaugeLabel);

        resetClassesButton = new UIButton(Assets.hud.buttonDefaultUp, Assets.hud.buttonDefaultDown);
        resetClassesButton.x.right(320);
        resetClassesButton.y.top(10);
        resetClassesButton.width.set(200);
        resetClassesButton.height.set(60);

        UIImage resetIcon = new UIImage(Assets.icons.badgePremiumCurrency);
        resetIcon.setSize(30,30);
        resetIcon.x.left(10);
        resetIcon.y.center();
        resetClassesButton.add(resetIcon);

        // This level is read once at construction. It seeds the reset text, the level-up text and
        // the initial visibility of both buttons.
        byte level = LevelUtils.level(C.context.player.state.xp);
        resetClassesButton.add(new UILabel(Translate.translateFormat("Hud.Shop.Skills.Reset",level+1), Assets.font.light, true));
        resetClassesButton.visible = level > 0;

        resetClassesButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                // A reset needs at least 5 premium credits. With fewer, the premium store opens
                // instead and nothing is sent.
                if (C.premiumCredits.getValue() < 5) {
                    C.gameHud.onShowStore(CreditEnums.CurrencyType.PremiumCurrency);
                } else {
                    // Sends the ResetClassPoints action for the player through message type 15. It
                    // then clears the local class state at once, without waiting for a reply.
                    Act act = new Act(C.context.player.id, 0, Act.ResetClassPoints);
                    C.session.send((byte) 15, act);
                    C.classState.reset();
                }
            }
        };

        header.add(resetClassesButton);
        add(header);

        levelUpButton = new UIButton(Assets.hud.buttonDefaultUp, Assets.hud.buttonDefaultDown);
        levelUpButton.setSize(100, 40);
        levelUpButton.x.right(10);
        levelUpButton.y.top(10);
        levelUpButton.width.set(300);
        levelUpButton.height.set(60);

        UIImage levelUpIcon = new UIImage(Assets.icons.badgePremiumCurrency);
        levelUpIcon.setSize(30,30);
        levelUpIcon.x.left(10);
        levelUpIcon.y.center();
        levelUpButton.add(levelUpIcon);

        levelUpLabel = new UILabel(Translate.translateFormat("Hud.Shop.Skills.More",level+1), Assets.font.light, true);
        levelUpButton.add(levelUpLabel);

        levelUpButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                // The price is level+1 premium credits, using the level computed in the
                // constructor. For example, at level 9 a tap needs 10 credits, otherwise the
                // premium store opens.
                if (C.premiumCredits.getValue() < level + 1) {
                    C.gameHud.onShowStore(CreditEnums.CurrencyType.PremiumCurrency);
                } else {
                    // Requests one player level as message type 43. Nothing local changes here, so
                    // the header only moves on a later timed refresh that reads the player's xp.
                    Buy buy = new Buy();
                    buy.buyType = Buy.Type.PlayerLevel;
                    buy.amount = 1;
                    C.session.send((byte) 43, buy);
                }
            }
        };

        levelUpButton.visible = level < 99;

        header.add(levelUpButton);
        add(header);

        // classes
        UIGroup panelWarrior = new ClassPanel(ClassState.Type.Warrior);
        UIGroup panelShooter = new ClassPanel(ClassState.Type.Shooter);
        UIGroup panelScientist = new ClassPanel(ClassState.Type.Scientist);
        UIGroup panelOffensive = new ClassPanel(ClassState.Type.Offensive);
        UIGroup panelDefensive = new ClassPanel(ClassState.Type.Defensive);

        add(panelWarrior);
        add(panelShooter);
        add(panelScientist);
        add(panelOffensive);
        add(panelDefensive);

        // The first panel sits 30 below the header and each following panel 10 below the previous
        // one, so the order of these calls fixes the vertical order.
        panelWarrior.y.top(header,30);
        panelShooter.y.top(panelWarrior,10);
        panelScientist.y.top(panelShooter,10);
        panelOffensive.y.top(panelScientist,10);
        panelDefensive.y.top(panelOffensive, 10);

        // Forces the first frame update to refresh immediately (see updateTimer).
        updateTimer = 10;
    }

    /**
     * One row per class type: a class badge, a level label, a detail label and a spend button. It
     * is an inner class, so the spend tap can call the outer refresh.
     */
    class ClassPanel extends UIGroup {
        private final ClassState.Type panelType;
        private final UIImage image;
        private final UILabel label;
        private final UILabel detailLabel;
        private final UIButton button;

        /**
         * Returns the class level raised to 0.65. For example, level 10 gives about 4.47 and level
         * 0 gives 0.
         */
        private float calculate() {
            return (float)Math.pow(C.classState.levels[panelType.ordinal()],0.65);
        }

        public ClassPanel(ClassState.Type panelType) {
            this.panelType = panelType;
            height.set(60);
            width.set(750);

            add(new UIImage(Assets.hud.panel));

            image = new UIImage(Assets.icons.backpackGauge);
            image.setSize(40,40);
            image.y.center();
            image.x.left(30);
            add(image);

            label = new UILabel("", Assets.font.normal);
            label.x.left(100);
            label.y.top(5);
            label.vAlignment = UILabel.VAlignment.CENTER;
            add(label);

            detailLabel = new UILabel("", Assets.font.light);

            detailLabel.x.left(100);
            detailLabel.y.top(30);
            detailLabel.vAlignment = UILabel.VAlignment.CENTER;
            add(detailLabel);

            button = new UIButton(Assets.hud.buttonDefaultUp, Assets.hud.buttonDefaultDown);
            button.x.right(10);
            button.width.set(55);
            button.height.set(50);
            button.y.center();

            // This local image shadows the image field. The field keeps the class badge, while
            // this one is only the plus icon inside the button.
            UIImage image = new UIImage(Assets.icons.badgeAddEnergy);
            image.setSize(30,30);
            image.x.center();
            image.y.center();
            button.add(image);
            button.listener = new UIListener() {
                @Override
                public void onTap(UIControl sender, float x, float y, int pointer) {
                    // Sends the SpendClassPoints action with the class ordinal as target. It then
                    // raises the local level before any reply and refreshes the whole HUD, so the
                    // points label and every panel button follow.
                    Act act = new Act();
                    act.targetId = panelType.ordinal();
                    act.action = Act.SpendClassPoints;
                    C.session.send((byte) 15, act);

                    C.classState.levels[panelType.ordinal()]++;
                    ClassSkillsHud.this.update();
                }
            };

            add(button);

            // Fills the texts and icon right away, so the row is not blank before the outer HUD's
            // first refresh.
            update();
        }

        public void update() {
            // The spend button shows only when there are unused points and this class is below
            // level 99. Both conditions must hold.
            button.visible = C.unusedSkillPoints() > 0;
            button.visible &= C.classState.levels[panelType.ordinal()] < 99; //is this node full

            //TODO set(Drawable)
            switch (panelType) {
                case Warrior:
                    image.drawable = Assets.icons.badgeWarrior;
                    break;
                case Shooter:
                    image.drawable = Assets.icons.badgeShooter;
                    break;
                case Scientist:
                    image.drawable = Assets.icons.badgeScientist;
                    break;
                case Offensive:
                    image.drawable = Assets.icons.badgeAttack;
                    break;
                case Defensive:
                    image.drawable = Assets.icons.badgeDefense;
                    break;
            }

            // The same computed value goes into both format arguments of the detail text.
            float detailValue = calculate();
            // This changes the JVM-wide default locale on every refresh. It affects all later
            // default-locale formatting in the process, not just these labels.
            Locale.setDefault(Locale.US);//TODO fixme: translate or make hacky here

            // The key is built by appending panelType's string form, so each class type needs its
            // own entry under Hud.Shop.Skills. and Hud.Shop.Skills2.
            label.setText(Translate.translateFormat("Hud.Shop.Skills." + panelType ,C.classState.levels[panelType.ordinal()]));
            detailLabel.setText(Translate.translateFormat("Hud.Shop.Skills2." + panelType, detailValue,detailValue));
        }
    }
}
