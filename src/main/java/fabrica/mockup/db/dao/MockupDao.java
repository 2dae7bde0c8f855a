/*
 * Generic in-memory store backed by a HashMap from string key to value. Subclasses seed and query
 * it directly through the protected data field.
 */
package fabrica.mockup.db.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MockupDao<T> {

    protected Map<String, T> data = new HashMap<String, T>();

    public void save(String key, T value) {
        data.put(key, value);
    }

    public T find(String key) {
        return data.get(key);
    }
    
    public List<T> listAll() {
        return new ArrayList<T>(data.values());
    }
    
    public T delete(String key) {
        return data.remove(key);
    }
}
