/*
 * Callback with a success path carrying a status code and a failure path carrying an error code.
 */
package app.bridge;

public interface ShareCallback {

    public void onSuccess(int platform, int stCode, String channelId, String oid, String info, String loginInfo);

    public void onFailure(int platform,int errCode,String channelId,String oid,String info,String loginInfo);

}
