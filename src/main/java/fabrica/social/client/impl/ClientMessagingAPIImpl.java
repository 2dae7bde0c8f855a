/*
 * Sends the two messaging calls of the social API: one registers a device's cloud-messaging id for
 * the session, and the other sends a cloud message to a set of users. Each method puts its
 * arguments into a string map, posts it through ClientAPIProxy, and wraps the Reader in a
 * ClientAPIResponse. parseBody ignores the JSON and returns null, so only the response wrapper
 * carries the outcome.
 */
package fabrica.social.client.impl;

import com.badlogic.gdx.utils.JsonValue;

import fabrica.api.client.ClientAPIProxy;
import fabrica.api.client.ClientAPIResponse;
import fabrica.api.response.APIResponse;
import fabrica.social.api.MessagingAPI;
import fabrica.social.constants.SocialEnums;

import java.io.Reader;
import java.util.HashMap;

/**
 * A concrete implementation of {@link MessagingAPI} that evokes a Social REST API
 */
public class ClientMessagingAPIImpl implements MessagingAPI {
	@Override
	public APIResponse<Void> registerCloudMessagingId(SocialEnums.OSPlatform osPlatform, String deviceKey,
													  String cloudMessagingId, String sessionKey) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("osPlatform", osPlatform.toString());
		params.put("deviceKey", deviceKey);
		params.put("cloudMessagingId", cloudMessagingId);
		params.put("sessionKey", sessionKey);
		Reader reader = ClientAPIProxy.callSocialAPI("api/messaging/registerCloudMessagingId", params,
				ClientAPIProxy.HttpMethod.POST);
		return new ClientAPIResponse<Void>(reader) {
			@Override
			public Void parseBody(JsonValue json) {
				return null;
			}
		};
	}

	@Override
	public APIResponse<Void> sendCloudMessage(SocialEnums.OSPlatform osPlatform, String userKeyListStr,
											  SocialEnums.MessageType type, String title, String message,
											  String timestamp, String signature) {
		// This call takes no session key; the request instead carries a timestamp and a signature
		// supplied by the caller, passed through unchanged as strings.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("osPlatform", osPlatform.toString());
		// The user keys arrive as one string that is already formatted, and they are sent as they
		// are under userKeyList.
		params.put("userKeyList", userKeyListStr);
		params.put("type", type.toString());
		params.put("title", title);
		params.put("message", message);
		params.put("timestamp", timestamp);
		params.put("signature", signature);
		Reader reader = ClientAPIProxy.callSocialAPI("api/messaging/sendCloudMessage", params,
				ClientAPIProxy.HttpMethod.POST);
		return new ClientAPIResponse<Void>(reader) {
			@Override
			public Void parseBody(JsonValue json) {
				return null;
			}
		};
	}
}
