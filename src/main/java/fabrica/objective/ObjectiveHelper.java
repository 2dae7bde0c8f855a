/*
 * Base for objective helpers: ClientQuestManager calls onBeforeStart with the objective, forwards
 * events, render and UI hooks while the helper is current, and calls onStop when it is replaced.
 * It keeps the objective, an optional explicit target DNA and whether that target is selected, and
 * points the direction helper at the first matching map mark. Subclasses override the permissive
 * defaults to restrict actions or weapons or to highlight controls or DNA, and can guide taps with
 * pointToMainAction or pointToAttackAction.
 */
package fabrica.objective;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.MapMark;
import fabrica.api.message.MapMarkList;
import fabrica.api.quest.Objective;
import fabrica.g2d.UIControl;
import fabrica.game.GameScreen;
import fabrica.game.LocalEntity;
import fabrica.game.MarkedEntityFilter;
import fabrica.game.action.GroundAction;
import fabrica.game.hud.action.CombatActionButton;
import fabrica.game.hud.action.SelectedActionButton;
import fabrica.game.hud.travel.TravelChannelHud;

public abstract class ObjectiveHelper implements MarkedEntityFilter {
	protected Objective objective;
	protected Dna targetDna;

	protected boolean targetSelected;

	protected void handleEvent(ObjectiveHelperEvent event) {
		// Only Select changes state here; the selection is re-evaluated on each select, so picking
		// something else clears targetSelected.
		if (event.getType() == ObjectiveHelperEventType.Select) {
			if (targetDna != null)
				// helperTargetDna was manually set, don't check objective
				targetSelected = event.getDna() == targetDna;
			else
				targetSelected = getObjective().hasDna(event.getDna());
		}
	}

	/**
	 * Resets all per-objective state, because one helper instance is reused across objectives.
	 */
	protected void onBeforeStart(Objective objective) {
		this.objective = objective;
		if (objective.helperTargetDnaId > 0)
			targetDna = DnaMap.get(objective.helperTargetDnaId);
		else
			targetDna = null;
		targetSelected = false;
		updateMapMarkTarget();
	}

	protected abstract void onStart(GameScreen gameScreen);

	protected abstract void onStop(GameScreen gameScreen);

	protected abstract void render(GameScreen scr, float dt);

	protected void updateMapMarkTarget() {
		MapMark targetMapMark = null;
		// Picks the first mark whose DNA is the explicit target or belongs to the objective; with
		// no match the direction helper gets null and its target is cleared.
		MapMarkList marks = C.mapContext.getMarks();
		for(int i=0;i<marks.items.length;i++) {
			MapMark mark = marks.items[i];
			if(mark.dnaId == objective.helperTargetDnaId || objective.hasDnaId(mark.dnaId)) {
				targetMapMark = mark;
				break;
			}
		}

		// Skipped when no game screen exists, which happens when this runs before the game is set.
		if (C.game != null)
			C.game.directionHelper.setMapMarkTarget(targetMapMark);
	}

	protected void highlightUIControl(UIControl control) {
		control.highlight = null;
	}

	public Objective getObjective() {
		return objective;
	}

	public boolean isActionAllowed(GroundAction groundAction) {
		// Allowed by default
		return true;
	}

	public boolean isWeaponAllowed(Dna itemDna) {
		// Allowed by default
		return true;
	}

	public Dna getTargetDna() {
		return targetDna;
	}

	@Override
	public final boolean canBeMarked(LocalEntity e) {
		// An explicit target id takes precedence: then only entities with exactly that DNA id are
		// marked, not the rest of the objective's DNA.
		return objective.helperTargetDnaId > 0 ? e.dna.id == objective.helperTargetDnaId : objective.hasDna(e.dna);
	}

	public boolean isTargetSelected() {
		return targetSelected;
	}

	public boolean isDnaHighlighted(Dna dna) {
		// Nothing is highlighted by default
		return false;
	}

	public void pointToMainAction() {

		// Points at the main action only after the target is selected; otherwise the tap pointer
		// is removed.
		if (isTargetSelected()) {
			SelectedActionButton mainActionButton = C.game.selectedHud.getActionsHud().getMainActionButton();
			C.game.tapHelper.setTargetUI(mainActionButton.getHelperControl());
		} else
			C.game.tapHelper.setTargetUI(null);
	}

	public void pointToAttackAction() {
		pointToAttackAction(0);
	}

	public void pointToAttackAction(int group) {
		if(isTargetSelected()) {
			CombatActionButton rightHandButton = C.gameHud.getCombatActionsHud().getRightHandButton();
			CombatActionButton leftHandButton = C.gameHud.getCombatActionsHud().getLeftHandButton();

			// The right-hand button is preferred; the left one is used only when the right has no
			// available action, and neither leaves no pointer.
			if(rightHandButton.getAction() != null && rightHandButton.getAction().isAvailable())
				C.game.tapHelper.setTargetUI(rightHandButton);
			else if(leftHandButton.getAction() != null && leftHandButton.getAction().isAvailable())
				C.game.tapHelper.setTargetUI(leftHandButton);
			else
				C.game.tapHelper.setTargetUI(null);
		} else {
			C.game.tapHelper.setTargetUI(null);
		}
	}

	public void onTravelChannelRefresh(TravelChannelHud travelChannelHud) {

	}

	public void clearHightlightEffect() {

	}

	public void onBeforeActionsChanged() {
	}

	protected UIControl getActionButtonContainer(UIControl actionButton) {
		// Returns the grandparent of the button, or null when the button or its parent is missing.
		return actionButton != null && actionButton.parent != null ? actionButton.parent.parent : null;
	}

	public void onBeforeTravelChanged() {
	}

}
