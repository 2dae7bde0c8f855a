/*
 * Validates new usernames locally and then asks the social service to change them, either for the
 * calling user's session or as an admin for another user. Service error codes become UsernameError
 * string codes, with UNKNOWN for any code not matched. Validation runs first, so invalid names
 * never reach the service.
 */
package fabrica.game.utils;

import fabrica.Api;
import fabrica.api.response.APIResponse;
import fabrica.social.api.AdminAPI;
import fabrica.social.api.UserAPI;
import fabrica.social.api.response.body.UpdateUsernameResponseBody;

public class UsernameUtils {

	/**
	 * The admin session key authorises renaming oldName; the operation returns nothing on success.
	 */
	public static void forceUpdateUsername(final String adminSessionKey, final String oldName, final String newName) throws UsernameError {
		
		validateName(newName);
		
		final AdminAPI adminAPI = Api.social.adminAPI();
		final APIResponse<Void> response = adminAPI.forceUpdateUsername(oldName, newName, adminSessionKey);
		
		if (response.getStatus() == APIResponse.Status.ERROR) {
			if (response.getErrorCode() == 20002L) throw new UsernameError("ILLEGITIMATE_USER_NAME");
			if (response.getErrorCode() == 20001L) throw new UsernameError("DUPLICATED_USER_NAME");
			if (response.getErrorCode() == 20003L) throw new UsernameError("USERNAME_CHANGE_COUNT_EXCEEDS_LIMIT");
			// Any error status that matches none of the known codes ends here.
			throw new UsernameError("UNKNOWN");
		}
	}
	/**
	 * Updates the username
	 * 
	 * @param sessionKey
	 * @param newName
	 * @throws UsernameError 
	 */
	public static UpdateUsernameResponseBody updateUsername(final String sessionKey, final String newName) throws UsernameError {
		
		validateName(newName);
		
		final UserAPI userAPI = Api.social.userAPI();
		final APIResponse<UpdateUsernameResponseBody> response = userAPI.updateUsername(newName, sessionKey);
		
		if (response.getStatus() == APIResponse.Status.ERROR) {
			if (response.getErrorCode() == 20002L) throw new UsernameError("ILLEGITIMATE_USER_NAME");
			if (response.getErrorCode() == 20001L) throw new UsernameError("DUPLICATED_USER_NAME");
			if (response.getErrorCode() == 20003L) throw new UsernameError("USERNAME_CHANGE_COUNT_EXCEEDS_LIMIT");
			throw new UsernameError("UNKNOWN");
		}
		
		// On success the service body is returned unchanged to the caller.
		return response.getBody();
	}
	
	/**
	 * A null name throws NullPointerException from length().
	 */
	public static void validateName(String newName) throws UsernameError {
		// Make sure is a valid name
		if (newName.length() < 2) {
			throw new UsernameError("NAME_TOO_SHORT");
		}
		
		if (newName.length() > 20) {
			throw new UsernameError("NAME_TOO_LONG");
		}
		
		// The pattern needs at least 3 allowed characters, so a 2-character name such as "ab"
		// passes the length check but fails here with INVALID_CHARS.
		if (!newName.matches("[a-zA-Z0-9._-]{3,}")) {
			throw new UsernameError("INVALID_CHARS");
		}

		if (newName.contains(" ")) {
			throw new UsernameError("INVALID_CHARS");
		}
	}
	
	/**
	 * Carries a string code instead of a message; getMessage() stays null, so callers should read
	 * getErrorCode().
	 */
	public static class UsernameError extends Exception {
		private static final long serialVersionUID = 1L;
		private String errorCode;
		
		public UsernameError(String errorCode) {
			this.errorCode = errorCode;
		}
		
		public String getErrorCode() {
			return errorCode;
		}
	}
}
