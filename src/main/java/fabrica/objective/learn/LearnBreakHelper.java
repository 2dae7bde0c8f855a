package fabrica.objective.learn;

import fabrica.game.GameScreen;
import fabrica.game.action.CombatAction;
import fabrica.game.action.GroundAction;
import fabrica.objective.ObjectiveHelper;

public class LearnBreakHelper extends ObjectiveHelper {

	private Thread installer;

	@Override
	protected void render(GameScreen screen, float delta) {
		// show attack action pointer
		pointToAttackAction();
	}

	@Override
	protected void onStart(GameScreen screen) {
		// The filter is installed one second later on a separate thread, unless the objective
		// stops first. An interrupt only cuts the wait short and the filter is still set.
		installer = new Thread() {
			@Override
			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
				}
				synchronized (LearnBreakHelper.this) {
					if (installer == this)
						screen.markedEntityFilter = LearnBreakHelper.this;
				}
			}
		};
		installer.start();
		
	}

	@Override
	protected void onStop(GameScreen screen) {
		synchronized (this) {
			installer = null;
			screen.markedEntityFilter = null;
		}
	}
	
	@Override
	public boolean isActionAllowed(GroundAction action) {
		// With no target selected every action is allowed.
		if (isTargetSelected()) {
			if (action instanceof CombatAction) {
				CombatAction combatAction = (CombatAction) action;
				// An action with no item DNA cannot be checked for ammo, so it is refused.
				if (combatAction == null || combatAction.getItemDna() == null)
					return false;
					
				// only attacks without ammo are allowed
				if (combatAction.getItemDna().ammoDna != 0)
					return false;
				return true;
			} else {
				return false;
			}
		}
		
		return true;
	}
}
