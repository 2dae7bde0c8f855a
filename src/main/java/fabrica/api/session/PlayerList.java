/*
 * Sends a list of players as a short count followed by each PlayerInfo in place, plus a long
 * timestamp at the end.
 */
package fabrica.api.session;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class PlayerList extends Message {
    public PlayerInfo[] players = new PlayerInfo[0];
    public long currentTime;

    @Override
    public void read(MessageInputStream in, short version) throws IOException {
        players = new PlayerInfo[in.readShort()];
        for (int i = 0; i < players.length; i++) {
            players[i] = new PlayerInfo();
            players[i].read(in, version);
        }
        // Only data newer than version 40 carries currentTime; older data leaves it unchanged,
        // though write always appends it.
        if (version > 40) {
            currentTime = in.readLong();
        }
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeShort(players.length);
        for (int i = 0; i < players.length; i++) {
            players[i].write(out);
        }
        out.writeLong(currentTime);

    }
}
