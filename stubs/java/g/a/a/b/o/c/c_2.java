package g.a.a.b.o.c;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import account.platform.config.OneKeyRegistry;
import netconfig.NetworkConfig;
import netconfig.manager.NetworkConfigManager;
import sdk.api.ApiUrls;

/**
 * Stand-in for the one-key carrier login SDK's service locator and its one service, there once the
 * app has registered it (OneKeyRegistry) and set its network (NetworkConfigManager). The service
 * reads the SIM's number and carrier, gets a one-time token for that number from the carrier's
 * gateway (/carrier/token on the auth host) and signs in with it at the account server's authorize
 * (ApiUrls), which puts the session cookie in the app's cookie jar.
 */
public class c_2 {
    private static Service service;

    @SuppressWarnings("unchecked")
    public static synchronized <T> T a(Class<T> type) {
        NetworkConfig config = NetworkConfigManager.getConfig();
        if (type != g.a.a.b.o.a.c_2.class || config == null || !OneKeyRegistry.isRegistered()) {
            return null;
        }
        if (service == null) {
            service = new Service(config);
        }
        return (T) service;
    }

    static class Service implements g.a.a.b.o.a.c_2 {
        private final NetworkConfig config;
        private final Handler main = new Handler(Looper.getMainLooper());
        private volatile boolean cancelled;

        Service(NetworkConfig config) {
            this.config = config;
        }

        @Override
        public void a(a_2 callback) {
            cancelled = false;
            String[] sim = readSim();
            main.post(() -> {
                if (cancelled) {
                    return;
                }
                if (sim.length == 2) {
                    callback.a(new b_2(sim[0], sim[1]));
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("security_phone", sim[0].substring(0, 3) + "****" + sim[0].substring(7));
                bundle.putString("net_type", sim[1]);
                callback.a(bundle);
            });
        }

        @Override
        public void b(g.a.a.b.o.d_2 callback) {
            cancelled = false;
            new Thread(() -> {
                String[] result = readSim();
                if (result.length == 3) {
                    result = signIn("+86-" + result[0], result[1]);
                }
                String[] outcome = result;
                main.post(() -> {
                    if (cancelled) {
                        return;
                    }
                    if (outcome.length == 2) {
                        callback.b(new b_2(outcome[0], outcome[1]));
                    } else {
                        callback.a(new g.a.a.b.a.g.b_2(outcome[0]));
                    }
                });
            }, "onekey-login").start();
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        /** {number, carrier, ""} for a mainland SIM, else {code, message}. */
        private String[] readSim() {
            try {
                TelephonyManager phone = (TelephonyManager) config.getContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String number = String.valueOf(phone.getLine1Number()).replaceAll("[^0-9]", "");
                if (number.length() < 11) {
                    return new String[]{"1001", "无法获取本机号码"};
                }
                String carrier;
                switch (String.valueOf(phone.getSimOperator())) {
                    case "46000": case "46002": case "46004": case "46007": case "46008":
                        carrier = "mobile";
                        break;
                    case "46001": case "46006": case "46009":
                        carrier = "unicom";
                        break;
                    case "46003": case "46005": case "46011":
                        carrier = "telecom";
                        break;
                    default:
                        return new String[]{"1002", "当前运营商不支持一键登录"};
                }
                return new String[]{number.substring(number.length() - 11), carrier, ""};
            } catch (SecurityException e) {
                return new String[]{"1003", "没有读取手机状态的权限"};
            }
        }

        /** {mobile} once signed in, else {code, message}. */
        private String[] signIn(String mobile, String carrier) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                params.put("carrier", carrier);
                JSONObject reply = post(System.getProperty("auth.host", "https://auth.example") + "/carrier/token", params);
                if (reply.has("data") && reply.getJSONObject("data").has("token")) {
                    params.clear();
                    params.put("token", reply.getJSONObject("data").getString("token"));
                    params.put("carrier", carrier);
                    reply = post(ApiUrls.AUTHORIZE_URL, params);
                    if ("success".equals(reply.optString("message"))) {
                        return new String[]{mobile};
                    }
                }
                JSONObject data = reply.optJSONObject("data");
                return new String[]{data == null ? "-1" : data.optString("error_code"),
                        data == null ? "" : data.optString("error_msg")};
            } catch (Exception e) {
                return new String[]{"-1", String.valueOf(e.getMessage())};
            }
        }

        private JSONObject post(String url, Map<String, String> params) throws Exception {
            return new JSONObject(config.getNetworkClient().post(0, url, params));
        }
    }
}
