/*
 * Immutable event passed from the game to the active objective helper, carrying a type and,
 * optionally, a DNA and the entity it came from.
 */
package fabrica.objective;

import fabrica.api.dna.Dna;
import fabrica.game.LocalEntity;

public class ObjectiveHelperEvent {
	/**
	 * Shared Move event with no DNA or entity, so it can be reused.
	 */
	public final static ObjectiveHelperEvent MOVE = new ObjectiveHelperEvent(ObjectiveHelperEventType.Move);

	private final ObjectiveHelperEventType type;
	private final Dna dna;
	private final LocalEntity entity;

	public ObjectiveHelperEvent(ObjectiveHelperEventType type, Dna dna, LocalEntity entity) {
		this.type = type;
		this.dna = dna;
		this.entity = entity;
	}

	public ObjectiveHelperEvent(ObjectiveHelperEventType type, Dna dna) {
		this(type, dna, null);
	}

	public ObjectiveHelperEvent(ObjectiveHelperEventType type, LocalEntity entity) {
		// The DNA is taken from the entity, and a null entity gives null for both.
		this(type, entity == null ? null : entity.dna, entity);
	}

	public ObjectiveHelperEvent(ObjectiveHelperEventType type) {
		this(type, null, null);
	}

	public ObjectiveHelperEventType getType() {
		return type;
	}

	public Dna getDna() {
		return dna;
	}

	public LocalEntity getEntity() {
		return entity;
	}
}
