/*
 * Mutable route entry holding grid coordinates, surface and density; Path fills pooled instances
 * through the no-argument constructor and copies these fields.
 */
package fabrica.game.terrain;

public class Step {

	public Node node;
	public short x, y, surface;
	public byte density;
	
	public Step() {}
	
	public Step(final short x, final short y, final short surface, final byte density) {
		this.x = x;
		this.y = y;
		this.surface = surface;
		this.density = density;
	}

	@Override
	public String toString() {
		return "Step " + x + ":" + y + " surface=" + surface + " density=" + density;
	}
}
