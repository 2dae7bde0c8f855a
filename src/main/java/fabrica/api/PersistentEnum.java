package fabrica.api;

/**
 * An enum whose constants carry a stored id, independent of their order.
 */
public interface PersistentEnum {
    int getId();
}
