/*
 * Creates file-backed Daos from libGDX file handles, using the key alone as the file path. get and
 * keyExists ignore root, containsRoot reports no root as known, and list returns null.
 */
package fabrica.utils.dao;

import com.badlogic.gdx.files.FileHandle;

import fabrica.network.Message;
import fabrica.utils.file.GdxFile;

import java.util.List;

public class GdxFileDaoProvider  implements DaoProvider {

    public <T extends Message> Dao<T> get(Enum root, String key) {
        return new FileDao<T>(new GdxFile(new FileHandle(key)));
    }

    @Override
    public boolean keyExists(Enum root, String key) {
        return new FileHandle(key).exists();
    }

    @Override
    public List<String> list(Enum root) throws Exception {
        return null;
    }

    @Override
    public void shutdown() {
    }

    @Override
    public boolean containsRoot(Enum root) {
        return false;
    }
}
