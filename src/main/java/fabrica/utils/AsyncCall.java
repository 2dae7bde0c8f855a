/*
 * Work that may throw, with separate success and failure callbacks.
 */
package fabrica.utils;

public interface AsyncCall {
	void execute() throws Exception;

	void onSuccess();

	void onFailure( Exception ex );
}
