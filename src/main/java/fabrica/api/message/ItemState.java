/*
 * Carries one item's state as a network message whose field order is shared by read and write,
 * plus copying, a text form and equality. Equality and hash use only dnaId and ownerId, so two
 * states that differ in any other field compare equal. An empty name on the wire stands for null.
 */
package fabrica.api.message;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class ItemState extends Message
{
    public long firstEntityId;
    public short dnaId;
    public byte entityType;
    public byte equippedAt;
    public short health;
    public short amount;
    public float quality;
    public short rotation;
    public String name;
    public short ownerDnaId;
    public long ownerId;
    public short energy;
    
    @Override
    public void read(MessageInputStream in, short version) throws IOException
    {
        amount = in.readShort();
        firstEntityId = in.readLong();
        dnaId = in.readShort();
        ownerId = in.readLong();
        ownerDnaId = in.readShort();
        entityType = in.readByte();
        // Quality travels as one unsigned byte in sixtieths: 2.5 is written as 150, and reading
        // 150 through & 0xFF gives 150/60 = 2.5. The readable range is 0 to 255/60 = 4.25, and the
        // cast on write truncates steps finer than 1/60.
        quality = ((int)in.readByte() & 0xFF) / 60f;
        equippedAt = in.readByte();
        rotation = in.readShort();
        health = in.readShort();
        energy = in.readShort();
        name = in.readUTF();
        
        // write sends a null name as an empty string, so mapping it back here lets null survive a
        // round trip.
        if (name.length() == 0) {
        	name = null;
        }
    }

    @Override
    public void write(MessageOutputStream out) throws IOException
    {
        out.writeShort(amount);
        out.writeLong(firstEntityId);
        out.writeShort(dnaId);
        out.writeLong(ownerId);
        out.writeShort(ownerDnaId);
        out.writeByte(entityType);
        out.writeByte((byte)(quality * 60));
        out.writeByte(equippedAt);
        out.writeShort(rotation);
        out.writeShort(health);
        out.writeShort(energy);
        out.writeUTF(name == null ? "" : name);
    }
    
    public void copyFrom(ItemState src)
    {
        amount = src.amount;
        firstEntityId = src.firstEntityId;
        dnaId = src.dnaId;
        ownerId = src.ownerId;
        ownerDnaId = src.ownerDnaId;
        entityType = src.entityType;
        quality = src.quality;
        equippedAt = src.equippedAt;
        rotation = src.rotation;
        health = src.health;
        energy = src.energy;
        name = src.name;
    }
    
    public String toString()
    {
    	return "ItemState: " 
    	        + ownerDnaId + ". " + amount + " " + dnaId
    	        + " quality=" + quality
    	        + " id=" + firstEntityId
    	        + " equippedAt=" + equippedAt;
    }

	@Override
	public int hashCode() {
		// Adds the two ids into a long and XORs its high 32 bits into the low ones, matching
		// equals, which compares the same two fields.
		long result = dnaId + ownerId;
		return (int)(result >>> 32 ^ result);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final ItemState other = (ItemState) obj;
		if (dnaId != other.dnaId)
			return false;
		if (ownerId != other.ownerId)
			return false;
		return true;
	}
}
