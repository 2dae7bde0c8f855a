/*
 * Virtual joystick that steers the player while a finger holds it, when the joypad setting is on.
 * A touch down acquires its pointer, recenters the pad under the finger and stops any item drag.
 * act then turns the finger position into a stick vector and moves the player. Release, on
 * touch-up or when nothing is touched, returns the pad to its rest spot and reselects targets near
 * the player.
 */
package fabrica.game.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UIListener;
import fabrica.objective.ObjectiveHelperEvent;

public class JoypadHud extends UIGroup {

	private static final int DEFAULT_POS_X = 125;
	private static final int DEFAULT_POS_Y = 75;
	private boolean isAcquired;

	public boolean moved;
	private final Vector2 pos = new Vector2();
	private final UIImage background;
	private final UIImage knob;
	private final float knobSize = 50, knobHalfSize = knobSize * 0.5f; 
	private int touchPointer = -1;

	public JoypadHud() {
		setSize(HudConstants.LargeButton, HudConstants.LargeButton);
		touchable = true;
		
		x.left(DEFAULT_POS_X);
		y.bottom(DEFAULT_POS_Y);
		
		background = new UIImage(Assets.hud.virtualPad);
		add(background);
		
		knob = new UIImage(Assets.hud.virtualPadKnob);
		knob.setSize(knobSize, knobSize);
		add(knob);
		
		listener = new UIListener() {
			@Override
			public void onTouchDown(UIControl sender, float x, float y, int pointer) {
				acquire((int)x, (int)y, pointer);
			}
		};
	}

	public void acquire(int screenX, int screenY, int pointer) {
		if (!C.settings.joypad) {
			return;
		}
		
		if (!isAcquired) {
			moved = false;

			C.game.dragging.forceStop();
			
			touchPointer = pointer;
			isAcquired = true;
			// Centers the pad on the touch by converting screen pixels to unscaled units and
			// subtracting the HUD's left margin.
			x.left(screenX * C.resolution.invScale - width.value / 2 - C.gameHud.marginLeft);
			y.bottom(screenY * C.resolution.invScale - height.value / 2);
			
			invalidate();
			background.color(255, 255, 255);
		}
	}

	public void release() {
		if (!C.settings.joypad) {
			return;
		}
		
		isAcquired = false;
		touchPointer = -1;
		
		//Return to the default position
		if(C.gameHud.marginLeft > 0 ) {
			x.left(5);
			y.bottom(DEFAULT_POS_Y);
		} else {
			x.left(DEFAULT_POS_X);
			y.bottom(DEFAULT_POS_Y);
		}
		
		animate(HudConstants.AnimationTime);

		C.game.selectNearPlayer();
		C.game.pickNearestEnemy();
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (pointer == touchPointer) {
			release();
		}

		return super.touchUp(screenX, screenY, pointer, button);
	}

	@Override
	protected void act(float dt) {
		if (isAcquired) {
			if (opacity<1) {
				opacity+=dt*2;
				if(opacity>1) opacity = 1;
			}
			// Input is read only once the pad has faded in past 0.7; from the 0.4 resting opacity
			// that takes 0.15 seconds at a rate of 2 per second.
			if(opacity > 0.7f) {
				final float tx = Gdx.input.getX(touchPointer);
				final float ty = Gdx.graphics.getHeight() - Gdx.input.getY(touchPointer);
				// Maps the finger to -1..1 on each axis relative to the pad: the pad center gives
				// 0 and its right edge gives x = 1.
				pos.x = ((tx - actualX) / actualWidth - 0.5f) * 2.0f;
				pos.y = ((ty - actualY) / actualHeight - 0.5f) * 2.0f;
				
				float l = pos.len();
				
				if (l > 0) {
					if (l > 1) {
						l = 1;
					}
					
					pos.nor().scl(l);
				}
				
				// Rotates the stick by 45 degrees and scales it by the square root of 2. For
				// example, pushing straight right (1,0) gives rx = 1 and ry = 1.
				float rx = (pos.x * 0.5f - pos.y * 0.5f) * 2.0f;
				float ry = (pos.x * 0.5f + pos.y * 0.5f) * 2.0f;
				
				// Dead zone: rx² + ry² is twice the stick's squared length, so movement starts
				// only past a stick length of about 0.35.
				if (rx * rx + ry * ry > 0.25f) {
					C.context.player.moveLocallyBy(rx * 2.5f, -ry * 2.5f);
					C.context.onCancelReach();
					moved = true;
					if(C.quests.isTutorial())
					C.quests.event(ObjectiveHelperEvent.MOVE);
				}
			}
			
			if (!Gdx.input.isTouched()) {
				release();
			}
		} else {
			//simulate fadeout on touchUp
			opacity -= dt;
			
			//freeze alpha at 0.4
			if(opacity<=0.4f) {
				// A released pad rests at 0.4 opacity, and moved is cleared only once this fade
				// finishes.
				opacity=0.4f;
				moved = false;
			}
		}
		
		//set position of joypad circle
		knob.offsetX = actualWidth / 2 + pos.x * actualWidth / 2 - 25 * C.resolution.scale;
		knob.offsetY = actualHeight / 2 + pos.y * actualHeight / 2 - 25 * C.resolution.scale;

		// Decays the stick at about 5 per second, so after release the knob eases back to center;
		// while the pad is acquired, the next read overwrites it.
		pos.x -= pos.x * dt * 5.0f;
		pos.y -= pos.y * dt * 5.0f;
		
	}

	public int getTouchPointer() {
		return touchPointer;
	}
}
