/*
 * Message with an empty body: write emits no bytes and read consumes none, whatever the version.
 */
package fabrica.network;

import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class DisconnectionMessage extends Message {
	@Override
	public void write(MessageOutputStream out) throws IOException {

	}

	@Override
	public void read(MessageInputStream in, short version) throws IOException {

	}
}
