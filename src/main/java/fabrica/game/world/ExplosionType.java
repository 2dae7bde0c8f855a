/*
 * Lists the kinds of explosion, with None meaning no explosion.
 */
package fabrica.game.world;

public enum ExplosionType {
	None,
	Fire,
	Poison,
	Electricity
}
