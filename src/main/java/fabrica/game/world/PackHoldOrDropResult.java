/*
 * The possible outcomes of trying to pack, hold or drop an item, including the reasons it can be
 * denied.
 */
package fabrica.game.world;

public enum PackHoldOrDropResult {
	Drop,
	Pack,
	Hold,
	DeniedLocation,
	DeniedBackpack,
	DeniedOverweight,
}
