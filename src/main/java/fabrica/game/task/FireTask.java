/*
 * Deals area damage around the actor: update adds up elapsed time and, once it reaches the dna
 * rate, hits within actionRange and resets.
 */
package fabrica.game.task;

import fabrica.game.world.Entity;

public class FireTask {
	private final Entity actor;
	
	float rateTimer;
	
	public FireTask(Entity actor) {
		this.actor = actor;
	}

	public void update(float dt) {
		rateTimer += dt;
		if(rateTimer >= actor.dna.rate)
		{
			actor.causeRangedDamage(actor.pos, actor.state, actor.dna, actor.dna.actionRange, (byte) 2, 1f);
			rateTimer = 0;
		}
		
	}

	public void stop() {
		
	}
}
