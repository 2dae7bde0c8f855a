/*
 * Computes request signatures: the nested Signature class keys HMAC-SHA256 with the secret and
 * hex-encodes the 32-byte result.
 */
package fabrica.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CloudStorageUtils {
	public static class Signature {
		/**
		 * HMAC-SHA256 of message keyed with key (UTF-8 both), as 64 lowercase hex digits.
		 */
		public static String generateSignature(String message, String key) throws GeneralSecurityException {
			try {
				Mac mac = Mac.getInstance("HmacSHA256");
				mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
				byte[] hash = mac.doFinal(message.getBytes("UTF-8"));
				StringBuilder sb = new StringBuilder(hash.length * 2);
				for (byte b : hash) {
					sb.append(String.format("%02x", b & 0xff));
				}
				return sb.toString();
			} catch (java.io.UnsupportedEncodingException e) {
				// Java always supports UTF-8, but getBytes declares the checked exception, so it
				// is rewrapped to keep GeneralSecurityException as the only thrown type.
				throw new GeneralSecurityException(e);
			}
		}
	}
}
