/*
 * Tracks a single item drag from the HUD. start records the item's dna, event, amount, content and
 * touch pointer, and sets the dragging field to this instance. Each frame, act moves the icon
 * under that pointer with a bob. When ground drops are allowed and the pointer is over a SceneHud,
 * the icon hides and rendering is set, so renderEntity draws a DraggingBody preview in the world
 * instead. forceStop, or stop with the matching pointer, clears the state.
 */
package fabrica.game.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.message.ItemState;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UILabel;
import fabrica.game.DraggingBody;
import fabrica.game.GameScreen;
import fabrica.game.LocalEntity;
import fabrica.utils.Log;
import fabrica.utils.ScreenToWorld;

/**
 * Drawable instance of a dragged item
 */
public class Dragging extends UIGroup {
	
	public byte amount;
	public Object content;
	public byte event;
	public Dna dna;
	public boolean rendering;
	
	private int touchPointer;
	
	public final Vector3 pos = new Vector3();
	
	private float timer;
	private final GameScreen game;
	private final UIIcon icon;
	private final UILabel text;
	private boolean allowDropOnGround;
	private boolean startDragging;
	
	public Dragging(GameScreen game) {
		this.game = game;
		width.set(100);
		height.set(100);
		
		icon = new UIIcon();
		
		text = new UILabel("", Assets.font.normal);
		text.y.top(-20);
		text.visible = false;
		
		opacity = 0.5f;
		
		add(icon);
		add(text);
	}
	
	public void start(Dna dna, byte event, int amount, Object content, int touchPointer, boolean allowDropOnGround) {
		if (dna == null) {
			throw new IllegalStateException("Cannot start drag: DNA is null");
		}
		
		// Any player rotation that is not a right angle is reset to 0 before the drag begins.
		int rot = C.context.player.state.rotation;
		if ( rot != 0 && rot != 90 && rot != 180 && rot != 270 ) {
			C.context.player.state.rotation = 0;
		}
		
		this.allowDropOnGround = allowDropOnGround;
		
		dragging = this;
		this.touchPointer = touchPointer;
		this.event = event;
		this.content = content;
		this.dna = dna;
		// Stored as a byte, so amounts above 127 wrap (200 becomes -56); the label below still
		// shows the int amount.
		this.amount = (byte)amount;
		this.startDragging = true;
		
		icon.drawable = Assets.icons.findByDna(dna);
		timer = 0;
		
		if (amount <= 1) {
			text.visible = false;
		} else {
			text.setText("" + amount);
			text.visible = true;
		}

		if ( Log.verbose )
			Log.v( "Drag: started " + content );
	}
	
	private boolean isDragging;
	
	public boolean isDragging() {
		return isDragging;
	}

	@Override
	protected void act(float dt) {
		super.act(dt);
		
		// Both flags are cleared every frame and set again only while dna is present and the
		// pointer is still held.
		rendering = false;
		isDragging = false;
		
		if (dna != null && C.context != null && Gdx.input.isTouched(touchPointer)) {
			
			timer += 5.0f * dt;
			
			// The bob offset swings between 0 and 50 units as the sine goes from -1 to 1.
			final float oy = 25.0f + MathUtils.sin(timer) * 25.0f;
			final float screenX = Gdx.input.getX(touchPointer);
			// Input y counts from the top of the screen, so it is flipped to match the bottom-up
			// UI coordinates.
			final float screenY = Gdx.graphics.getHeight() - Gdx.input.getY(touchPointer);
			
			offsetX = screenX - actualWidth / 2.0f - resolution.scale * 25.0f;
			offsetY = screenY - actualWidth / 2.0f + resolution.scale * oy;
			
			if (allowDropOnGround) {
				UIControl controlAt = game.stage.findDroppableAt(screenX, screenY);
				
				if (controlAt instanceof SceneHud) {
					icon.visible = false;
					rendering = true;
				} else {
					icon.visible = true;
				}
			} else {
				icon.visible = true;
				rendering = false;
			}
			
			isDragging = true;
		}

	}
		
	public void renderEntity() {
		ScreenToWorld.snapToWorldCoords(game.renderer.camera, Gdx.input.getX(touchPointer), Gdx.input.getY(touchPointer), dna.snap, 0.0f, pos);
		
		pos.x -= 1.0f;
		pos.z -= 1.0f;

		DraggingBody db = C.context.draggingBody;
		
		// Only the first render after start creates the preview body. Its rotation comes from the
		// player for event 16, otherwise from the ItemState or LocalEntity content; any other
		// content type returns without drawing.
		if (startDragging) {
			startDragging = false;
			
			if (event == 16) {
				db.start(dna, pos.x, pos.z, C.context.player.state.rotation, content);
			} else if (content instanceof ItemState) {
				db.start(dna, pos.x, pos.z, ((ItemState)content).rotation, content);
			} else if (content instanceof LocalEntity) {
				db.start(dna, pos.x, pos.z, ((LocalEntity)content).state.rotation, content);
				
			} else {
				return;
			}
		}
		
		db.update(pos.x, pos.z);
		C.context.environment.lights.addShadow(db.spatial.position.x, db.spatial.position.z, dna.boundsX);
		
		// The preview is fully opaque on free ground and faded to 0.1 while it overlaps any
		// collider.
		if (db.colliders.size() == 0) {
			db.color.a = 1.0f;
		} else {
			db.color.a = 0.1f;
		}
				
		game.renderer.drawAlways(db);
	}
	
	public void forceStop() {
		touchPointer = -1;
		event = 0;
		content = null;
		dna = null;
		amount = 0;
		rendering = false;
		
		C.context.draggingBody.stop();
		
		dragging = null;

		if ( Log.verbose )
			Log.v( "Drag: stopped" );

	}

	/**
	 * Releasing any other finger leaves the drag running.
	 */
	public void stop(int pointer) {
	
		if (pointer == touchPointer) {
			forceStop();
		}
	}

}
