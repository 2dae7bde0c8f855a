package fabrica;

/**
 * A device or installation fault (no GL 2.0, no storage, broken assets), reported through
 * AppEvents.onDeviceError.
 */
public class DeviceException extends RuntimeException {
	public DeviceException(String message) {
		super(message);
	}

	public DeviceException(String message, Throwable cause) {
		super(message, cause);
	}
}
