package fabrica.api.message;

import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;
import fabrica.utils.List;

import java.io.IOException;

/**
 * Description of a container or many equipped item(s) based on their slots.
 */
public class ContainerState extends List<ItemState>
{
  
  /** Gets or sets the public ID of this container. */
  public long id;
  
  /** Modification counter, increased on every change. */
  public byte flag;
  
  /**
   * Mark as updated this container.
   */
  public void modified()
  {
    // flag is a byte and wraps from 127 to -128. sync only tests for inequality, so exactly 256
    // changes between two syncs of the same id leave the flag equal and skip the copy.
    this.flag++;
  }
  
  /**
   * Synchronize a container with another one and returns the modified status.
   * 
   * @param src The source instance to copy.
   * @return <code>true</code> if was modified.
   */
  public boolean sync(ContainerState src)
  {
    boolean modified = false;
    
    // A null src returns false. A different id also triggers a full copy, even when the flags
    // match.
    if (src != null && (src.flag != this.flag || src.id != this.id))
    {
      this.flag = src.flag;
      this.copyFrom(src);
      modified = true;
    }
    
    return modified;
  }
  
  /**
   * Copies values from another container.
   * 
   * @param src A source container instance.
   */
  public void copyFrom(ContainerState src)
  {
    this.id = src.id;
    // Slots already present are overwritten in place. Extra slots get new ItemState copies, so no
    // item object is shared with src.
    for (int i = 0; i < src.size; i++)
    {
      if (i >= this.size)
      {
        ItemState itemState = new ItemState();
        itemState.copyFrom(src.items[i]);
        this.add(itemState);
      }
      else
      {
        this.items[i].copyFrom(src.items[i]);
      }
    }
    // Truncates when src is shorter. Entries past the new size are not cleared here.
    this.size = src.size;
  }
  
  /** {@inheritDoc} */
  @Override
  protected ItemState[] createArray(int size) 
  {
    return new ItemState[size];
  }
  
  /** {@inheritDoc} */
  @Override
  public void read(MessageInputStream in, short version) throws IOException 
  {
    this.id = in.readLong();
    // Cleared first so that a read replaces the contents instead of appending to them.
    this.clear();
    
    // Signed short count, matching the writeShort in write.
    int count = in.readShort();
    for (int i = 0; i < count; i++)
    {
      ItemState item = new ItemState();
      item.read(in, version);
      this.add(item);
    }
  }

  /** {@inheritDoc} */
  @Override
  public void write(MessageOutputStream out) throws IOException 
  {
    out.writeLong(this.id);
    out.writeShort(this.size);
    for (int i = 0; i < this.size; i++)
    {
      items[i].write(out);
    }
  }
  
  /**
   * Finds the first item with the given dna id.
   * 
   * @param dnaId The item's dna id.
   * @return The item if found, or <code>null</code>.
   */
  public ItemState findByDnaId(short dnaId)
  {
    for (int i = 0; i < this.size; i++)
    {
      if (this.items[i].dnaId == dnaId)
      {
        return items[i];
      }
    }
    return null;
  }
  
  /**
   * Counts all items mapped to the given dna and returns the amount.
   * 
   * @param dnaId The item's dna id.
   * @return The number of items mapped to the given dna.
   */
  public int countAllByDnaId(short dnaId)
  {
    int amount = 0;
    for (int i = 0; i < this.size; i++)
    {
      if (this.items[i].dnaId == dnaId)
      {
        // Sums amounts, not entries: stacks of 3 and 5 with the same dna give 8.
        amount += this.items[i].amount;
      }
    }
    return amount;
  }
  
  /**
   * Finds a specific item by the dna type and the equip state. 
   * 
   * @param dnaId The item's dna id.
   * @param equippedAt The equip slot.
   * @return The item if found, or <code>null</code>.
   */
  public ItemState findEquipped(short dnaId, byte equippedAt)
  {
    for (int i = 0; i < this.size; i++)
    {
      if (this.items[i].dnaId == dnaId && this.items[i].equippedAt == equippedAt)
      {
        return items[i];
      }
    }
    return null;
  } 
  
  /**
   * Finds a specific item by the equip state. 
   * 
   * @param equippedAt The equip slot.
   * @return The item if found, or <code>null</code>.
   */
  public ItemState findEquipped(byte equippedAt)
  {
    for (int i = 0; i < this.size; i++)
    {
      if (this.items[i].equippedAt == equippedAt)
      {
        return items[i];
      }
    }
    return null;
  }
  
  /**
   * Finds the item by its first entity id.
   * 
   * @param id The first entity id.
   * @return The item if found, or <code>null</code>.
   */
  public ItemState findByFirstEntityId(long id)
  {
    for (int i = 0; i < this.size; i++)
    {
      if (this.items[i].firstEntityId == id)
      {
        return items[i];
      }
    }
    return null;
  }
  

}
