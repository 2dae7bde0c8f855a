/*
 * Sends an array of MapMark messages as a short count followed by each mark's own encoding,
 * creating fresh MapMark objects on read.
 */
package fabrica.api.message;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;
import java.util.List;

public class MapMarkList extends Message
{
    /**
     * Starts empty rather than null so that write can send a zero count for a new list.
     */
    public MapMark[] items = new MapMark[0];
    
    public MapMarkList() {}
    
    public MapMarkList(List<MapMark> list)
    {
        items = list.toArray(new MapMark[list.size()]);
    }
    
    @Override
    public void read(MessageInputStream in, short version) throws IOException
    {
        // Replaces the array with one sized from the wire count, and each element is read with the
        // same version.
        items = new MapMark[in.readShort()];
        
        for (int i = 0; i < items.length;  i++)
        {
            items[i] = new MapMark();
            items[i].read(in, version);
        }
    }

    @Override
    public void write(MessageOutputStream out) throws IOException
    {
        out.writeShort(items.length);
        
        for (int i = 0; i < items.length; i++)
            items[i].write(out);
    }
}
