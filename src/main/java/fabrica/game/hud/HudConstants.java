/*
 * HUD button sizes, spacing, double-tap window in milliseconds and animation time.
 */
package fabrica.game.hud;

public interface HudConstants {
	float Button = 100;
	float LargeButton = 125;
	float SmallButton = 85;
	float Spacing = 5;

	long DOUBLE_TAP_IN_MS = 300;
	float AnimationTime = 0.1f;
}
