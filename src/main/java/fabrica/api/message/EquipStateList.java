/*
 * Holds a growable list of (dnaId, slot) pairs, sent as a count byte followed by a short and a
 * byte for each entry. add reuses EquipState objects left in the array past size, so refilling
 * after removeByIndex or copyFrom recycles instances instead of allocating new ones. removeByIndex
 * swaps the removed entry to the end of the live range, so the order of entries is not kept. read
 * resets the list and rebuilds it through add.
 */
package fabrica.api.message;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;
import fabrica.utils.Log;

import java.io.IOException;

public class EquipStateList extends Message
{
    /**
     * Only the first size entries are live; slots from size onward may hold spare instances that
     * add overwrites.
     */
    public EquipState[] items;
    public int size = 0;

    public EquipStateList() {}
    
    public void add(short dnaId, byte slot)
    {
        // Grows by 8 when full: from null the first call creates 8 slots, and the ninth add grows
        // the array to 16.
        if (items == null || size >= items.length)
        {
            expandCapacity();
        }
        
        // Reuses any object already parked at this slot, for example by removeByIndex.
        if (items[size] == null)
        {
            items[size] = new EquipState();
        }
        
        items[size].dnaId = dnaId;
        items[size].slot = slot;

        size++;
    }
    
    private void expandCapacity()
    {
        if (items == null)
        {
            this.items = new EquipState[8];
            
            return;
        }
        
        EquipState[] newItems = new EquipState[this.items.length + 8];

        if (this.size > 0)
        {
            System.arraycopy(items, 0, newItems, 0, items.length);
        }
        
        items = newItems;
    }

    public void removeByValue(EquipState item)
    {
        if (items == null)
        {
            return;
        }
        
        for (int i = 0; i < size; i++)
            if (items[i] == item)
            {
                removeByIndex(i);
                return;
            }
    }

    public void removeByIndex(int index)
    {
        if (items == null)
        {
            return;
        }
        
        // Swaps the last live entry into the hole: with size 3, removing index 0 moves items[2] to
        // 0 and parks the old items[0] at 2 for reuse.
        size--;
        EquipState item = items[index];
        items[index] = items[size];
        items[size] = item;
    }

    public void copyFrom(EquipStateList src)
    {
        // Resetting size keeps the old objects for reuse; each source entry is copied by value
        // into them, not shared.
        size = 0;
        
        for (int i = 0; i < src.size; i++)
        {
            try 
            {
            	add(src.items[i].dnaId, src.items[i].slot);
            } catch (NullPointerException e) {
            	Log.e("Exception, i = " + i + ", src.size = " + src.size, e);
            }
        }
    }
    
    @Override
    public void read(MessageInputStream in, short version) throws IOException
    {
        size = 0;

        // This local count shadows the field; the field is rebuilt from 0 by the add calls below.
        int size = in.readByte();
        
        for (int i = 0; i < size; i++)
            add(in.readShort(), in.readByte());
    }

    @Override
    public void write(MessageOutputStream out) throws IOException
    {
        out.writeByte(size);
        
        for (int i = 0; i < size; i++)
        {
            out.writeShort(items[i].dnaId);
            out.writeByte(items[i].slot);
        }
    }
}
