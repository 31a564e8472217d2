/*
 * Collects app and device attributes into one shared JSON header and moves analytics events from
 * callers to storage and upload. start builds the single instance. Its constructor starts the
 * msg_dispatcher handler thread, and start then launches the ActionReaper thread, which fills the
 * header in startReaper and hands a copy of it to an EventSender that shares taskQueue. onEvent
 * and onDebugEvent post QueueItems to the handler, handleMessage moves them into messageQueue, and
 * the reaper thread takes and dispatches them, storing events in LogDatabase and queueing flush or
 * batch tasks for the sender. Device and install ids arrive through AppConfig listener callbacks,
 * which write them into the header, forward them to the sender and notify a weakly held
 * DidListener.
 */
package app.gamelog.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTGameAdapter;

import analytics.collector.AppKeyCollector;
import analytics.collector.CdidCollector;
import analytics.collector.CdidProvider;
import analytics.collector.OsInfoCollector;
import common.config.AppConfig;
import app.track.api.IdChangeListener;
import app.track.api.IdListener;

import app.gamelog.sdk.core.reflect.ReflectUtils;

import sdk.util.Logger;
import sdk.util.Md5Utils;
import sdk.util.NetUtil;
import sdk.util.RomUtils;
import sdk.util.SettingsManager;
import sdk.util.StringUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.nio.channels.FileLock;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收集应用与设备信息作为公共header，
 * 初始化完成之后，事件入库，再交给EventSender上传
 */
public class AppLogger implements IdChangeListener, Handler.Callback {

    /**
     * 消息队列
     */
    private final BlockingQueue<QueueItem> messageQueue = new LinkedBlockingQueue<>();

    /**
     * Shared with the EventSender created in startReaper. This class only puts FlushEvent and
     * BatchEvent tasks here. The queue is unbounded, so put waits only if Integer.MAX_VALUE tasks
     * are pending.
     */
    private final BlockingQueue<EventTask> taskQueue = new LinkedBlockingQueue<>();

    /**
     * Starts at 1 and is replaced by the package versionCode in fillPackageInfo. initHeader then
     * writes it to the header again as version_code.
     */
    private int versionCode = 1;
    /**
     * Null until initHeader reads a MAC from NetUtil; loadStoredStats then reconciles it with the
     * stored mac_addr preference.
     */
    private String macAddr = null;
    /**
     * Public copy of the open UDID, set by addDeviceInfo only when loadOpenUdid returns a
     * non-empty value.
     */
    public String openudid = "";

    /**
     * Written by the reaper thread in startReaper and read by onEvent callers and by dispatch;
     * volatile so those threads see the result. While it is false, onEvent drops events.
     */
    private volatile boolean initOk = false;

    protected volatile boolean ready = false;
    /**
     * Static, so it covers the whole process: while it is true, dispatch discards every queued
     * item.
     */
    protected static volatile boolean disabled = false;
    /**
     * Process-wide cache. loadStoredStats fills it from preferences only while it is null, and
     * saveUserAgent replaces it and persists the new value.
     */
    private static String userAgent = null;
    private NetUtil.NetInfo netInfo = null;
    /**
     * Upload policy read by handleEvent for stored events. A value of 2 flushes on any network and
     * 0 flushes only on WiFi; any other value never triggers a flush there.
     */
    private int networkState = 0;
    /**
     * Null until startReaper creates it, so saveIds, addHeaderInfo and the id listener check it
     * before forwarding anything.
     */
    private EventSender logSender;
    protected ActionReaperThread reaper;
    protected final Context context;
    /**
     * Bound to the msg_dispatcher looper. Both event messages (what 1) and install-id retries
     * (what 2) run through handleMessage on that thread.
     */
    private Handler handler;
    /**
     * Remaining delayed retries for message 2. Starting from 3, handleMessage runs that message at
     * most four times while installId stays empty: the first send plus three retries.
     */
    private int retryCount = 3;
    /**
     * Held weakly so a registered DidListener can be garbage collected. setListener ignores null,
     * so passing null keeps any earlier listener.
     */
    private static WeakReference<DidListener> listenerRef = null;
    /**
     * Volatile so getInstance, which is not synchronized, sees the instance published inside
     * synchronized start.
     */
    private static volatile AppLogger instance;


    /**
     * 当前did
     */
    private String did = "";

    /**
     * 安装id
     */
    private String installId = "";
    /**
     * The single mutable header, written by the reaper thread, by addHeaderInfo callers and by the
     * id callbacks. EventSender gets only the copy made in startReaper; later changes reach it
     * through addHeaders, updateDeviceIds and updateOaid.
     */
    private final JSONObject header;

    /**
     * Used by formatTime to render epoch milliseconds as local time to the second.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Called only from start, with the application context. It registers for id changes and starts
     * the msg_dispatcher thread before any event can be posted, so enqueueEvent always finds a
     * handler.
     */
    protected AppLogger(Context context) {


        new AtomicBoolean();
        this.context = context;
        this.header = new JSONObject();//addHeaderInfo() 也会使用
        //did变化的时候，本类会有感知
        AppConfig.addIdChangeListener(this);

        HandlerThread thread = new HandlerThread("msg_dispatcher");
        thread.start();
        handler = new Handler(thread.getLooper(), this);


        // The field initializer has just set installId to empty, so message 2 is sent at once and
        // handleMessage begins listening for install info.
        if (TextUtils.isEmpty(installId)) {
            handler.sendEmptyMessage(2);
        }
    }

    static String formatTime(long time) {
        return dateFormat.format(new Date(time));
    }

    /**
     * 进程内唯一的打点引擎，start 之前为 null
     */
    public static AppLogger getInstance() {
        return instance;
    }

    /**
     * Creates the engine once and starts its reaper. local_app_id goes into the header first,
     * because initHeader fails without it and every event would then be dropped.
     */
    public static synchronized AppLogger start(Context context, String localAppId) {
        // Later calls return the existing instance and ignore their arguments, including a
        // different localAppId.
        if (instance == null) {
            instance = new AppLogger(context.getApplicationContext());
            instance.addHeaderInfo(Collections.<String, Object>singletonMap("local_app_id", localAppId));
            // ActionReaperThread is an inner class, so it is created through the instance. Its run
            // calls startReaper on the new thread, not on the caller's thread.
            instance.reaper = instance.new ActionReaperThread();
            instance.reaper.start();
        }
        return instance;
    }

    public static void setListener(DidListener listener) {
        if (listener != null) {
            listenerRef = new WeakReference<>(listener);
        }
    }


    /**
     * Called from dispatch on the reaper thread for DEBUG_EVENT items. Without network the batch
     * is dropped rather than stored; otherwise it is wrapped in a BatchEvent task for the sender.
     */
    private void sendBatch(EventBatch batch) {

        if (!NetUtil.isNetworkAvailable(context)) {
            return;
        }


        BatchEvent batchEvent = new BatchEvent();
        batchEvent.batch = batch;
        this.enqueueTask(batchEvent);

    }

    /**
     * Real-time events skip the database and lead straight to a flush request when the network is
     * up. Other events are stored first; a non-positive row id means the insert failed and stops
     * here. A stored event triggers a flush only if the network and networkState allow it;
     * otherwise it stays in the database.
     */
    private void handleEvent(EventData eventData) {
        if (eventData.realTime) {
            if (!NetUtil.isNetworkAvailable(context)) {
                return;
            }
        } else {
            long rawId = this.createProvider(context).insertEvent(eventData);
            Log.e("LGAppLog", "handleEvent: 插入事件 ==" + eventData.label);
            if (rawId <= 0) {
                return;
            }
            // Keeps the database row id on the event object after a successful insert.
            eventData.id = rawId;

            if (!NetUtil.isNetworkAvailable(context)) {
                return;
            }

            // networkState为2时直接上传，为0时仅在WiFi下上传
            boolean canUpload = false;
            if (networkState == 2) {
                canUpload = true;
            } else if (networkState == 0 && NetUtil.isWifi(context)) {
                canUpload = true;
            }
            if (!canUpload) {
                return;
            }
        }
        // Both paths end with a FlushEvent on taskQueue; the event object itself is not attached
        // to it.
        enqueueTask(new FlushEvent());
    }

    /**
     * Null tasks are ignored. An interrupt while putting drops the task after printing the stack
     * trace.
     */
    private void enqueueTask(EventTask task) {
        if (task == null) return;
        try {
            this.taskQueue.put(task);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds the network type as nt to the caller's params and stores the result as the event's
     * extJson string. A params object passed in is modified in place. If params is null and no net
     * info is available, extJson stays unset.
     */
    private void attachNetInfo(JSONObject params, EventData event) {
        long now = System.currentTimeMillis();
        if (netInfo == null || (now - -1) > 3 * 1000) {
            this.netInfo = NetUtil.getNetInfo(this.context);
        }

        if (this.netInfo != null) {
            if (params == null) {
                params = new JSONObject();
            }

            try {
                params.put("nt", this.netInfo.getType());
            } catch (Exception e) {
                //
            }
        }

        if (params != null) {
            event.extJson = params.toString();
        }
    }

    /**
     * Rejects null, one fixed value, and anything shorter than 13 characters. A rejected id makes
     * loadOpenUdid fall back to a stored or generated id.
     */
    private static boolean isBadAndroidId(String androidId) {
        return (androidId == null ||
                androidId.equals("9774d56d682e549c") ||
                androidId.length() < 13);
    }

    /**
     * Returns true on failure, the reverse of the usual sense, and initHeader aborts when it gets
     * true. It fills names with package, os, os_version, local_app_id (read back from header) and
     * app_version. It writes version_code and display_name straight into header.
     */
    private boolean fillPackageInfo(JSONObject header, Context context, Map<String, String> names) {

        try {
            String packageName = context.getPackageName();
            names.put("package", packageName);
            names.put("os", "Android");
            names.put("os_version", Build.VERSION.RELEASE);

            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            // versionCode
            String versionName = pi.versionName;
            versionCode = pi.versionCode;

            // optString yields an empty string when local_app_id is absent, and initHeader then
            // rejects that empty value.
            names.put("local_app_id", header.optString("local_app_id"));
            names.put("app_version", versionName);

            header.put("version_code", versionCode);
            // labelRes is 0 when the app label is not a resource, so display_name is set only for
            // resource-based labels.
            if (pi.applicationInfo != null && pi.applicationInfo.labelRes > 0) {
                String appName = context.getString(pi.applicationInfo.labelRes);
                header.put("display_name", appName);

            }


        } catch (Exception e) {
            Logger.error("LGAppLog", "init exception: " + e);
            return true;
        }
        return false;
    }

    /**
     * 加载UDID客户端id
     *
     * @param context
     * @return
     */
    private synchronized static String loadClientUdid(Context context) {

        try {

            SharedPreferences prefs = context.getSharedPreferences(
                    "game_snssdk_openudid", Context.MODE_PRIVATE);
            String udid = prefs.getString("clientudid", null);
            // A missing or invalid stored value leads to a new random UUID. loadOrSaveUdidFile
            // either returns a valid id already in the shared file or saves this UUID, and
            // whichever results is cached in preferences.
            if (!isValidUdid(udid)) {
                udid = UUID.randomUUID().toString();
                String fileUdid = loadOrSaveUdidFile("game_clientudid.dat", udid);
                if (isValidUdid(fileUdid)) {
                    udid = fileUdid;
                }
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("clientudid", udid);
                edit.apply();
            }
            return udid;
        } catch (Exception e) {
            Logger.error("LGAppLog", "exception when making client_udid: " + e);
        }
        // Reached only after an exception, so callers get an empty string, which addDeviceInfo
        // skips.
        return "";
    }

    /**
     * Keeps one id in a file under a shared cache directory on external storage, so later calls
     * can read the same id back. It returns the id already in the file if that id is valid;
     * otherwise it writes the given udid and returns it. On unmounted storage, a directory that
     * cannot be created, or any I/O error, the given udid is returned unchanged.
     */
    private static String loadOrSaveUdidFile(String fileName, String udid) {

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return udid;
        }
        // The labelled block lets a directory failure jump straight to the final return, skipping
        // both the read and the write.
        fileIo:
        {

            String basePath = Environment.getExternalStorageDirectory().getPath();
            String storePath = basePath + "/Android/data/com.snssdk.api/cache";
            String fileFullName = storePath + "/" + fileName;

            FileLock lock = null;
            RandomAccessFile raf = null;

            try {
                File dirFile = new File(storePath);
                if (!dirFile.exists() && !dirFile.mkdirs()) {
                    break fileIo;
                }
                File udidFile = new File(fileFullName);
                // Mode rwd writes file content synchronously. The channel lock blocks until this
                // process holds the file exclusively, so readers and writers take turns.
                raf = new RandomAccessFile(udidFile, "rwd");
                lock = raf.getChannel().lock();
                if (udidFile.isFile()) {
                    // The buffer is one byte longer than the 128-character maximum, so a read that
                    // fills all 129 bytes marks the content as too long and it is ignored.
                    byte[] buff = new byte[129];
                    int len = raf.read(buff, 0, 129);
                    if (len > 0 && len < buff.length) {
                        String storedUdid = new String(buff, 0, len, "UTF-8");
                        if (isValidUdid(storedUdid)) {
                            return storedUdid;
                        }
                    }
                }
                byte[] newBuf = udid.getBytes("UTF-8");
                // Truncates first so a shorter new id leaves no trailing bytes from an older one.
                raf.setLength(0);
                raf.write(newBuf);

            } catch (Exception e) {
                Logger.info("LGAppLog", "load openudid exception " + e);
            } finally {
                if (lock != null) {
                    try {
                        lock.release();
                    } catch (Exception exception) {
                    }
                }
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (Exception exception) {
                    }
                }
            }
        }

        return udid;
    }

    /**
     * 加载统计相关变量
     */
    private void loadStoredStats() {
        // Reconciles macAddr with the stored mac_addr. A fresh value that is missing from storage,
        // or differs from it, is saved. With no fresh value, the stored one is restored into the
        // field and the header. Exceptions are swallowed, so a failure leaves the header as it
        // was.
        try {

            SharedPreferences prefs = context.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
            //加载mac地址
            String storedMac = prefs.getString("mac_addr", null);
            boolean needSave = false;
            if (StringUtils.isEmpty(storedMac)) {
                if (!StringUtils.isEmpty(this.macAddr)) {
                    needSave = true;
                }
            } else if (StringUtils.isEmpty(this.macAddr)) {
                macAddr = storedMac;
                header.put("mc", macAddr);
            } else if (!storedMac.equals(this.macAddr)) {
                needSave = true;
            }
            if (needSave) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("mac_addr", macAddr);
                edit.apply();
            }
            //加载本地的用户代理
            String storedUserAgent = prefs.getString("user_agent", null);
            if (!StringUtils.isEmpty(storedUserAgent)) {
                // A user agent already set in this process, for example by saveUserAgent, takes
                // precedence over the stored one.
                if (userAgent == null) {
                    userAgent = storedUserAgent;
                }
            }

        } catch (Exception e) {
        }
    }



    /**
     * 从消息队列取消息分发处理
     *
     * @param item
     */
    private void dispatch(QueueItem item) {
        // Items that arrive while initOk is false or disabled is true are discarded, not requeued.
        if (!initOk) {
            return;
        }
        if (disabled == true) {
            return;
        }

        switch (item.type) {
            case UA_UPDATE: {
                Object obj = item.payload;
                if (obj instanceof String) {
                    saveUserAgent((String) obj);
                }
            }
            break;
            case EVENT: {
                final Object obj = item.payload;
                if (obj instanceof EventData) {
                    handleEvent((EventData) obj);
                }
            }
            break;
            case DEBUG_EVENT: {
                Object obj = item.payload;
                if (obj instanceof EventBatch) {
                    sendBatch((EventBatch) obj);
                }
            }
            break;
            // SAVE_ANR_TAG, SAVE_DNS_REPORT and SAVE_MISC_LOG items fall through to here and are
            // dropped.
            default:
                break;
        }
    }

    /**
     * 是否有效的UDID
     *
     * @param udid
     * @return
     */
    private static boolean isValidUdid(String udid) {
        // Accepts 13 to 128 characters made only of hex digits in either case and hyphens. Both a
        // 36-character UUID string and the padded hex ids from loadOpenUdid pass.
        if (udid == null) return false;
        int udidLen = udid.length();
        if (udidLen < 13 || udidLen > 128) return false;
        for (int i = 0; i < udidLen; i++) {
            char c = udid.charAt(i);
            if ((c < '0' || c > '9') &&
                    (c < 'a' || c > 'f') &&
                    (c < 'A' || c > 'F') &&
                    c != '-') {
                return false;
            }
        }
        return true;
    }


    @SuppressLint("TrulyRandom")
    private synchronized static String loadOpenUdid(Context context) {
        // Prefers ANDROID_ID when it passes isBadAndroidId. Otherwise it uses a stored openudid,
        // or generates a random hex id, reconciles it with the shared file and stores it in
        // preferences.
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Logger.error("LGAppLog", "exception when getting ANDROID_ID: " + e);
        }

        try {
            if (isBadAndroidId(androidId)) {
                SharedPreferences prefs = context.getSharedPreferences("game_snssdk_openudid", Context.MODE_PRIVATE);
                String udid = prefs.getString("openudid", null);
                if (!isValidUdid(udid)) {
                    SecureRandom sr = new SecureRandom();
                    // A 64-bit non-negative BigInteger prints as at most 16 hex digits. Leading
                    // zeros are not printed, so the result can be shorter.
                    String randomUdid = new BigInteger(64, sr).toString(16);
                    if (randomUdid.charAt(0) == '-') {
                        randomUdid = randomUdid.substring(1);
                    }
                    // For example, a 10-digit result gets three 'F' characters in front to reach
                    // the 13-character minimum of isValidUdid. Results of 13 or more digits are
                    // left unchanged.
                    int paddingLen = 13 - randomUdid.length();
                    if (paddingLen > 0) {
                        StringBuilder sb = new StringBuilder();
                        while (paddingLen > 0) {
                            sb.append('F');
                            paddingLen--;
                        }
                        sb.append(randomUdid);
                        randomUdid = sb.toString();
                    }
                    udid = randomUdid;

                    String newUdid = loadOrSaveUdidFile("game_openudid.dat", udid);
                    if (isValidUdid(newUdid)) {
                        udid = newUdid;
                    }
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("openudid", udid);
                    edit.apply();
                }
                return udid;
            } else {
                return androidId;
            }
        } catch (Exception e) {
            Logger.error("LGAppLog", "exception when making openudid: " + e);
        }

        // Reached only after an exception in the fallback path, and returns the raw ANDROID_ID,
        // which may be null.
        return androidId;
    }

    /**
     * Puts the MD5 of the first signing certificate into header as sig_hash. Any missing piece or
     * exception leaves the field out. startReaper calls this only when SettingsManager reports not
     * enabled.
     */
    private void addSignatureHash() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo == null) {
                return;
            }
            if (packageInfo.signatures == null || packageInfo.signatures.length < 1) {
                return;
            }
            Signature sig = packageInfo.signatures[0];
            if (sig == null) {
                return;
            }
            byte[] cert = sig.toByteArray();
            String value = Md5Utils.md5(cert);
            if (value != null) {
                header.put("sig_hash", value);
            }

        } catch (Exception e) {
            Logger.error("LGAppLog", "failed to get package sianature: " + e);
        }
    }

    /**
     * Does nothing if no listener was set or the listener has already been collected.
     */
    private void notifyListener(String did) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onDid(did);
        }
    }

    /**当获取到did 更新header
     * @param did
     * @param installId
     */
    private void onIdsReady(String did, String installId) {

        // Runs in this order: the ad adapter first, then the header and sender through saveIds,
        // then the weakly held DidListener.
        setTtDid(did);

        saveIds(did, installId);

        notifyListener(did);
    }

    /**
     * Adds the telephony device id, carrier, client and open UDIDs, brand and rom to header, each
     * only when non-empty. A telephony failure is logged and leaves out just those first two
     * fields.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private void addDeviceInfo() {

        //region init
        String imeiStr = null;
        String carrier = null;

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            assert tm != null;
            imeiStr = tm.getDeviceId();
            carrier = tm.getNetworkOperatorName();

        } catch (Exception e) {
            Logger.error("LGAppLog", "failed to get IMEI : " + Log.getStackTraceString(e));
        }

        // On MIUI, rom becomes MIUI- followed by the incremental build string; otherwise it is
        // that string alone.
        StringBuilder romBuilder = new StringBuilder();
        try {
            if (RomUtils.isMiui()) {
                romBuilder.append("MIUI-");
            }
            String incremental = Build.VERSION.INCREMENTAL;
            romBuilder.append(incremental);
        } catch (Throwable ignored) {
        }

        String oUdid = loadOpenUdid(context);
        String cUdid = loadClientUdid(context);

        //endregion
        try {
            if (!StringUtils.isEmpty(imeiStr)) {
                header.put("udid", imeiStr);
            }
            if (!StringUtils.isEmpty(carrier)) {
                header.put("carrier", carrier);
            }
            if (!StringUtils.isEmpty(cUdid)) {
                header.put("clientudid", cUdid);
            }
            if (!StringUtils.isEmpty(oUdid)) {
                this.openudid = oUdid;
                header.put("openudid", oUdid);
            }
            if (!StringUtils.isEmpty(Build.BRAND)) {
                header.put("brand", Build.BRAND);
            }
            if (romBuilder.length() > 0) {
                header.put("rom", romBuilder.toString());
            }


        } catch (JSONException e) {
            Logger.error("LGAppLog", "prepareUDID exception: " + e);
        }

    }

    /**
     * Hands the did to TTGameAdapter. If the direct call throws, setDid is invoked again through
     * ReflectUtils, looking the class up by name.
     */
    private void setTtDid(String did) {
        try {
            TTGameAdapter.setDid(this.did);
        } catch (Exception e) {
            e.printStackTrace();
            ReflectUtils.forName("com.bytedance.sdk.openadsdk.TTGameAdapter").invoke("setDid", did);
        }
    }


    /**把did和install_id写入header，并通知发送线程
     *
     * @param did
     * @param installId
     */
    private void saveIds(String did, String installId) {
        try {
            this.header.put("install_id", installId);
            this.header.put("bd_did", did);

            Log.e("LGAppLog", "saveConfigUpdate: mHeader -" + header.hashCode());

            // Before the sender exists, the ids go only into header. startReaper's later copy of
            // header then carries them to the sender.
            if (this.logSender != null) {
                logSender.updateDeviceIds(did, installId);
            }

        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Runs on the reaper thread for UA_UPDATE items. Empty values are ignored, and an unchanged
     * value is not written to preferences again.
     */
    private void saveUserAgent(String userAgent) {
        if (StringUtils.isEmpty(userAgent)) {
            return;
        }
        if (!userAgent.equals(AppLogger.userAgent)) {
            AppLogger.userAgent = userAgent;
            SharedPreferences prefs = context.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("user_agent", userAgent);
            edit.apply();
        }
    }


    /**
     * The order matters. initHeader sets macAddr before loadStoredStats compares it with the
     * stored value. The header must be complete before it is copied into senderHeader, because the
     * sender only ever sees that copy. If this returns false, the reaper thread exits and
     * messageQueue is never drained.
     */
    private boolean startReaper() {
        this.initOk = initHeader(this.header, this.context);
        Log.e("LGAppLog", "setupLogReaper: " + Thread.currentThread().getName() + " mInitOk+" + initOk);
        if (!initOk) {
            return false;
        }

        // Reached only after initHeader succeeded; on failure header keeps whatever
        // fillPackageInfo had already written.
        addDeviceInfo();

        boolean filter = SettingsManager.getInstance().isEnabled();
        if (!filter) {
            addSignatureHash();
        }

        try {
            this.loadStoredStats();
            // JSONObject(source, names) copies only the listed keys, so getHeaderNames supplies
            // every current key to make a full copy.
            JSONObject senderHeader = new JSONObject(this.header, this.getHeaderNames());
            Log.e("LGAppLog", "setupLogReaper: getLogReaper");

            // Any previous sender is stopped before it is replaced, so only one sender drains
            // taskQueue.
            if (logSender != null) {
                logSender.stop();
            }

            this.logSender = new EventSender(context, senderHeader, taskQueue);
            this.logSender.start();
            return true;
        } catch (Exception ex) {
            Logger.error("LGAppLog", "failed to start LogReaper: " + ex);
            return false;
        }
    }

    /**
     * 事件入库用的存储
     */
    protected LogDatabase createProvider(Context context) {
        return LogDatabase.getInstance(context);
    }






    /**继承 线程
     *
     */
    public class ActionReaperThread extends Thread {
        /**
         * Tells a stop request apart from a stray interrupt: run exits on InterruptedException
         * only when this flag is set.
         */
        private volatile boolean stopped = false;

        public ActionReaperThread() {
            super("ActionReaper");
        }

        /**
         * thread init reaper
         *
         * @return
         */
        boolean initReaper() {
            return startReaper();
        }

        /**
         * Sets the flag before interrupting, so the take that wakes up already sees it.
         */
        public void stopReaper() {
            this.stopped = true;
            this.interrupt();
        }

        @Override
        public void run() {
            // If startReaper fails, the thread ends at once and no queued item is ever dispatched.
            if (!initReaper()) {
                return;
            }
            QueueItem item;
            while (true) {
                try {
                    // take blocks until handleMessage puts an item. Dispatching every item on this
                    // single thread keeps database inserts and task enqueueing in arrival order.
                    item = messageQueue.take();
                    dispatch(item);

                } catch (InterruptedException ex) {
                    if (this.stopped) {
                        return;
                    }
                }
            }
        }
    }


    /**
     * dispatch acts only on EVENT, DEBUG_EVENT and UA_UPDATE.
     */
    public enum MessageType {
        EVENT(2),
        DEBUG_EVENT(3),
        UA_UPDATE(6),
        SAVE_ANR_TAG(7),
        SAVE_DNS_REPORT(8),
        SAVE_MISC_LOG(9);

        MessageType(int value) {
        }
    }


    /**
     * type is fixed at creation and payload is set afterwards. The payload must be an EventData,
     * EventBatch or String to match its type, or dispatch ignores the item.
     */
    public static class QueueItem {
        public final MessageType type;
        public Object payload;

        QueueItem(MessageType type) {
            this.type = type;
        }
    }

    /**
     * Receives the device id from onIdsReady. setListener holds it only weakly, so the registering
     * code must keep its own strong reference.
     */
    public interface DidListener {
        void onDid(String did);
    }

    /**
     * Skips entries with an empty key or a null value, and an exception stops the loop early.
     * Before the sender exists, values reach it only through startReaper's copy of header; after
     * that, the original unfiltered map is also passed to addHeaders.
     */
    public void addHeaderInfo(Map<String, Object> params) {
        try {
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (TextUtils.isEmpty(key) || value == null) {
                        continue;
                    }
                    this.header.put(key, value);
                }
            }

        } catch (Exception e) {
            Logger.info("LGAppLog", "addHeaderInfo()" + Log.getStackTraceString(e));
        }
        Logger.info("LGAppLog", "addHeaderInfo:" + logSender);
        if (logSender != null) {
            logSender.addHeaders(params);
        }
    }



    /**************发送事件*******************/
    public void onEvent(String category, String tag, String label, long value, long extValue, boolean realTime, JSONObject extraUserParams) {
        if (!initOk) {
            return;
        }
        EventData event = new EventData();
        event.category = category;
        event.tag = tag;
        event.label = label;
        event.value = value;
        event.extValue = extValue;

        attachNetInfo(extraUserParams, event);

        event.timestamp = System.currentTimeMillis();
        event.realTime = realTime;
        QueueItem item = new QueueItem(MessageType.EVENT);
        item.payload = event;
        enqueueEvent(item);
        if (Logger.isDebug()) {
            Log.d("LGAppLog", Thread.currentThread().getName() + "event in queue tag =" + event.tag + " category =" + category);
        }

    }

    /**
     * Unlike onEvent, this does not check initOk; dispatch later drops the item if init did not
     * succeed.
     */
    public void onDebugEvent(JSONArray events) {
        EventBatch batch = new EventBatch();
        batch.events = events;
        System.currentTimeMillis();
        QueueItem item = new QueueItem(MessageType.DEBUG_EVENT);
        item.payload = batch;
        enqueueEvent(item);
        if (Logger.isDebug()) {
            Log.d("LGAppLog", Thread.currentThread().getName() + "debug event in queue json =" + batch.events);
        }
    }
    /****************入队*************************/

    /**
     * 消息入队，抽象 生产消息
     * queue +1
     * 以便消费 消息队列
     *
     * @param item
     */
    protected void enqueueEvent(QueueItem item) {
        // Posts through the handler thread instead of putting into messageQueue directly;
        // handleMessage on msg_dispatcher then moves the item into messageQueue.
        if (item == null) {
            return;
        }
        this.handler.sendMessage(handler.obtainMessage(1, item));

    }


    /****************监听回调*************************/
    @Override
    public void onAbVidsChange(String abVids, String abVidsExtra) {
        Logger.info("LGAppLog", "onAbVidsChange  " + abVids + "[]" + abVidsExtra);
    }

    /**
     * did和iid加载完成的回调
     */
    @Override
    public void onIdLoaded(String did, String iid, String ssid) {

        // Acts only when AppConfig already has a did and iid is non-empty. The did stored and
        // forwarded is read from AppConfig, not taken from the did argument.
        Logger.info("LGAppLog", "onIdLoaded did:" + did + " iid:" + iid + " ssid:" + ssid, null);
        Logger.info("LGAppLog", "axx:onIdLoaded：DID " + AppConfig.getDid());
        //idLoader执行完成模式 设置did iid ，注意顺序。。。
        if (!TextUtils.isEmpty(AppConfig.getDid()) && !TextUtils.isEmpty(iid)) {

            this.did = AppConfig.getDid();
            onIdsReady(AppConfig.getDid(), iid);
        }
    }

    /**
     * did ID 获取到变化，回调ing
     *
     * @param localChanged did是否发生变化
     * @param oldInstallId     iid
     * @param newInstallId
     * @param oldSsid          session id
     * @param newSsid
     */
    @Override
    public void onIdChanged(boolean localChanged, String oldDid, String newDid, String oldInstallId, String newInstallId, String oldSsid, String newSsid) {

        // Unlike onIdLoaded, this calls onIdsReady without any emptiness check, so whatever
        // AppConfig and newInstallId hold overwrites the header values.
        Logger.info("LGAppLog", "changed :" + localChanged + " onIdChanged did:" + oldDid + " newDid:" + newDid + " iid:" + oldInstallId + " newIid:" + newInstallId + " ssid:" + oldSsid + " newSsid:" + newSsid, null);
        Logger.info("LGAppLog", "axx:onRemoteIdGet：DID " + AppConfig.getDid());
        this.did = AppConfig.getDid();


        onIdsReady(did, newInstallId);


    }

    @Override
    public void onRemoteConfigGet(boolean localChanged, JSONObject config) {
        Logger.info("LGAppLog", "onRemoteConfigGet()");

    }



    /**
     * 设置通用 header
     *
     * @param header
     * @param context
     * @return
     */
    protected boolean initHeader(JSONObject header, Context context) {
        // The five names are checked in order. The first empty one fails init, and no later name
        // is written to header.
        String[] requiredNames = new String[]{"package", "app_version", "os", "os_version", "local_app_id"};
        Map<String, String> names = new HashMap<String, String>(requiredNames.length);

        if (fillPackageInfo(header, context, names)) {
            return false;
        }

        try {
            for (int i = 0; i < requiredNames.length; i++) {
                String name = requiredNames[i];
                String value = names.get(name);
                // All five names must be non-empty or init fails. local_app_id is read back from
                // header, so it must be put there (for example through addHeaderInfo) before the
                // reaper thread starts.
                if (StringUtils.isEmpty(value)) {
                    Logger.error("LGAppLog", "init fail empty field: " + name);
                    return false;
                }
                header.put(name, value);
            }
            header.put("version_code", versionCode);
            header.put("os_api", Build.VERSION.SDK_INT);
            header.put("device_model", Build.MODEL);
        } catch (Exception e) {
            // ignore
        }

        try {
            // The analytics collectors add appkey, device_manufacturer, cpu_abi and cdid; the
            // fields below that they also fill keep the values put there.
            new AppKeyCollector(context).collect(header);
            new OsInfoCollector(context).collect(header);
            new CdidCollector(new CdidProvider(context)).collect(header);
        } catch (Exception e) {
            // ignore
        }

        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // get density
            int densityDpi = metrics.densityDpi;
            // DENSITY_LOW, DENSITY_HIGH and DENSITY_XHIGH map to ldpi, hdpi and xhdpi; any other
            // value, such as 480, reports mdpi.
            header.put("display_density",
                    densityDpi == DisplayMetrics.DENSITY_LOW ? "ldpi" : densityDpi == DisplayMetrics.DENSITY_HIGH ? "hdpi"
                            : densityDpi == DisplayMetrics.DENSITY_XHIGH ? "xhdpi" : "mdpi");
            header.put("density_dpi", densityDpi);
            // Height comes first: a portrait screen 1080 wide and 1920 tall gives 1920x1080.
            String res = metrics.heightPixels + "x" + metrics.widthPixels;
            header.put("resolution", res);
            header.put("device_brand", Build.BRAND.toLowerCase());
            header.put("build_serial", Build.SERIAL);
        } catch (Exception e) {
            // ignore
        }

        try {
            String lang = context.getResources().getConfiguration().locale.getLanguage();
            if (!StringUtils.isEmpty(lang)) {
                header.put("language", lang);
            }


            String macAddr = NetUtil.getMacAddress(context);
            if (!StringUtils.isEmpty(macAddr)) {
                header.put("mc", macAddr);
                this.macAddr = macAddr;
            }

            // Raw offset in whole hours, truncated toward zero: +5:30 gives 5 and −3:30 gives −3.
            // The result is then clamped to −12..12.
            int timeZone = TimeZone.getDefault().getRawOffset() / 3600000;
            if (timeZone < -12) {
                timeZone = -12;
            }
            if (timeZone > 12) {
                timeZone = 12;
            }
            header.put("timezone", timeZone);

            String access = NetUtil.getAccess(context);
            if (access != null) {
                header.put("access", access);
            }

        } catch (Exception e) {
            // ignore
        }

        return true;
    }


    /**
     * The sender's header carries every field collected so far.
     */
    protected String[] getHeaderNames() {
        // Names are read at call time, so keys added to header afterwards are missing from
        // startReaper's copy.
        List<String> names = new ArrayList<>();
        for (Iterator<String> keys = header.keys(); keys.hasNext(); ) {
            names.add(keys.next());
        }
        return names.toArray(new String[0]);
    }

    @Override
    public void onRemoteAbConfigGet(boolean localChanged, JSONObject ssids) {
        Logger.info("LGAppLog", "onRemoteAbConfigGet()");

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on msg_dispatcher. Message 1 carries a QueueItem for the reaper thread; message 2
        // waits for install info.
        if (msg.what == 1) {

            try {
                QueueItem item = (QueueItem) msg.obj;
                this.messageQueue.put(item);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } else if (msg.what == 2) {

            // Registers a new IdListener on every run of message 2. Its callback stores
            // info.installId, forwards it to the sender through updateOaid, and cancels pending
            // retries.
            AppConfig.addIdListener(new IdListener() {
                @Override
                public void onIdInfo(IdListener.IdInfo info) {
                    installId = info.installId;
                    if (logSender != null) {
                        logSender.updateOaid(installId);
                    }

                    handler.removeMessages(2);
                }
            });

            if(TextUtils.isEmpty(installId)  && retryCount > 0) {//仍为空时最多重试3次
                // Trace: starting from 3, the first run sets 2 and schedules another run in 500
                // ms. After the run that reaches 0, the next run cancels instead of rescheduling.
                retryCount--;
                handler.sendEmptyMessageDelayed(2,500);

            } else {
                handler.removeMessages(2);
            }
        }

        // Returning true marks every message as handled, including ones with other what values.
        return true;
    }




}
