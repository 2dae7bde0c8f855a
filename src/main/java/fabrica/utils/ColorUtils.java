package fabrica.utils;

import com.badlogic.gdx.graphics.Color;

/**
 * Clan colours are packed with red in the low byte and blue in bits 16 to 23 (see ClanSymbol).
 */
public class ColorUtils {
	/**
	 * "#3366CC" (the '#' is optional) gives 0xCC6633.
	 */
	public static int rgbHexToInt(String hex) {
		int rgb = Integer.parseInt(hex.startsWith("#") ? hex.substring(1) : hex, 16);
		return ((rgb & 0xff) << 16) | (rgb & 0xff00) | ((rgb >> 16) & 0xff);
	}

	public static Color colorFromInt(int color) {
		return new Color((color & 0xff) / 255f, ((color >> 8) & 0xff) / 255f, ((color >> 16) & 0xff) / 255f, 1f);
	}
}
