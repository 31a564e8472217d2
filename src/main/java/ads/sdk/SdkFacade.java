/*
 * Static entry points keep no state of their own. They return the ad loader, ask for the ad SDK's
 * permissions, start the SDK layers, and check share arguments before handing them to the MvEditor
 * singleton.
 */
package ads.sdk;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import engine.core.kit.base.init.SdkBootstrap;
import app.effect.loader.MvEditor;
import app.login.LoginConfig;
import app.game.sdk.ads.union.AdLoader;
import app.ads.adapter.TtAdLoader;
import f.g.b.f.e.share.ShareRequest;
import f.g.b.f.e.listener.PublishCallback;

public class SdkFacade {

    /**
     * 获得广告管理器
     */
    public static AdLoader getManager() {
        return TtAdLoader.getInstance();
    }

    /**
     * 请求广告SDK所需权限
     */
    public static void requestPermission(Context context) {
        TTAdSdk.getAdManager().requestPermissionIfNecessary(context);
    }

    /**
     * Fails fast with NullPointerException on either null argument, so neither bootstrap step runs
     * with partial input.
     */
    public static void init(Context context, LoginConfig config) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }

        if (config == null) {
            throw new NullPointerException("config is null");
        }

        // The base bootstrap takes only the context and runs first, then GameSdk receives both the
        // context and the login config.
        SdkBootstrap.init(context);
        GameSdk.init(context, config);
    }

    /**
     * Each check throws IllegalStateException rather than NullPointerException. The request is
     * tested before the callback, so a call with both null reports the request, and the activity
     * check comes last because it reads a field of the request.
     */
    public static void share(PublishCallback shareCallback, ShareRequest shareDTO) {
        if (shareDTO == null) {
            throw new IllegalStateException("shareDTO can't be null, please init");
        }
        if (shareCallback == null) {
            throw new IllegalStateException("douYinShareCallback can't be null, please init");
        }
        if (shareDTO.activity == null) {
            throw new IllegalStateException("shareDTO.activity can't be null");
        }
        MvEditor.getInstance().initShare(shareCallback, shareDTO);
    }
}
