package fabrica.objective.learn;

import fabrica.game.GameScreen;
import fabrica.game.action.CombatAction;
import fabrica.game.action.GroundAction;
import fabrica.objective.ObjectiveHelper;

public class LearnBreakHelper extends ObjectiveHelper {

	@Override
	protected void render(GameScreen screen, float delta) {
		// show attack action pointer
		pointToAttackAction();
	}

	@Override
	protected void onStart(GameScreen screen) {
		// The filter is installed one second later on a separate thread. An interrupt only cuts
		// the wait short and the filter is still set.
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
				}
				screen.markedEntityFilter = LearnBreakHelper.this;				
			}
		}.start();
		
	}

	@Override
	protected void onStop(GameScreen screen) {
		screen.markedEntityFilter = null;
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
