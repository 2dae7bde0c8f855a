package fabrica.api.message;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

/**
 * A change of a clan or of its members.
 */
public class ClanChange extends Message 
{

  /** No particular action mapped to this value. */
  public static final byte None = 0;

  /** Fills the clan information. */
  public static final byte ClanInfo = 1;

  /** Updates the clan's state. */
  public static final byte ClanState = 2;

  /** Changes the role of a member. */
  public static final byte MemberRole = 3;

  /** Removes a member from the clan. */
  public static final byte MemberRemoved = 4;

  /** Member request. */
  public static final byte MemberRequest = 5;

  /** Indicates that the player has left the clan. */
  public static final byte MemberLeft = 6;
  
  
  
  /** Indicates the type of this clan change. */
  public byte type = None;
  
  /** The clan id associated with this clan change. */
  public int clanId;
  
  /** The key attribute, e.g. user ID. */
  public String key = "";
  
  /** The value attribute, e.g. role or text. */
  public String argument = "";

  /**
   * Constructor of this class.
   */
  public ClanChange() 
  {
    
  }
  
  /**
   * Constructor of this class.
   * 
   * @param type The clan change type.
   * @param clanId The clan ID associated with this change.
   * @param key The key of this clan change.
   * @param message The value of this clan change.
   */
  public ClanChange(byte type, int clanId, String key, String message) 
  {
    // key and argument are stored as given. Only the no-argument constructor guarantees the
    // empty-string defaults.
    this.type = type;
    this.clanId = clanId;
    this.key = key;
    this.argument = message;
  }

  /** {@inheritDoc} */
  @Override
  public void read(MessageInputStream in, short version) throws IOException 
  {
    // Fixed layout of type byte, clanId int, key, then argument. version is not consulted, and
    // write must keep the same order.
    this.type = in.readByte();
    this.clanId = in.readInt();
    this.key = in.readUTF();
    this.argument = in.readUTF();
  }

  /** {@inheritDoc} */
  @Override
  public void write(MessageOutputStream out) throws IOException 
  {
    out.writeByte(this.type);
    out.writeInt(this.clanId);
    out.writeUTF(this.key);
    out.writeUTF(this.argument);
  }

}
