package fabrica.game.hud;

import fabrica.g2d.UIGroup;

/**
 * The empty scene behind the HUD: full screen and droppable, holding the entity labels. A touch
 * that no label takes lands here: it takes the focus, holds hasFocusOnBackground until released,
 * and fires onTouchDown, then onTouchUp and (when nothing is dragged) onTap on release.
 */
public class SceneHud extends UIGroup {

	public boolean hasFocusOnBackground;

	public SceneHud() {
		allowDrop = true;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (super.touchDown(screenX, screenY, pointer, button)) {
			return true;
		}
		if (hit(screenX, screenY)) {
			hasFocusOnBackground = true;
			if (listener != null) {
				listener.onTouchDown(this, screenX, screenY, pointer);
			}
			focused = this;
			return true;
		}
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (super.touchUp(screenX, screenY, pointer, button)) {
			return true;
		}
		if (hasFocusOnBackground && hit(screenX, screenY)) {
			hasFocusOnBackground = false;
			if (focused == this) {
				focused = null;
			}
			if (listener != null) {
				listener.onTouchUp(this, screenX, screenY, pointer);
				if (dragging == null) {
					listener.onTap(this, screenX, screenY, pointer);
				}
			}
			return true;
		}
		return false;
	}
}
