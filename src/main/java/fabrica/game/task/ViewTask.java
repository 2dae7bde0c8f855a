/*
 * Opens a container entity for the actor. onStart finds the target by the requested id and
 * requires access and a session. The target must also be unlinked or match the actor's linked
 * entity, unless the actor is a moderator; the actor then chases it. onUpdate opens the target
 * once it is in range, and onDispose clears the target.
 */
package fabrica.game.task;

import fabrica.api.action.Reaction;
import fabrica.api.type.ContainerType;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.game.world.Entity;
import fabrica.utils.Log;

public class ViewTask extends ActTaskAdapter{
	
	private Entity target;
	
	public ViewTask(Entity actor) {
		super(actor);
	}

	@Override
	public boolean onStart() {
		boolean result = false;
		target = actor.world.getEntity(data.targetId);
		if(target != null && actor.access(target)){
			if(actor.session!=null){
				if(target.link == null || (actor.state.linked != null && actor.state.linked.id == target.state.id) || actor.isModerator()){
					
					chase(target);
					// Range grows by the target's larger bound, e.g. an action range of 2 with
					// bounds of 3 by 1 gives 5.
					actionRange = actor.dna.actionRange + Math.max(target.dna.boundsX, target.dna.boundsY);
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	protected boolean onUpdate(float dt, boolean inRange) {
		boolean result = true;
		if(inRange){
			// The opening work runs only when the session is not already viewing this target, so
			// repeated in-range updates do not send the contents again.
			if(actor.session.viewing != target){
				actor.session.viewing = target;
				
				//send to the client the items in the container target:
				if(target.dna.container == ContainerType.Private){
					if(Log.verbose)
						Log.v(actor+" opening private stash "+target+" "+target.containerState);
					
					actor.sendStash(target);
				} else {
					if(Log.verbose)
						Log.v(actor+" opening "+target+" "+target.containerState);
					
					// A container without state gets it built; an existing state is only marked
					// modified.
					if(target.containerState == null){
						target.updateContainer(true);
					}else{
						target.containerState.modified();
					}
				}
				
				target.react(Reaction.Open);
				actor.react(Reaction.Use);
				
				actor.trigger(ObjectiveTriggerType.Open, target.dna);
			}
			// The result turns false once the target is in range and stays true while it is out of
			// range.
			result = false;
		}
		return result;
	}
	
	@Override
	protected void onDispose() {
		target = null;
	}

}
