/*
 * Signs a user in, returning their info or throwing UserAuthException.
 */
package fabrica.game.auth;

import fabrica.social.api.response.body.UserInfo;

public interface Authorizer {
	
	UserInfo signIn(String channel, String location, String sessionKey) throws UserAuthException;

}
