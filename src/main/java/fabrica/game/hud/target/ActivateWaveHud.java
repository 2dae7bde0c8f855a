/*
 * Shows a dialog for starting a wave on a selected entity. The constructor builds a vertical stack
 * holding an icon with a level label, a start button with a reward price label on it, and a
 * description. onEntityChanged must run before the button does anything. It stores the entity,
 * fills the header and derives both the level text and the reward from the entity's xp. Tapping
 * the button then sends an Act for that entity and closes the dialog.
 */
package fabrica.game.hud.target;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fabrica.C;
import fabrica.api.action.Act;
import fabrica.api.currency.Reward;
import fabrica.assets.Assets;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIStack;
import fabrica.game.LocalEntity;
import fabrica.game.hud.control.PriceLabel;
import fabrica.game.hud.dialog.DialogHud;
import fabrica.i18n.Translate;

public class ActivateWaveHud extends DialogHud
{
    private LocalEntity entity;
    private UILabel waveLevelLabel;
    private UIButton startButton;
    private PriceLabel rewardValueLabel;

    public ActivateWaveHud()
    {
        // The title is left empty because onEntityChanged sets the header title for each entity.
        super("");

        setSize(500, 480);

        UIStack stack = body.add(new UIStack());
        stack.y.top(40);
        stack.spacing = 20;

        // Wave icon and level
        {
            UIGroup group = stack.add(new UIGroup());
            group.height.set(120);

            UIImage icon = group.add(new UIImage(Assets.hud.iconActivateWave, 100, true));
            icon.y.top(0);

            waveLevelLabel = group.add(new UILabel("", Assets.font.light));
            waveLevelLabel.hAlignment = BitmapFont.HAlignment.CENTER;
        }

        // Start Button
        {
            UIGroup group = stack.add(new UIGroup());
            group.height.set(140);

            startButton = group.add(new UIButton(Assets.hud.buttonDefaultUp, Assets.hud.buttonDefaultDown));
            startButton.margin(20);
            startButton.listener = new UIListener() {
                @Override
                public void onTap(UIControl sender, float x, float y, int pointer) {
                    // A tap before any entity has been assigned does nothing, and the dialog stays
                    // open.
                    if (entity != null) {
                        // The Act is sent under message code 15 and carries the entity's
                        // dna.switchDna rather than an id of its own dna.
                        C.session.send((byte) 15, new Act(entity.id, entity.dna.switchDna, Act.ActivateWave));
                        close();
                    }
                }
            };

            // Reward label
            rewardValueLabel = new PriceLabel();
            rewardValueLabel.setPrefix(Translate.translate("Hud.ActivateWave.Start"));
            rewardValueLabel.x.center();
            rewardValueLabel.y.center();

            // The label is a child of the button, so its centered x and y place the reward text on
            // the button face.
            startButton.add(rewardValueLabel);
        }

        // Description Text
        {
            UILabel descriptionLabel = stack.add(new UILabel(Translate.translate("Hud.ActivateWave.Description"), Assets.font.light));
            descriptionLabel.hAlignment = BitmapFont.HAlignment.CENTER;
        }
    }

    public void onEntityChanged(LocalEntity entity) {
        this.entity = entity;
        // xp is used as a zero-based wave index. The label shows it plus one, and the reward uses
        // it unchanged: xp 2 reads as level 3 with the reward for wave 2.
        int currentWave = entity.state.xp;

        header.setIcon(entity);
        header.setTitle(Translate.translate(entity.dna));

        // Compute the reward for the current wave
        Reward reward = new Reward(C.sessionManager.getPublicUserKey(), entity.dna, currentWave);

        waveLevelLabel.setText(Translate.translateFormat("Hud.ActivateWave.Level", (currentWave+1)));
        rewardValueLabel.setGamePrice(reward.primaryValue);
    }

    public UIButton getStartButton() {
        return startButton;
    }
}
