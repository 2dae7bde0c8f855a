/*
 * Animated tutorial hand that points at a target each frame while quests are shown. Callers choose
 * the target with setTargetUI, setTargetEntity or setDraggingTarget, and hide clears them all. act
 * cycles the hand frames and then picks a target in this order: a drag animation from a UI control
 * to another control or screen point, an acting UI control, or an entity. It hides itself when
 * none applies, and otherwise eases toward the chosen point and calls the game's setTapHelperToHud
 * or setTapHelperToGround to match.
 */
package fabrica.game.hud;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.game.LocalEntity;

/**
 * Helper showing an animated hand that taps on a UI element or entity, or drags an item between targets.
 */
public class TapHelper extends UIGroup {
	
	private static final int ICON_HALF_SIZE = 50; 
	
	private boolean isDragging;
	private float timer, tx, ty, dragAnimTimer; 
	private UIControl uiTarget; //selected UI element
	private UIControl draggingTarget; // real UI element to target
	private LocalEntity entityTarget;
	/**
	 * Dna captured when the entity target was set; act follows the entity only while its dna is
	 * still this same object.
	 */
	private Dna lastEntityTargetDna;
	private UIIcon handIcon, draggingIcon;
	private Drawable frames[];
	private final Vector3 tempV3 = new Vector3();
	private final float dragAnimTotalTime = 3;
	private int dragToX, dragToY;
	
	public TapHelper() {
		setSize(100, 100);
		
		//Create the dragging icon
		draggingIcon = add(new UIIcon());
		draggingIcon.x.left(-ICON_HALF_SIZE);
		draggingIcon.y.bottom(ICON_HALF_SIZE);
		draggingIcon.opacity = 0.75f;
		draggingIcon.visible = false;
		
		//Create hand frame 
		frames = Assets.icons.tapHelperFrames;

		visible = false;
		handIcon = add(new UIIcon());
	}
	
	@Override
	protected void act(float dt) {	
		//Do not render tap helper when quests are hidden 
		if(!C.settings.showQuests) {
			visible = false;
			return;
		}
		
		float speed;
		timer += dt * 8;
		// The frame index follows the positive half of a sine, clamped to the last frame. With 4
		// frames, a sine of 0.6 picks frame 2, and the negative half holds frame 0.
		float f = Math.max(0, MathUtils.sin(timer)) * frames.length;
		if (f >= frames.length) {
			f = frames.length - 1;
		}
		handIcon.drawable = frames[(int)f];
		
		opacity = 1;
		if (uiTarget != null && isDragging) {
			speed = 10f;
			// The drag cycle runs from -1 up past 4.5 at 2 per second, about 2.75 seconds in all.
			// Because t clamps timer/3, the hand waits 0.5 seconds, travels for 1.5 seconds, then
			// rests at the target.
			dragAnimTimer += dt * 2;
			
			if (dragAnimTimer > dragAnimTotalTime + 1.5f) {
				dragAnimTimer = -1;
			} 
			
			float t = dragAnimTimer / dragAnimTotalTime;
			
			if (t<0) {
				t = 0;	
			} else if (t>1) {
				t = 1;
			}
			
			draggingIcon.visible = dragAnimTimer>0;
						
			if (dragAnimTimer<0 || dragAnimTimer > dragAnimTotalTime) {
				handIcon.drawable = frames[0];
			} else {
				handIcon.drawable = frames[frames.length-1];
			}
			
			float fromX = uiTarget.getActualX() + uiTarget.getActualWidth()*0.5f; 
			float fromY = uiTarget.getActualY() - uiTarget.getActualHeight()*0.5f; 
			
			float toX, toY;
			
			if(draggingTarget == null) {
				toX = dragToX;
				toY = dragToY;
				
			} else {
				toX = draggingTarget.getActualX() + draggingTarget.getActualWidth()*0.5f;
				toY = draggingTarget.getActualY() - draggingTarget.getActualHeight()*0.2f;
			}
			
			// Linear interpolation from source to destination; t = 0.5 puts the hand midway.
			float r = 1f - t;
			tx = toX * t + r * fromX;
			ty = toY * t + r * fromY;
			// Hidden while the dragging field is set.
			opacity = dragging == null ? 1 : 0;
			C.game.setTapHelperToHud();
			
		} else if(uiTarget != null && uiTarget.isActing()) {
			tx = uiTarget.getActualX() + uiTarget.getActualWidth()*0.5f; 
			ty = uiTarget.getActualY() - uiTarget.getActualHeight()*0.4f;
			speed = 5f;
			C.game.setTapHelperToHud();
			
		} else if(entityTarget != null && entityTarget.dna == lastEntityTargetDna) {
			tempV3.set(entityTarget.spatial.position);			
			C.game.renderer.camera.project(tempV3);
			tx = tempV3.x - getActualWidth()*0.1f; 
			ty = tempV3.y - getActualHeight()*0.7f;
			speed = 10f;
			C.game.setTapHelperToGround();
			
		} else {
			speed = 10f;
			visible = false;
			
		}
		//Update helper position
		offsetX = offsetX + (tx - offsetX) * speed * dt;
		offsetY = offsetY + (ty - offsetY) * speed * dt;
	}
	
	/** 
	 * Sets UI target for the next render loop
	 * @param uiTarget
	 */
	public void setTargetUI(UIControl uiTarget) {
		// Switching to a plain UI target cancels any drag animation.
		this.uiTarget = uiTarget;
		isDragging = false;
		draggingTarget = null;
		draggingIcon.visible = false;
		visible = true;
	}
	
	/** 
	 * Sets entity target for the next render loop
	 * @param entityTarget
	 */
	public void setTargetEntity(LocalEntity entityTarget) {
		this.entityTarget = entityTarget;
		if ( entityTarget != null ) 
			lastEntityTargetDna = entityTarget.dna;
		else
			lastEntityTargetDna = null;
		visible = true;
	}
	
	/** 
	 * Hide the helper
	 */
	public void hide() {
		uiTarget = null;
		draggingTarget = null;
		entityTarget = null;
		visible = false;
		draggingIcon.visible = false;
	}

	/**
	 * Show a drag from one UI element to another
	 * 
	 * @param icon
	 * @param from
	 * @param to 
	 */
	public void setDraggingTarget(Drawable icon, UIControl from, UIControl to) {
		// Calling again with the same destination keeps the running animation, so this can be
		// called every frame.
		if (draggingTarget != to) {
			isDragging = true;
			draggingIcon.drawable = icon;
			draggingIcon.visible = true;
			uiTarget = from;
			draggingTarget = to;
			dragAnimTimer = -1;
		}
		visible = true;
	}

	public void setDraggingTarget(Drawable icon, UIControl from, int toX, int toY) {
		// Here the source control decides whether the animation restarts, while the destination
		// point is refreshed on every call.
		if (uiTarget != from) {
			isDragging = true;
			draggingIcon.drawable = icon;
			draggingIcon.visible = true;
			uiTarget = from;
			draggingTarget = null;
			dragAnimTimer = -1;
		}
		visible = true;
		dragToX = toX;
		dragToY = toY;
	}
}
