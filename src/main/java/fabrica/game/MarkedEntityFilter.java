/*
 * Predicate deciding whether a given local entity may be marked.
 */
package fabrica.game;

public interface MarkedEntityFilter {
    boolean canBeMarked(LocalEntity entity);
}
