/*
 * Turns the inherited per-class skill levels into combat and support bonuses through calculate.
 * increasePoints spends one unused point on a class, refreshes max energy and health, then runs
 * validate. validate clamps negative levels to zero, or clears every level when more points are
 * assigned than the player's level allows. It saves the session whenever it changed something.
 */
package fabrica.game.session;

import fabrica.api.dna.Dna;
import fabrica.api.message.EntityState;
import fabrica.api.session.ClassState;
import fabrica.api.type.Group;
import fabrica.api.type.SpecialtyType;
import fabrica.utils.LevelUtils;
import fabrica.utils.Log;

import java.io.IOException;
import java.util.Arrays;

public class PlayerClass extends ClassState
{
  private int unusedSkillPoints(EntityState state)
  {
    // Unused points are the level earned from XP minus the points already assigned. Example: level
    // 10 with 7 assigned leaves 3.
    return LevelUtils.level(state.xp) - totalPoints();
  }

  public int calculateDamageBonus(Dna equippedWeapon)
  {
    int bonus = 0;

    // A null weapon, or a specialty without a case below, gives 0.
    if (equippedWeapon != null)
    {
      // Weapon specialty: 1 = warrior, 2 = shooter, 3 = scientist
      switch (equippedWeapon.specialty)
      {
      case SpecialtyType.Warrior:
        bonus = calculate(ClassState.Type.Warrior);
        break;

      case SpecialtyType.Shooter:
        bonus = calculate(ClassState.Type.Shooter);
        break;

      case SpecialtyType.Scientist:
        bonus = calculate(ClassState.Type.Scientist);
        break;

      default:
        break;
      }
    }

    return bonus;
  }

  // Scientists
  public int healBonus()
  {
    return calculate(ClassState.Type.Scientist);
  }

  // Defensive
  public int damageAbsortionBonus()
  {
    return calculate(ClassState.Type.Defensive);
  }

  // Defensive
  public float damageDodgeBonus()
  {
    // Example: a Defensive value of 7 gives 3.5.
    return calculate(ClassState.Type.Defensive) / 2.0f;
  }

  // Scientists
  public int fixBonus()
  {
    return calculate(ClassState.Type.Scientist);
  }

  public float criticalHitChance(Dna equippedWeapon)
  {
    // The critical hit chance is the same number as the weapon's damage bonus.
    return calculateDamageBonus(equippedWeapon);
  }

  // Warriors have a bonus while using a non-ranged weapon
  // Shooters have a bonus while using a ranged weapon (group id 1024 or 2048)

  public float attackMissReducer(Dna equippedWeapon)
  {
    float reducer;

    // Firearm or Ranged groups use the Shooter level and any other weapon uses Warrior. Fighting
    // without a weapon uses Offensive.
    if (equippedWeapon != null)
    {
      boolean isRanged = Group.hasGroup(equippedWeapon.group, Group.Firearm) || Group.hasGroup(equippedWeapon.group, Group.Ranged);
      reducer = isRanged ? calculate(ClassState.Type.Shooter) : calculate(ClassState.Type.Warrior);
    }
    else
    {
      reducer = calculate(ClassState.Type.Offensive);
    }

    return reducer;
  }

  // Offensive only
  public float criticalHitBonus()
  {
    // Example: an Offensive value of 2 gives 9.0.
    return calculate(ClassState.Type.Offensive) * 4.5f;
  }

  // Offensive
  public float attackWalkingReducer()
  {
    return calculate(ClassState.Type.Offensive);
  }

  public boolean increasePoints(Session session, byte classType)
  {
    boolean increased;

    // Rejects a negative or out-of-range index and requires at least one unused point. It also
    // caps each class at 99.
    if (classType >= 0 && classType < levels.length &&
        classType < Type.values().length &&
        unusedSkillPoints(session.player.state) > 0 &&
        levels[classType] < 99)
    {
      levels[classType]++;
      // Max energy and health are recomputed after the increment, and the life state is flagged
      // for sending.
      session.player.state.maxEnergy = session.player.maxEnergy();
      session.player.state.maxHealth = session.player.maxHealth();
      session.player.state.setLifeStateModified();

      Log.report(session + " increased his level on: " + Type.values()[classType] + " to " + levels[classType]);

      // validate may still undo the increase, by resetting every level if the totals are
      // inconsistent.
      validate(session);
      increased = true;
    }
    else
    {
      increased = false;
    }

    return increased;
  }

  void validate(Session session)
  {
    boolean shouldSave = false;
    Log.i("[PLAYERCLASS] Validating session " + session + " " + Arrays.toString(levels));

    // Check if we haven't managed to get negative
    for (int i = 0; i < levels.length; i++)
    {
      if (levels[i] < 0)
      {
        levels[i] = 0;
        shouldSave = true;
      }
    }

    // Check if we haven't managed to assign more points than we should
    if (totalPoints() > LevelUtils.level(session.player.state.xp))
    {
      shouldSave = true;
      // Over-assignment clears every class rather than trimming the excess.
      for (int i = 0; i < levels.length; i++)
      {
        levels[i] = 0;
      }
    }

    // Save it
    if (shouldSave)
    {
      try
      {
        // A non-forced save; an IOException from it is swallowed.
        session.saveSession(false);
      }
      catch (IOException e)
      {
      }
    }
  }
}
