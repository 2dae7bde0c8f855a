/*
 * LocalEntity subclass that logs each lifecycle callback at verbose level, including the modified
 * state for initialize and state changes, before delegating to the superclass so behaviour stays
 * unchanged.
 */
package fabrica.utils;

import fabrica.api.dna.Dna;
import fabrica.api.message.EntityState;
import fabrica.game.LocalEntity;

public class DebugLocalEntity extends LocalEntity {

	public DebugLocalEntity( EntityState state, Dna dna ) {
		super( state, dna );
	}

	protected void onInitialize() {
		Log.v( this + " onInitialize: " + state.toStringModifiedStates() );
		super.onInitialize();
	}

	protected void onStateChanged() {
		Log.v( this + " onStateChanged: " + state.toStringModifiedStates() );
		super.onStateChanged();
	}

	protected void onBodyUpdate() {
		Log.v( this + " onBodyUpdate" );
		super.onBodyUpdate();
	}

	protected void onHit() {
		Log.v( this + " onHit" );
		super.onHit();
	}

	/**
	 * The log names the target and modifier DNA but not the slot, which is still passed through.
	 */
	protected void onAttack( LocalEntity target, Dna modifierDna, byte modifierSlot ) {
		Log.v( this + " onAttack " + target + " with " + modifierDna );
		super.onAttack( target, modifierDna, modifierSlot );
	}

}
