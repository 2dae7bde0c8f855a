/*
 * Checked exception that carries only a message.
 */
package com.fenmeza.sns.connect;

public class SocialAPIException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public SocialAPIException(String errorMessage) {
		super(errorMessage);
	}
}
