/*
 * Loads a little-endian binary model file fully into memory, then splits it into a vertex byte
 * buffer, an index byte buffer and an optional joint float buffer. A header of four ints gives the
 * vertex float count, the index count, the largest index and the joint float count, and the
 * payloads follow in that order. Each buffer is left at position 0 for reading, and dispose frees
 * the two unsafe byte buffers.
 */
package fabrica.g3d;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;

import fabrica.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Custom Model format used to rapidly load and render objects.
 */

public class ModelData implements Disposable {

    /**
     * Going over this index count only logs an error, and loading still goes ahead.
     */
    static final int MAX_INDICES = 131070;

    /**
     * Count of floats, not bytes, so the vertex buffer holds vboSize * 4 bytes.
     */
    public int vboSize;
    public ByteBuffer vbo;

    public int iboSize;
    public ByteBuffer ibo;

    public int maxIndex;
    public boolean useShortIndices;

    public int jointCount;
    public FloatBuffer joints;

    public ModelData(FileHandle file) {

        try {

            InputStream is = file.read();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Read chunk size only, since the whole stream is gathered into baos before any
            // parsing.
            byte[] data = new byte[ 9046 ];

            int nRead;
            try {
                while ((nRead = is.read(data, 0, data.length)) != -1) {
                  baos.write(data, 0, nRead);
                }
            } finally {
                is.close();
            }

            ByteBuffer b = ByteBuffer.wrap(baos.toByteArray());
            // Header and payload are both read little-endian, and a short or truncated file makes
            // a get call throw, which the catch below rewraps.
            b.order(ByteOrder.LITTLE_ENDIAN);

            vboSize = b.getInt();
            iboSize = b.getInt();
            maxIndex = b.getInt();
            jointCount = b.getInt();
            // Indices fit in 16 bits when the largest is at most 65535. For example, maxIndex
            // 70000 switches to 4-byte ints, so 300 indices take 1200 bytes instead of 600.
            useShortIndices = maxIndex <= 65535;

            if (iboSize > MAX_INDICES)
                Log.e("WARNING! Indices for "+file.name()+" is greater than max "+MAX_INDICES);

            if (Log.verbose)
                Log.v("ModelData " + file.name() + " expected vboSize=" + vboSize*4 + " " +
                    "iboSize=" + iboSize + " maxIndex=" + maxIndex + " jointCount=" + jointCount);

            vbo = BufferUtils.newUnsafeByteBuffer(vboSize * 4);
            for (int i = 0; i < vboSize; ++i)
                vbo.putFloat(b.getFloat());
            ((Buffer) vbo).position(0);

            if (useShortIndices) {
                ibo = BufferUtils.newUnsafeByteBuffer(iboSize * 2);
                for(int i = 0; i < iboSize; ++i)
                    ibo.putShort(b.getShort());
            } else {
                ibo = BufferUtils.newUnsafeByteBuffer(iboSize * 4);
                for (int i = 0; i < iboSize; ++i)
                    ibo.putInt(b.getInt());
            }
            ((Buffer) ibo).position(0);

            // Joints are optional, so with jointCount 0 the joints field stays null.
            if (jointCount > 0) {
                joints = BufferUtils.newFloatBuffer(jointCount);
                for (int i = 0; i < jointCount; ++i) {
                    joints.put(b.getFloat());
                }
                ((Buffer) joints).position(0);
            }

        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure, including buffer underflow, surfaces as an IllegalStateException that
            // carries the file and the cause.
            throw new IllegalStateException("Unable to load model " + file + " " + e.getMessage(), e);
        }

    }

    @Override
    public void dispose() {
        BufferUtils.disposeUnsafeByteBuffer(vbo);
        BufferUtils.disposeUnsafeByteBuffer(ibo);
    }
}
