package fabrica.api.message;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

/**
 * Creates a clan response that tells the clan creation status for the player.
 */
public class ClanCreateResponse extends Message 
{

  /** Flag that indicates if the creation was successful or not. */
  public boolean success;
  
  /** If creation failed, determines the error code. */
  public long errorCode;
  
  
  /** The error message associated with the {@link #errorCode}. */
  public String message = "";
  
  
  /**
   * Constructor of this class.
   */
  public ClanCreateResponse()
  {
    
  }
  
  /**
   * Constructor of this class.
   * 
   * @param success The success status.
   * @param errorCode The error code.
   * @param message The message if any.
   */
  public ClanCreateResponse(boolean success, long errorCode, String message)
  {
    // message is stored as given and replaces the empty-string default.
    this.success = success;
    this.errorCode = errorCode;
    this.message = message;
  }

  /** {@inheritDoc} */
  @Override
  public void read(MessageInputStream in, short version) throws IOException 
  {
    // Fixed layout of boolean, long, then UTF string. version is not consulted, and write must
    // keep this order.
    this.success = in.readBoolean();
    this.errorCode = in.readLong();
    this.message = in.readUTF();
  }

  /** {@inheritDoc} */
  @Override
  public void write(MessageOutputStream out) throws IOException 
  {
    out.writeBoolean(this.success);
    out.writeLong(this.errorCode);
    out.writeUTF(this.message);
  }
  
}
