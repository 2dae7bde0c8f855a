/*
 * Sends admin requests to the social service: renaming a user, banning a user and lifting a ban.
 * Each method packs its arguments into a string map and passes it to ClientAPIProxy.callSocialAPI
 * with POST. It then wraps the returned Reader in a ClientAPIResponse whose parseBody yields no
 * data, so callers learn only the outcome the response wrapper carries.
 */
package fabrica.social.client.impl;

import com.badlogic.gdx.utils.JsonValue;

import fabrica.api.client.ClientAPIProxy;
import fabrica.api.client.ClientAPIResponse;
import fabrica.api.response.APIResponse;
import fabrica.social.api.AdminAPI;

import java.io.Reader;
import java.util.HashMap;

public class ClientAdminAPIImpl implements AdminAPI {

    @Override
    public APIResponse<Void> forceUpdateUsername(String username, String newUsername, String adminSessionKey) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("newUsername", newUsername);
        // The admin session key travels as an ordinary request parameter next to the data it
        // authorizes.
        params.put("adminSessionKey", adminSessionKey);

        Reader reader = ClientAPIProxy.callSocialAPI("api/admin/forceUpdateUserName", params, ClientAPIProxy.HttpMethod.POST);
        return new ClientAPIResponse<Void>(reader) {
            @Override
            public Void parseBody(JsonValue json) {
                return null;
            }
        };
    }

    @Override
    public APIResponse<Void> banUser(String userKey, String adminSessionKey, String banInterval) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userKey", userKey);
        params.put("adminSessionKey", adminSessionKey);
        // The banInterval argument is sent under the key "banDue", not "banInterval", so this key
        // must match what the endpoint reads.
        params.put("banDue", banInterval);

        Reader reader = ClientAPIProxy.callSocialAPI("api/user/ban", params, ClientAPIProxy.HttpMethod.POST);
        return new ClientAPIResponse<Void>(reader) {
            @Override
            public Void parseBody(JsonValue json) {
                return null;
            }
        };
    }

    @Override
    public APIResponse<Void> unbanUser(String userKey, String adminSessionKey) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userKey", userKey);
        params.put("adminSessionKey", adminSessionKey);

        Reader reader = ClientAPIProxy.callSocialAPI("api/user/unban", params, ClientAPIProxy.HttpMethod.POST);
        return new ClientAPIResponse<Void>(reader) {
            @Override
            public Void parseBody(JsonValue json) {
                return null;
            }
        };
    }
}
