/*
 * Leads the player to build an objective item. Outside the build hud it points at the player craft
 * button. Inside the hud it points at the item's category tab until that category is selected,
 * then drags the objective's icon out of the item's icon. The target item is captured by
 * highlightUIControl, and until one is captured nothing is pointed at.
 */
package fabrica.objective.helper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.game.GameScreen;
import fabrica.game.hud.craft.build.BuildListItemButton;
import fabrica.objective.ObjectiveHelper;

/**
 * Selects the Build hud and the necessary build item.
 */
public class BuildHelper extends ObjectiveHelper {
	private Drawable dragIcon;
	private BuildListItemButton targetActionUI;

	@Override
	protected void render(GameScreen screen, float dt) {
		if (screen.hud.buildHud.visible) {
			if (targetActionUI != null) {
				if (targetActionUI.item.dna.category.equals(screen.hud.buildHud.getSelectedCategory())) {
					// The drag ends at 35% of screen width and 15% of height; on a 1000x800 screen
					// that is (350, 120).
					screen.tapHelper
						.setDraggingTarget(dragIcon, targetActionUI.getIcon(), (int) (Gdx.graphics.getWidth() * 0.35),
							(int) (Gdx.graphics.getHeight() * 0.15));
				} else {
					screen.tapHelper.setTargetUI(screen.hud.buildHud.getCategoryTab(targetActionUI.item.dna.category));
				}
			} else {
				screen.tapHelper.setTargetUI(null);
			}
		} else {
			screen.tapHelper.setTargetUI(C.gameHud.getPlayerCraftButton());
		}
	}

	@Override
	protected void onStart(GameScreen screen) {
		// The icon comes from the first objective dna, so dnaIds must hold at least one entry.
		dragIcon = Assets.icons.findByDna(DnaMap.get(getObjective().dnaIds[0]));
	}

	@Override
	protected void onStop(GameScreen screen) {
		screen.tapHelper.hide();
		screen.directionHelper.hide();
	}

	/**
	 * The empty override means a highlight clear never resets targetActionUI here.
	 */
	@Override
	public void clearHightlightEffect() {
	}

	@Override
	protected void highlightUIControl(UIControl control) {
		super.highlightUIControl(control);
		if (control instanceof BuildListItemButton) {
			BuildListItemButton itemHud = (BuildListItemButton) control;
			if (getObjective().hasDna(itemHud.item.dna)) {
				// Each later match replaces the earlier one, so the last highlighted objective
				// item is the one pointed at.
				targetActionUI = itemHud;
			}
		}
	}

	@Override
	public boolean isDnaHighlighted(Dna dna) {
		// Every dna that belongs to the objective counts as highlighted.
		return getObjective().hasDna(dna);
	}
}
