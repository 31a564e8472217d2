/*
 * Unity host activity that wires native bridges at creation and relays lifecycle events to the
 * LifecycleBridge instance. In onCreate, ShareManager.getInstance2 installs a LifecycleBridge
 * instance before the null-checked init call. resumeState tracks backgrounding: onStop sets it to
 * 0 when the app is not in the foreground, and the next onResume sets 1 and sends EnterForeground
 * to the Unity object Platform.
 */
package app.unity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Window;

import com.unity3d.player.UnityPlayer;
import com.alranix.service.JniService;

import ads.sdk.GameSdk;
import app.ads.adapter.AdBridge;
import app.bridge.EventLogBridge;
import app.bridge.ExitHandler;
import app.bridge.GameSdkBridge;
import app.bridge.LifecycleBridge;
import app.share.ShareManager;
import app.util.AppUtils;

public class GameActivity extends BaseGameActivity {
    /**
     * Application context set in onCreate; copyToClipboard reads it, so it is null before
     * onCreate.
     */
    public static Context appContext;
    /**
     * -1 until an onStop finds the app backgrounded; 0 means backgrounded and awaiting resume, 1
     * means EnterForeground was sent.
     */
    public int resumeState = -1;
    private ClipboardManager clipboard;

    public void notifyReady() {
    }

    public void copyToClipboard(String text) {
        // Gives a calling thread without a Looper one before the clipboard service is fetched; a
        // thread that has one is left alone.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        this.clipboard = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        this.clipboard.setPrimaryClip(ClipData.newPlainText("data", text));
    }

    protected void onCreate(Bundle bundle) {
        // Window features have to be requested before content is added, hence before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        appContext = getApplicationContext();
        JniService.init(this);
        // Called for its side effect: creating ShareManager installs it as LifecycleBridge's
        // instance, used below.
        ShareManager.getInstance2();
        AdBridge.register(this);
        EventLogBridge.register();
        GameSdkBridge.register();
        ExitHandler.register(this);

        // getInstance returns null while no bridge is installed, so every lifecycle call is
        // guarded.
        if( LifecycleBridge.getInstance()!=null){
            LifecycleBridge.getInstance().init(this);
        }
    }

    public void onDestroy() {
        super.onDestroy();

        if( LifecycleBridge.getInstance()!=null){
            LifecycleBridge.getInstance().onDestroy();
        }
    }

    public void onPause() {
        super.onPause();

        if( LifecycleBridge.getInstance()!=null){
            LifecycleBridge.getInstance().onPause();
        }



    }

    public void onResume() {
        super.onResume();


        if( LifecycleBridge.getInstance()!=null){
            LifecycleBridge.getInstance().onResume();
        }

        // A first launch (state -1) sends nothing; after onStop set 0, one resume sends
        // EnterForeground and sets 1, so later resumes stay silent until the next background stop.
        if (this.resumeState == 0) {
            this.resumeState = 1;
            UnityPlayer.UnitySendMessage("Platform", "EnterForeground", "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the share library complete login flows that ShareManager.login started.
        ShareManager.getInstance2().onActivityResult(requestCode, resultCode, data);
        // the SDK's screens (login, switch, bind, pay, real name) return their results here
        GameSdk.getInstance().handleActivityResult(data);
    }

    public void onStop() {
        super.onStop();
        // A stop while the app still counts as foreground leaves resumeState unchanged, so the
        // next resume sends nothing.
        if (!AppUtils.isAppInForeground(appContext)) {
            this.resumeState = 0;
        }
    }
}
