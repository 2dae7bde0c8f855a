/*
 * Base for wire messages: write serializes the message to a stream, and read fills its fields from
 * one, given the version.
 */
package fabrica.network;

import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public abstract class Message {
	public abstract void write(MessageOutputStream out) throws IOException;

	public abstract void read(MessageInputStream in, short version) throws IOException;
}
