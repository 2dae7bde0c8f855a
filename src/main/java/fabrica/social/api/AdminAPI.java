package fabrica.social.api;

import fabrica.api.response.APIResponse;

/**
 * Every call takes the admin's adminSessionKey, second in banUser and unbanUser and last in
 * forceUpdateUsername, and returns no body, only the APIResponse outcome.
 */
public interface AdminAPI {

    APIResponse<Void> banUser(
            final String userKey,
            final String adminSessionKey,
            final String banInterval);

    APIResponse<Void> forceUpdateUsername(
            final String username,
            final String newUsername,
            final String adminSessionKey);

    APIResponse<Void> unbanUser(
            final String userKey,
            final String adminSessionKey);

}
