/*
 * Enum of events an objective can react to; ordinal() and compareTo follow declaration order, so
 * reordering or inserting entries changes them.
 */
package fabrica.api.type;

public enum ObjectiveTriggerType {
	None,
	Kill,
	Craft,
	Pack,
	Consume,
	Use,
	Switch,
	Talk,
	Equip,
	Heal,
	Cure,
	Infect,
	Travel,
	Open,
	Attack,
	Buy,
	Sell,
	Rotate,
	Drop,
	Respawn,
	Move,
	Drag,
	Build,
	CauseDamage,
}
