package fabrica.g3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

import fabrica.utils.Log;

/**
 * Reads and logs pending GL errors after an operation.
 */
public class GLError {

    private GLError() { }

    public static void checkGlError(String op) {
        checkGlError(op, true);
    }

    /**
     * Logs every pending error; with throwOnError the first one found is thrown after logging.
     */
    public static void checkGlError(String op, boolean throwOnError) {
        int error;
        int first = GL20.GL_NO_ERROR;
        while ((error = Gdx.gl20.glGetError()) != GL20.GL_NO_ERROR) {
            Log.e(op + ": glError " + error);
            if (first == GL20.GL_NO_ERROR)
                first = error;
        }
        if (throwOnError && first != GL20.GL_NO_ERROR)
            throw new IllegalStateException(op + ": glError " + first);
    }
}
