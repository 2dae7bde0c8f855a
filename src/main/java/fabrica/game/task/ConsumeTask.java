/*
 * Lets an actor use up an item, either a loose entity in the world or an item in its own
 * inventory. onStart resolves the target and consumable, applies the dna rules on who may consume
 * it, and starts chasing the target. Once the target is in range and reachable, onUpdate picks one
 * effect from the dna: the Consumables category, Cure, Infect, or plain food with cooldowns.
 * consume() applies the healing, removes or morphs the item and saves the session; target and
 * consumable are shared between these steps and cleared on dispose.
 */
package fabrica.game.task;

import fabrica.api.action.Denial;
import fabrica.api.action.Reaction;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.type.ActionType;
import fabrica.api.type.Group;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.game.data.EntityData;
import fabrica.game.world.Entity;
import fabrica.utils.Log;

import java.io.IOException;

public class ConsumeTask extends ActTaskAdapter
{
    private EntityData consumable;
    private Entity target;

    public ConsumeTask (Entity actor)
    {
        super(actor);
        // Sets the inherited isPlayerZombieAllowed flag. onStart then applies its own zombie rule:
        // a zombified player may consume only Cure items, unless the item has a consumedBy group.
        isPlayerZombieAllowed = true;
    }

    @Override
    protected boolean onStart ()
    {
        boolean result = false;
        // A parentId of 0 means the consumable is a world entity, so consumable is the target's
        // own state and both share an id. Otherwise the item is looked up by targetId among the
        // actor's own items, and the actor is the target.
        if (data.parentId == 0)
        {
            target = actor.world.getEntity(data.targetId);
            if (target == null) return result;

            consumable = target.state;
        }
        else
        {
            target = actor;
            consumable = target.state.findItemById(data.targetId);
        }

        if (consumable != null && actor.access(target))
        {
            final Dna consumableDna = DnaMap.get(consumable.dnaId);
            // Items with a consumedBy group are allowed only for a matching actor group and skip
            // the zombie and action checks; any other item must list Consume, Cure or Infect among
            // its actions.
            if (consumableDna.consumedBy > 0)
            {
                if (!Group.match(consumableDna.consumedBy, actor.dna.group))
                {
                    Log.report(actor + " tried to consume invalid item: " + consumableDna);
                    return result;
                }
            }
            else if (actor.isPlayerZombie() && !ActionType.match(consumableDna.actions, ActionType.Cure))
            {
                // Cannot consume anything else if a player is zombified.
                actor.react(Reaction.Denied);
                return result;
            }
            else if (!ActionType.match(consumableDna.actions, ActionType.Consume) &&
                    !ActionType.match(consumableDna.actions, ActionType.Cure) &&
                    !ActionType.match(consumableDna.actions, ActionType.Infect))
            {
                Log.report(actor + " tried to consume invalid item: " + consumableDna);
                return result;
            }

            // For an inventory item the chased target is the actor itself.
            chase(target);
            result = true;
        }
        return result;
    }

    @Override
    public boolean onUpdate (float dt, boolean inRange)
    {
        boolean result = false;
        // An inactive target ends the task with false and an out-of-range one returns true to keep
        // chasing; once in range, an unreachable target is denied with CantReach and the task
        // ends.
        if (target.isActive())
        {
            if (inRange)
            {
                if (!actor.canReach(target, actionRange))
                {
                    actor.deny(Denial.CantReach);
                }
                else
                {
                    final Dna dna = DnaMap.get(consumable.dnaId);
                    // The Consumables category is tested before the action flags, so such an item
                    // takes this path even if it also lists Cure or Infect; its dna id becomes the
                    // actor's nickname colour.
                    if (dna.category.equals("Consumables"))
                    {
                        consume(dna);
                        actor.state.modifiers.nicknameColorDna = dna.id;
                        actor.state.setCharStateModified();

                        try
                        {
                            if (actor.session != null) actor.session.saveSession(false);
                        }
                        catch(IOException e)
                        {
                            Log.report("[EVENTS][CONSUMETASK] failed to save user session: ", e);
                        }

                        actor.react(Reaction.Cure);
                    }
                    else if (ActionType.match(dna.actions, ActionType.Cure))
                    {
                        // Cure Actor
                        if (actor.dna.curedDna > 0)
                        {
                            // Curing needs a curedDna on the actor's own dna, and the actor is
                            // morphed into it after the item is consumed; without one the action
                            // is denied and nothing is used.
                            consume(dna);

                            // Morph cured
                            actor.morph(DnaMap.get(actor.dna.curedDna), false);
                            actor.trigger(ObjectiveTriggerType.Cure, dna);

                            // TODO : should we play this reaction here or on morph task?
                            actor.react(Reaction.Cure);
                        }
                        else
                        {
                            actor.react(Reaction.Denied);
                        }
                    }
                    else if (ActionType.match(dna.actions, ActionType.Infect))
                    {
                        // Infect Actor
                        if (actor.dna.infectedDna > 0)
                        {
                            // Infection mirrors curing but uses infectedDna and the Infect
                            // reaction.
                            consume(dna);

                            // Morph infected
                            actor.morph(DnaMap.get(actor.dna.infectedDna), false);
                            actor.trigger(ObjectiveTriggerType.Infect, dna);

                            // TODO : should we play this reaction here or on morph task?
                            actor.react(Reaction.Infect);
                        }
                        else
                        {
                            actor.react(Reaction.Denied);
                        }
                    }
                    else
                    {
                        // Consume Food
                        if(actor.session!= null){
                            // Cooldowns apply only to actors with a session. A health item is
                            // refused while the health cooldown runs, or while the energy cooldown
                            // runs if it also restores energy, so the energy timer is already
                            // clear by the check below. For healthHeal 20, energyHeal 10 and rate
                            // 5, both timers are set to 5.
                            if(dna.healthHeal > 0)
                            {
                                if(actor.session.healthCooldownTimer > 0 || (dna.energyHeal > 0 && actor.session.energyCooldownTimer > 0)){
                                    actor.react(Reaction.Denied);
                                    return result;
                                }
                                else{
                                    actor.session.healthCooldownTimer = dna.rate;
                                }
                            }
                            if(dna.energyHeal > 0)
                            {
                                if(actor.session.energyCooldownTimer > 0){
                                    actor.react(Reaction.Denied);
                                    return result;
                                }
                                else{
                                    actor.session.energyCooldownTimer = dna.rate;
                                }
                            }
                        }

                        // Heal is played when the item restores health, Consume otherwise.
                        consume(dna);
                        if (dna.healthHeal > 0)
                        {
                            actor.react(Reaction.Heal);
                        }
                        else
                        {
                            actor.react(Reaction.Consume);
                        }
                        actor.trigger(ObjectiveTriggerType.Consume, dna);
                    }
                }
            }
            else
            {
                // Keep chasing the target entity
                result = true;
            }
        }

        return result;
    }

    private void consume (Dna dna)
    {
        // Heal or Recover Actor
        float health = actor.state.health;
        float energy = actor.state.energy;

        // Healing scales with the consumable's quality and is capped at the actor's maximums:
        // healthHeal 20 at quality 0.5 adds 10, and 95 of a 100 maximum plus 10 becomes 100.
        health += dna.healthHeal * consumable.quality;
        energy += dna.energyHeal * consumable.quality;

        if (health > actor.maxHealth()) health = actor.maxHealth();
        if (energy > actor.maxEnergy()) energy = actor.maxEnergy();

        actor.state.setLifeState(health, energy, actor.maxHealth(), actor.maxEnergy());

        try
        {
            // With a consumedDna the item morphs into that dna: a world entity through
            // target.morph, an inventory item through its data followed by a container update.
            // Without one, a world entity is deactivated and an inventory item is removed.
            if (dna.consumedDna > 0)
            {
                if (consumable.id == target.id)
                {
                    target.morph(DnaMap.get(dna.consumedDna), true);
                }
                else
                {
                    // Consume item
                    consumable.morph(dna, DnaMap.get(dna.consumedDna), false);
                    target.updateContainer(true);
                }
            }
            else
            {
                if (consumable.id == target.id)
                {
                    target.setActive(false);
                }
                else
                {
                    target.state.removeChild(consumable.id);
                    target.updateContainer(true);
                }
            }
        }
        finally
        {
            try
            {
                // The finally block saves the session even if the morph or removal throws; a save
                // failure is only logged.
                if (actor.session != null)
                {
                    actor.session.saveSession(false);
                }
            }
            catch (IOException e)
            {
                Log.e("actor " + actor + " " + actor.session + " failed to sync after consuming items.");

            }
        }
    }

    @Override
    public void onDispose ()
    {
        // Both references are dropped here; onStart sets them again on the next run.
        consumable = null;
        target = null;
    }
}
