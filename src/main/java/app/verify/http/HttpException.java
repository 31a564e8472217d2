/*
 * Checked exception that carries a numeric code alongside its message for failed posts.
 */
package app.verify.http;

public class HttpException extends Exception {
    public int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
