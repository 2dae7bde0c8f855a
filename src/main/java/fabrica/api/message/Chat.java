package fabrica.api.message;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

/**
 * A single chat message request/response. Also used to send informative messages (system messages, 
 * errors, etc).
 */
public class Chat extends Message
{
  
  /**
   * Default value of type. The two-argument constructor leaves type at this value.
   */
  public static final byte NONE = 0;
  
  /** Text message. */
  public static final byte TEXT = 1;
  
  /** Encoded image. */
  public static final byte IMAGE = 2;
  
  /** Encoded audio. */
  public static final byte AUDIO = 3;
  
  /** Encoded video. */
  public static final byte VIDEO = 4;
  
  /** Encoded link. */
  public static final byte LINK = 5;
  
  
  
  /** Chat message id. */
  public long id;

  /** Chat message channel. */
  public byte channel;
  
  /** Chat message text. */
  public String message;
  
  /** Message's sender name. */
  public String sender;
  
  /** Determines how the message is rendered. */
  public byte type;
  
  /** Receiver, applies for private messages. */
  public String receiver;
  
  //transient
  
  /** The cached media file object for images, videos, links and audios. */
  private transient Media cachedMedia;
  
  /** Flag which determines if the message is read by the user or not. */
  public transient boolean unread = true;
  
  /** Determines if this audio is being played or not. */
  public transient boolean playing = false;
  
  /**
   * Constructor of this class.
   */
  public Chat()
  {
    
  }
  
  /**
   * Constructor of this class.
   * 
   * @param id The ID of the message.
   * @param channel The channel that the message belongs.
   * @param sender The sender's nick name.
   * @param type The type of the message.
   * @param media The encoded media message.
   */
  public Chat(long id, byte channel, String sender, byte type, Media media)
  {
    this.id = id;
    this.channel = channel;
    this.sender = sender;
    // media must be non-null. Only its raw string is stored, and getMedia later rebuilds
    // cachedMedia from it.
    this.message = media.toRawString();
    this.type = type;
  }
  
  /**
   * Constructor of this class.
   * 
   * @param id The ID of the message.
   * @param channel The channel that the message belongs.
   * @param sender The sender's nick name.
   * @param message The message text.
   */
  public Chat(long id, byte channel, String sender, String message)
  {
    this.id = id;
    this.channel = channel;
    this.sender = sender;
    this.message = message;
    this.type = TEXT;
  }
  
  /**
   * Constructor of this class.
   * 
   * @param id The ID of the message.
   * @param sender The message's sender name, or a notification name.
   * @param receiver The message receiver.
   * @param message The message text. 
   */
  public Chat(long id, String sender, String receiver, String message)
  {
    this.id = id;
    // channel takes the value of LINK (5). That is the one channel for which read and write carry
    // receiver.
    this.channel = LINK;
    this.sender = sender;
    this.message = message;
    this.receiver = receiver;
    this.type = TEXT;
  }
  
  /**
   * Constructor of this class.
   * 
   * @param sender The sender of the notification.
   * @param message The message of the notification.
   */
  public Chat(String sender, String message)
  {
    this.id = 0;
    // channel takes the value of IMAGE (2). id is 0 and type stays NONE.
    this.channel = IMAGE;
    this.sender = sender;
    this.message = message;
  }

  /** {@inheritDoc} */
  @Override
  public void read(MessageInputStream in, short version) throws IOException 
  {
    this.id = in.readLong(); 
    this.channel = in.readByte();
    this.sender = in.readUTF();
    this.message = in.readUTF();
    
    // Streams of version 25 or lower carry no type byte, so type keeps its current value. write
    // always emits it.
    if (version > 25)
    {
      this.type = in.readByte();
    }
    
    // Must mirror write: receiver is on the wire only for this channel.
    if (this.channel == LINK)
    {
      this.receiver = in.readUTF();
    }
  }

  /** {@inheritDoc} */
  @Override
  public void write(MessageOutputStream out) throws IOException 
  {
    out.writeLong(this.id);
    out.writeByte(this.channel);
    // A null sender or message goes out as an empty string, so it reads back as "" rather than
    // null.
    out.writeUTF(this.sender == null ? "" : this.sender);
    out.writeUTF(this.message == null ? "" : this.message);
    out.writeByte(this.type);
    
    if (this.channel == LINK)
    {
      out.writeUTF(this.receiver);
    }
  }
  
  /**
   * Copies the values of another instance.
   * 
   * @param src A source instance.
   * @return This instance.
   */
  public Chat copyFrom(Chat src) 
  {
    this.id = src.id;
    this.sender = src.sender;
    this.message = src.message;
    this.channel = src.channel;
    this.type = src.type;
    this.receiver = src.receiver;
    this.cachedMedia = null;
    return this;
  }
  
  /**
   * Gets the media file object associated with this message.
   * 
   * @return A media file object instance.
   */
  public Media getMedia()
  {
    // Built once from message and then reused. A later direct assignment to message does not reset the cache.
    if (cachedMedia == null)
    {
      cachedMedia = new Media(this.message);
    }
    return cachedMedia;
  }
  
}
