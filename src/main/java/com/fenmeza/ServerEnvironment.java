package com.fenmeza;

/**
 * The servers the app talks to: a development backend, or production, which also turns billing's
 * debug logging off.
 */
public enum ServerEnvironment {
	Development,
	Production
}
