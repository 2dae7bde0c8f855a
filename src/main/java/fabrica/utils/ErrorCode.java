package fabrica.utils;

/**
 * Failures reported to FileUploadCallback and the voice recorder callbacks.
 */
public enum ErrorCode {
	ApiError,
	FileNotFound,
	RecordingFailed,
	RecordingTooShort
}
