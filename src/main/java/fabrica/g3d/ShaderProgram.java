package fabrica.g3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * The libGDX shader program with the location-based matrix setters the mesh renderers call.
 */
public class ShaderProgram extends com.badlogic.gdx.graphics.glutils.ShaderProgram {

    public ShaderProgram(FileHandle vertexShader, FileHandle fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /**
     * Also finds array uniforms such as bones[], which GL lists only as "bones[0]".
     */
    @Override
    public int getUniformLocation(String name) {
        return fetchUniformLocation(name, false);
    }

    public void setUniformMatrix4(int location, Matrix4 matrix, boolean transpose) {
        setUniformMatrix(location, matrix, transpose);
    }

    public void setUniformMatrix3(int location, Matrix3 matrix, boolean transpose) {
        setUniformMatrix(location, matrix, transpose);
    }

    public void setUniformMatrix4fv(int location, FloatBuffer buffer, int count, boolean transpose) {
        ((Buffer) buffer).position(0);
        Gdx.gl20.glUniformMatrix4fv(location, count, transpose, buffer);
    }
}
