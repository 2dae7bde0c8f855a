/*
 * Asks to move to a channel and location, sending three strings and a one-byte travel type in a
 * fixed order.
 */
package fabrica.api.session;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class TravelRequest extends Message {
    public String channelKey;
    public String channel;
    public String location;
    public byte travelType;

    @Override
    public void read(MessageInputStream in, short version) throws IOException {
        channelKey = in.readUTF();
        channel = in.readUTF();
        location = in.readUTF();
        travelType = in.readByte();
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeUTF(channelKey);
        out.writeUTF(channel);
        // A null location goes out as an empty string, so the receiver reads "" rather than null.
        out.writeUTF(location == null ? "" : location);
        out.writeByte(travelType);
    }
}
