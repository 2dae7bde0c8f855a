/*
 * Sends a support request as a type byte and a UTF parameter string; Trapped is the only type
 * defined here.
 */
package fabrica.api.message;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Support extends Message {
    public static final byte Trapped = 1;
    
    /** One of the constants of this class.  */
    public byte type;
    /**
     * Defaults to empty so that write has a string to send when no parameters were set.
     */
    public String params = "";

    @Override
    public void read(MessageInputStream in, short version) throws IOException
    {
        type = in.readByte();
        params = in.readUTF(); 
    }

    @Override
    public void write(MessageOutputStream out) throws IOException
    {
        out.writeByte(type);
        out.writeUTF(params);
    }
}
