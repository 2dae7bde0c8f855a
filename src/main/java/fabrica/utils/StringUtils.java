package fabrica.utils;

import java.util.Random;

public class StringUtils {
	/**
	 * Six upper-case hex digits in blue, green, red order, no '#'; alpha is dropped. A red pixel
	 * (0xFFFF0000 from BufferedImage.getRGB) gives "0000FF": terrain Color keys are written so.
	 */
	public static String toHexBGR(int argb) {
		return String.format("%02X%02X%02X", argb & 0xff, (argb >> 8) & 0xff, (argb >> 16) & 0xff);
	}

	public static int rgbHexToInt(String hex) {
		return ColorUtils.rgbHexToInt(hex);
	}

	public static boolean isNullOrEmpty(String text) {
		return text == null || text.isEmpty();
	}

	/**
	 * At least minLength characters once leading and trailing blanks are removed.
	 */
	public static boolean isValidText(String text, int minLength) {
		return text != null && text.trim().length() >= minLength;
	}

	public static class RandomStringGenerator {
		private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		private static final Random random = new Random();

		/**
		 * Eight letters or digits, e.g. "q3ZkP0aX".
		 */
		public static String generate() {
			char[] chars = new char[8];
			for (int i = 0; i < chars.length; i++) {
				chars[i] = CHARACTERS.charAt(random.nextInt(CHARACTERS.length()));
			}
			return new String(chars);
		}
	}
}
