/*
 * Describes one mesh placed in the terrain as a network message; read and write use the same fixed
 * order: the mesh name, thirteen floats from x through d, then the layer byte and the collider
 * flag.
 */
package fabrica.api.world;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class TerrainEntity extends Message {
    public String mesh;
    public float x, y, z, rx, ry, rz, rw, sx, sy, sz;
    public float w, h, d;
    public byte layer;
    public boolean collider;

    /**
     * The version argument is unused, so every protocol version shares this layout.
     */
    @Override
    public void read(MessageInputStream in, short version) throws IOException {
        this.mesh = in.readUTF();
        this.x = in.readFloat();
        this.y = in.readFloat();
        this.z = in.readFloat();
        this.rx = in.readFloat();
        this.ry = in.readFloat();
        this.rz = in.readFloat();
        this.rw = in.readFloat();
        this.sx = in.readFloat();
        this.sy = in.readFloat();
        this.sz = in.readFloat();
        this.w = in.readFloat();
        this.h = in.readFloat();
        this.d = in.readFloat();
        this.layer = in.readByte();
        this.collider = in.readBoolean();
    }

    /**
     * Any change to the field order here must be matched in read, since the stream carries no
     * field tags.
     */
    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeUTF(this.mesh);
        out.writeFloat(this.x);
        out.writeFloat(this.y);
        out.writeFloat(this.z);
        out.writeFloat(this.rx);
        out.writeFloat(this.ry);
        out.writeFloat(this.rz);
        out.writeFloat(this.rw);
        out.writeFloat(this.sx);
        out.writeFloat(this.sy);
        out.writeFloat(this.sz);
        out.writeFloat(this.w);
        out.writeFloat(this.h);
        out.writeFloat(this.d);
        out.writeByte(this.layer);
        out.writeBoolean(this.collider);
    }
}
