/*
 * Asks the social API, with a GET, whether an account on the given social network site already has
 * a session, and returns that flag together with the session's key. parseBody reads both values
 * from the JSON body and copies them into a SnsAccountAssociationCheckResponseBody.
 */
package fabrica.social.client.impl;

import com.badlogic.gdx.utils.JsonValue;

import fabrica.api.client.ClientAPIProxy;
import fabrica.api.client.ClientAPIResponse;
import fabrica.api.response.APIResponse;
import fabrica.social.api.SnsAPI;
import fabrica.social.api.response.body.SnsAccountAssociationCheckResponseBody;
import fabrica.social.constants.SocialEnums;

import java.io.Reader;
import java.util.HashMap;

/**
 * A concrete implementation of {@link SnsAPI} that evokes a Social REST API
 */
public class ClientSnsAPIImpl implements SnsAPI {
	@Override
	public APIResponse<SnsAccountAssociationCheckResponseBody> checkSnsAccountAssociation(SocialEnums.SocialNetworkSite snsSite,
																						  String snsUserKey, String sessionKey) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("snsSite", snsSite.toString());
		params.put("snsUserKey", snsUserKey);
		params.put("sessionKey", sessionKey);
		Reader reader = ClientAPIProxy.callSocialAPI("api/sns/checkSnsAccountAssociation", params, ClientAPIProxy.HttpMethod.GET);

		return new ClientAPIResponse<SnsAccountAssociationCheckResponseBody>(reader) {
			@Override
			public SnsAccountAssociationCheckResponseBody parseBody(JsonValue json) {
				// The flag arrives as text. Boolean.valueOf gives true only for "true" in any
				// letter case; "yes", "1" or a null value all give false.
				boolean thereIsAlreadyASessionForTheSnsAccount = Boolean.valueOf(json.getString("thereIsAlreadyASessionForTheSnsAccount"));
				// The key must be present even when the flag is false, or getString throws; a JSON
				// null value here gives a null session key.
				String sessionKeyForTheSnsAccount = json.getString("sessionKeyForTheSnsAccount");

				SnsAccountAssociationCheckResponseBody responseBody = new SnsAccountAssociationCheckResponseBody();
				responseBody.setThereIsAlreadyASessionForTheSnsAccount(thereIsAlreadyASessionForTheSnsAccount);
				responseBody.setSessionKeyForTheSnsAccount(sessionKeyForTheSnsAccount);
				return responseBody;
			}
		};
	}
}
