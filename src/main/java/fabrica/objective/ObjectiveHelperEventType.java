/*
 * Kinds of event an objective helper can receive; the base helper acts only on Select.
 */
package fabrica.objective;

public enum ObjectiveHelperEventType {
	Move,
	Select,
	MapZoom,
	PlayerInventoryChanged,
	NewEntity
}
