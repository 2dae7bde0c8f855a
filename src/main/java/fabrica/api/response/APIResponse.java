package fabrica.api.response;

/**
 * Answer of a social, credit or cloud storage API call: status, error code and message, and the
 * body on success.
 */
public class APIResponse<T> {
	public enum Status {
		OK, ERROR
	}

	protected Status status;
	protected long errorCode;
	protected String message;
	protected T body;

	public APIResponse() {
	}

	public APIResponse(Status status, long errorCode, String message, T body) {
		this.status = status;
		this.errorCode = errorCode;
		this.message = message;
		this.body = body;
	}

	public Status getStatus() {
		return status;
	}

	public long getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}

	public T getBody() {
		return body;
	}
}
