package fabrica.game.renderer.terrain;

/**
 * How the terrain grid is drawn: vertices per world unit (cellScale) and texture repeats per world
 * unit (tile).
 */
public class TerrainInfo {
  public float tile = 0.25f;
  public float cellScale = 1f;
}
