package fabrica.api.message;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

/**
 * An analytics event the server asks the client to track (event id 42), with its parameters as
 * name, value pairs. Every argument goes on the wire as its string form, so the client receives
 * Strings whatever type the server passed.
 */
public class AnalyticsEvent extends Message
{
    public String event;
    public Object[] arguments;

    public AnalyticsEvent()
    {
    }

    public AnalyticsEvent(String event, Object... args)
    {
        this.event = event;
        this.arguments = args;
    }

    @Override
    public void read(MessageInputStream in, short version) throws IOException
    {
        this.event = in.readUTF();
        this.arguments = new Object[in.readByte()];
        for (int i = 0; i < this.arguments.length; i++)
            this.arguments[i] = in.readUTF();
    }

    @Override
    public void write(MessageOutputStream out) throws IOException
    {
        out.writeUTF(this.event);
        // The count is one byte; the events carry a few name, value pairs.
        int count = this.arguments == null ? 0 : this.arguments.length;
        out.writeByte(count);
        for (int i = 0; i < count; i++)
            out.writeUTF(String.valueOf(this.arguments[i]));
    }
}
