package login.listener;

/**
 * Failure Listener Interface.
 *
 * <p>Reports a failure with an error code and message.</p>
 */
public interface FailureListener {
    /**
     * @param errorCode The error code
     * @param errorMsg The error message
     */
    void onFailure(int errorCode, String errorMsg);
}
