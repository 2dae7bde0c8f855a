package fabrica.session.event;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.EntityState;
import fabrica.game.LocalEntity;
import fabrica.network.Event;
import fabrica.session.ClientSession;
import fabrica.utils.DebugLocalEntity;

/**
 * Adds entities sent by the server to the context, or updates ones already known.
 */
public class EntityAddEvent extends Event<ClientSession, EntityState> {
	/** set to debug a dna always */
	private static final String DEBUGGING_DNA = "";
	
	public EntityAddEvent() {
		super((byte) 5);
	}

	@Override
	public void onTriggered(ClientSession session, EntityState entity) {
		// if entity isn't the player, add it to the context
		if (C.context.player.id != entity.id) {
			LocalEntity found = C.context.getEntity(entity.id); 
			
			if (found == null) {
				// DnaMap must already know entity.dnaId here, because dna.name is read without a
				// null check.
				Dna dna = DnaMap.get(entity.dnaId);
				// In debug mode, entities whose dna name matches DEBUGGING_DNA are wrapped as
				// DebugLocalEntity.
				if (C.debug && dna.name.equalsIgnoreCase(DEBUGGING_DNA))
					C.context.addEntity(new DebugLocalEntity(entity, dna));
				else
					C.context.addEntity(new LocalEntity(entity, dna));
			} else {
				// entity with this id already exists: update its state instead
				found.state.copyFrom(entity.modifiedStates, entity, false);
				// Copies with false, as EntityUpdateEvent does, while InitializeEvent copies the
				// player with true.
				found.requestStateChange = true;
			}
		}
	}

	@Override
	protected EntityState create() {
		return new EntityState();
	}
}
