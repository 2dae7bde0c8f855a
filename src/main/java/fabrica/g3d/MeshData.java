package fabrica.g3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Disposable;

/**
 * The GL vertex and index buffer objects holding one ModelData. The renderers pass byte offsets
 * into these buffers, so bind must be called before drawing.
 */
public class MeshData implements Disposable {

    private final ModelData model;
    private int vertexBuffer;
    private int indexBuffer;

    public final int drawType;
    public final int indexByteCount;

    public MeshData(ModelData model) {
        this.model = model;
        drawType = model.useShortIndices ? GL20.GL_UNSIGNED_SHORT : GL20.GL_UNSIGNED_INT;
        indexByteCount = model.useShortIndices ? 2 : 4;
        load();
    }

    public void load() {
        GL20 gl = Gdx.gl20;
        vertexBuffer = gl.glGenBuffer();
        gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, vertexBuffer);
        gl.glBufferData(GL20.GL_ARRAY_BUFFER, model.vboSize * 4, model.vbo, GL20.GL_STATIC_DRAW);
        indexBuffer = gl.glGenBuffer();
        gl.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
        gl.glBufferData(GL20.GL_ELEMENT_ARRAY_BUFFER, model.iboSize * indexByteCount, model.ibo, GL20.GL_STATIC_DRAW);
        gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);
        gl.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    /**
     * Forgets the buffer names after the GL context was lost with them; load creates new ones.
     */
    public void invalidate() {
        vertexBuffer = 0;
        indexBuffer = 0;
    }

    public void bind() {
        Gdx.gl20.glBindBuffer(GL20.GL_ARRAY_BUFFER, vertexBuffer);
        Gdx.gl20.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
    }

    @Override
    public void dispose() {
        if (vertexBuffer != 0)
            Gdx.gl20.glDeleteBuffer(vertexBuffer);
        if (indexBuffer != 0)
            Gdx.gl20.glDeleteBuffer(indexBuffer);
        invalidate();
    }
}
