/*
 * Drags from the selected entity's actions hud to a screen point beside that entity. handleEvent
 * fully replaces the base select handling: targetSelected is decided by identity with targetDna
 * when that is set, and otherwise by objective membership. The entity is kept only on a match.
 * render projects the entity each frame, and without a selection it points at the main action.
 */
package fabrica.objective.helper;

import com.badlogic.gdx.math.Vector3;

import fabrica.C;
import fabrica.game.GameScreen;
import fabrica.game.LocalEntity;
import fabrica.objective.ObjectiveHelper;
import fabrica.objective.ObjectiveHelperEvent;
import fabrica.objective.ObjectiveHelperEventType;

/**
 * Drags from the action button area to a screen point projected next to the selected entity.
 */
public class DragHelper extends ObjectiveHelper {
	private LocalEntity entity = null;
	private Vector3 tempV3 = new Vector3();

	@Override
	protected void handleEvent(ObjectiveHelperEvent e) {
		if (e.getType() == ObjectiveHelperEventType.Select) {
			if (targetDna != null) {
				// This is a reference comparison, not equals.
				targetSelected = e.getDna() == targetDna;
			} else {
				targetSelected = getObjective().hasDna(e.getDna());
			}

			if (targetSelected) {
				entity = e.getEntity();
			} else {
				entity = null;
			}
		}
	}

	@Override
	protected void render(GameScreen screen, float dt) {
		if (targetSelected && entity != null) {
			tempV3.set(entity.spatial.position);
			// The point is shifted by -2 on x and +2 on z in world space before the camera
			// projects it; an entity at (10, 0, 5) is projected from (8, 0, 7).
			tempV3.add(-2f, 0f, 2f);
			C.game.renderer.camera.project(tempV3);

			// The projected coordinates are truncated to whole pixels.
			int toX = (int) tempV3.x;
			int toY = (int) tempV3.y;
			screen.tapHelper.setDraggingTarget(null, C.game.selectedHud.getActionsHud(), toX, toY);
		} else {
			pointToMainAction();
		}
	}

	@Override
	protected void onStart(GameScreen screen) {
		screen.markedEntityFilter = this;
	}

	@Override
	protected void onStop(GameScreen screen) {
		screen.markedEntityFilter = null;
		screen.tapHelper.hide();
		screen.directionHelper.hide();
	}
}
