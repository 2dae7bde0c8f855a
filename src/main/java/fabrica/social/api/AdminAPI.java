package fabrica.social.api;

import fabrica.api.response.APIResponse;

/**
 * Every call takes the caller's auth first and returns no body, only the APIResponse outcome.
 */
public interface AdminAPI {

    APIResponse<Void> banUser(
            final String auth,
            final String username,
            final String msg);

    APIResponse<Void> forceUpdateUsername(
            final String auth,
            final String username,
            final String newUsername);

    APIResponse<Void> unbanUser(
            final String auth,
            final String username);

}
