package org.bespin.enet;

/**
 * Stand-in for the ENet JNI wrapper's checked exception (the wrapper is not served by any registry):
 * thrown when a host cannot be made or a peer cannot be reached.
 */
public class EnetException extends Exception {
	public EnetException(String message) {
		super(message);
	}

	public EnetException(Throwable cause) {
		super(cause);
	}
}
