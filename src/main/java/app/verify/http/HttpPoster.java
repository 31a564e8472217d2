/*
 * Posts to a url with a body and content type, a body and headers, or headers alone, throwing
 * HttpException on failure.
 */
package app.verify.http;

import java.util.Map;

public interface HttpPoster {

    public String post(String url, byte[] data, String contentType) throws HttpException;

    public String post(String url, byte[] data, Map<String, String> headers) throws HttpException;

    public String post(String url, Map<String, String> headers) throws HttpException;

}
