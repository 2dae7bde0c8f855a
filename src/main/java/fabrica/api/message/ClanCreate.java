package fabrica.api.message;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

/**
 * Clan creation request. tag and description have no default and start out null, unlike the
 * strings of the other clan messages.
 */
public class ClanCreate extends Message 
{

  /** The tag of the Clan. */
  public String tag;
  
  /** The Clan description. */
  public String description;
  
  /** The ID of the foreground symbol. */
  public byte foregroundSymbol;
  
  /** The ID of the background symbol. */
  public byte backgroundSymbol;
  
  /** The foreground color. */
  public int foregroundColor;
  
  /** The background color. */
  public int backgroundColor;

  /** {@inheritDoc} */
  @Override
  public void read(MessageInputStream in, short version) throws IOException 
  {
    // Same order as write. version is not consulted.
    this.tag = in.readUTF();
    this.description = in.readUTF();
    this.foregroundSymbol = in.readByte();
    this.backgroundSymbol = in.readByte();
    this.foregroundColor = in.readInt();
    this.backgroundColor = in.readInt();

  }

  /** {@inheritDoc} */
  @Override
  public void write(MessageOutputStream out) throws IOException 
  {
    out.writeUTF(this.tag);
    out.writeUTF(this.description);
    out.writeByte(this.foregroundSymbol);
    out.writeByte(this.backgroundSymbol);
    out.writeInt(this.foregroundColor);
    out.writeInt(this.backgroundColor);
  }

}
