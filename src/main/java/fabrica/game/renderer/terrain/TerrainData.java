/*
 * Builds a square heightmap grid centred on a viewer, with four floats per vertex in the order x,
 * height, z, texture. The constructor sizes both arrays from the chunk size and cell scale, and it
 * fills the triangle indices once, because the grid layout never changes. Each call to update
 * rewrites every vertex from the terrain's cells. The update call also sets hasData only when at
 * least one vertex is water or a smoothed, non-culled cell.
 */
package fabrica.game.renderer.terrain;

import com.badlogic.gdx.math.Vector2;

import fabrica.C;
import fabrica.Settings;
import fabrica.api.world.TerrainDna;
import fabrica.game.LocalTerrain;

public class TerrainData
{
  private static final float WATER_HEIGHT = -1f;
  private static final float TERRAIN_HEIGHT = -0.25f;

  private final LocalTerrain terrain;

  public boolean hasData;
  public final int vertexSize;
  public final int size;
  private final int scaledSize;

  public final float[] vertices;
  public final short[] indices;

  public int originX;
  public int originY;

  public final int chunkSize;

  public TerrainData(LocalTerrain terrain)
  {
    // High-end devices get a grid twice as wide in cells as other devices.
    chunkSize = (C.settings.devicePower == Settings.DevicePower.HighEnd) ? 64 : 32;

    this.terrain = terrain;
    vertexSize = 4;

    // Example: chunkSize 32 and cellScale 2 give size 128 grid steps, which cover scaledSize 64
    // world units.
    size = (int) (chunkSize * 2 * C.terrainInfo.cellScale);
    scaledSize = (int) (size / C.terrainInfo.cellScale);

    // A grid of size cells per side has size + 1 corners per side.
    int length = (size + 1) * (size + 1);
    vertices = new float[vertexSize * length];
    // Each cell is two triangles of three indices each.
    indices = new short [size * size * 6];

    buildIndices();
  }

  public void update(Vector2 viewer)
  {
    hasData = false;
    // Subtracting half the covered width centres the grid on the viewer; the division is integer
    // division.
    originX = (int)(viewer.x - scaledSize / 2);
    originY = (int)(viewer.y - scaledSize / 2);

    int idx = 0;

    for (int y = 0; y <= size; y++)
    {
      for (int x = 0; x <= size; x++)
      {
        // Grid steps are 1/cellScale world units, so several vertices can fall in the same world
        // cell.
        float vx = originX + x / C.terrainInfo.cellScale;
        float vy = originY + y / C.terrainInfo.cellScale;
        int iwx = (int)vx;
        int iwy = (int)vy;

        TerrainDna dna = terrain.getDnaAt(iwx, iwy);

        // A missing cell becomes a flat water vertex with texture 0, and it still counts as data.
        if (dna == null)
        {
          vertices[idx++] = vx;
          vertices[idx++] = WATER_HEIGHT;
          vertices[idx++] = vy;
          vertices[idx++] = 0f;
          hasData = true;
        }
        else
        if (dna.culled)
        {
          // A culled cell keeps its own height without smoothing, and it doesn't set hasData.
          vertices[idx++] = vx;
          vertices[idx++] = TERRAIN_HEIGHT + dna.height;
          vertices[idx++] = vy;
          vertices[idx++] = dna.texture;
        }
        else
        {
          // Neighbours are looked up one whole world cell away on each axis.
          TerrainDna top = terrain.getDnaAt(iwx, iwy - 1);
          TerrainDna bottom = terrain.getDnaAt(iwx, iwy + 1);
          TerrainDna left = terrain.getDnaAt(iwx - 1, iwy);
          TerrainDna right = terrain.getDnaAt(iwx + 1, iwy);

          float avgHeight = dna.height;
          if (top != null)
          {
            avgHeight += top.height;
          }
          if (bottom != null)
          {
            avgHeight += bottom.height;
          }
          if (left != null)
          {
            avgHeight += left.height;
          }
          if (right != null)
          {
            avgHeight += right.height;
          }

          vertices[idx++] = vx;
          // The sum is always divided by 5, so a missing neighbour counts as height 0. Example:
          // own height 1, two neighbours at 1 and two missing gives 3/5 = 0.6.
          vertices[idx++] = TERRAIN_HEIGHT + (avgHeight / 5);
          vertices[idx++] = vy;
          vertices[idx++] = dna.texture;
          hasData = true;
        }
      }
    }
  }

  /**
   * Each cell emits two triangles: top-left, top-right, bottom-right, then bottom-right,
   * bottom-left, top-left. Example: with size 2 the pitch is 3, so the first cell gives 0,1,4 and
   * 4,3,0.
   */
  private void buildIndices()
  {
    int idx = 0;

    final short pitch = (short) (size + 1);
    short tri = 0;
    short trl = (short) (tri + 1);
    short blr = (short) (tri + pitch + 1);
    short bll = (short) (tri + pitch);
    short row = 0;

    for (int z = 0; z < size; z++)
    {
      for (int x = 0; x < size; x++)
      {
        indices[idx++] = tri;
        indices[idx++] = trl;
        indices[idx++] = blr;

        indices[idx++] = blr;
        indices[idx++] = bll;
        indices[idx++] = tri;

        tri++;
        trl++;
        blr++;
        bll++;
      }

      // The inner loop advances only size steps, so each row restarts at the next multiple of
      // pitch. This skips the last corner vertex of each row.
      row += pitch;
      tri = row;
      trl = (short) (tri + 1);
      blr = (short) (trl + pitch);
      bll = (short) (tri + pitch);
    }
  }
}
