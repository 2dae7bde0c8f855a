/*
 * A checked exception for checksum failures; Updater.syncFile catches it and reports it as an MD5
 * error.
 */
package fabrica.updater;

public class MD5ChecksumException extends Exception
{
	private static final long serialVersionUID = 1L;

	public MD5ChecksumException(String message){
		super(message);
	}
	public MD5ChecksumException(String message, Throwable cause){
		super(message, cause);
	}
}
