/*
 * Renders the square light map textures that other passes sample for lighting, drawing lights and
 * shadows around a camera centre into two offscreen buffers. A single SpriteBatch, whose
 * projection maps one unit to one buffer pixel, is reused for both passes. Each call to render
 * fills frameBuffer with ambient plus additive light sprites. It then fills shadowFrameBuffer with
 * the same lights, followed by shadow sprites blended over them. The buffers and batch are owned
 * here and released together by dispose.
 */
package fabrica.game.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Disposable;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.game.light.Light;
import fabrica.game.light.LightMap;
import fabrica.utils.Log;

public class LightRenderer implements Disposable {
	/**
	 * Light-only result: ambient colour plus every light, with no shadows.
	 */
	public final FrameBuffer frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, LightMap.SIZE, LightMap.SIZE, false);
	/**
	 * Same lights as frameBuffer, then shadows darkened on top.
	 */
	public final FrameBuffer shadowFrameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, LightMap.SIZE, LightMap.SIZE, false);
	private final SpriteBatch batch = new SpriteBatch();
	
	
	public LightRenderer() {
		// Maps batch coordinates straight onto framebuffer pixels, so (0,0) is a buffer corner and
		// LightMap.SIZE the opposite edge.
		batch.getProjectionMatrix().setToOrtho2D(0, 0, LightMap.SIZE, LightMap.SIZE);
	}
	
	/**
	 * Passes each pixel coordinate and size through C.resolution.scl before building the region,
	 * so callers can give values in one base resolution.
	 */
	protected TextureRegion region(Texture texture, int x, int y, int w, int h) {
		x = C.resolution.scl(x);
		y = C.resolution.scl(y);
		w = C.resolution.scl(w);
		h = C.resolution.scl(h);
		return new TextureRegion(texture, x, y, w, h);
	}

	public void render(LightMap lightMap, float cx, float cy) {
		GL20 gl = Gdx.graphics.getGL20();
		Color ambientColor = lightMap.ambientColor;
		
		frameBuffer.begin();
		// Clearing to the ambient colour means areas no light reaches keep the ambient tint
		// instead of black.
		gl.glClearColor(ambientColor.r, ambientColor.g, ambientColor.b, 1);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		batch.begin();
		{
			batch.enableBlending();
			// Additive blending, so overlapping lights sum and saturate at full brightness; it
			// must be set here because the previous call left the batch in alpha blending.
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			for (int i = 0; i < lightMap.lightCount; i++) {
				Light light = lightMap.lights[i];
				float range = light.range * lightMap.scale;
				float hr = range / 2;
				batch.setColor(light.r, light.g, light.b, 1);
				// Places the light relative to the camera centre: a light 10 units right of cx
				// with scale 2 lands 20 pixels right of HALF_SIZE.
				float tx = (LightMap.HALF_SIZE + (light.x - cx) * lightMap.scale);
				float ty = (LightMap.HALF_SIZE + (light.y - cy) * lightMap.scale);
				// Draws a square of side range centred on (tx, ty), since hr is half the side.
				batch.draw(Assets.game.lightRegion, tx - hr, ty - hr, range, range);
			}
		}
		batch.end();
		frameBuffer.end();
		
		shadowFrameBuffer.begin();
		gl.glClearColor(ambientColor.r, ambientColor.g, ambientColor.b, 1);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		batch.begin();
		{
			batch.enableBlending();
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			for (int i = 0; i < lightMap.lightCount; i++) {
				Light light = lightMap.lights[i];
				float range = light.range * lightMap.scale;
				float hr = range / 2;
				batch.setColor(light.r, light.g, light.b, 1);
				float tx = (LightMap.HALF_SIZE + (light.x - cx) * lightMap.scale);
				float ty = (LightMap.HALF_SIZE + (light.y - cy) * lightMap.scale);
				batch.draw(Assets.game.lightRegion, tx - hr, ty - hr, range, range);
			}
			// Switches to normal alpha blending, so shadows replace colour instead of adding to
			// it.
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			// With alpha 0.85, each shadow pixel moves 85% of the way (times the texture alpha)
			// from the lit colour back toward ambient.
			batch.setColor(ambientColor.r, ambientColor.g, ambientColor.b, 0.85f);
			for (int i = 0; i < lightMap.shadowCount; i++) {
				Light light = lightMap.shadows[i];
				float range = light.range * lightMap.scale;
				float hr = range / 2;
				float tx = (LightMap.HALF_SIZE + (light.x - cx) * lightMap.scale);
				float ty = (LightMap.HALF_SIZE + (light.y - cy) * lightMap.scale);
				batch.draw(Assets.game.shadowRegion, tx - hr, ty - hr, range, range);
			}
		}
		batch.end();
		
		shadowFrameBuffer.end();
	}
	
	@Override
	public void dispose() {
		// Each resource is disposed in its own try, so an IllegalStateException from one does not
		// skip releasing the rest.
		try {
			batch.dispose();
		} catch (IllegalStateException e) {
			Log.e("LightRenderer spriteBatch already disposed");
		}		
		try {
			frameBuffer.dispose();
		} catch (IllegalStateException e) {
			Log.e("LightRenderer frameBuffer already disposed");
		}		
		try {
			shadowFrameBuffer.dispose();
		} catch (IllegalStateException e) {
			Log.e("LightRenderer shadowFrameBuffer already disposed");
		}		
	}
}
