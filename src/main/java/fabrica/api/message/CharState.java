package fabrica.api.message;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

/**
 * Appearance, name and privilege of a character. read and write use the same field order, so a
 * change to one must be made in both.
 */
public class CharState extends Message
{

  /** Gets or sets the dna ID of the avatar. */
  public short dnaId;
  
  /** Gets or sets the ID of the hair. */
  public byte hairModel;
  
  /** Gets or sets the ID of the body. */
  public byte bodyModel;
  
  /** Gets or sets the ID of the legs. */
  public byte legsModel;
  
  /** Gets or sets the player's privilege. */
  public byte privilege;
  
  /** Gets or sets the player's name. */
  public String name;

  /** {@inheritDoc} */
  @Override
  public void read(MessageInputStream in, short version) throws IOException 
  {
    dnaId = in.readShort();
    hairModel = in.readByte();
    bodyModel = in.readByte();
    legsModel = in.readByte();
    privilege = in.readByte();
    name = in.readUTF();
  }

  /** {@inheritDoc} */
  @Override
  public void write(MessageOutputStream out) throws IOException 
  {
    out.writeShort(dnaId);
    out.writeByte(hairModel);
    out.writeByte(bodyModel);
    out.writeByte(legsModel);
    out.writeByte(privilege);
    out.writeUTF(name);
  }

  /**
   * Copies the values of another instance.
   * 
   * @param src A source instance.
   */
  public void copyFrom(CharState src) 
  {
   
    // Plain field copy. The name string is shared with src.
    this.dnaId = src.dnaId;
    this.hairModel = src.hairModel;
    this.bodyModel = src.bodyModel;
    this.legsModel = src.legsModel;
    this.privilege = src.privilege;
    this.name = src.name;
  }
  
  /** List of character's privileges. */
  public static enum Privilege
  {
    /** A regular player. */
    Rank_0,
    
    /** A rank 1 player. */
    Rank_1,
    
    /** A rank 2 player. */
    Rank_2,
    
    /** A rank 3 player. */
    Rank_3,
    
    /** A rank 4 player. */
    Rank_4;
    
    /**
     * Returns a privilege based on the player's spent premium credit.
     * 
     * @param spent The player spent credit.
     * @return A privilege.
     */
    public static Privilege fromPremiumCredit(float spent)
    {
      // Lower bounds are inclusive: 0.99 gives Rank_0, 1 gives Rank_1, 10 gives Rank_2, 50 gives
      // Rank_3, and 500 or more gives Rank_4. A negative spend or NaN falls through to Rank_0.
      return spent >= 1 && spent < 10 ? Rank_1 :
             spent >= 10 && spent < 50 ? Rank_2 :
             spent >= 50 && spent < 500 ? Rank_3 :
             spent >= 500 ? Rank_4 : 
             Rank_0;           
    }
  }
}
