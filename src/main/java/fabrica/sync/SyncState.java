/*
 * A message holding one object's id, position, velocity and time step, serialized as a long
 * followed by five floats.
 */
package fabrica.sync;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class SyncState extends Message
{
	public long id;
	public float x, y;
	public float velX, velY;
	public float deltaTime;

	/**
	 * The fields must be read in exactly the order write sends them; the version argument is not
	 * used.
	 */
	@Override
	public void read(MessageInputStream in, short version) throws IOException
	{
		id 			= in.readLong();
		x 			= in.readFloat();
		y 			= in.readFloat();
		velX 		= in.readFloat();
		velY 		= in.readFloat();
		deltaTime 	= in.readFloat();
	}

	@Override
	public void write(MessageOutputStream out) throws IOException
	{
		out.writeLong(id);
		out.writeFloat(x);
		out.writeFloat(y);
		out.writeFloat(velX);
		out.writeFloat(velY);
		out.writeFloat(deltaTime);
	}
}
