package fabrica.game.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import fabrica.C;
import fabrica.api.message.MapMark;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.game.LocalEntity;

/**
 * Helper to show the direction to quest target (entity or map mark)
 *
 */
public class DirectionHelper extends UIControl {
	
	private LocalEntity entityTarget;
	private MapMark mapMarkTarget;
	private float tx, ty, angle;
	private Vector3 mapMarkPos = new Vector3();
	private Vector3 tempV3 = new Vector3();
	private Vector2 delta = new Vector2();
	
	public DirectionHelper() {
		setSize(100, 100);
		visible = false;
		opacity = 0;
	}
	
	@Override
	protected void act(float dt) {		
		//Do not render direction helper when quests are hidden 
		if(!C.settings.showQuests) {
			visible = false;
			return;
		}
		
		//Get the quest target 
		Vector3 pos = null;
		if(entityTarget != null) {
			// An entity target takes precedence over a map mark when both are set.
			pos = entityTarget.spatial.position;
		}
		else if(mapMarkTarget != null) {
			// The map mark's y is world z, and the height is fixed at 0.
			mapMarkPos.set(mapMarkTarget.x,0,mapMarkTarget.y);
			pos = mapMarkPos;
		}
				
		if(pos != null) {
			//Get the target screen coordinates
			tempV3.set(pos);
			C.game.renderer.camera.project(tempV3);
			tx = tempV3.x;
			ty = tempV3.y;
			float maxY = Gdx.graphics.getHeight();
			float maxX = Gdx.graphics.getWidth();

			//If the target in the screen, the arrow is hidden
			if(ty>maxY || ty<0 || tx<0 || tx>maxX) {
				// Fades at 2 per second, so a full fade in or out takes 0.5 s.
				if(opacity<1) {
					opacity+=dt*2;
					if(opacity>1) opacity = 1;
				}
			} else if(opacity>0) {
				opacity-=dt*2;
				if(opacity<0) opacity = 0;
			}
			
			//Calculate the direction angle and arrow position based on the player position and quest target
			delta.set(pos.x, pos.z).sub(C.context.player.spatial.position.x, C.context.player.spatial.position.z).nor();
			angle = -delta.angle() - 45f;
			// The arrow sits on a 200-pixel circle around the screen centre: on 1920x1080 with
			// angle 0 it lands at (1160, 540).
			final int hx = Gdx.graphics.getWidth()/2;
			final int hy = Gdx.graphics.getHeight()/2;
			offsetX = hx + MathUtils.cosDeg(angle)* 200;
			offsetY = hy + MathUtils.sinDeg(angle)* 200;
		} else {
			// Without a target the helper hides itself; setTargetEntity or setMapMarkTarget shows
			// it again.
			visible = false;
		}
	}
	
	public void setTargetEntity(LocalEntity e) {
		entityTarget = e;
		if(e != null) visible = true;
	}

	public void setMapMarkTarget(MapMark mapMark) {
		mapMarkTarget = mapMark;
		if(mapMark != null) visible = true;
	}
	
	/** 
	 * Hide the helper
	 */
	public void hide() {
		entityTarget = null;
		mapMarkTarget = null;
		visible = false;
	}

	@Override
	protected void renderHudLayer(SpriteBatch batch) {
		// Drawn rotated about its own centre.
		batch.draw(Assets.icons.iconPointingArrow, actualX, actualY, actualWidth/2f, actualHeight/2f, 
				actualWidth, actualHeight, 1, 1, angle-90);
	}
	
	@Override
	protected void renderFontLayer(SpriteBatch batch) {
	}
	
}
