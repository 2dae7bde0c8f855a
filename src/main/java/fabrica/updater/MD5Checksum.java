/*
 * Streams the file through a MessageDigest in 32 KB chunks, then formats each digest byte as two
 * hex digits. A missing algorithm and a failed read both surface as MD5ChecksumException.
 */
package fabrica.updater;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file as 32 lower-case hex digits, the form md5sum prints and the update lists hold.
 */
public class MD5Checksum
{
	/**
	 * The buffer belongs to the instance, so one MD5Checksum must not hash two files at once on
	 * separate threads.
	 */
	private final byte[] buffer = new byte[32768];

	public String getMD5Checksum(File file) throws MD5ChecksumException
	{
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				int read;
				while ((read = in.read(buffer)) != -1)
					digest.update(buffer, 0, read);
			} finally {
				// Closed in finally, so a failed read still releases the file before the exception
				// is wrapped.
				in.close();
			}
			StringBuilder sb = new StringBuilder();
			// b & 0xff turns a negative byte such as -1 into 255, so it prints as "ff" rather than
			// a sign-extended value.
			for (byte b : digest.digest())
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new MD5ChecksumException("MD5 not available", e);
		} catch (IOException e) {
			throw new MD5ChecksumException("Unable to read " + file, e);
		}
	}
}
