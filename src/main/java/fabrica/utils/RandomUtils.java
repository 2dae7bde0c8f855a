package fabrica.utils;

import java.util.Random;

public class RandomUtils {
	private static final Random random = new Random();

	/**
	 * Both bounds are inclusive: randInt(0, 2) gives 0, 1 or 2.
	 */
	public static int randInt(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}
}
