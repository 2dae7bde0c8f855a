/*
 * Per-DNA entity count and counter values, filled by MonitorWorldStats.
 */
package fabrica.game.monitor;

public class DnaStats {
	
	public String name;
	public int count;
	public int normal;
	public float normalizingFactor;
}
