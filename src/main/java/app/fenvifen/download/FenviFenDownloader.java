/*
 * Wraps a shared download library for the app: it configures the library with permission, event,
 * UI, network and settings handlers, keeps a map from download id to the DownloadModel it built,
 * and forwards bind, click, pause and unbind calls using that model's URL. handleClick saves a
 * ReportParams row in LogDatabase under the id before starting the download. reportEvent later
 * looks that row up by event id and turns library events into EventReporter reports. An id must be
 * bound before handleClick, pause or unbind can act on it. getInstance(Context) creates the
 * instance that the no-argument getInstance returns and configures.
 */
package app.fenvifen.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTDownloadEventLogger;

import ads.download.event.DownloadEventLabels;
import ads.sdk.GameSdk;

import app.fenvifen.core.permission.PermissionRequester;
import app.fenvifen.core.permission.listener.PermissionListeners;
import app.gamelog.db.LogDatabase;
import login.util.EventReporter;
import sdk.util.ColorUtils;
import sdk.util.Logger;
import sdk.util.ResourceUtils;
import sdk.util.ToastUtils;

import downloader.api.core.DownloadConfig;
import downloader.api.core.DownloadConfig.EventLogger;
import downloader.api.core.DownloadConfig.SettingsProvider;
import downloader.api.core.DownloadConfig.UiHandler;
import downloader.api.core.DownloadConfig.DownloadSwitch;
import downloader.api.core.DownloadConfig.NetworkCallback;
import downloader.api.core.DownloadConfig.PermissionCallback;
import downloader.api.core.DownloadController;
import downloader.api.core.DownloadStatusListener;
import downloader.api.core.Downloader;
import downloader.api.core.DownloaderBuilder;
import downloader.api.model.DownloadAlertDialogInfo;
import downloader.api.model.DownloadEventConfig;
import downloader.api.model.DownloadEventModel;
import downloader.api.model.DownloadException;
import downloader.api.model.DownloadInfo;
import downloader.api.model.DownloadModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FenviFenDownloader {
    /**
     * Single shared instance, created by getInstance(Context) and returned by both overloads.
     */
    private static FenviFenDownloader instance = null;
    /**
     * Always an application context, because the private constructor is only called with
     * getApplicationContext(), so the singleton holds no activity.
     */
    private Context context;
    /**
     * Models keyed by download id: bind fills it and unbind empties it, and pause and handleClick
     * read download URLs from it. It is a plain HashMap with no locking.
     */
    private Map<Long, DownloadModel> downloadModels = new HashMap<>();

    /**
     * Row saved to LogDatabase on each click and read back by event id when reporting; a recId or
     * noticeId of -1 means that field is left out of the report.
     */
    public static class ReportParams {
        public long id;
        public long recId;
        public long gameId;
        public long noticeId;
        public String packageName;
        public String position;

        public ReportParams() {
        }

        /**
         * viewToken is stored as id; handleClick passes the same value it uses as the
         * downloadModels key.
         */
        ReportParams(long viewToken, long recId, long gameId, long noticeId, String position, String packageName) {
            this.id = viewToken;
            this.recId = recId;
            this.gameId = gameId;
            this.noticeId = noticeId;
            this.position = position;
            this.packageName = packageName;
        }
    }

    private FenviFenDownloader(Context context) {
        this.context = context;
    }

    /**
     * Reads params.extra.fail_status. Integer.MAX_VALUE stands for missing params or a missing
     * extra object, so it never equals the -4 that reportEvent checks; optInt gives 0 when extra
     * exists but lacks the key.
     */
    private int getFailStatus(DownloadEventModel event) {
        JSONObject params = event.getParams();
        if (params == null) {
            return Integer.MAX_VALUE;
        }
        JSONObject extra = params.optJSONObject("extra");
        return extra != null ? extra.optInt("fail_status") : Integer.MAX_VALUE;
    }

    /**
     * The 100001 set here is the same value reportEvent requires from event.getExtraValue(). Models built
     * elsewhere with another value are not reported.
     */
    private DownloadModel createModel(long downloadId, String downloadUrl, String packageName, String appName, String extra) {
        // Builds a new model on each call; bind stores it in downloadModels under the same id.
        DownloadModel.Builder builder = new DownloadModel.Builder();
        builder.setId(downloadId);
        builder.setExtra(extra);
        builder.setDownloadUrl(downloadUrl);
        builder.setPackageName(packageName);
        builder.setAppName(appName);
        builder.setExtraValue(100001L);
        return builder.build();
    }

    /**
     * Configures the library lazily: its event logger stays null until initDownloader runs, so the
     * first call installs the handlers and later calls skip to the return. Uses the instance
     * already set by getInstance(Context).
     */
    public static FenviFenDownloader getInstance() {
        if (DownloadConfig.getEventLogger() == null) {
            instance.initDownloader();
        }
        return instance;
    }

    /**
     * Creates the instance from the application context on the first call, and later calls ignore
     * their context. Both the static synchronized method and the inner block lock the class
     * object. initDownloader does not run here; the no-argument overload runs it.
     */
    public static synchronized FenviFenDownloader getInstance(Context context) {
        FenviFenDownloader downloader;
        synchronized (FenviFenDownloader.class) {
            if (instance == null) {
                instance = new FenviFenDownloader(context.getApplicationContext());
            }
            downloader = instance;
        }
        return downloader;
    }

    /**
     * Renders the library's dialog request. A custom view gets a bare dialog that cannot be
     * cancelled; otherwise an AlertDialog is built with a title, message and two buttons, and both
     * clicks and cancel go to the model's listener. A null model returns null.
     */
    private static Dialog showDialog(final DownloadAlertDialogInfo dialogModel) {
        if (dialogModel == null) {
            return null;
        }
        // With a custom view, the title, buttons, icon and listener are not applied, and
        // setCancelable(false) stops the back key from closing it.
        if (dialogModel.dialogView != null) {
            AlertDialog dialog = new AlertDialog.Builder(dialogModel.context).create();
            dialog.setView(dialogModel.dialogView);
            dialog.setCancelable(false);
            dialog.show();
            return dialog;
        }
        // The theme depends on the platform level: LOLLIPOP (API 21) and newer use
        // Theme.Dialog.TTDownload, older levels use the Old variant, and both are looked up by
        // name at runtime. Each handler reads dialogModel.listener when it fires, so a null
        // listener makes the action a no-op.
        final AlertDialog.Builder builder = new AlertDialog.Builder(dialogModel.context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? ResourceUtils.getInstance().getIdentifier("style", "Theme.Dialog.TTDownload") : ResourceUtils.getInstance().getIdentifier("style", "Theme.Dialog.TTDownloadOld")).setTitle(dialogModel.title).setMessage(dialogModel.message).setPositiveButton(dialogModel.positiveBtnText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                DownloadAlertDialogInfo.OnDialogStatusChangedListener listener = dialogModel.listener;
                if (listener != null) {
                    listener.onPositiveBtnClick(dialogInterface);
                }
            }
        }).setNegativeButton(dialogModel.negativeBtnText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                DownloadAlertDialogInfo.OnDialogStatusChangedListener listener = dialogModel.listener;
                if (listener != null) {
                    listener.onNegativeBtnClick(dialogInterface);
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                DownloadAlertDialogInfo.OnDialogStatusChangedListener listener = dialogModel.listener;
                if (listener != null) {
                    listener.onCancel(dialogInterface);
                }
            }
        });
        Drawable drawable = dialogModel.icon;
        if (drawable != null) {
            builder.setIcon(drawable);
        }
        // show() creates and displays the dialog, so touch-outside cancelling is set on the live
        // dialog afterwards.
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(dialogModel.isCancelOnTouchOutside);
        return dialog;
    }

    /**
     * Bridges the library's permission checks and requests to the app's PermissionRequester.
     * Results come back through the callback, so onRequestPermissionsResult is left empty.
     */
    private DownloadConfig.PermissionHandler createPermissionHandler() {
        return new DownloadConfig.PermissionHandler() {
            public boolean hasPermission(Context context, String permission) {
                return ColorUtils.hasPermission(context, permission);
            }

            public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
            }

            public void requestPermission(final Activity activity, String[] permissions, final PermissionCallback callback) {
                new PermissionRequester(activity).request(permissions, new PermissionListeners.Callback() {
                    @Override
                    public void onDenied(List<String> list) {
                        if (callback != null) {
                            // Only the first denied permission is passed on; a null or empty list
                            // reports an empty name.
                            if (list == null || list.isEmpty()) {
                                callback.onDenied("");
                            } else {
                                callback.onDenied(list.get(0));
                            }
                        }
                    }

                    public void onGranted() {
                        PermissionCallback listener = callback;
                        if (listener != null) {
                            listener.onGranted();
                        }
                    }
                });
            }
        };
    }

    /**
     * Events are reported only if the label is in REPORTED_LABELS, event.getExtraValue() equals
     * 100001, and the store holds params for event.getId(). Any other event is dropped silently.
     */
    private void reportEvent(DownloadEventModel event) {
        try {
            String label = event.getLabel();
            if (DownloadEventLabels.REPORTED_LABELS.contains(label)) {
                if (event.getExtraValue() != 100001) {
                    return;
                }
                JSONObject json = new JSONObject();
                // video_window is the default position; later steps overwrite it when the stored
                // row has a position or the tag marks a notification.
                json.put("position", "video_window");
                String eventName = "";
                // Looks up the row by event.getId(), so only events whose id matches a row saved
                // by handleClick get past the null check below.
                ReportParams reportParams = LogDatabase.getInstance(GameSdk.getInstance().getContext()).queryDownloadEvent(event.getId());
                Logger.debug("FenviFenLog", "eventModel:label:" + event.getLabel());
                if (reportParams == null) {
                    return;
                }
                String currentLabel = event.getLabel();
                // Maps the event label to a case index
                char labelIndex = 65535;
                // Hashes first and then confirms with equals, so a label whose hash collides but
                // whose text differs keeps 65535 and takes the default branch.
                switch (label.hashCode()) {
                    case -717644008:
                        if (label.equals("install_finish")) {
                            labelIndex = 0;
                            break;
                        }
                        break;
                    case -630758997:
                        if (label.equals("download_failed")) {
                            labelIndex = 1;
                            break;
                        }
                        break;
                    case -473414410:
                        if (label.equals("install_window_show")) {
                            labelIndex = 2;
                            break;
                        }
                        break;
                    case 94750088:
                        if (label.equals("click")) {
                            labelIndex = 3;
                            break;
                        }
                        break;
                    case 833649687:
                        if (label.equals("download_finish")) {
                            labelIndex = 4;
                            break;
                        }
                        break;
                }
                // Sets the reported name: click becomes click_item, the download_failed case with
                // fail_status -4 becomes click_delete, and every other label keeps its own text.
                switch (labelIndex) {
                    case 0:
                        eventName = "install_finish";
                        break;
                    case 1:
                        // fail_status -4 turns a failed download into click_delete and sets
                        // position to download_notification on the fetched ReportParams object.
                        if (getFailStatus(event) == -4) {
                            reportParams.position = "download_notification";
                            eventName = "click_delete";
                            break;
                        }
                        eventName = currentLabel;
                        break;
                    case 2:
                        eventName = "install_window_show";
                        break;
                    case 3:
                        eventName = "click_item";
                        break;
                    case 4:
                        eventName = "download_finish";
                        break;
                    default:
                        eventName = currentLabel;
                        break;
                }
                // -1 counts as absent: for example, recId 42 and noticeId -1 give rec_id 42 and no
                // notice_id key.
                long recId = reportParams.recId;
                if (recId != -1) {
                    json.put("rec_id", recId);
                }
                long noticeId = reportParams.noticeId;
                if (noticeId != -1) {
                    json.put("notice_id", noticeId);
                }
                // A non-empty stored position replaces video_window, including the
                // download_notification set in the -4 case.
                if (!TextUtils.isEmpty(reportParams.position)) {
                    json.put("position", reportParams.position);
                }
                if (!TextUtils.isEmpty(reportParams.packageName)) {
                    json.put("rec_package_name", reportParams.packageName);
                }
                // getTag() is compared against this exact literal. A null tag would throw
                // NullPointerException here, which the JSONException catch does not handle.
                if (event.getTag().equals("download_notificaion")) {
                    // The notification tag decides the position last, overriding both the default
                    // and the stored value.
                    json.put("position", "download_notification");
                }
                // Each report goes under Light_GAME with the stored gameId.
                EventReporter.report("Light_GAME", eventName, reportParams.gameId, json);
            }
        } catch (JSONException e) {
            // A JSON error is logged and the event is not reported.
            Logger.error("FenviFenLog", "JSONException:" + e.getMessage());
        }
    }

    /**
     * Event labels the library uses for actions started by handleClick. The failure label is
     * download_failed, which is the label reportEvent remaps, and click, V3 and completion events
     * are enabled.
     */
    private DownloadEventConfig buildDownloadSettings() {
        DownloadEventConfig.Builder builder = new DownloadEventConfig.Builder();
        builder.setClickButtonTag("click_button");
        builder.setClickStartLabel("click_start");
        builder.setClickPauseLabel("click_pause");
        builder.setClickContinueLabel("click_continue");
        builder.setClickInstallLabel("click_install");
        builder.setClickOpenLabel("click_open");
        builder.setDownloadFailedLabel("download_failed");
        builder.setIsEnableClickEvent(true);
        builder.setIsEnableV3Event(true);
        builder.setIsEnableCompletedEvent(true);
        return builder.build();
    }

    /**
     * Registers handlers on the library's shared DownloadConfig. The event logger is set first;
     * getInstance() checks for it to decide whether this method still needs to run.
     */
    private void initDownloader() {
        DownloadConfig config = Downloader.getInstance(this.context).getConfig();
        config.setPermissionHandler(createPermissionHandler());
        // onEvent feeds reportEvent, while V3 events are only logged.
        config.setEventLogger(new EventLogger() {
            public void onV3Event(DownloadEventModel event) {
                Logger.debug("FenviFenLog", "onV3Event :" + event.getLabel());
            }

            public void onEvent(DownloadEventModel event) {
                Logger.debug("FenviFenLog", "onEvent:" + event.getLabel());
                FenviFenDownloader.this.reportEvent(event);
            }
        });
        config.setUiHandler(new UiHandler() {
            // Toast type, model, icon and duration are ignored; only the message is shown.
            public void showToastWithDuration(int toastType, Context context, DownloadModel model, String message, Drawable icon, int duration) {
                ToastUtils.show(context, message);
            }

            public Dialog showAlertDialog(DownloadAlertDialogInfo dialogModel) {
                return FenviFenDownloader.showDialog(dialogModel);
            }
        });
        config.setNetworkHandler(new DownloadConfig.NetworkHandler() {
            public void execute(String method, String url, Map<String, Object> params, NetworkCallback callback) {
                try {
                    // Maps the method to 0 for GET and 1 for POST. Any other string, lowercase get
                    // included, leaves 65535, so no request is made and the callback is not
                    // called. A null method throws inside the try and is only logged.
                    char requestType = 65535;
                    int hashCode = method.hashCode();
                    if (hashCode != 70454) {
                        if (hashCode == 2461856 && method.equals("POST")) {
                            requestType = 1;
                        }
                    } else if (method.equals("GET")) {
                        requestType = 0;
                    }
                    if (requestType == 0) {
                        // HttpHelper runs the call synchronously on the thread that called
                        // execute.
                        HttpHelper.httpGet(url, callback);
                    } else if (requestType == 1) {
                        HttpHelper.httpPost(url, params, callback);
                    }
                } catch (Exception e) {
                    Logger.error("FenviFenLog", "Exception:" + e.getMessage());
                }
            }
        });
        config.setItemClickListener(new DownloadConfig.ItemClickListener() {
            public void onItemClick(Context context, DownloadModel model, DownloadEventConfig eventConfig, DownloadController controller) {
                Logger.debug("FenviFenLog", "onItemClick");
            }

            public void onOpenApp(Context context, DownloadModel model, DownloadEventConfig eventConfig, DownloadController controller, String extra) {
                Logger.debug("FenviFenLog", "onOpenApp");
            }
        });
        config.setMonitor(new DownloadConfig.DownloadMonitor() {
            public void monitor(DownloadInfo info, DownloadException detail, int code) {
                super.monitor(info, detail, code);
            }
        });
        // The library gets a newly built settings object from getDownloadConfig on each get()
        // call.
        config.setSettings(new SettingsProvider() {
            public JSONObject get() {
                return FenviFenDownloader.this.getDownloadConfig();
            }
        });
        config.setAppStatusChecker(new DownloadConfig.AppStatusChecker() {
            // Always reports the app as being in the foreground.
            public boolean isAppInBackground() {
                return false;
            }
        });
        config.setMobileNetworkPolicy(new DownloadConfig.MobileNetworkPolicy() {
            // Mobile-network downloads start out refused; setMobileDownloadForbidden(false)
            // replaces this policy to allow them.
            public boolean allowMobileDownload(boolean flag) {
                return false;
            }
        });
        // The authority is the app's package name plus .TTSSFileProvider.
        config.setFileProviderAuthority(this.context.getPackageName() + ".TTSSFileProvider");
        config.setCleanSpaceHandler(new DownloadConfig.CleanSpaceHandler() {
            public void clearStorageSpace() {
                Logger.debug("FenviFenLog", "clearStorageSpace 开始清理空间");
            }
        });
        // Downloads go through DownloadHttpService, set on a builder tied to the stored
        // application context.
        DownloaderBuilder downloaderBuilder = new DownloaderBuilder(this.context);
        downloaderBuilder.setHttpService(new DownloadHttpService());
        config.setDownloaderBuilder(downloaderBuilder);
    }

    /**
     * download_notification_config is stored as a JSON string, not a nested object. Its two
     * intervals are 10000 and its two show counts are 3, next_install_min_interval is also 10000,
     * and the other keys are 0/1 flags.
     */
    private JSONObject getDownloadConfig() {
        JSONObject json = new JSONObject();
        try {
            json.put("download_notification_config", "{\"min_resume_failed_interval_time\":10000,\"min_resume_uninstall_interval_time\":10000,\"max_resume_failed_notification_show_count\":3,\"max_resume_uninstall_notification_show_count\":3}");
            json.put("hook", 1);
            json.put("check_hijack", 1);
            json.put("need_backup", 1);
            json.put("is_enable_start_install_again", 0);
            json.put("next_install_min_interval", 10000);
        } catch (JSONException e) {
            Logger.error("FenviFenLog", "JSONException:" + e.getMessage());
        }
        return json;
    }

    private Downloader getDownloader() {
        return Downloader.getInstance(this.context.getApplicationContext());
    }

    /**
     * Does nothing for an id that was never bound or has been unbound; the library pauses by URL.
     */
    public void pause(long downloadId) {
        DownloadModel model = this.downloadModels.get(Long.valueOf(downloadId));
        if (model != null) {
            getDownloader().pause(model.getDownloadUrl(), 0);
        }
    }

    /**
     * The report row is saved before the model lookup, so it is stored even when no model is bound
     * for viewToken and no download starts. viewToken serves as both the row id and the
     * downloadModels key.
     */
    public void handleClick(long viewToken, long gameId, long recId, long noticeId, String position, String packageName) {
        Logger.debug("FenviFenLog", "download()viewToken" + viewToken + ",gameID:" + gameId + ",recID:" + recId + ",noticeID:" + noticeId + ",position:" + position + ",packageName:" + packageName);
        LogDatabase.getInstance(GameSdk.getInstance().getContext()).insertDownloadEvent(new ReportParams(viewToken, recId, gameId, noticeId, position, packageName));
        DownloadModel model = this.downloadModels.get(Long.valueOf(viewToken));
        if (model != null) {
            // Starts the library action for the bound URL, with new event labels from
            // buildDownloadSettings.
            getDownloader().action(model.getDownloadUrl(), viewToken, 2, buildDownloadSettings(), null);
        }
    }

    /**
     * A second bind with the same id replaces the stored model. The (int) cast keeps only the low
     * 32 bits, so 4294967297 becomes 1. The file name travels as the model's extra.
     */
    public void bind(Context context, long downloadId, String downloadUrl, String extra, String packageName, String appName, DownloadStatusListener statusListener) {
        Logger.debug("FenviFenLog", "bind downloadID:" + downloadId + "，downloadUrl：" + downloadUrl + ",packageName :" + packageName + ",appnamne:" + appName);
        DownloadModel model = createModel(downloadId, downloadUrl, packageName, appName, extra);
        this.downloadModels.put(Long.valueOf(downloadId), model);
        getDownloader().bind(context, (int) downloadId, statusListener, model);
    }

    /**
     * The library shows its install window over the active activity only.
     */
    public void setActive(Activity activity, boolean active) {
        // Passing false clears the activity, whatever activity is passed.
        getDownloader().setActivity(active ? activity : null);
    }

    /**
     * Drops the model and its status listener; a running download goes on.
     */
    public void unbind(long downloadId) {
        // The model is removed first, so a second unbind for the same id finds nothing and does
        // nothing. The library unbinds by URL and by the same truncated int id that bind used.
        DownloadModel model = this.downloadModels.remove(Long.valueOf(downloadId));
        if (model != null) {
            getDownloader().unbind(model.getDownloadUrl(), (int) downloadId);
        }
    }

    /**
     * Replaces the policy set in initDownloader. Each call installs a new policy that captures
     * forbidden, so true blocks mobile downloads and false allows them.
     */
    public void setMobileDownloadForbidden(Context context, final boolean forbidden) {
        Downloader.getInstance(context.getApplicationContext()).getConfig().setMobileNetworkPolicy(new DownloadConfig.MobileNetworkPolicy() {
            public boolean allowMobileDownload(boolean flag) {
                return !forbidden;
            }
        });
    }

    /**
     * A null config is ignored. The ad SDK's download events also go to reportEvent, so they face
     * the same label, 100001 and stored-row checks. The library's download switch is then set to
     * always enabled.
     */
    public void applyAdConfig(TTAdConfig config) {
        if (config != null) {
            config.setTTDownloadEventLogger(new TTDownloadEventLogger() {
                public boolean shouldFilterOpenSdkLog() {
                    return false;
                }

                public void onEvent(DownloadEventModel event) {
                    Logger.debug("FenviFenLog", "setTTAdConfig:onEvent:" + event.toString());
                    FenviFenDownloader.this.reportEvent(event);
                }

                public void onV3Event(DownloadEventModel event) {
                    Logger.debug("FenviFenLog", "setTTAdConfig:onV3Even:" + event.toString());
                }
            });
            getDownloader().getConfig().setDownloadSwitch(new DownloadSwitch() {
                public boolean isEnabled() {
                    return true;
                }
            });
        }
    }
}
