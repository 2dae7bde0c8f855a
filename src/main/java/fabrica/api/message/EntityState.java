package fabrica.api.message;

import fabrica.Constants;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.session.PlayerModifiers;
import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

/**
 * Defines all states of an entity.
 */
public class EntityState extends Message
{
  /**
   * FLAG_* are bit masks for flags, separate from the section bits of modifiedStates. Those are 1
   * creation, 2 position, 4 life, 8 equip, 0x10 motion, 0x20 target and 0x40 character.
   */
  public static final byte FLAG_NONE                        = 0;

  /** Enabled when the entity is vulnerable. */
  public static final byte FLAG_VULNERABLE                  = 1;
  
  /** Enabled when the entity is a marker. */
  public static final byte FLAG_MARKER                      = 2;
  
  
  
  /** Gets the ID of this state to synchronize with the entity instance. */
  public long id;
  
  /** Gets the {@link Dna} unique identifier. */
  public short dnaId;
  
  /** At first state gets the user ID instance that created this entity. */
  public long creatorId; 
  
  /** At first state gets the clan ID the entity belongs to. */
  public int clanId;
  
  /** Gets the entity type. */
  public byte entityType;
  
  /** Gets the privilege of the player. */
  public byte privilege;
  
  /** Gets the rank of the player. (WITHIN THE CLAN!) */
  public byte rank;
  
  /** Gets the modified states flag. */
  public byte modifiedStates = 0;
  
  /** Gets the available states. */
  public transient byte availableStates = 0;
  
  /** Gets the game quality of the entity. */
  public float quality;
  
  /** Gets the name of the entity (avatar, clan). */
  public String name;
  
  /** Gets the avatar id for avatar entity type. */
  public byte bodyModel;
  
  /** Gets the hair id for avatar entity type. */
  public byte hairModel;
  
  /** Gets the pants id for avatar entity type. */
  public byte legsModel;

  /** Gets the marker flags. */
  public byte flags;
  
  /** Gets the cosmetic modifier for crystals (colors, sizes, etc). */
  public byte cosmeticModifier;
  
  //Movement
  
  /** Gets the x position of the entity. */
  public float x;
  /** Gets the y position of the entity. */
  public float y;
  
  /** Gets the orientation rotation around Z-axis. */
  public short rotation;
  
  /** Gets the destination x coordinate. */
  public float destX;
  /** Gets the destination y coordinate. */
  public float destY;
  
  /** The time, in seconds, required for the avatar to reach the destination point. */
  public float destTime;
  
  //Life & Energy
  
  /** Gets the current health of the entity. */
  public float health;
  
  /** Gets the energy of the entity. */
  public float energy;
  
  /** Gets or sets the timer to execute a specific action. */
  public float timer;
  
  /** Gets or sets the object that indicates current temperature. */
  public byte temperature;

  /** Gets the experience of the entity. */
  public int xp;
  
  /** Gets the max energy of the entity. */
  public short maxEnergy;
  
  /** Gets the max health of the entity. */
  public short maxHealth;
  
  //Equipments
  /** Gets the modifier slot of this entity. */
  public byte modifierSlot;
  
  /** Gets the modifier dna id for <code>modifierSlot</code> of this entity. */
  public short modifierDnaId;
  
  /** Gets the weight of the player BASED ONLY ON THE EQUIPPED ITEMS. */
  public short weight;
  
  /** Gets the protection provided by the items equipped by the player. */
  public short defense;

  /** Gets or sets the list of all equipped dnas. */
  public final EquipStateList equippedDnas = new EquipStateList();
  
  /** Gets or sets all modifiers of the avatar. */
  public PlayerModifiers modifiers = new PlayerModifiers();
  
  //Targeting.
  
  /** Gets the target id to attack. */
  public long targetId;
  
  /** Gets the last target type. */
  public byte targetType;
  
  /**
   * Initializes/Sets the creation state of the entity.
   * 
   * @param dna The dna of the entity.
   * @param creatorId The ID of the user that creates.
   * @param clanId The ID of the clan.
   * @param entityType The entity type.
   * @param quality The game quality.
   */
  public void setCreationState(Dna dna, long creatorId, int clanId, byte entityType, float quality)
  {
    // dna must be non-null. maxEnergy and maxHealth are seeded from it but only go on the wire in
    // the life section, which this method does not flag.
    this.dnaId = dna.id;
    this.entityType = entityType;
    this.creatorId = creatorId;
    this.clanId = clanId;
    this.quality = quality;
    this.maxEnergy = dna.energy;
    this.maxHealth = dna.health;
    this.setCreationStateModified();
  }
  
  /**
   * Setter of the {@link #rank} property.
   * 
   * @param rank The rank of the player.
   */
  public void setRank(byte rank)
  {
    // rank travels in the creation section, so that section is flagged.
    this.rank = rank;
    this.setCreationStateModified();
  }
  
  /**
   * Sets the cosmetic modifier.
   * 
   * @param cosmeticModifier A 1 byte cosmetics state.
   */
  public void setCosmeticModifier(byte cosmeticModifier)
  {
    this.cosmeticModifier = cosmeticModifier;
    this.setCreationStateModified();
  }
  
  /**
   * Flags only the creation state flag.
   */
  public void setCreationStateModified()
  {
    // modifiedStates selects the sections to serialize. availableStates is transient and only
    // accumulates bits; in this class only removeState clears them.
    modifiedStates |= 1;
    availableStates |= 1;
  }
  
  /**
   * Additive flag for {@link #flags}. Use with <b>CAUTION</b>.
   * 
   * @param flag A flag to mark as enabled.
   */
  public void addFlag(byte flag)
  {
    this.flags |= flag;
    setCreationStateModified();
  }
  
  /**
   * Subtraction flag for {@link #flags}. Use with <b>CAUTION</b>.
   * 
   * @param flag A flag to mark as disabled.
   */
  public void removeFlag(byte flag)
  {
    // A mask is cleared only when all of its bits are set, so a partly set combined mask stays
    // unchanged. The creation section is flagged either way.
    if ((this.flags & flag) == flag)
    {
      this.flags ^= flag;
    }
    setCreationStateModified();
  }
  
  /**
   * Sets the character of the avatar (only for character entity).
   * 
   * @param name The name of the avatar.
   * @param hairModel The hair model.
   * @param bodyModel The body model.
   * @param legsModel The legs model.
   * @param privilege The privilege.
   */
  public void setCharState(String name, byte hairModel, byte bodyModel, byte legsModel, byte privilege)
  {
    this.name = name;
    this.hairModel = hairModel;
    this.bodyModel = bodyModel;
    this.legsModel = legsModel;
    this.privilege = privilege;
    setCharStateModified();
  }
  
  /**
   * Flags only the character state flag.
   */
  public void setCharStateModified()
  {
    modifiedStates |= 0x40;
    availableStates |= 0x40;
  }
  
  /**
   * Sets the position state for the entity.
   * 
   * @param x The X position.
   * @param y The Y position.
   */
  public void setPositionState(float x, float y)
  {
    modifiedStates |= 2;
    availableStates |= 2;
    this.x = x;
    this.y = y;
  }
  
  /**
   * Sets the position state for the entity.
   * 
   * @param x The X position.
   * @param y The Y position.
   * @param rotation The rotation around z axis.
   */
  public void setPositionState(float x, float y, int rotation)
  {
    modifiedStates |= 2;
    availableStates |= 2;
    this.x = x;
    this.y = y;
    // Cast to short, so values outside -32768..32767 wrap.
    this.rotation = (short)rotation;
  }
  
  /**
   * Sets the position state for the entity.
   * 
   * @param rotation The rotation around z axis.
   */
  public void setPositionState(int rotation)
  {
    modifiedStates |= 2;
    availableStates |= 2;
    this.rotation = (short)rotation;
  }
  
  /**
   * Sets the motion state for the entity.
   * 
   * @param destX The new X position.
   * @param destY The new Y position.
   * @param destTime The time to reach the destination (x, y).
   * @param speed The movement speed (not saved to this INSTANCE).
   */
  public void setMotionState(float destX, float destY, float destTime, float speed)
  {
    // speed is ignored.
    modifiedStates |= 0x10;
    availableStates |= 0x10;
    this.destX = destX;
    this.destY = destY;
    this.destTime = destTime;
  }
  
  /**
   * Sets the life state for the entity.
   * 
   * @param health The health of the entity.
   * @param energy The energy of the entity.
   * @param maxHealth Max HP of the entity.
   * @param maxEnergy Max MP of the entity.
   */
  public void setLifeState(float health, float energy, short maxHealth, short maxEnergy)
  {
    setLifeStateModified();
    this.health = health;
    this.energy = energy;
    this.maxEnergy = maxEnergy;
    this.maxHealth = maxHealth;
  }
  
  /**
   * Sets the life state for the entity.
   * 
   * @param health The health of the entity.
   * @param energy The energy of the entity.
   * @param xp The new xp experience the entity.
   * @param temperatureState The entity temperature.
   */
  public void setLifeState(float health, float energy, int xp, byte temperatureState)
  {
    setLifeStateModified();
    this.health = health;
    this.energy = energy;
    this.xp = xp;
    this.temperature = temperatureState;
  }
  
  /**
   * Sets the timer.
   * 
   * @param timer The time to execute an event.
   */
  public void setLifeStateTimer(float timer)
  {
    setLifeStateModified();
    this.timer = timer;
  }
  
  /**
   * Flags only the life state flag.
   */
  public void setLifeStateModified()
  {
    modifiedStates |= 4;
    availableStates |= 4;
  }
  
  /**
   * Flags only the equip state flag.
   */
  public void setEquipStateModified()
  {
    modifiedStates |= 8;
    availableStates |= 8;
  }
  
  /**
   * Sets the target state for the entity.
   * 
   * @param targetType The type of action. 
   * @param targetId The ID of the entity to target. 
   * @param modifierDnaId The dna ID of the modifier.
   * @param modifierSlot The position of the modifier where the DNA is found in the state list.
   */
  public void setTargetState(byte targetType, long targetId, short modifierDnaId, byte modifierSlot)
  {
    modifiedStates |= 0x20;
    availableStates |= 0x20;
    this.targetType = targetType;
    this.targetId = targetId;
    this.modifierDnaId = modifierDnaId;
    this.modifierSlot = modifierSlot;
  }

  /** Clears the target and flags the target state flag. */
  public void setTargetStateStopped()
  {
    // The zero values are still sent, so receivers see the target as cleared.
    availableStates |= 0x20;
    modifiedStates |= 0x20;
    this.targetType = 0;
    this.targetId = 0;
    this.modifierDnaId = 0;
    this.modifierSlot = 0;
  }
  
  /** {@inheritDoc} */
  @Override
  public void read(MessageInputStream in, short version) throws IOException
  {    
    id = in.readLong();
    // This bitmask decides which sections follow. Sections come in the order creation, character,
    // position, motion, life, target, equip, which is not bit order; write must use the same
    // order.
    modifiedStates = in.readByte();

    if ((modifiedStates & 1) == 1)
    {
      this.dnaId = in.readShort();
      this.creatorId = in.readLong();

      // Version 24 and below sent clanId as a short. write always sends an int.
      if (version <= 24) 
      {
        this.clanId = in.readShort();
      }
      else
      {
        this.clanId = in.readInt();
      }

      this.entityType = in.readByte();
      this.rank = in.readByte();
      // Quality travels as an unsigned byte in sixtieths, so 90 reads as 1.5 and the range is 0 to
      // 4.25.
      this.quality = (in.readByte() & 0xff) / 60f;
      this.flags = in.readByte();
      
      // Versioned fields are read only from the version that introduced them and otherwise keep
      // their previous values. write always emits them.
      if (version >= 30)
      {
        this.cosmeticModifier = in.readByte();
      }
    }
    
    if ((modifiedStates & 0x40) == 0x40)
    {
      this.name = in.readUTF();
      this.hairModel = in.readByte();
      this.bodyModel = in.readByte();
      this.legsModel = in.readByte();
      if (version >= 29)
      {
        this.privilege = in.readByte();
      }
      if (version >= 37)
      {
        this.modifiers.read(in, version);
      }
    }

    if ((modifiedStates & 2) == 2)
    {
      this.x = in.readFloat();
      this.y = in.readFloat();
      this.rotation = in.readShort();
    }

    if ((modifiedStates & 0x10) == 0x10)
    {
      // Fixed point, with coordinates in tenths and time in milliseconds. 12.34 goes out as 123
      // and reads back as 12.3. A short limits coordinates to about ±3276.7 and time to 32.767 s.
      this.destX = in.readShort() / 10f;
      this.destY = in.readShort() / 10f;
      this.destTime = in.readShort() / 1000f;
    }

    if ((modifiedStates & 4) == 4)
    {
      // health, energy and timer travel as whole shorts, so fractions are dropped on write.
      this.health = in.readShort();
      this.energy = in.readShort();
      this.xp = in.readInt();
      this.temperature = in.readByte();
      this.timer = in.readShort();
      if (version >= 35)
      {
        this.maxEnergy = in.readShort();
        this.maxHealth = in.readShort();
      }
    }

    if ((modifiedStates & 0x20) == 0x20)
    {
       this.targetType = in.readByte();
       this.targetId = in.readLong();
       this.modifierDnaId = in.readShort();
       if (version > 19)
       {
         this.modifierSlot = in.readByte();
       }
    }
    
    if ((modifiedStates & 8) == 8)
    {
      this.weight = in.readShort();
      this.defense = in.readShort();
      this.equippedDnas.read(in, version);
    }
  }

  /** {@inheritDoc} */
  @Override
  public void write(MessageOutputStream out) throws IOException
  {    

    // Writes only the newest layout, including every versioned field, because write takes no
    // version.
    out.writeLong(id);
    out.writeByte(modifiedStates);

    if ((modifiedStates & 1) == 1)
    {
      out.writeShort(dnaId);
      out.writeLong(creatorId);
      out.writeInt(clanId);
      out.writeByte(entityType);
      out.writeByte(rank);
      // Truncates toward zero: 1.51 × 60 = 90.6 goes out as 90. Products of 256 or more wrap in
      // the byte cast, so 5 × 60 = 300 reads back as 44/60.
      out.writeByte((byte)(quality * 60));
      out.writeByte(flags);
      out.writeByte(cosmeticModifier);
    }
    
    if ((modifiedStates & 0x40) == 0x40)
    {
      out.writeUTF(name == null ? "" : name);
      out.writeByte(hairModel);
      out.writeByte(bodyModel);
      out.writeByte(legsModel);
      out.writeByte(privilege);
      this.modifiers.write(out);
    }

    if ((modifiedStates & 2) == 2)
    {
      out.writeFloat(x);
      out.writeFloat(y);
      out.writeShort(rotation);
    }

    if ((modifiedStates & 0x10) == 0x10)
    {
      // Truncated to tenths and to milliseconds. Values beyond the short range wrap in the cast.
      out.writeShort((short)(destX * 10));
      out.writeShort((short)(destY * 10));
      out.writeShort((short)(destTime * 1000));
    }

    if ((modifiedStates & 4) == 4)
    {
      out.writeShort((short)health);
      out.writeShort((short)energy);
      out.writeInt(xp);
      out.writeByte(temperature);
      out.writeShort((short)timer);
      out.writeShort(maxEnergy);
      out.writeShort(maxHealth);
    }

    if ((modifiedStates & 0x20) == 0x20)
    {
      out.writeByte(targetType);
      out.writeLong(targetId);
      out.writeShort(modifierDnaId);
      out.writeByte(modifierSlot);
    }
    
    if ((modifiedStates & 8) == 8)
    {
      out.writeShort(weight);
      out.writeShort(defense);
      equippedDnas.write(out);
    }
  }

  /**
   * Copies the modified values of another instance.
   * 
   * @param states The modified states.
   * @param src A source instance.
   * @param overwriteModfier If <code>true</code> will overwrite the current modifier state flags.
   */
  public void copyFrom(int states, EntityState src, boolean overwriteModfier) 
  {
    // id is always copied, and states picks the sections. Each copied section ORs its bit into
    // modifiedStates; availableStates is untouched.
    this.id = src.id;

    if (overwriteModfier)
    {
      // Clearing first makes modifiedStates equal exactly the copied sections.
      this.modifiedStates = 0;
    }

    if ((states & 1) == 1)
    {
      this.dnaId = src.dnaId;
      this.creatorId = src.creatorId;
      this.clanId = src.clanId;
      this.entityType = src.entityType;
      this.rank = src.rank;
      this.quality = src.quality;
      this.flags = src.flags;
      this.modifiedStates |= 1;
      this.cosmeticModifier = src.cosmeticModifier;
    }
    
    if ((states & 0x40) == 0x40)
    {
      this.name = src.name;
      this.hairModel = src.hairModel;
      this.bodyModel = src.bodyModel;
      this.legsModel = src.legsModel;
      this.privilege = src.privilege;
      this.modifiedStates |= 0x40;
      // Only nicknameColorDna is taken from src.modifiers. The other modifiers keep their current
      // values.
      this.modifiers.nicknameColorDna = src.modifiers.nicknameColorDna;
    }

    if ((states & 2) == 2)
    {
      this.x = src.x;
      this.y = src.y;
      this.rotation = src.rotation;
      this.modifiedStates |= 2;
    }

    if ((states & 0x10) == 0x10)
    {
      this.destX = src.destX;
      this.destY = src.destY;
      this.destTime = src.destTime;
      this.modifiedStates |= 0x10;
    }

    if ((states & 4) == 4)
    {
      this.health = src.health;
      this.energy = src.energy;
      this.xp = src.xp;
      this.temperature = src.temperature;
      this.timer = src.timer;
      this.maxEnergy = src.maxEnergy;
      this.maxHealth = src.maxHealth;
      this.modifiedStates |= 4;
    }

    if ((states & 0x20) == 0x20)
    {
      this.targetType = src.targetType;
      this.targetId = src.targetId;
      this.modifierDnaId = src.modifierDnaId;
      this.modifierSlot = src.modifierSlot;
      this.modifiedStates |= 0x20;
    }
    
    if ((states & 8) == 8)
    {
      this.weight = src.weight;
      this.defense = src.defense;
      this.equippedDnas.copyFrom(src.equippedDnas);
      this.modifiedStates |= 8;
    }
  }
  
  /**
   * {@inheritDoc}
   * <br>Uses the {@link #id} value.
   */
  @Override
  public int hashCode()
  {
    // Same folding as Long.hashCode, consistent with equals, which compares only id.
    return (int) (id ^ (id >>> 32));
  }
  /**
   * {@inheritDoc}
   * <br>Uses the {@link #id} value.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Exact class comparison, so a subclass instance never equals an EntityState.
    if (getClass() != obj.getClass())
      return false;
    EntityState other = (EntityState) obj;
    if (id != other.id)
      return false;
    return true;
  }
  
  /** {@inheritDoc} */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(id);
    sb.append(" [");
    sb.append(dnaId);
    sb.append("] ");
    if (name != null)
    {
      sb.append(name);
      sb.append(" ");
    }
    sb.append(x);
    sb.append(":");
    sb.append(y);
    return sb.toString();
  }
  
  /**
   * Removes a specific state from <code>modifiedStates</code> and <code>availableStates</code>.
   * 
   * @param state The state to remove.
   */
  public void removeState(byte state)
  {
    // Same all-bits rule as removeFlag, applied to both masks.
    if ((this.modifiedStates & state) == state)
    {
      this.modifiedStates ^= state;
    }
    
    if ((this.availableStates & state) == state)
    {
      this.availableStates ^= state;
    }
    
  }
  
  /**
   * Used to log only the modified states of this entity.
   * 
   * @return A string of the modified states of this entity.
   */
  public String toStringModifiedStates()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(id);
    sb.append(" [");
    sb.append(dnaId);
    sb.append("] ");
    if (name != null)
    {
      sb.append(name);
      sb.append(" ");
    }
    // The character bit 0x40 has no label here.
    if ((modifiedStates & 1) == 1)
    {
      sb.append("Creation |");
    }
    if ((modifiedStates & 2) == 2)
    {
      sb.append("Position |");
    }
    if ((modifiedStates & 0x10) == 0x10)
    {
      sb.append("Motion |");
    }
    if ((modifiedStates & 4) == 4)
    {
      sb.append("Life |");
    }
    if ((modifiedStates & 0x20) == 0x20)
    {
      sb.append("Target |");
    }
    if ((modifiedStates & 8) == 8)
    {
      sb.append("Equip |");
    }
    return sb.toString();
  }
  
  /**
   * Gets a value indicating whether this instance is vulnerable.
   * 
   * @return <code>true</code> if this instance is vulnerable; otherwise, <code>false</code>.
   */
  public boolean isVulnerable()
  {
    return (this.flags & FLAG_VULNERABLE) == FLAG_VULNERABLE;
  }
  
  /**
   * Gets a value indicating whether this instance is a marker.
   * 
   * @return <code>true</code> if this instance is a marker; otherwise, <code>false</code>.
   */
  public boolean isMarker()
  {
    return (this.flags & FLAG_MARKER) == FLAG_MARKER;
  }
  
  /**
   * Determines if this entity has ownership of the given entity.
   * 
   * @param manager The entity to check.
   * @return <code>true</code> if have, otherwise <code>false</code>.
   */
  public boolean hasOwnership(EntityState manager)
  {
    boolean access = true;
    // manager.dnaId is expected to be in DnaMap, because the result is used directly.
    Dna managerDna = DnaMap.get(manager.dnaId);

    // Ownership 0 grants access to anyone. Security 1 allows only the creator, comparing this
    // entity's id with manager.creatorId. Otherwise a clan-bound entity defers to clan access, and
    // one without a clan allows only its creator.
    if (managerDna.ownership != 0)
    {
      if (managerDna.security == 1)
      {
        if (this.id != manager.creatorId)
        {
          access = false;
        }
      }
      else
      {
        if (manager.clanId > 0)
        {
          access = this.hasClanAccess(manager); 
        }
        else
        {
          if (this.id != manager.creatorId)
          {
            access = false;
          }
        }
      }
    }

    return access;
  }
  
  /**
   * Determines if the player has access to the specified clan-entity.
   * 
   * @param clan The clan to check the access.
   * @return <code>true</code> if accessible, otherwise <code>false</code>
   */
  public boolean hasClanAccess(EntityState clan)
  {
    // A clanId of 0 or below is open to all. Otherwise the caller must share the clan and hold at
    // least CLAN_MINIMUM_RANK. rank is a signed byte, so values above 127 read as negative.
    return clan.clanId <= 0 || (this.clanId == clan.clanId && this.rank >= Constants.CLAN_MINIMUM_RANK);
  }

}
