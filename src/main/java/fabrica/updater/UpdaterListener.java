/*
 * Callbacks through which Updater reports progress, errors and completion; the answer from
 * onVersionChange decides whether the file list is synced.
 */
package fabrica.updater;

public interface UpdaterListener
{
	public abstract boolean onVersionChange(String newVersion);
	public abstract void onProgress(int progress);
	public abstract void onFileProgress(String file, int progress);
	public abstract void onComplete();
	public abstract void onSyncError(String message, String type, Exception error);
	public abstract void onFailure(String message);
}
