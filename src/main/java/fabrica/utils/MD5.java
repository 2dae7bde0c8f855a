/*
 * Hashes a string by delegating to CreditUtils.computeMd5Signature, adding nothing of its own.
 */
package fabrica.utils;

public class MD5 {
	/**
	 * Lowercase hex, 32 characters.
	 */
	public static String digest(String text) {
		return CreditUtils.computeMd5Signature(text);
	}
}
