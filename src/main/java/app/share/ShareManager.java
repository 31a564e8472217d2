/*
 * Implements the lifecycle bridge on UMShareAPI to fetch a user's platform info and report it as a
 * JSON string. getInstance2 creates one ShareManager and installs it as LifecycleBridge's static
 * instance. init must run before login or onActivityResult, since both use the shareApi and
 * activity it sets. login hands the listener a JSON object of the returned map on completion and
 * an empty string on error or cancel, while onActivityResult passes results back to the library.
 */
package app.share;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.sdk.SdkInitializer;
import app.bridge.LifecycleBridge;

import java.util.Map;

import org.json.JSONObject;

public class ShareManager extends LifecycleBridge {

    /**
     * Replaced with a fresh builder on each completed login.
     */
    private StringBuilder resultJson;
    /**
     * Static, so the last init call sets it for every ShareManager; Toasts and getPlatformInfo use
     * it.
     */
    private static Activity activity;
    private static ShareManager instance2;
    /**
     * Creates the instance on first call only; setInstance writes LifecycleBridge's static field,
     * so LifecycleBridge.getInstance returns this object afterwards.
     */
    public static ShareManager getInstance2(){
        if(instance2 == null) {
            ShareManager shareAPI = new ShareManager();
            instance2 = shareAPI;
            shareAPI.setInstance(shareAPI);
        }
        return instance2;
    }

    /**
     * Null until init runs; login and onActivityResult dereference it.
     */
    private UMShareAPI shareApi;


    public ShareManager(){
        // share listener is created but never registered
        new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
            }
        };
    }

    public  void configPlatform(Application application){
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
    }

    public void login(int type){
        // A new listener is built per login; its callbacks read the listener field when they fire,
        // so a listener set after login still receives the result.
        UMAuthListener authListener = new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                Log.e("eeeeee","333332");
            }
            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> data) {
                // Relies on the static activity, so init must have run.
                Toast.makeText(activity, "成功了", Toast.LENGTH_LONG).show();
                resultJson=new StringBuilder();

                // Builds a flat JSON object by hand, quoting each key and value with
                // JSONObject.quote in the map's iteration order. Example: uid=7 and name=A give
                // {"uid":"7","name":"A"} once the trailing comma is removed.
                resultJson.append("{");
                for (String key : data.keySet()) {
                    resultJson.append(JSONObject.quote(key) + ":" + JSONObject.quote(data.get(key)));
                    resultJson.append(",");
                }
                resultJson.deleteCharAt(resultJson.length()-1);
                resultJson.append("}");
                // Without a listener the JSON is built but dropped.
                if (listener!=null){
                    listener.onResult(resultJson.toString());
                }

            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                Log.e("eeeeee","3333334");
                Toast.makeText(activity, "失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
                // Error and cancel both send an empty string, so the receiver cannot tell them
                // apart from the data alone.
                if (listener!=null){
                    listener.onResult("");
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                Log.e("eeeeee","3333335");
                if (listener!=null){
                    listener.onResult("");
                }
            }
        };

        // Only type 3 selects SHARE_MEDIA.QQ; any other value keeps SHARE_MEDIA.WEIXIN. Example:
        // login(1) and login(2) both use WEIXIN.
        SHARE_MEDIA platform=SHARE_MEDIA.WEIXIN;

        if (type==3) platform=SHARE_MEDIA.QQ;

        // Results come later through authListener, not as a return value.
        shareApi.getPlatformInfo(activity, platform, authListener);

        }

    /**
     * GameActivity calls this for every activity result; shareApi must already be set by init.
     */
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        shareApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void init(Activity activity) {
        // Stored statically first so the listener callbacks and Toasts can reach it.
        ShareManager.activity=activity;
        shareApi = UMShareAPI.get(activity);
        SdkInitializer.initialize(ShareManager.activity, "", false);
    }




}
