/*
 * Maps each root enum to a directory and resolves keys as children of it, so get, keyExists and
 * list for one root all work in the same directory. Roots are registered through
 * setDirectoryStorage.
 */
package fabrica.utils.dao;

import fabrica.network.Message;
import fabrica.utils.FileWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StandardFileDaoProvider  implements DaoProvider {
    HashMap<Enum,FileWrapper> directoryStorage;

    public  StandardFileDaoProvider() {
        directoryStorage = new HashMap<>();
    }

    /**
     * Registering the same root again replaces its directory.
     */
    public void setDirectoryStorage(Enum e, FileWrapper directory) {
        directoryStorage.put(e,directory);
    }

    @Override
    public boolean containsRoot(Enum root) {
        return directoryStorage.containsKey(root);
    }

    public <T extends Message> Dao<T> get(Enum root, String key) {
        // For an unregistered root the map returns null and this call throws NullPointerException,
        // so containsRoot can be checked first.
        return new FileDao<T>(directoryStorage.get(root).child(key));
    }

    @Override
    public boolean keyExists(Enum root, String key) {
        return directoryStorage.get(root).child(key).exists();
    }

    @Override
    public List<String> list(Enum root) throws Exception {
        List<String> files = new ArrayList<>();
        List<FileWrapper> fileWrappers = directoryStorage.get(root).listFiles();
        for(FileWrapper fw : fileWrappers) {
            files.add(fw.getName());
        }
        return files;
    }

    @Override
    public void shutdown() {
    }
}
