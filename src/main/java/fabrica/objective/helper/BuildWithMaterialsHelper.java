/*
 * Leads the player to build an objective item from its materials. Outside the build hud it points
 * at the craft button, and inside the hud at the item's category tab. Once the category is shown,
 * it points at the item itself until that item is expanded. Then it drags the objective icon from
 * the item's first recipe slot. The item is captured by highlightUIControl when a
 * BuildListItemButton with an objective dna is highlighted.
 */
package fabrica.objective.helper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.assets.Assets;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UIControl;
import fabrica.game.GameScreen;
import fabrica.game.hud.craft.build.BuildListItemButton;
import fabrica.game.hud.craft.model.CraftRecipe;
import fabrica.objective.ObjectiveHelper;

import java.util.List;

/**
 * Selects the Build hud and the necessary build item, then drags from its first recipe slot.
 */
public class BuildWithMaterialsHelper extends ObjectiveHelper {
	private Drawable dragIcon;
	private BuildListItemButton targetActionUI;

	@Override
	protected void render(GameScreen screen, float dt) {
		if (screen.hud.buildHud.visible) {
			if (targetActionUI != null) {
				if (targetActionUI.item.dna.category.equals(screen.hud.buildHud.getSelectedCategory())) {
					// While the item is collapsed, the recipe list is not used and the item button
					// itself is the target.
					if (targetActionUI.isExpanded()) {
						List<UICollectionViewItem<CraftRecipe>> recipieSlots = targetActionUI.getRecipeListView().getViewItems();
						// With no recipe slots, no call is made, so the tap helper keeps whatever
						// target it had on the previous frame.
						if (recipieSlots.size() > 0) {
							UIControl from = recipieSlots.get(0).getUIControl();
							// The drag ends at 35% of both width and height, for example (350,
							// 280) on a 1000x800 screen.
							screen.tapHelper
								.setDraggingTarget(dragIcon, from, (int) (Gdx.graphics.getWidth() * 0.35),
									(int) (Gdx.graphics.getHeight() * 0.35));

						}
					} else {
						screen.tapHelper.setTargetUI(targetActionUI);
					}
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
		// The drag icon is taken from the first objective dna, so dnaIds must not be empty.
		dragIcon = Assets.icons.findByDna(DnaMap.get(getObjective().dnaIds[0]));
	}

	@Override
	protected void onStop(GameScreen screen) {
		screen.tapHelper.hide();
		screen.directionHelper.hide();
	}

	/**
	 * The empty override keeps the captured item through highlight clears.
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
				// The last highlighted item whose dna is in the objective becomes the target.
				targetActionUI = itemHud;
			}
		}
	}

	@Override
	public boolean isDnaHighlighted(Dna dna) {
		return getObjective().hasDna(dna);
	}
}
