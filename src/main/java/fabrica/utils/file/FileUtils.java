package fabrica.utils.file;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;

/**
 * Paths in the application's local storage (Gdx.files.local).
 */
public class FileUtils {
    public static FileHandle getStorageFile(String path) throws IOException {
        if (!Gdx.files.isLocalStorageAvailable()) {
            throw new IOException("Local storage not available: " + path);
        }
        return Gdx.files.local(path);
    }

    /**
     * True when local storage is there and already holds path.
     */
    public static boolean isStoredFilesAvailable(String path) {
        return Gdx.files.isLocalStorageAvailable() && Gdx.files.local(path).exists();
    }
}
