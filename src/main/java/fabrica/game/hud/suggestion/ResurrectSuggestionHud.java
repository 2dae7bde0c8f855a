/*
 * Shows two half-width buttons after the player dies: resurrect, which needs an "Antidote" item in
 * the player's container, and respawn, which unlocks after a countdown. act runs every frame: it
 * checks for the antidote, lowers the respawn countdown once per second, and counts down the
 * resurrect delay set by setRessurectInterval. The respawn countdown is static, so it carries over
 * between instances. A respawn tap sends the action and closes the owning SuggestionHud.
 */
package fabrica.game.hud.suggestion;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.action.Act;
import fabrica.api.dna.DnaMap;
import fabrica.assets.Assets;
import fabrica.g2d.Dimension;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.i18n.Translate;

public class ResurrectSuggestionHud extends UIGroup {
    private final UIButton resurrectButton;
    private final UILabel resurrectLabel;
    private UIButton respawnButton;
    private UILabel respawnLabel;

    /**
     * Whole seconds left before respawn unlocks.
     */
    private static int respawnCountdown = 0;
    /**
     * Adds up frame time until a full second has passed.
     */
    private float respawnTimer;

    /**
     * Seconds left before resurrect can be enabled again; setRessurectInterval sets it and act
     * lowers it.
     */
    private float ressurectInterval;
    private boolean hasAntidote;

    public ResurrectSuggestionHud(final SuggestionHud suggestionHud) {
        resurrectButton = add(new UIButton(Assets.hud.buttonDefaultUp, Assets.hud.buttonDefaultDown));
        resurrectButton.width.set(0.5f, Dimension.PERCENT);
        UIImage resurrectImage = resurrectButton.add(new UIImage(Assets.hud.iconAntidote));
        resurrectImage.setSize(50, 50);
        resurrectImage.y.center();
        resurrectImage.x.left(10);

        resurrectLabel = resurrectButton.add(new UILabel(Translate.translate("Suggestion.Resurrect"), Assets.font.normal));
        resurrectLabel.wrap = true;
        resurrectLabel.y.center();
        resurrectLabel.hAlignment = BitmapFont.HAlignment.CENTER;
        resurrectLabel.marginLeft = 40;
        resurrectLabel.marginRight = 5;

        resurrectButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                C.session.send((byte) 15, new Act(0, 0, Act.Resurrect));
            }
        };

        respawnButton = add(new UIButton(Assets.hud.buttonDefaultUp, Assets.hud.buttonDefaultDown));
        respawnButton.width.set(0.5f, Dimension.PERCENT);
        respawnButton.x.right(0);
        respawnButton.opacity = 0.75f;
        // Respawn starts dimmed and disabled until the countdown reaches zero in act.
        respawnButton.enabled = false;

        UIImage respawnImage = respawnButton.add(new UIImage(Assets.hud.iconRespawn));
        respawnImage.setSize(45, 45);
        respawnImage.y.center();
        respawnImage.x.left(10);

        // A countdown still running from an earlier instance carries on, e.g. 12 seconds left
        // shows 12; only a finished one restarts at 30.
        if (respawnCountdown <= 0) {
            respawnCountdown = 30;
        }

        UIGroup respawnLabelGroup = respawnButton.add(new UIGroup());
        respawnLabelGroup.height.set(60);
        respawnLabelGroup.y.center();
        respawnLabelGroup.marginLeft = 40;
        respawnLabelGroup.marginRight = 5;

        respawnLabel = respawnLabelGroup.add(new UILabel(Translate.translateFormat("Suggestion.RespawnCountdown", respawnCountdown), Assets.font.normal));
        respawnLabel.wrap = true;
        respawnLabel.y.top(0);
        respawnLabel.hAlignment = BitmapFont.HAlignment.CENTER;

        UILabel respawnInfoLabel = respawnLabelGroup.add(new UILabel(Translate.translate("Suggestion.RespawnInfo"), Assets.font.light));
        respawnInfoLabel.hAlignment = BitmapFont.HAlignment.CENTER;
        respawnInfoLabel.y.bottom(0);

        respawnButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                // The listener checks the countdown itself, so a tap before it runs out sends
                // nothing.
                if (respawnCountdown <= 0) {
                    AnalyticsManager.event("UIC.Suggestion.Respawn", 300);
                    C.session.send((byte) 15, new Act(0, 0, Act.Respawn));
                    suggestionHud.close();
                }
            }
        };
    }

    @Override
    protected void act(float dt) {

        // Rechecked every frame: the countdown is shared by later deaths, so it may have run out.
        hasAntidote = C.context.player.containerState.findByDnaId(DnaMap.get("Antidote").id) != null;
        if (respawnCountdown > 0) {
            // While respawn is counting down, resurrect stays enabled only if it already was and
            // the antidote is held.
            resurrectButton.enabled = resurrectButton.enabled && hasAntidote;
            respawnTimer += dt;
            if (respawnTimer >= 1f) {
                // The timer is set to 0 rather than reduced by 1, so the part of a second past 1
                // is dropped; at dt 0.016 a tick comes about every 63 frames.
                respawnTimer = 0f;
                respawnCountdown--;

                // At zero respawn unlocks; until then the button is kept at 0.5 opacity and the
                // label shows the seconds left.
                if (respawnCountdown <= 0) {
                    enableRespawn();
                } else {
                    respawnButton.opacity = 0.5f;
                    respawnButton.enabled = false;
                    String text = Translate.translateFormat("Suggestion.RespawnCountdown", respawnCountdown);
                    respawnLabel.setText(text);
                }
            }
        }

        // While resurrect is disabled, the label shows the remaining delay cut to whole seconds
        // (4.7 shows 4); once the delay drops below zero, the button is enabled and at full
        // opacity only if the antidote is held, and is otherwise dimmed to 0.5.
        if (!resurrectButton.enabled) {
            if (ressurectInterval >= 0f) {
                ressurectInterval -= dt;
                resurrectLabel.setText(Translate.translateFormat("Suggestion.RessurectCountdown", (int)ressurectInterval));
            } else {
                resurrectButton.enabled = hasAntidote;
                resurrectButton.opacity = hasAntidote ? 1f : 0.5f;
                resurrectLabel.setText(Translate.translate("Suggestion.Resurrect"));
            }
        }
    }

    private void enableRespawn() {
        respawnButton.opacity = 1f;
        respawnButton.enabled = true;
        respawnLabel.setText(Translate.translate("Suggestion.Respawn"));
    }

    /**
     * Disables and dims resurrect; act enables it again after the delay has run below zero,
     * provided the antidote is held.
     */
    public void setRessurectInterval(short ressurectInterval) {
        this.ressurectInterval = ressurectInterval;
        resurrectButton.enabled = false;
        resurrectButton.opacity = 0.5f;
    }
}
