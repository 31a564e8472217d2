package lib.suite.base.framework.common.net;

/**
 * A GET of url. The fetcher notes the answer's length, or why there is no answer.
 */
public class Request {
    private final String url;
    private String message;
    private long length = -1;

    public Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The answer's size in bytes, -1 when unknown.
     */
    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }
}
