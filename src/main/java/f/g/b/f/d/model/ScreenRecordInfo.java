package f.g.b.f.d.model;

import app.http.ApiResult;

/**
 * The device's real-name state returned as an API result; both flags default to false.
 * checkFromType tells who asked for the check.
 */
public class ScreenRecordInfo extends ApiResult {
    public int status;
    public boolean isRealNameValid;
    public boolean isAdult;
    public int checkFromType;
}
