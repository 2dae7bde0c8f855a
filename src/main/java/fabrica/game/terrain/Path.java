/*
 * Collects pooled Step copies into a route: begin() rewinds the pool, then add() or end() append
 * copies of given steps, while the last position and direction are tracked as steps arrive.
 */
package fabrica.game.terrain;

import fabrica.utils.Pool;

public class Path extends Pool<Step> {
	
	private Step lastStep;
	private int lastDirX, lastDirY;
	private int lastNodeX, lastNodeY;
	
	@Override
	protected Step[] createArray(int size) { return new Step[size]; }
	
	@Override
	protected Step create() { return new Step(); }
	
	public void begin() {
		// Setting size to 0 lets alloc() hand back Step objects left over from an earlier route.
		size = 0;
		lastStep = null;
		lastDirX = 0;
		lastDirY = 0;
		lastNodeX = 0;
		lastNodeY = 0;
	}
	
	public void add(final Step current) {
		if (lastStep != null) {
			final int dirX = (int) Math.signum(current.x - lastNodeX);
			final int dirY = (int) Math.signum(current.y - lastNodeY);
			lastNodeX = current.x;
			lastNodeY = current.y;
			lastDirX = dirX;
			lastDirY = dirY;
		}
		
		// The fields are copied into a pooled Step instead of keeping the caller's object, so
		// callers may reuse their own Step; node is not copied.
		final Step lastCurrent = lastStep = alloc();
		lastCurrent.x = current.x;
		lastCurrent.y = current.y;
		lastCurrent.surface = current.surface;
		lastCurrent.density = current.density;
	}
		

	public void end(final Step endNode) {
		add(endNode);
	}
}
