package f.g.b.f.d.model;

import gamebase.account.common.sdk.service.http.ApiClient.ApiResult;

/**
 * Screen recording state returned as an API result; both flags default to false.
 */
public class ScreenRecordInfo extends ApiResult {
    public int status;
    public boolean isRecording;
    public boolean isPaused;
}
