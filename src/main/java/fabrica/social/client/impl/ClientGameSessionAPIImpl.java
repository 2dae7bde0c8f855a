/*
 * Fetches the profile of the user behind a session key. It sends a GET to
 * "api/session/getUserInfo" through ClientAPIProxy and maps the JSON object into a
 * GetUserInfoResponseBody, converting the user role, network site and clan role texts to
 * SocialEnums values.
 */
package fabrica.social.client.impl;

import com.badlogic.gdx.utils.JsonValue;

import fabrica.api.client.ClientAPIProxy;
import fabrica.api.client.ClientAPIResponse;
import fabrica.api.response.APIResponse;
import fabrica.social.api.GameSessionAPI;
import fabrica.social.api.response.body.GetUserInfoResponseBody;
import fabrica.social.constants.SocialEnums;

import java.io.Reader;
import java.util.HashMap;

public class ClientGameSessionAPIImpl implements GameSessionAPI {
    @Override
    public APIResponse<GetUserInfoResponseBody> getUserInfo(String sessionKey) {
        // api parameter in hashmap
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionKey", sessionKey);

        // call api using proxy
        Reader reader = ClientAPIProxy.callSocialAPI("api/session/getUserInfo", params, ClientAPIProxy.HttpMethod.GET);

        return new ClientAPIResponse<GetUserInfoResponseBody>(reader) {
            @Override
            public GetUserInfoResponseBody parseBody(JsonValue json) {
                final GetUserInfoResponseBody responseBody = new GetUserInfoResponseBody();
                String username = json.getString("username");
                String userKey = json.getString("userKey");
                String publicUserKey = json.getString("publicUserKey");
                SocialEnums.UserRole userRole = SocialEnums.convertFromUserRoleTag(json.getString("role"));
                // clanId arrives as a string and is parsed with Integer.valueOf, so a non-numeric
                // value throws NumberFormatException.
                int clanId = Integer.valueOf(json.getString("clanId"));
                SocialEnums.SocialNetworkSite snsSite = SocialEnums.convertFromSnsSiteTag(json.getString("snsSite"));

                // The clan role is kept as raw text so that a null value can be handled below.
                String memberRole = json.getString("clanMemberRole");

                responseBody.setUsername(username);
                responseBody.setUserKey(userKey);
                responseBody.setPublicUserKey(publicUserKey);
                responseBody.setRole(userRole);
                responseBody.setClanId(clanId);
                responseBody.setSnsSite(snsSite);
                // A null clanMemberRole maps to ClanMemberRole.None. Any other text must equal an
                // enum constant name exactly, or valueOf throws IllegalArgumentException; the clan
                // client uses convertFromClanMemberRoleTag instead.
                responseBody.setClanMemberRole(memberRole == null ? SocialEnums.ClanMemberRole.None : SocialEnums.ClanMemberRole.valueOf(memberRole));
                responseBody.setCharacterDnaId(json.getInt("characterDnaId"));
                responseBody.setCharacterHairStyle(json.getInt("characterHairStyle"));
                responseBody.setRank(json.getInt("rank"));

                return responseBody;
            }
        };
    }
}
