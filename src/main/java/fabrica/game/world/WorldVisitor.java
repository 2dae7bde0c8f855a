/*
 * Callback given a spawner's position and radius together with one target entity, returning a
 * boolean for that visit.
 */
package fabrica.game.world;

public interface WorldVisitor {

	boolean visit(float spawnerX, float spawnerY, float spawnerRadius, Entity target);
}
