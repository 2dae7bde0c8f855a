package fabrica.utils;

/**
 * Receives each item of a walk: files for the compiler, records for a Dao, entities of a world.
 */
public interface Visitor<T> {
	void visit(T item) throws Exception;
}
