package fabrica.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class CreditUtils {

	private static final String delimiter = ".";
	private static final String delimiterRegx = "\\.";

	public static String assembleGameUserCurrencyKeyTuple( String gameKey, String userKey,
			String currencyKey ) {
		// Keys are joined with dots, so the split below gives back exactly three parts only when
		// no key contains a dot.
		return gameKey + delimiter + userKey + delimiter + currencyKey;
	}

	public static String[] splitGameUserCurrencyKeyTuple( String gameUserCurrencyKeyTuple ) {
		// split takes a regex, hence the escaped dot. Empty trailing parts are dropped.
		String[] keys = gameUserCurrencyKeyTuple.split( delimiterRegx );
		return keys;
	}

	public static String generateSignature( String gameKey, String userKey, String currencyKey,
			String gameSecret, String timestamp ) {
		String seedString = gameKey + ":" + userKey + ":" + currencyKey + ":" + gameSecret + ":" +
				timestamp;

		return digest( seedString );
	}

	/*
	 * Create an MD5 digest based on an input string, the result of the digest is in HEX, and is expected to be 32
	 * characters with leading zeros padding if necessary.
	 */
	private static String digest( String seedString ) {
		try {
			MessageDigest lDigest = MessageDigest.getInstance( "MD5" );
			// getBytes() uses the platform default charset, so non-ASCII seeds can hash
			// differently on different machines.
			lDigest.update( seedString.getBytes() );
			BigInteger lHashInt = new BigInteger( 1, lDigest.digest() );
			// Signum 1 keeps the value non-negative. %032X pads with leading zeros to 32
			// characters and uses uppercase hex.
			return String.format( "%1$032X", lHashInt );
		}
		catch ( NoSuchAlgorithmException lException ) {
			throw new RuntimeException( lException );
		}
	}

	public static String generateUserKeyMingle( ArrayList<String> userKeyList ) {
		/* Example for the UserKey mingle format (without spaces and quotes): "12345"+"6789"+"0" */
		String UserKeyConcatination = "EMPTY_USER_KEY";
		for ( String userKey : userKeyList ) {
			UserKeyConcatination += userKey;
		}
		return digest( UserKeyConcatination );
	}

	/**
	 * Computes a lowercase hex MD5 digest, left-padded with zeros to 32 characters.
	 * 
	 * @param seedString
	 * @return
	 */
	public static String computeMd5Signature(String seedString){
        try {
            String hashValue; 
            MessageDigest lDigest = MessageDigest.getInstance("MD5");
            lDigest.update(seedString.getBytes());
            // toString(16) drops leading zeros and gives lowercase, unlike digest(), hence the
            // padding loop.
            hashValue = new BigInteger(1, lDigest.digest()).toString(16);
            while(hashValue.length() < 32) {
                hashValue = "0"+hashValue;
            }
            return hashValue;
        } catch (final NoSuchAlgorithmException lException) {
            throw new RuntimeException(lException);
        }
    }

}
