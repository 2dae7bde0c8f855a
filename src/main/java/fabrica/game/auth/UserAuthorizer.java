/*
 * Follows the same sign-in steps as DebugAuthorizer. The social user API is called with this
 * server's id and port, and an error status becomes a UserAuthException. Otherwise the body's
 * fields and the decoded user data fill a new UserInfo.
 */
package fabrica.game.auth;

import com.badlogic.gdx.utils.Base64Coder;

import fabrica.Api;
import fabrica.api.response.APIResponse;
import fabrica.game.S;
import fabrica.social.api.UserAPI;
import fabrica.social.api.response.body.SignInResponseBody;
import fabrica.social.api.response.body.UserInfo;

public class UserAuthorizer implements Authorizer {
	@Override
	public UserInfo signIn(String channel, String location, String sessionKey) throws UserAuthException {
		final UserAPI userAPI = Api.social.userAPI();
		// An empty location becomes a null owner key; location must not be null, because length()
		// is called on it.
		String channelOwnerPublicUserKey = location.length() == 0 ? null : location;
		final APIResponse<SignInResponseBody> response = userAPI.signIn(
			S.config.serverId,
			S.server.getPort(),
			channel,
			channelOwnerPublicUserKey,
			sessionKey
		);

		// Any error status stops sign-in with the API's message; every other status goes on to
		// read the body.
		if (response.getStatus() == APIResponse.Status.ERROR) {
			throw new UserAuthException(response.getMessage());
		}

		final SignInResponseBody userInfo = response.getBody();
		final String userDataBase64 = userInfo.getUserDataBase64();
		// Missing Base64 data leaves userData null instead of being decoded.
		final byte[] userDataBytes = userDataBase64 == null ? null : Base64Coder.decode(userDataBase64);
		final UserInfo user = new UserInfo();
		
		user.username = userInfo.getUsername();
		user.userKey = userInfo.getUserKey();
		user.role = userInfo.getRole();
		user.publicUserKey = userInfo.getPublicUserKey();
		user.socialNetworkSite = userInfo.getSnsSite();
		user.clanId = userInfo.getClanId();
		user.clanMemberRole = userInfo.getClanMemberRole();
		user.userData = userDataBytes;
		
		return user;
	}
}
