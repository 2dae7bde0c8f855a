/*
 * Places a construction marker. onStart checks the recipe id, the clan and secure-item rules, that
 * no entity sits within half a unit of the spot, the location and the control point permission; it
 * then spawns the marker with a timeout, charges energy and, if a recipe index is given, starts
 * building at once with a BuildTask. onUpdate returns false, so the task ends right after
 * starting.
 */
package fabrica.game.task;

import fabrica.api.action.Build;
import fabrica.api.action.Denial;
import fabrica.api.action.Marker;
import fabrica.api.action.Reaction;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.EntityState;
import fabrica.game.world.Entity;
import fabrica.game.world.QuadTreeNode;
import fabrica.utils.Log;

public class MarkerTask extends ActionTask<Marker> {

    private final Marker data = new Marker();

    public MarkerTask(Entity actor) {
        super(actor);
    }

    @Override
    protected boolean onPrepare(Marker data) {
        boolean result = false;
        // Accepted only when no marker task is running and the actor is not a player zombie.
        if (!active && !actor.isPlayerZombie()) {
            this.data.copyFrom(data);
            result = true;
        }
        return result;
    }

    @Override
    public boolean onStart() {
        boolean result;
        if (data.recipeDnaId <= 0) {
            Log.report("error: invalid recipeDnaId(" + (int) data.recipeDnaId + "), actor = " + actor + ", toX = " + data.toX + ", toY = " + data.toY);
            return false;
        }
        Dna recipeDna = DnaMap.get(data.recipeDnaId);
        // Security 2 needs a clan; security 0 is always allowed; other levels only when the
        // channel allows secure items.
        if (recipeDna.security == 2 && actor.state.clanId == 0) {
            if (Log.verbose) Log.v(actor + " cannot craft " + recipeDna + " - not in a clan");
            actor.deny(Denial.ClanRequired);
            result = false;
        } else if (recipeDna.security == 0 || actor.world.channelState.allowSecureItems) {
            actor.world.reusableQueryResult.clear();
            // Overlap test on both axes: an entity at (10.3, 9.8) blocks a marker at (10, 10).
            actor.world.quadTree.query(data.toX, data.toY, 1f, actor.world.reusableQueryResult);
            for (int i = 0; i < actor.world.reusableQueryResult.count; i++) {
                QuadTreeNode node = actor.world.reusableQueryResult.items[i];
                for (int j = 0; j < node.items.size(); j++) {
                    Entity entity = node.items.get(j);
                    if (Math.abs(entity.state.x - data.toX) < 0.5f && Math.abs(entity.state.y - data.toY) < 0.5f) {
                        actor.deny(Denial.FixedArea);
                        return false;
                    }
                }
            }

            if (!actor.world.isValidLocation(recipeDna, data.toX, data.toY, data.rotation)) {
                actor.deny(Denial.FixedArea);
                Log.e("[" + actor.world.name + "][MARKERTASK]" + actor + " cannot build marker for " + recipeDna + " in this area: " + data.toX + ":" + data.toY);
                return false;
            }

            if (!actor.world.canPerformActionsOnClosestControlPoint(actor)) {
                actor.deny(Denial.ClanRequired);
                if (Log.verbose) Log.e(actor + " cannot build " + recipeDna + " due being inside another clan control point range");
                return false;
            }

            int rotation = data.rotation;
            // Rotations other than right angles become 0 before spawning.
            if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
                data.rotation = 0;
            }
            Entity spawned = actor.world.spawn(actor, recipeDna, data.toX, data.toY, data.rotation, EntityState.FLAG_MARKER);
            spawned.markTimer = actor.world.getChannel().markerTimeout;

            // Energy is charged and clamped at zero, and the life state flagged modified.
            actor.state.energy -= actor.dna.energyCost;
            if (actor.state.energy < 0f) {
                actor.state.energy = 0f;
            }
            actor.state.setLifeStateModified();
            actor.react(Reaction.Craft);
            // A negative recipeIndex only places the marker. Otherwise a BuildTask is prepared,
            // started and disposed right here; if it fails to start, the marker is deactivated.
            if (data.recipeIndex >= 0) {
                Build build = new Build();
                build.markerId = spawned.id;
                build.recipeIndex = data.recipeIndex;
                BuildTask buildTask = new BuildTask(actor);
                buildTask.onPrepare(build);
                if (!buildTask.onStart()) {
                    spawned.setActive(false);
                }
                buildTask.onDispose();
            }
            // Assumes the actor has a session.
            actor.session.refreshVision();
            result = true;
        } else {
            if (Log.verbose) Log.v(actor + " cannot craft " + recipeDna + " - secure items not allowed");
            actor.deny(Denial.FixedArea);
            result = false;
        }
        return result;
    }

    @Override
    public boolean onUpdate(float dt, boolean inRange) {
        return false;
    }

    @Override
    public void onDispose() {

    }
}
