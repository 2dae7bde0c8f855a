/*
 * Reports why a request failed with a reason code and optional text. The message goes out as one
 * byte followed by a UTF string, and read takes the two back in the same order.
 */
package fabrica.api;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Failure extends Message {
	public static final byte INVALID_USER = 0;
	public static final byte ACCESS_DENIED = 1;
	public static final byte ALREADY_SIGNED_IN = 2;
	public static final byte WRONG_VERSION = 3;
	public static final byte BANNED = 4;
	public static final byte SERVER_FULL = 5;
	public static final byte UNREGISTERED = 6;
	public static final byte UNKNOWN = 7;
	public static final byte UPDATING_SERVER = 8;
	public static final byte RECONNECT_TOO_FAST = 9;
	public static final byte CREDIT_QUERY_FAILED = 10;
	public static final byte INVALID_CHANNEL = 11;
	public static final byte TRAVEL_SERVER_ERROR = 12;

	/**
	 * Expected to be one of the constants above, but read stores whatever byte arrives without
	 * checking it.
	 */
	public byte code;
	public String message;

	public Failure() {}
	public Failure(byte code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public void read(MessageInputStream in, short version) throws IOException {
		code = in.readByte();
		message = in.readUTF();
	}

	@Override
	public void write(MessageOutputStream out) throws IOException {
		out.writeByte(code);
		// A null message goes out as empty text, so the reader receives an empty string rather
		// than null.
		out.writeUTF(message == null ? "" : message);
	}
}
