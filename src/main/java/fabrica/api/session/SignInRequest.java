/*
 * Carries a sign-in request: session key, client version code, client type, a reloading flag, and
 * target channel and location strings. All six fields are written and read in this fixed order
 * with no version checks, so both sides must match exactly.
 */
package fabrica.api.session;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class SignInRequest extends Message {
    public String sessionKey;
    public int versionCode;
    public byte clientType;
    public boolean reloading;
    public String channel;
    public String location;

    @Override
    public void read(MessageInputStream in, short version) throws IOException {
        sessionKey = in.readUTF();
        versionCode = in.readInt();
        clientType = in.readByte();
        reloading = in.readBoolean();
        channel = in.readUTF();
        location = in.readUTF();
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeUTF(sessionKey);
        out.writeInt(versionCode);
        out.writeByte(clientType);
        out.writeBoolean(reloading);
        out.writeUTF(channel);
        out.writeUTF(location);
    }
}
