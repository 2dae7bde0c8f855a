package fabrica.utils;

import fabrica.api.dna.Dna;
import fabrica.api.message.EntityState;
import fabrica.api.type.Group;

public class CombatUtils {

	/**
	 * @param actor
	 *            The actor that is attacking.
	 * @param actorDna
	 *            The DNA of the actor doing the attacking.
	 * @param modifierDna
	 *            The DNA of the modifier being applied.
	 * @param modifierQuality
	 *            The quality of the modifier being applied.
	 * @param target
	 *            The target of the attack.
	 * @return The final amount of damage the target took from the attack. Includes modifiers from distance.
	 */
	public short calcultateDamageOnTarget( EntityState actor, Dna actorDna, Dna modifierDna,
			float modifierQuality, EntityState target ) {

		// calculate base damage independent of target
		short damage = calcultateDamage( modifierDna, modifierQuality );

		float dx = actor.x - target.x;
		float dy = actor.y - target.y;

		// When actor and target share a position, the range adjustment is skipped and full damage
		// applies.
		float dst = (float) Math.sqrt( dx * dx + dy * dy );

		// apply range modifier
		if ( dst > 0f ) {
			// Inside actionRange the factor exceeds 1 and is capped at 1. For example, range 4 at
			// distance 8 gives 0.5, which halves the damage.
			float dstFactor = modifierDna.actionRange / dst;
			// damage can be reduced by no more than 95%
			if ( dstFactor > 1f ) dstFactor = 1f;
			// The 0.05 floor keeps at least 5% of the damage at any distance. The <= also catches
			// a zero or negative actionRange.
			if ( dstFactor <= 0.05f ) dstFactor = 0.05f;
			// damage is adjusted
			damage = (short) Math.ceil( damage * dstFactor );
		}

		return damage;
	}

	/**
	 * @param modifierDna
	 *            The DNA of the modifier being applied.
	 * @param modifierQuality
	 *            The quality of the modifier being applied.
	 * @return The amount of damage the modifier is capable of dealing
	 */
	public short calcultateDamage( Dna modifierDna, float modifierQuality ) {
		// Quality above 1 does not raise damage. For example, healthDamage 10 at quality 0.45
		// gives ceil(4.5) = 5.
		return (short) Math.ceil( modifierDna.healthDamage * Math.min( modifierQuality, 1f ) );
	}

	/**
	 * @param actor
	 *            The actor that is being attacked.
	 * @param actorDna
	 *            The DNA of the actor being attacked.
	 * @param equippedDefense
	 *            The defense added by equipped items.
	 * @return The amount of damage the actor can resist.
	 */
	public short calcultateDefense( EntityState actor, Dna actorDna, float equippedDefense ) {
		// equippedDefense is added after the quality scaling, so it is not limited by
		// actor.quality.
		return (short) Math.ceil( actorDna.defense * Math.min( actor.quality, 1f )
				+ equippedDefense );
	}
	
	/**
	 * @param dna The dna of the effect generator
	 * @return The particle explosion type to generate, 0 if none of the explosion groups match
	 */
	public static byte getExplosionType( Dna dna ) {
		byte explosionType = 0;
		// Fire and Firearm both give type 2. Checks run in order, so the first matching group
		// wins.
		if ( Group.hasGroup( dna.group, Group.Fire ) ) explosionType = 2;
		else if ( Group.hasGroup( dna.group, Group.Firearm ) ) explosionType = 2;
		else if ( Group.hasGroup( dna.group, Group.Poison ) ) explosionType = 3;
		else if ( Group.hasGroup( dna.group, Group.Electricity ) ) explosionType = 4;
		return explosionType;
	}

}
