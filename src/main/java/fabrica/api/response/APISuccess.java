package fabrica.api.response;

/**
 * Status OK, error code 0 and no message.
 */
public class APISuccess<T> extends APIResponse<T> {
	public APISuccess(T body) {
		super(Status.OK, 0, null, body);
	}
}
