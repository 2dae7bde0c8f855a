/*
 * Renames a target entity. onStart resolves the target, requires access and modify rights, and
 * chases it; once in range and reachable, the new label becomes the target's name and its char
 * state is flagged modified.
 */
package fabrica.game.task;

import fabrica.api.action.Denial;
import fabrica.api.action.EntityLabel;
import fabrica.game.world.Entity;

public class LabelTask extends ActionTask<EntityLabel> {

    private final EntityLabel data = new EntityLabel();
    private Entity target;
    private String newLabel;

    public LabelTask(Entity actor) {
        super(actor);
    }

    @Override
    protected boolean onPrepare(EntityLabel data) {
        this.data.copyFrom(data);
        return true;
    }

    @Override
    public boolean onStart() {
        boolean result = false;
        target = actor.world.getEntity(data.targetId);
        if (target != null && actor.access(target) && actor.canModify(target)) {
            newLabel = data.label;
            chase(target);
            result = true;
        }
        return result;
    }

    /**
     * Returns true to keep chasing only while out of range; in range the label is applied or a
     * CantReach denial sent and the task ends, as it does when the target is inactive.
     */
    @Override
    public boolean onUpdate(float dt, boolean inRange) {
        boolean result = false;
        if (target.isActive()) {
            if (inRange) {
                if (actor.canReach(target, actionRange)) {
                    target.state.name = newLabel;
                    target.state.setCharStateModified();
                } else {
                    actor.deny(Denial.CantReach);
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
        newLabel = null;
    }
}
