/*
 * Asks to ignore a user or stop ignoring one, sent as an action byte followed by the user name as
 * UTF.
 */
package fabrica.api.message;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Social extends Message
{
    public static final byte IGNORE = 1;    
    public static final byte UNIGNORE = 2;
    
    /**
     * Expected to hold IGNORE or UNIGNORE, but read accepts any byte value as it is.
     */
    public byte action;
    public String user;
    
    public Social() {};
    
    public Social(byte action, String user) {
    	this.action = action;
    	this.user = user;
    }
    
    @Override
    public void read(MessageInputStream in, short version) throws IOException
    {
        action = in.readByte();
        user = in.readUTF();
    }

    @Override
    public void write(MessageOutputStream out) throws IOException
    {
        out.writeByte(action);
        out.writeUTF(user);
    }
}
