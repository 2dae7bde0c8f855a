package com.fenmeza;

/**
 * The Android app's settings: its server environment and the social, credit and static-file hosts it
 * talks to. The hosts are this machine's backend stand-in, as in the desktop client's client.properties.
 */
public class GameSettings {
	public static final ServerEnvironment SERVER_ENVIRONMENT = ServerEnvironment.Development;
	public static final String SOCIAL_API_URL = "http://localhost:7083";
	public static final String CREDIT_API_URL = "http://localhost:7083";
	public static final String STATIC_FILE_API_URL = "http://localhost:7083";
}
