/*
 * Plain holder for one API call's outcome, filled by the request task.
 */
package app.http;

public class ApiResult   {
	public int code;
	public String message;
	public long timestamp;
	public String logId;
}
