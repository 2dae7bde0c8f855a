/*
 * Runs a disassemble action: onStart checks that the target can be disassembled, accessed and
 * modified by the actor and that the actor owns it, then chases it. onUpdate waits while out of
 * range, then charges energy, splits the target and deactivates it.
 */
package fabrica.game.task;

import fabrica.api.action.Denial;
import fabrica.api.action.Reaction;
import fabrica.game.world.Entity;

public class DisassembleTask extends ActTaskAdapter {
    private Entity target;

    public DisassembleTask(final Entity actor) {
        super(actor);
    }

    @Override
    public boolean onStart() {
        boolean result = false;
        target = actor.world.getEntity(data.targetId);
        if (target != null && target.dna.disassemble != null && actor.access(target) && actor.canModify(target)) {
            // A clan-owned target needs the actor's clan; otherwise the target must have no
            // creator or have been created by the actor.
            if (target.state.clanId > 0 ? target.state.clanId == actor.state.clanId : target.state.creatorId == 0 || target.state.creatorId == actor.state.id) {
                chase(target);
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns true only while the target is active and out of range; reaching it, or failing the
     * reach check, ends the task.
     */
    @Override
    public boolean onUpdate(float dt, boolean inRange) {
        boolean result = false;
        if (target.isActive()) {
            if (inRange) {
                if (!actor.canReach(target, actionRange)) {
                    actor.deny(Denial.CantReach);
                } else {
                    actor.state.energy -= target.dna.disassemble.energyCost;
                    // Energy is clamped at zero, so a cost larger than the stored energy leaves 0,
                    // never a negative value.
                    if (actor.state.energy < 0.0f) {
                        actor.state.energy = 0.0f;
                    }
                    actor.state.setLifeStateModified();

                    actor.react(Reaction.Use);
                    target.react(Reaction.Death);

                    target.split();
                    target.setActive(false);
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onDispose() {
        target = null;
    }
}
