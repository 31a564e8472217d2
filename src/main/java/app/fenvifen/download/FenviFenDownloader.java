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

import ads.common.utils.PermissionUtils;
import ads.common.utils.ResourceHelper;
import ads.common.utils.ToastUtils;
import ads.download.event.DownloadEventLabels;
import ads.sdk.GameSdk;

import app.fenvifen.core.permission.PermissionRequester;
import app.fenvifen.core.permission.listener.PermissionListeners;
import app.fenvifen.core.report.EventReporter;
import app.fenvifen.core.report.ReportParamsStore;
import app.fenvifen.log.Logger;

import g.c.a.c.a.c.e_2;
import g.c.a.c.a.c.h_2;
import g.c.a.c.a.c.i;
import g.c.a.c.a.c.j;
import g.c.a.c.a.c.k;
import g.c.a.c.a.c.l;
import g.c.a.c.a.d.d_2;
import g.c.a.c.a.d.f_2;
import g.c.a.c.a.d.g_2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single process-wide holder of download models keyed by the id given to bindDownload. Not
 * thread-safe: downloadModels is a plain HashMap.
 */
public class FenviFenDownloader {
    private static FenviFenDownloader instance = null;
    private Context context;
    private Map<Long, d_2> downloadModels = new HashMap<>();

    public static class ReportParams {
        public long viewToken;
        public long recId;
        public long gameId;
        public long noticeId;
        public String packageName;
        public String position;

        public ReportParams() {
        }

        ReportParams(long viewToken, long recId, long gameId, long noticeId, String position, String packageName) {
            this.viewToken = viewToken;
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
     * Returns Integer.MAX_VALUE when the event has no params or no "extra" object, so it can never
     * match the -4 check. A present "extra" without "fail_status" yields 0, from optInt. Example:
     * {"extra":{"fail_status":-4}} gives -4.
     */
    private int getFailStatus(g.c.a.c.a.e.b_2 event) {
        JSONObject params = event.b();
        if (params == null) {
            return Integer.MAX_VALUE;
        }
        JSONObject extra = params.optJSONObject("extra");
        return extra != null ? extra.optInt("fail_status") : Integer.MAX_VALUE;
    }

    /**
     * The 100001 set here is the same value reportEvent requires from event.c(). Models built
     * elsewhere with another value are not reported.
     */
    private d_2 createModel(long downloadId, String downloadUrl, String packageName, String appName, String extra) {
        g_2.b_2 builder = new g_2.b_2();
        builder.b(downloadId);
        builder.d(extra);
        builder.a(downloadUrl);
        builder.c(packageName);
        builder.b(appName);
        builder.a(100001L);
        return builder.a();
    }

    /**
     * Requires getInstance(Context) to have run first. Otherwise instance is null and the init
     * call below throws.
     */
    public static FenviFenDownloader getInstance() {
        if (f.g.a.b.a.b_2.h() == null) {
            instance.initDownloader();
        }
        return instance;
    }

    /**
     * Keeps the application context so no Activity is held by the singleton. The first caller's
     * context wins and later contexts are ignored.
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
     * A null model gives a null dialog.
     */
    private static Dialog showDialog(final g.c.a.c.a.e.a_2 dialogModel) {
        if (dialogModel == null) {
            return null;
        }
        // With a custom view the dialog cannot be dismissed with back, and no button listeners are
        // attached.
        if (dialogModel.i != null) {
            AlertDialog dialog = new AlertDialog.Builder(dialogModel.a).create();
            dialog.setView(dialogModel.i);
            dialog.setCancelable(false);
            dialog.show();
            return dialog;
        }
        // Theme choice depends on API level: 21 and above use Theme.Dialog.TTDownload, older
        // devices use Theme.Dialog.TTDownloadOld.
        final AlertDialog.Builder builder = new AlertDialog.Builder(dialogModel.a, Build.VERSION.SDK_INT >= 21 ? ResourceHelper.getInstance().getIdentifier("style", "Theme.Dialog.TTDownload") : ResourceHelper.getInstance().getIdentifier("style", "Theme.Dialog.TTDownloadOld")).setTitle(dialogModel.b).setMessage(dialogModel.c).setPositiveButton(dialogModel.d, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                g.c.a.c.a.e.a_2.c_2 listener = dialogModel.h;
                if (listener != null) {
                    listener.b(dialogInterface);
                }
            }
        }).setNegativeButton(dialogModel.e, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                g.c.a.c.a.e.a_2.c_2 listener = dialogModel.h;
                if (listener != null) {
                    listener.a(dialogInterface);
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                g.c.a.c.a.e.a_2.c_2 listener = dialogModel.h;
                if (listener != null) {
                    listener.onCancel(dialogInterface);
                }
            }
        });
        Drawable drawable = dialogModel.g_3;
        if (drawable != null) {
            builder.setIcon(drawable);
        }
        // setCanceledOnTouchOutside must follow show(), because it applies to the created dialog,
        // not to the builder.
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(dialogModel.f);
        return dialog;
    }

    private g.c.a.c.a.c.g_2 createPermissionHandler() {
        return new g.c.a.c.a.c.g_2() {
            public boolean hasPermission(Context context, String permission) {
                return PermissionUtils.hasPermission(context, permission);
            }

            public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
            }

            // A denial with a null or empty list is reported as "". Otherwise only the first
            // denied permission is passed on.
            public void requestPermission(final Activity activity, String[] permissions, final l callback) {
                new PermissionRequester(activity).request(permissions, new PermissionListeners.Callback() {
                    @Override
                    public void onDenied(List<String> list) {
                        if (callback != null) {
                            if (list == null || list.isEmpty()) {
                                callback.onDenied("");
                            } else {
                                callback.onDenied((String) list.get(0));
                            }
                        }
                    }

                    public void onGranted() {
                        l listener = callback;
                        if (listener != null) {
                            listener.onGranted();
                        }
                    }
                });
            }
        };
    }

    /**
     * Events are reported only if the label is in REPORTED_LABELS, event.c() equals 100001, and
     * ReportParamsStore holds params for event.a(). Any other event is dropped silently.
     */
    private void reportEvent(g.c.a.c.a.e.b_2 event) {
        try {
            String label = event.d();
            if (DownloadEventLabels.REPORTED_LABELS.contains(label)) {
                if (event.c() != 100001) {
                    return;
                }
                JSONObject json = new JSONObject();
                // Default position. It is overwritten below by a non-empty stored position and
                // then by the notification source check, so the last match wins.
                json.put("position", "video_window");
                String eventName = "";
                ReportParams reportParams = ReportParamsStore.getInstance(GameSdk.getInstance().getContext()).get(event.a());
                Logger.debug("FenviFenLog", "eventModel:label:" + event.d());
                if (reportParams == null) {
                    return;
                }
                String currentLabel = event.d();
                // Maps the event label to a case index
                char labelIndex = 65535;
                // The case values are the String.hashCode of the labels. Each equals() check
                // guards against hash collisions.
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
                switch (labelIndex) {
                    case 0:
                        eventName = "install_finish";
                        break;
                    case 1:
                        // A failed download with fail_status -4 is reported as "click_delete".
                        // This also changes position on the stored params object itself, not only
                        // in this report.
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
                    // The "click" label is reported under the name "click_item".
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
                long recId = reportParams.recId;
                // -1 marks an absent rec id, and the key is then omitted. The same holds for
                // notice_id below.
                if (recId != -1) {
                    json.put("rec_id", recId);
                }
                long noticeId = reportParams.noticeId;
                if (noticeId != -1) {
                    json.put("notice_id", noticeId);
                }
                if (!TextUtils.isEmpty(reportParams.position)) {
                    json.put("position", reportParams.position);
                }
                if (!TextUtils.isEmpty(reportParams.packageName)) {
                    json.put("rec_package_name", reportParams.packageName);
                }
                // e() is compared against this exact literal. A null e() would throw
                // NullPointerException here, which the JSONException catch does not handle.
                if (event.e().equals("download_notificaion")) {
                    json.put("position", "download_notification");
                }
                EventReporter.report("Light_GAME", eventName, reportParams.gameId, json);
            }
        } catch (JSONException e) {
            Logger.error("FenviFenLog", "JSONException:" + e.getMessage());
        }
    }

    /**
     * These label names feed the same event stream that reportEvent filters, so "download_failed"
     * here must match the label tested there.
     */
    private f_2 buildDownloadSettings() {
        f_2.b_2 builder = new f_2.b_2();
        builder.a("click_button");
        builder.e("click_start");
        builder.d("click_pause");
        builder.b("click_continue");
        builder.c("click_install");
        builder.g("click_open");
        builder.f("download_failed");
        builder.a(true);
        builder.b(true);
        builder.c(true);
        return builder.a();
    }

    private void initDownloader() {
        // Every callback below is registered on the shared config. reportEvent is reached only
        // through onEvent; V3 events are only logged.
        g.c.a.c.a.b_2 config = f.g.a.b.d_2.a(this.context).d();
        config.a(createPermissionHandler());
        config.a(new e_2() {
            public void onV3Event(g.c.a.c.a.e.b_2 event) {
                Logger.debug("FenviFenLog", "onV3Event :" + event.d());
            }

            public void onEvent(g.c.a.c.a.e.b_2 event) {
                Logger.debug("FenviFenLog", "onEvent:" + event.d());
                FenviFenDownloader.this.reportEvent(event);
            }
        });
        config.a(new i() {
            // Toast type, model, icon and duration are ignored, and only the message is shown.
            public void showToastWithDuration(int toastType, Context context, d_2 model, String message, Drawable icon, int duration) {
                ToastUtils.show(context, message);
            }

            public Dialog showAlertDialog(g.c.a.c.a.e.a_2 dialogModel) {
                return FenviFenDownloader.showDialog(dialogModel);
            }
        });
        config.a(new g.c.a.c.a.c.f_2() {
            // Only "GET" and "POST" are dispatched. Any other method returns without calling the
            // callback. A thrown exception is only logged, so the callback is not called then
            // either.
            public void execute(String method, String url, Map<String, Object> params, k callback) {
                try {
                    char requestType = 65535;
                    int hashCode = method.hashCode();
                    // Hash test then equals(), the same pattern as a switch on a String.
                    if (hashCode != 70454) {
                        if (hashCode == 2461856 && method.equals("POST")) {
                            requestType = 1;
                        }
                    } else if (method.equals("GET")) {
                        requestType = 0;
                    }
                    if (requestType == 0) {
                        HttpHelper.httpGet(url, callback);
                    } else if (requestType == 1) {
                        HttpHelper.httpPost(url, params, callback);
                    }
                } catch (Exception e) {
                    Logger.error("FenviFenLog", "Exception:" + e.getMessage());
                }
            }
        });
        config.a(new g.c.a.c.a.c.b_2() {
            public void a(Context context, d_2 model, g.c.a.c.a.d.b_2 eventConfig, g.c.a.c.a.d.c_2 controller) {
                Logger.debug("FenviFenLog", "onItemClick");
            }

            public void a(Context context, d_2 model, g.c.a.c.a.d.b_2 eventConfig, g.c.a.c.a.d.c_2 controller, String extra) {
                Logger.debug("FenviFenLog", "onOpenApp");
            }
        });
        config.a(new f.g.a.b.b_2() {
            public void a(f.g.a.d.a.k.a_2 info, f.g.a.d.a.g.a_2 detail, int code) {
                super.a(info, detail, code);
            }
        });
        config.a(new h_2() {
            public JSONObject get() {
                return FenviFenDownloader.this.getDownloadConfig();
            }
        });
        config.a(new g.c.a.c.a.c.a_2() {
            // The app is always reported as in the foreground.
            public boolean isAppInBackground() {
                return false;
            }
        });
        config.a(new g.c.a.c.a.c.c_2() {
            public boolean a(boolean flag) {
                return false;
            }
        });
        // The authority is derived from the package name, so it differs per app built from this
        // code.
        config.a(this.context.getPackageName() + ".TTSSFileProvider");
        config.a(new g.c.a.c.a.c.d_2() {
            public void a() {
                Logger.debug("FenviFenLog", "clearStorageSpace 开始清理空间");
            }
        });
        // Downloads go through DownloadHttpService rather than the HttpHelper used for the
        // execute() requests above.
        com.ss.android.socialbase.downloader.downloader.f_2 downloaderBuilder = new com.ss.android.socialbase.downloader.downloader.f_2(this.context);
        downloaderBuilder.a(new DownloadHttpService());
        config.a(downloaderBuilder);
    }

    private JSONObject getDownloadConfig() {
        JSONObject json = new JSONObject();
        try {
            // The notification settings are passed as a JSON string value, not as a nested object,
            // so they are quoted as one string.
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

    private f.g.a.b.d_2 getDownloader() {
        return f.g.a.b.d_2.a(this.context.getApplicationContext());
    }

    /**
     * Does nothing when no model was bound under this id.
     */
    public void pause(long downloadId) {
        d_2 model = (d_2) this.downloadModels.get(Long.valueOf(downloadId));
        if (model != null) {
            getDownloader().a(model.i(), 0);
        }
    }

    /**
     * Report params are saved before the lookup, so they are stored even if no model is found. The
     * model is looked up by viewToken, which therefore has to equal the id used in bindDownload.
     */
    public void download2(long viewToken, long gameId, long recId, long noticeId, String position, String packageName) {
        Logger.debug("FenviFenLog", "download()viewToken" + viewToken + ",gameID:" + gameId + ",recID:" + recId + ",noticeID:" + noticeId + ",position:" + position + ",packageName:" + packageName);
        ReportParamsStore.getInstance(GameSdk.getInstance().getContext()).save(new ReportParams(viewToken, recId, gameId, noticeId, position, packageName));
        d_2 model = (d_2) this.downloadModels.get(Long.valueOf(viewToken));
        if (model != null) {
            getDownloader().a(model.i(), viewToken, 2, buildDownloadSettings(), null);
        }
    }

    /**
     * A second bind with the same id replaces the stored model. The (int) cast keeps only the low
     * 32 bits, so 4294967297 becomes 1.
     */
    public void bindDownload(Context context, long downloadId, String downloadUrl, String packageName, String appName, String extra, g.c.a.c.a.d.e_2 statusListener) {
        Logger.debug("FenviFenLog", "bind downloadID:" + downloadId + "，downloadUrl：" + downloadUrl + ",packageName :" + packageName + ",appnamne:" + appName);
        d_2 model = createModel(downloadId, downloadUrl, packageName, appName, extra);
        this.downloadModels.put(Long.valueOf(downloadId), model);
        getDownloader().a(context, (int) downloadId, statusListener, model);
    }

    public void setMobileDownloadForbidden(Context context, final boolean forbidden) {
        // Registers on the same callback type that initDownloader sets to always return false.
        // Here the result is the inverse of forbidden.
        f.g.a.b.d_2.a(context.getApplicationContext()).d().a(new g.c.a.c.a.c.c_2() {
            public boolean a(boolean flag) {
                return !forbidden;
            }
        });
    }

    /**
     * A null config skips both registrations, including the callback that always returns true.
     */
    public void applyAdConfig(TTAdConfig config) {
        if (config != null) {
            config.setTTDownloadEventLogger(new TTDownloadEventLogger() {
                public boolean shouldFilterOpenSdkLog() {
                    return false;
                }

                public void onEvent(g.c.a.c.a.e.b_2 event) {
                    Logger.debug("FenviFenLog", "setTTAdConfig:onEvent:" + event.toString());
                    FenviFenDownloader.this.reportEvent(event);
                }

                public void onV3Event(g.c.a.c.a.e.b_2 event) {
                    Logger.debug("FenviFenLog", "setTTAdConfig:onV3Even:" + event.toString());
                }
            });
            getDownloader().d().a(new j() {
                public boolean a() {
                    return true;
                }
            });
        }
    }
}
