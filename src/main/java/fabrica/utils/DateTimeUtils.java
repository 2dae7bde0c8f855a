package fabrica.utils;

public class DateTimeUtils {
	/**
	 * The timestamp the signed API requests carry, e.g. "1700000000".
	 */
	public static String getNumSecondsSinceEpochString() {
		return Long.toString(System.currentTimeMillis() / 1000L);
	}
}
