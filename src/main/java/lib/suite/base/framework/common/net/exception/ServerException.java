package lib.suite.base.framework.common.net.exception;

/**
 * The server answered with an error code.
 */
public class ServerException extends Exception {
    public ServerException(int code, String message) {
        super(code + " " + message);
    }
}
