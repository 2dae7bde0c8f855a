/*
 * Draws the terrain as one indexed triangle mesh built from TerrainData, with a shader loaded from
 * the given directory. refresh rebuilds the vertices around the viewer and uploads them. render
 * binds the light map and four tile textures and sets the shader uniforms before drawing. The tile
 * textures sit in the shared Assets.terrain, which this class creates or replaces but does not
 * dispose.
 */
package fabrica.game.renderer.terrain;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.assets.TerrainAssets;
import fabrica.g3d.GLError;
import fabrica.game.LocalTerrain;
import fabrica.game.light.LightMap;
import fabrica.game.renderer.LightRenderer;

public class TerrainRendererHi implements TerrainRenderer
{
  private final ShaderProgram shader;
  private final TerrainData terrainData;
  private final Mesh mesh;

  public TerrainRendererHi(LocalTerrain terrain, FileHandle baseDirectory)
  {
    shader = new ShaderProgram(
      baseDirectory.child("Shaders/TerrainHiShader.vsh"),
      baseDirectory.child("Shaders/TerrainHiShader.fsh"));
    terrainData = new TerrainData(terrain);

    // A failed compile throws with the shader log, before any mesh or texture is created.
    if (!shader.isCompiled())
    {
      throw new IllegalStateException("TerrainRendererHi shader error: " + shader.getLog());
    }

    // The mesh is non-static, and its indices are uploaded once here because the grid topology is
    // fixed. A single 4-component attribute carries x, height, z and the texture value.
    mesh = new Mesh(false, terrainData.vertices.length / 3, terrainData.indices.length,
      new VertexAttribute (Usage.Position, 4, "a_position"));
    mesh.setIndices(terrainData.indices);

    // Shared tile assets are created on first use. They are rebuilt when the tile set differs by
    // reference from the one already loaded.
    if (Assets.terrain == null)
    {
      Assets.terrain = new TerrainAssets(terrain.tileSet);
    }
    else
    if (Assets.terrain.tileSet != terrain.tileSet)
    {
      Assets.terrain.dispose();
      Assets.terrain = new TerrainAssets(terrain.tileSet);
    }

    GLError.checkGlError("TerrainRendererHi()", false);
  }

  @Override public void refresh(Vector2 viewer)
  {
    terrainData.update(viewer);

    // When the update yields no data, the mesh keeps the vertices from the last upload.
    if (terrainData.hasData)
    {
      mesh.setVertices(terrainData.vertices);
    }
  }

  @Override public void render(Matrix4 worldViewMatrix, LightMap lightMap, LightRenderer lightRenderer)
  {
    if (terrainData.hasData)
    {
      // Texture units 0 to 4 must match the sampler indices set below.
      lightRenderer.shadowFrameBuffer.getColorBufferTexture().bind(0);
      Assets.terrain.texture1.bind(1);
      Assets.terrain.texture2.bind(2);
      Assets.terrain.texture3.bind(3);
      Assets.terrain.texture4.bind(4);

      shader.begin();
      shader.setUniformf("u_tile", C.terrainInfo.tile);
      shader.setUniformi("s_lightMap", 0);
      shader.setUniformi("s_texture1", 1);
      shader.setUniformi("s_texture2", 2);
      shader.setUniformi("s_texture3", 3);
      shader.setUniformi("s_texture4", 4);
      shader.setUniformMatrix("u_worldView", worldViewMatrix);
      // The light map origin and bounds are packed into one vec3 uniform.
      shader.setUniformf("u_lightCoords", lightMap.originX, lightMap.originY, lightMap.bounds);

      mesh.render(shader, GL20.GL_TRIANGLES);
      shader.end();
    }
  }

  @Override public void dispose()
  {
    mesh.dispose();
    shader.dispose();
  }
}
