package fabrica.game.hud.player;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.assets.Assets;
import fabrica.g2d.UIControl;

/**
 * Backpack item in the gauge view (displays backpack fullness).
 */
public class BackpackGauge extends UIControl {
	/**
	 * Icon to be shown.
	 */
	public Drawable drawableIcon;

	/**
	 * State of the backpack fullness between 0 and 1.
	 */
	public float position = 0;

	/**
	 * Margin between the control's bounds and the gauge.
	 */
	public float padding = 0;

	/**
	 * Height of the gauge, derived from the fullness.
	 */
	private float currentFrontHeight = 0;

	/**
	 * Opacity of the gauge.
	 */
	private float foregroundOpacity = 1;

	/**
	 * Image to be shown when the backpack is full.
	 */
	public Drawable drawableFull = Assets.icons.iconUnavailable;

	@Override
	protected void act(float dt) {
		float pos = position;
		// Values above 1 are clamped only here, so an over-full backpack draws a full-height bar.
		// Lower values are not clamped; render skips anything at or below 0.
		if (pos > 1) {
			pos = 1;
		}

		// For example, actualHeight 100, padding 5 and position 0.5 give (100 - 5 - 5) * 0.5 = 45.
		currentFrontHeight = (actualHeight - padding - padding) * pos;
	}

	@Override
	protected void renderFontLayer(SpriteBatch spriteBatch) {
		// do nothing
	}

	@Override
	protected void renderHudLayer(SpriteBatch spriteBatch) {

		if (drawableIcon != null) {
			drawableIcon.draw(spriteBatch, actualX, actualY, actualWidth, actualHeight);
		}

		// Above 0.25 the regular sprite is used, and in (0, 0.25] the small one. It grows from the
		// bottom padding and uses the height computed in the last act().
		if (position > 0.25f) {
			spriteBatch.setColor(1, 1, 1, foregroundOpacity);
			Assets.icons.backpackGauge.draw(spriteBatch, actualX + padding, actualY + padding,
					actualWidth - padding - padding, currentFrontHeight);
		} else if (position > 0) {
			spriteBatch.setColor(1, 1, 1, foregroundOpacity);
			Assets.icons.backpackGaugeSmall.draw(spriteBatch, actualX + padding, actualY + padding,
					actualWidth - padding - padding, currentFrontHeight);
		}

		// Drawn last over the whole bounds, so it covers the bar for any value of 1 or more.
		if (position >= 1) {
			drawableFull.draw(spriteBatch, actualX, actualY, actualWidth, actualHeight);
		}
	}
}
