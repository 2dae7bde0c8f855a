/*
 * Builds the localized tooltip text for an item definition, one translated line per applicable
 * stat, each ending in a newline. Lines appear in a fixed order: level requirement, heals, damage,
 * defense, capacity, security, respawner, then an optional per-item description; the builder is
 * returned so callers can extend it.
 */
package fabrica.utils;

import fabrica.api.dna.Dna;
import fabrica.api.type.ActionType;
import fabrica.api.type.EquipType;
import fabrica.game.LocalEntity;
import fabrica.i18n.Translate;

public class DnaDescription {

	public static final StringBuilder describe( Dna dna, LocalEntity entity ) {
		StringBuilder sb = new StringBuilder();

		// Without an entity the required-level line is skipped.
		if ( entity != null ) {
			if ( !entity.hasRequiredLevel( dna ) ) {
				sb.append( Translate.translateFormat( "RecipeHud.Item.RequiredLevel",
						dna.requiredLevel ) );
				sb.append( "\n" );
			}
		}

		if ( dna.healthHeal > 0 ) {
			// Hand items show a per-rate value. For example, healthHeal 20 at rate 4 shows 5.
			if ( dna.equip == EquipType.Hand ) {
				sb.append( Translate.translateFormat( "RecipeHud.Item.HealthHealPerSecond",
						dna.healthHeal / dna.rate ) );
			}
			else {
				sb.append( Translate.translateFormat( "RecipeHud.Item.HealthHeal", dna.healthHeal ) );
			}
			sb.append( "\n" );
		}
		if ( dna.energyHeal > 0 ) {
			if ( dna.equip == EquipType.Hand ) {
				sb.append( Translate.translateFormat( "RecipeHud.Item.EnergyHealPerSecond",
						dna.energyHeal / dna.rate ) );
			}
			else {
				sb.append( Translate.translateFormat( "RecipeHud.Item.EnergyHeal", dna.energyHeal ) );
			}
			sb.append( "\n" );
		}
		// Damage branches are exclusive: an explosion range wins over the throw action, and
		// anything else shows damage divided by rate, like the hand heals.
		if ( dna.healthDamage > 0 ) {
			if ( dna.explosionRange > 0 ) {
				sb.append( Translate.translateFormat( "RecipeHud.Item.ExplosionDamage",
						dna.healthDamage ) );
				sb.append( "\n" );
				// Explosion items get two lines, damage then range, sharing the trailing newline
				// below.
				sb.append( Translate.translateFormat( "RecipeHud.Item.ExplosionRange",
						dna.explosionRange ) );
			}
			else if ( ActionType.match( dna.actions, ActionType.Throw ) ) {
				sb.append( Translate.translateFormat( "RecipeHud.Item.ThrowDamage", dna.healthDamage ) );
			}
			else {
				sb.append( Translate.translateFormat( "RecipeHud.Item.Attack", dna.healthDamage
						/ dna.rate ) );
			}
			sb.append( "\n" );
		}
		if ( dna.defense > 0 ) {
			sb.append( Translate.translateFormat( "RecipeHud.Item.Defense", dna.defense ) );
			sb.append( "\n" );
		}
		// Any nonzero container value shows the max weight.
		if ( dna.container != 0 ) {
			sb.append( Translate.translateFormat( "RecipeHud.Item.MaxWeight", dna.maxWeight ) );
			sb.append( "\n" );
		}

		// Only security values 1 and 2 produce a line; other values add nothing.
		if ( dna.security == 1 ) {
			sb.append( Translate.translate( "RecipeHud.Item.SecurityPlayer" ) );
			sb.append( "\n" );
		}
		else if ( dna.security == 2 ) {
			sb.append( Translate.translate( "RecipeHud.Item.SecurityClan" ) );
			sb.append( "\n" );
		}

		if ( dna.respawner ) {
			sb.append( Translate.translate( "RecipeHud.Item.Respawner" ) );
			sb.append( "\n" );
		}

		// The key is derived from the name, so a name Axe looks up dna.Axe.Description, and the
		// text is added only when a translation exists.
		if ( Translate.contains( "dna." + dna.name + ".Description" ) ) {
			sb.append( Translate.translate( "dna." + dna.name + ".Description" ) );
			sb.append( "\n" );
		}
		return sb;
	}

}
