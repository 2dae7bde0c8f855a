package fabrica.utils;

import fabrica.api.response.APIResponse;

/**
 * Splits an API call into blocking work and a follow-up step that receives its result.
 */
public interface AsyncApiCall<T> {

	/**
	 * This method will run on a background thread.
	 * Perform all blocking work here.
	 */
	APIResponse<T> execute();

	/**
	 * Once execute() finishes, fabrica will invoke this with
	 * response already created.  
	 */
	void onComplete( APIResponse<T> response );

}
