/*
 * Links the actor to a target it may follow, or unlinks it when targetId is 0. onStart rejects
 * missing targets, targets whose follow mask excludes the actor's group, and either side being
 * already linked; otherwise the actor chases the target and, once in range, stores the target's
 * state as linked and refreshes the link.
 */
package fabrica.game.task;

import fabrica.game.world.Entity;
import fabrica.utils.Log;

public class LinkTask extends ActTaskAdapter {

    private Entity target;

    public LinkTask(Entity actor) {
        super(actor);
    }

    @Override
    public boolean onStart() {
        boolean result = true;
        // Unlinking is immediate; onUpdate then ends the task without touching target.
        if (data.targetId == 0L) {
            actor.state.linked = null;
            actor.updateLink();
        } else {
            target = actor.world.getEntity(data.targetId);
            if (target == null) {
                result = false;
            } else if ((target.dna.follow & actor.dna.group) == 0) {
                result = false;
            } else if (actor.link != null || actor.state.linked != null) {
                if (Log.verbose) Log.v("LinkTask " + actor + " is already linked to " + actor.state.linked);
                result = false;
            } else if (target.link != null || target.state.linked != null) {
                if (Log.verbose) Log.v("LinkTask " + target + " (target) is already linked to " + target.state.linked);
                result = false;
            } else {
                chase(target);
            }
        }
        return result;
    }

    @Override
    public boolean onUpdate(float dt, boolean inRange) {
        boolean result = false;
        // The targetId check also keeps target, which stays unset when unlinking, from being used.
        if (data.targetId != 0L && target.isActive()) {
            if (inRange) {
                // Clears any link formed during the chase before attaching to the new target.
                actor.unlink();
                actor.state.linked = target.state;
                actor.updateLink();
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
