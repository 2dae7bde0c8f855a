package fabrica.api.response;

/**
 * Status ERROR with no body.
 */
public class APIError<T> extends APIResponse<T> {
	public APIError(long errorCode, String message) {
		super(Status.ERROR, errorCode, message, null);
	}
}
