/*
 * Asks the social service for the user info behind a session key and returns it wrapped in an
 * APIResponse.
 */
package fabrica.social.api;

import fabrica.api.response.APIResponse;
import fabrica.social.api.response.body.GetUserInfoResponseBody;

public interface GameSessionAPI {

    APIResponse<GetUserInfoResponseBody> getUserInfo(
            final String sessionKey);

}
