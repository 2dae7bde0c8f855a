package com.fenmeza.gcm;

import com.fenmeza.ApiKeys;
import com.fenmeza.FabricaActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import fabrica.Api;
import fabrica.api.response.APIResponse;
import fabrica.utils.Log;

import java.io.IOException;

/**
 * Registers the device with cloud messaging and hands the registration id to the social API, so
 * that the server can push messages to this device.
 */
public class GcmManager {
	private final FabricaActivity activity;
	private boolean uploaded;

	public GcmManager(FabricaActivity activity) {
		this.activity = activity;
	}

	public boolean gcmRegistrationIdUploaded() {
		return uploaded;
	}

	/**
	 * Blocks on the network: the session manager calls it from its handshake, off the UI thread.
	 * A failure leaves the flag clear, so the next handshake tries again.
	 */
	public void retrieveAndUploadRegistrationId(String sessionKey) {
		try {
			String registrationId = GoogleCloudMessaging.getInstance(activity).register(ApiKeys.GCM_SENDER_ID);
			APIResponse<Void> response = Api.social.messagingAPI().registerCloudMessagingId(
				activity.getOperatingSystemPlatform(), activity.getDeviceId_2(), registrationId, sessionKey);
			uploaded = response.getStatus() == APIResponse.Status.OK;
		} catch (IOException e) {
			Log.e("GcmManager: " + e.getMessage());
		}
	}
}
