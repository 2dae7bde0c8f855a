/*
 * Floating number that rises from an entity and then fades, for damage, misses, experience and
 * credits. execute picks a duration, rise height, color and text for the kind of event. Each
 * frame, act projects the entity's world position to the screen, places the label relative to it
 * and counts the timer down. When the timer runs out the label hides. reset zeroes the timer so
 * the next frame hides it.
 */
package fabrica.game.hud.control;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.g2d.UILabel;
import fabrica.game.LocalEntity;
import fabrica.i18n.Translate;

public class DamageEffectLabel extends UILabel {
    private static final float DAMAGE_EFFECT_TIME = 1.0f;
    private static final float CRITICAL_DAMAGE_EFFECT_TIME = 1.25f;
    private static final float HEIGHT_DELTA = 30;
    private static final float POINT_HEIGHT_DELTA = 40;
    private static final float RANDOM_DELTA = 20;
    private static final float XP_EFFECT_TIME = 1.5f;

    private LocalEntity entity;
    private float targetDamageTimer;
    private float targetHeight;
    private int lastValue;
    private Vector3 tempV3 = new Vector3();

    public DamageEffectLabel() {
        super("", Assets.font.normal);
        setSize(40, 20);
        x.left(-20);
        y.bottom(125);
        hAlignment = BitmapFont.HAlignment.CENTER;
        visible = false;
    }

    @Override
    protected void act(float dt) {
        super.act(dt);

        if (targetDamageTimer > 0) {
            // move from height delta to 0
            tempV3.set(entity.spatial.position);
            C.game.renderer.camera.project(tempV3);

            // t is the squared remaining time. At a normal start of 1.0 s, t is 1 and there is no
            // lift; at 0.5 s left, t is 0.25 and 75% of the rise is done. A critical hit starts at
            // 1.25 s, so t is 1.5625 and the label begins below its anchor.
            float t = targetDamageTimer * targetDamageTimer / (DAMAGE_EFFECT_TIME) * 1.0f;

            offsetX = tempV3.x;
            // The rise is scaled by invScale and divided by the camera distance, so the label
            // climbs less when the camera is further away.
            offsetY = tempV3.y + (1.0f - t) * (targetHeight * C.resolution.invScale) / C.game.renderer.cameraDistanceToTarget;
            // 5t clamped to 1 keeps the label fully opaque until t drops below 0.2, which is about
            // 0.45 s left, and then fades it to 0.
            opacity = 5.0f * t;
            if (opacity > 1.0f) opacity = 1.0f;

            targetDamageTimer -= dt;
        } else {
            visible = false;
        }
    }

    public void execute(LocalEntity entity, int damageValue, DamageType damageType) {
        this.entity = entity;
        visible = true;

        if (damageType == DamageType.Critical) {
            targetDamageTimer = CRITICAL_DAMAGE_EFFECT_TIME;
            targetHeight = HEIGHT_DELTA;
            color(Color.CYAN);
            setText(Translate.translateFormat("Hud.Effects.CriticalDamage", damageValue));
        } else if (damageType == DamageType.Player) {
            targetDamageTimer = DAMAGE_EFFECT_TIME;
            // A random extra of up to 20 spreads overlapping numbers to different heights.
            targetHeight = HEIGHT_DELTA + MathUtils.random(RANDOM_DELTA);
            color(Color.RED);
            setText("" + damageValue);
        } else if (damageType == DamageType.Xp) {
            targetDamageTimer = XP_EFFECT_TIME;
            targetHeight = POINT_HEIGHT_DELTA + MathUtils.random(RANDOM_DELTA);
            // Positive experience shows white; zero or negative shows orange.
            color(damageValue > 0 ? Color.WHITE : Color.ORANGE);
            setText(Translate.translateFormat("Hud.Effects.Xp", damageValue));
        } else if (damageType == DamageType.GameCredit) {
            // Credits gathered while the previous label still has more than 0.2 s left are added
            // to the shown total and the timer is not restarted. For example, 5 then 3 shows 8.
            // Otherwise the timer starts a fresh 1.5 s.
            if (targetDamageTimer > 0.2f) damageValue += lastValue;
            else targetDamageTimer = XP_EFFECT_TIME;
            targetHeight = POINT_HEIGHT_DELTA;
            color(Color.YELLOW);
            setText(Translate.translateFormat("Hud.Effects.GameCredit", damageValue));
        } else if (damageType == DamageType.Enemy) {
            targetDamageTimer = DAMAGE_EFFECT_TIME;
            targetHeight = HEIGHT_DELTA + MathUtils.random(RANDOM_DELTA);
            color(Color.GREEN);
            setText("" + damageValue);
        } else if (damageType == DamageType.AttackMiss) {
            targetDamageTimer = DAMAGE_EFFECT_TIME;
            targetHeight = HEIGHT_DELTA + MathUtils.random(RANDOM_DELTA);
            color(Color.RED);
            setText("MISS");
        }

        // Stores the shown total after any adding-up, so a chain of credits keeps summing.
        lastValue = damageValue;
    }

    public void reset() {
        targetDamageTimer = 0;
    }

    public enum DamageType {
        Player,
        Enemy,
        Critical,
        Xp,
        GameCredit,
        AttackMiss;

        /**
         * Reaction 20 gives Critical, 26 gives AttackMiss and any other value gives Enemy. Player,
         * Xp and GameCredit are never produced here.
         */
        public static DamageType fromReaction(byte reaction) {
            DamageType type;

            switch (reaction) {
                case 20:
                    type = Critical;
                    break;
                case 26:
                    type = AttackMiss;
                    break;
                default:
                    type = Enemy;
                    break;
            }

            return type;
        }
    }
}
