package com.fenmeza;

/**
 * Keys of the outside services the app registers with. The real values were scrubbed from the
 * source, as the other placeholders of FabricaActivity.
 */
public class ApiKeys {
	public static final String[] AD_COLONY_ZONE_IDS = { "ADCOLONY_ZONE_ID_PLACEHOLDER" };
	public static final String GCM_SENDER_ID = "GCM_SENDER_ID_PLACEHOLDER";
}
