package fabrica.utils.dao;

import fabrica.network.Message;

import java.util.List;

/**
 * A root is any enum constant that groups data items, and a key names one item under that root.
 * Callers that depend on a particular root should check containsRoot before calling get, keyExists
 * or list.
 */
public interface DaoProvider {
    /**
     * Determine whether this DaoProvider knows about the specified "root" value.
     * The root determines the unit under which data may be read and written
     * by this provider.
     *
     * @param root the unique identifier that determined the root for this
     * storage strategy
     *
     * @return true if this provider contains the specified root, false otherwise
     */
    boolean containsRoot(Enum root);

    /**
     * Get a new Dao implementation that corresponds to the provided parameters.
     *
     * @param <T> the type of object that the DAO should be used to load and save
     * @param root the unique identifier that determines the root for this DAO
     * @param key the unique identifier within the specified root
     *
     * @return a Dao implementing class, tied to the specified key
     *
     * @throws Exception if the Dao could not be created
     */
    <T extends Message> Dao<T> get(Enum root, String key) throws Exception;
    
    /**
     * Determine whether a data item corresponding to the specified arguments
     * exists in storage.
     *
     * @param root the unique identifier that determines the root for this query
     * @param key the unique identifier within the specified root to query
     *
     * @return true if the key exists, false otherwise
     *
     * @throws Exception if an error occurs while querying the storage media
     */
    boolean keyExists(Enum root, String key) throws Exception;

    /**
     * Create a list of keys for all the data items contained within the
     * specified root.
     *
     * @param root the unique identifier that determines the root for this query
     *
     * @return a list of all the keys available within the specified root
     *
     * @throws Exception if an error occurs while querying the storage media
     */
    List<String> list(Enum root) throws Exception;

    /**
     * Shut down this provider.
     */
    void shutdown();
}
