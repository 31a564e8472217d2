package sdk.api;

/**
 * All the errors that the api call may go wrong are encapsulated in this class.
 */
public class ApiException extends Exception {
	/**
	 * Error code
	 */
	private int code;
	/**
	 * Prompt message.
	 */
	private String message;

	/**
	 * Api exception constructor.
	 *
	 * @param code error code
	 * @param message error message
	 */
	public ApiException(int code, String message) {
		// super(message) is not called, so getMessage() returns null; read the text through
		// getErrorMessage().
		this.code = code;
		this.message = message;
	}

	/**
	 * Gets the error code.
	 *
	 * @return error code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Gets the error message.
	 *
	 * @return error message
	 */
	public String getErrorMessage() {
		return message;
	}
}
