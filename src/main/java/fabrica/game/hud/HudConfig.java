/*
 * Global mutable HUD switches: purchase suggestions start off, optional shop tabs start on.
 */
package fabrica.game.hud;

public class HudConfig {
	public static boolean showPurchaseSuggestion = false;
	public static boolean showOptionalShopTabs = true;
}
