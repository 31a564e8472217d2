/*
 * Base for the SDK entry object. It reads app identifiers from shared preferences and a local JSON
 * config, then wires up the ads, analytics, TikTok open API, network config and one-key login
 * libraries, and supplies common request headers. The constructor loads configuration.
 * init(Context) reads version info, installs the AppData instance built by the subclass's
 * createPlatform, registers this object as listener and network callback, and fires
 * onContextReady. initThirdPartSdk is a separate entry that starts the third-party libraries with
 * the ids loaded earlier. When AppData reports a change, onChanged sends init events and starts
 * the app id update.
 */
package app.login.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.account.platform.onekey.e_2;
import com.bytedance.sdk.account.platform.onekey.g_2;
import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.TikTokOpenConfig;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import account.antiaddiction.RealNameManager;
import account.platform.MonitorHandler;
import account.platform.NetworkClient;
import account.platform.api.CarrierSdkProvider;
import account.platform.carrier.CarrierSdk;
import account.platform.config.OneKeyRegistry;
import ads.sdk.GameSdk;
import app.base.ApiCallback;
import app.base.stats.StatsIds;
import app.log.AppLogger;
import app.fenvifen.download.FenviFenDownloader;
import app.login.ActivityHooks;
import app.login.LoginConfig;
import app.login.event.EventQueue;
import applog.net.HeaderPair;
import applog.net.AppIdUpdater;
import applog.net.RequestManager;
import netconfig.NetworkConfig;
import netconfig.manager.NetworkConfigManager;
import login.util.EventReporter;
import sdk.util.ContextUtils;
import sdk.util.LocalConfig;
import sdk.util.Logger;
import sdk.util.NetUtil;
import sdk.util.RomUtils;
import sdk.util.StringUtils;
import common.config.AppConfig;
import tea.config.TeaConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseAdsSdk implements ApiCallback, ActivityHooks.ContextListener, AppData.OnUserChangeListener {


    /**
     * 上下文
     */
    private final Context appContext;
    /**
     * 版本名称
     */
    private String versionName;
    /**
     * 版本号
     */
    private int versionCode = -1;
    /**
     * 渠道名
     */
    private String channel;
    /**
     * Main app id from the local JSON config; it is also saved to prefs under local_appID.
     */
    private String appId;
    /**
     * applog应用id
     */
    private String apAppId;
    /**
     * adid
     */
    private String adAppId;
    /**
     * dyid
     */
    private String dyAppId;
    /**
     * ttid
     */
    private String ttAppId;
    /**
     * Set from LoginConfig.isNeedDialog and passed to AppData.setInitialized in init.
     */
    private boolean debugMode;
    /**
     * 普通日志和事件日志
     */
    private boolean verbose;
    /**
     * sp
     */
    protected final SharedPreferences prefs;
    /**
     * App id from the prefs key appID, or from LoginConfig when that is empty; it keys the local
     * JSON lookup and the app id update.
     */
    private String storedAppId;

    private String openId;
    /**
     * One-key login client settings from LoginConfig.getClient; a null value makes initSytaRex
     * skip registration.
     */
    private e_2 oneKeyConfig;
    /**
     * Login mode from LoginConfig, handed to createPlatform in init.
     */
    private int platformId;
    private LoginConfig config;

    /**
     * Keeps the application context so the instance does not hold an Activity. prefs must be
     * assigned before loadLocalConfig, because that method reads from it.
     */
    protected BaseAdsSdk(Context context, LoginConfig loginConfig) {
        //注册上下文
        appContext = context.getApplicationContext();
        //初始化sp
        prefs = appContext.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);

        oneKeyConfig = loginConfig.getClient();

        AppLogger.logInit();
        loadLocalConfig(loginConfig);

        // ContextUtils receives the context as passed, not the application context.
        ContextUtils.init(context);
    }

    /**
     * Copies fields from LoginConfig in order and then parses the local JSON. Any exception stops
     * the rest and is only printed, so a missing or malformed config leaves the later ids null
     * while earlier fields stay set.
     */
    private void loadLocalConfig(LoginConfig builderConfig) {
        try {
            this.platformId = builderConfig.getLoginMode();
            this.config = builderConfig;
            this.debugMode = builderConfig.isNeedDialog();
            this.channel = builderConfig.getChannel();
            // verbose comes from isSkipPreview; it raises the log level here and later gates
            // reportInitEvents.
            this.verbose = builderConfig.isSkipPreview();

            if (verbose) {
                Logger.setLevel(Log.VERBOSE);
            }

            this.storedAppId = prefs.getString("appID", "");
            if (StringUtils.isEmpty(this.storedAppId)) {
                this.storedAppId = builderConfig.getAppId();
            }
            //获取本地appid
            String json = LocalConfig.readJson(this.storedAppId);
            AppLogger.log("FenviFenLog", "local appid json：" + json);
            JSONObject jsonObject = new JSONObject(json);
            // optString returns an empty string for missing keys, so absent ids become empty
            // rather than null.
            this.dyAppId = jsonObject.optString("dy_appID");
            this.adAppId = jsonObject.optString("ad_appID");
            this.apAppId = jsonObject.optString("ap_appID");
            this.ttAppId = jsonObject.optString("tt_appID");
            this.appId = jsonObject.optString("appID");
            if (!TextUtils.isEmpty(this.appId)) {
                // Written under local_appID, a different key from the appID read above, so it does
                // not change storedAppId on later runs.
                prefs.edit().putString("local_appID", appId).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * If the package lookup fails, versionName becomes "-1" and versionCode 1; until this runs,
     * versionCode stays -1.
     */
    private void loadVersionInfo(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                this.versionName = packageInfo.versionName;
                this.versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            this.versionName = "-1";
            this.versionCode = 1;
        }
    }

    /**
     * Maps LoginConfig getters onto TTAdConfig builder options as they stand; data, keywords and
     * download network types are set only when non-empty. The downloader receives the built config
     * before TTAdSdk.init. Any exception is logged rather than thrown, so initThirdPartSdk
     * continues.
     */
    private void initTtAdSdk(LoginConfig config) {
        try {
            TTAdConfig.Builder builder = new TTAdConfig.Builder();
            builder.appId(this.adAppId)
                    .appName(config.getAppName())
                    .paid(config.isAutoLogin())
                    .supportMultiProcess(config.isDebug())
                    .useTextureView(config.isShowLogo())
                    .debug(config.isSkipPreview())
                    .allowShowPageWhenScreenLock(config.isCacheEnabled())
                    .allowShowNotify(config.isDialogEnabled())
                    .asyncInit(config.isFullScreen())
                    .titleBarTheme(config.getTimeout());
            if (!StringUtils.isEmpty(config.getExtraInfo())) {
                builder.data(config.getExtraInfo());
            }
            if (!StringUtils.isEmpty(config.getScope())) {
                builder.keywords(config.getScope());
            }
            if (config.getStyleIds() != null && config.getStyleIds().length > 0) {
                builder.directDownloadNetworkType(config.getStyleIds());
            }
            TTAdConfig ttAdConfig = builder.build();

            FenviFenDownloader.getInstance(this.appContext).applyAdConfig(ttAdConfig);
            TTAdSdk.init(this.appContext, ttAdConfig);

            AppLogger.logTtAdInit();
        } catch (Exception e) {
            AppLogger.log("FenviFenLog", "initTTAdSDK() exception:" + Log.getStackTraceString(e));
        }

    }

    /**
     * Builds the analytics config from the apAppId and channel that loadLocalConfig set; errors
     * are logged and swallowed.
     */
    private void initTeaAgent(LoginConfig config) {
        try {
            TeaConfig teaConfig = new TeaConfig(this.apAppId, this.channel);

            teaConfig.setDebugMode(config.isReadAgreement());
            teaConfig.setEnabled(true);
            AppConfig.init(this.appContext, teaConfig);

            AppLogger.logTeaInit();
        } catch (Exception e) {
            AppLogger.log("FenviFenLog", "initTeaAgent() Exception" + Log.getStackTraceString(e));
        }

    }

    private String getTtAppId() {
        return this.ttAppId;
    }

    /**
     * 注册参数
     */
    private void registerStatsIds() {
        // Publishes the ids to static StatsIds; they are whatever loadLocalConfig got, which may
        // be null after a failed load.
        StatsIds.setAppId(appId);
        StatsIds.setStoredAppId(storedAppId);
        StatsIds.setChannel(channel);

        // Makes this object the ActivityHooks context listener, so onContextReady can also be
        // called from there.
        ActivityHooks.setContextListener(this);
        EventQueue.setAppData(AppData.getInstance());
    }

    private void initSytaRex() {
        if (oneKeyConfig == null) {
            AppLogger.log("FenviFenLog", "一键登录参数配置为null，跳过initSytaRexConfig");
            return;
        }
        //设置oneKey的商家配置
        OneKeyRegistry.register(ContextUtils.getContext(), new g_2[]{new g_2(oneKeyConfig)});
        //获取运营商信息
        CarrierSdk networkSdk = CarrierSdkProvider.get(this.appContext);
        // The carrier SDK may be absent; a bad carrierConfigJson is printed and ignored.
        if (networkSdk != null) {
            try {
                networkSdk.applyConfig(new JSONObject(CarrierConfig.carrierConfigJson));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * 初始化请求
     */
    private void initNetworkConfig() {
        // Gives the network layer a config object whose requests go through RequestManager.
        NetworkConfigManager.init(new NetworkConfig() {
            @Override
            public Context getContext() {
                // The context comes from the GameSdk singleton at call time, not from this object.
                return GameSdk.getInstance().getContext();
            }

            @Override
            public String getHost() {
                return "fenvifen.example";
            }

            @Override
            public NetworkClient getNetworkClient() {
                // A new client object is built on each call to getNetworkClient.
                return new NetworkClient() {
                    @Override
                    public int getErrorCode(Context context, Throwable throwable) {
                        // Every throwable maps to 0 here, unlike AppUtil.toErrorCode.
                        return 0;
                    }

                    @Override
                    public String get(int code, String reqUrl) throws Exception {
                        // The code argument is not used, and the URL is sent with no extra
                        // parameters.
                        return RequestManager.getInstance().get(reqUrl, null);
                    }

                    @Override
                    public String post(int code, String reqUrl, Map<String, String> maps) throws Exception {
                        // Each map entry becomes one HeaderPair; a null or empty map posts an
                        // empty list.
                        List<HeaderPair> headerList = new ArrayList<>();
                        if (maps != null && !maps.isEmpty()) {
                            for (Map.Entry<String, String> entry : maps.entrySet()) {
                                headerList.add(new HeaderPair(entry.getKey(), entry.getValue()));
                            }
                        }
                        return RequestManager.getInstance().post(reqUrl, headerList);
                    }
                };
            }

            @Override
            public MonitorHandler getMonitor() {
                return null;
            }

            @Override
            public boolean isDebug() {
                return false;
            }

            @Override
            public boolean isEnabled() {
                return true;
            }
        });
    }

    private void reportInitEvents() {
        // Sends nothing unless verbose is set; failures while building or sending are only
        // printed.
        if (verbose) {
            try {
                HashMap<String, Object> initParamMap = new HashMap<>(2);
                initParamMap.put("app_name", config.getAppName());
                initParamMap.put("channel", config.getChannel());
                JSONObject initParam = EventReporter.buildEvent("init", "parameter", initParamMap);
                JSONObject awemeInit = EventReporter.buildEvent("init", "aweme_sdk", null);
                JSONObject ttInit = EventReporter.buildEvent("init", "pangolin_sdk", null);
                JSONObject teaInit = EventReporter.buildEvent("init", "deep_conversion_sdk", null);
                JSONObject permission = EventReporter.buildEvent("init", "permission", null);
                // The array order is aweme, pangolin, deep conversion, parameter, permission,
                // which differs from the order the events were built.
                JSONArray eventArrays = new JSONArray();
                eventArrays.put(awemeInit);
                eventArrays.put(ttInit);
                eventArrays.put(teaInit);
                eventArrays.put(initParam);
                eventArrays.put(permission);
                EventReporter.report(eventArrays);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called once in init with platformId; the result becomes the AppData singleton.
     */
    protected abstract AppData createPlatform(int platformId);

    @Override
    public String getOpenId() {
        return openId;
    }

    @Override
    public void onContextReady(Context context) {
        // Called at the end of init and through ActivityHooks once registerStatsIds has set this
        // object as listener.
        AppData.getInstance().tryInit(context);
    }

    /**
     * 初始化tiktok 穿山甲 applog
     */
    public void initThirdPartSdk(LoginConfig config) {

        AppLogger.logThirdPartInit();
        // This is the AppLogger under app.gamelog.db, not the imported app.log.AppLogger.
        app.gamelog.db.AppLogger.start(this.appContext, this.appId);

        try {
            // The TikTok setup has its own try, so a failure there does not stop the other
            // libraries.
            TikTokOpenConfig tiktokConfig = new TikTokOpenConfig(this.dyAppId);
            TikTokOpenApiFactory.init(tiktokConfig);
        } catch (Exception e) {
            Log.e("AdsSdk", "TikTok init error : " + Log.getStackTraceString(e));
        }

        try {

            // initTeaAgent and initTtAdSdk catch their own errors. An exception from network or
            // one-key setup reaches the outer catch and skips logThirdPartDone.
            initTeaAgent(config);
            initTtAdSdk(config);
            initNetworkConfig();
            initSytaRex();

            AppLogger.logThirdPartDone();
        } catch (Exception e) {
            AppLogger.log("FenviFenLog", "AdsSdk: init " + Log.getStackTraceString(e));
        }
        // Logged at error level on every path, whatever happened above.
        Log.e("AdsSdk", "initThirdPartSDK: done !");

    }


    /**
     * Called through the AppData listener registered in init. It refreshes the real-name headers,
     * reports init events when verbose is set, then starts the app id update with storedAppId.
     */
    @Override
    public void onChanged(String did) {
        Log.e("AdsSdk", "onIdLoad: did ==" + did);
        RealNameManager.getInstance().updateAppLogHeader();
        //init
        reportInitEvents();
        AppIdUpdater.startUpdate(this.storedAppId);
    }

    @Override
    public void addCommonParams(List<HeaderPair> pairs, boolean withIds) {

        String dyAppId = getDyAppId();
        if (!StringUtils.isEmpty(dyAppId)) {
            pairs.add(new HeaderPair("client_key_douyin", dyAppId));
        }

        String ttAppId = getTtAppId();
        if (!StringUtils.isEmpty(ttAppId)) {
            pairs.add(new HeaderPair("client_key", ttAppId));
        }
        // The version comes from the subclass; zero or a negative value leaves the header out.
        int sdkVersion = this.getSdkVersion();
        if (sdkVersion > 0) {
            pairs.add(new HeaderPair("sdk_version", String.valueOf(sdkVersion)));
        }

        pairs.add(new HeaderPair("sdk_version_name", "1.6.2"));
        pairs.add(new HeaderPair("sdk_type", "lg_sdk"));

        // Errors while reading the context are ignored, so headers already added stay in the list.
        try {
            Context context = this.getContext();
            if (context != null) {
                pairs.add(new HeaderPair("package", context.getPackageName()));
            }
        } catch (Throwable ignore) {
        }

    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Version info is read before the blocked check, so getVersionName and getVersionCode have
     * values even when init returns early; on a blocked ROM no AppData instance is set.
     */
    public void init(Context context) {

        loadVersionInfo(context);

        if (RomUtils.isBlocked(context)) {
            return;
        }
        // The instance must be set before addListener and setInitialized, because both go through
        // AppData.getInstance.
        AppData.setInstance(this.createPlatform(this.platformId));
        AppData.getInstance().addListener(this);
        AppData.getInstance().setInitialized(debugMode);
        this.registerStatsIds();
        AppUtil.setAppContext(context.getApplicationContext());
        NetUtil.register(this);
        // Turns HTTP keep-alive off for the whole process on platforms older than Froyo.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
        // Runs last so that AppData.tryInit sees the instance and listener set up above.
        this.onContextReady(context);
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getChannel() {
        return this.channel;
    }

    public String getAppName() {
        // Null until loadLocalConfig has stored the config.
        return config == null ? null : config.getAppName();
    }

    /**
     * Returns the tt app id, not appId.
     */
    public String getDefaultAppId() {
        return this.getTtAppId();
    }


    /**
     * 获取SDK版本
     */
    public abstract int getSdkVersion();


    public SharedPreferences getPrefs() {
        return prefs;
    }

    public boolean isVerbose() {
        return verbose;
    }

    @Override
    public Context getContext() {
        return this.appContext;
    }

    @Override
    public String getVersionName() {
        return this.versionName;
    }

    public String getDyAppId() {
        return dyAppId;
    }
}
