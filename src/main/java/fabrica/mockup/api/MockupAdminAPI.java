/*
 * Stands in for the admin API against the in-memory MockupDB. Renaming edits the stored user
 * account directly, while ban and unban return success and change nothing.
 */
package fabrica.mockup.api;

import fabrica.api.response.APIError;
import fabrica.api.response.APIResponse;
import fabrica.mockup.db.MockupDB;
import fabrica.mockup.db.model.MockupUserAccount;
import fabrica.social.api.AdminAPI;

public class MockupAdminAPI implements AdminAPI {
 
	@Override
	public APIResponse<Void> forceUpdateUsername(String username, String newUsername, String adminSessionKey) {
		
		MockupUserAccount user = MockupDB.userDao.findByUsername(username);
		
		APIResponse<Void> response;
		// An unknown username yields error code 20000 with the name in the message. A found user
		// is renamed in place, and an OK response with no body is returned.
		if (user == null) {
			response = new APIError<>(20000, "User not found: " + username);
		} else {
			user.setUsername(newUsername);
			response = new MockupAPIResponse<>(null);
		}

		return response;
	}
	 
	@Override
	public APIResponse<Void> banUser(String userKey, String adminSessionKey, String banUntil) {
		// The mockup keeps no ban list: it accepts the call and changes nothing.
		return new MockupAPIResponse<>(null);
	}
 
	@Override
	public APIResponse<Void> unbanUser(String userKey, String adminSessionKey) {
		// Like banUser, it always answers OK and keeps no state.
		return new MockupAPIResponse<>(null);
	} 
	 
}
