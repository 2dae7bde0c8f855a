/*
 * Signs a prefix string and a timestamp by hashing them together with two fixed secret strings and
 * returning the hash as hexadecimal text.
 */
package fabrica.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SocialUtils {
	
	private static String SECRET1 = "SECRET1_PLACEHOLDER";
	private static String SECRET2 = "SECRET2_PLACEHOLDER";
	
	public static String generateSignature(String prefixString, String timestamp) {
		// The parts are joined with colons in the order prefix, SECRET2, timestamp, SECRET1. Any
		// change to this order or to the separator changes every signature.
		String seedString = prefixString + ":" + SECRET2 + ":" + timestamp + ":" + SECRET1;
		return digest(seedString);
	}

	private static String digest(String seedString) {
		// Digest the seed string into 128 bit hash.
		String lHashtext = "";
		try { 
			MessageDigest lDigest = MessageDigest.getInstance("MD5");
		    lDigest.update(seedString.getBytes()); 
		    BigInteger lHashInt = new BigInteger(1, lDigest.digest());
		    // Signum 1 makes the 16 digest bytes read as non-negative, and %032X pads with zeros
		    // to exactly 32 uppercase hex digits.
		    lHashtext = String.format("%1$032X", lHashInt);
		} catch (NoSuchAlgorithmException lException) {
			throw new RuntimeException(lException);
		}
		return lHashtext;
	}
}
