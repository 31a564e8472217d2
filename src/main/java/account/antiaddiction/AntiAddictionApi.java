/*
 * Sends the anti-addiction and real-name queries over HTTP. Each public method builds one
 * FormApiThread subclass with its endpoint, the caller's handler and a model object, then enqueues
 * it. buildParams turns the model into form fields, and parseData writes fields from the server's
 * JSON back into that same model. Only the application context is kept, through a weak reference
 * read when each request is built.
 */
package account.antiaddiction;

import android.content.Context;

import ads.sdk.GameSdk;
import common.config.AppConfig;
import f.g.b.f.d.model.AccountStatusInfo;
import f.g.b.f.d.model.BasicLoginInfo;
import f.g.b.f.d.model.ScreenRecordInfo;
import f.g.b.f.d.model.TokenLoginInfo;
import sdk.api.ApiUrls;
import sdk.util.AuthHandler;
import sdk.util.SignUtils;
import app.http.AbsHttpApi;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AntiAddictionApi extends AbsHttpApi {
    private WeakReference<Context> contextRef;

    public AntiAddictionApi(Context context) {
        this.contextRef = new WeakReference<Context>(context.getApplicationContext());
    }

    public void requestIdentifyCheck(AuthHandler handler, TokenLoginInfo loginInfo) {
        new IdentifyCheckRequest(contextRef.get(), handler, ApiUrls.IDENTIFY_VALIDATE_URL, loginInfo).enqueue();
    }

    public void requestIdentifyToken(AuthHandler handler, BasicLoginInfo loginInfo) {
        new IdentifyTokenRequest(contextRef.get(), handler, ApiUrls.IDENTIFY_VALIDATE_DEVICE_URL, loginInfo).enqueue();
    }

    public void requestRealNameStatus(AuthHandler handler, ScreenRecordInfo realNameStatus) {
        new RealNameRequest(contextRef.get(), handler, ApiUrls.IDENTIFY_VALIDATE_INFO_DEVICE_URL, realNameStatus).enqueue();
    }

    /**
     * BaseAntiAddiction calls this for both the first query and heartbeat checks; the isVerified
     * flag on accountStatusInfo tells the two apart when the reply comes back.
     */
    public void requestAntiAddictionInfo(AuthHandler handler, AccountStatusInfo accountStatusInfo) {
        new AntiAddictionInfoRequest(contextRef.get(), handler, ApiUrls.ANTI_ADDICTION_INFO_URL, accountStatusInfo).enqueue();
    }


    private class IdentifyTokenRequest extends FormApiThread<BasicLoginInfo> {

        private BasicLoginInfo identifyInfo;
        private Context context;

        IdentifyTokenRequest(Context context, AuthHandler authHandler, String url, BasicLoginInfo info) {
            super(context, authHandler, url, info);
            identifyInfo = info;
            this.context = context;
        }

        /**
         * The signature covers the name, identity code, app id, device id, package name and
         * timestamp, wrapped in a fixed salt on both sides; device id and package name are signed
         * but not sent as fields.
         */
        private String buildSign(long timeStamp) {
            String signSrc = "SIGN_SALT_PLACEHOLDER" +
                    identifyInfo.identifyName +
                    identifyInfo.identifyCode +
                    GameSdk.getInstance().getAppId() +
                    AppConfig.getDeviceId() +
                    context.getPackageName() +
                    timeStamp + "SIGN_SALT_PLACEHOLDER";

            return SignUtils.sign(signSrc);
        }

        @Override
        protected Map<String, String> buildParams(BasicLoginInfo registerInfo) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("identify_code", registerInfo.identifyCode);
            params.put("identify_name", registerInfo.identifyName);
            params.put("app_id", GameSdk.getInstance().getAppId());
            // Seconds since the epoch; the same value goes into the timestamp field and into
            // buildSign, so both match.
            long timeStamp = System.currentTimeMillis() / 1000;
            params.put("timestamp", timeStamp + "");
            // Here the token field carries the signature, unlike IdentifyCheckRequest, which sends
            // the login token.
            params.put("token", buildSign(timeStamp));
            return params;
        }

        @Override
        protected void parseData(JSONObject data, BasicLoginInfo realNameInfo) {
            // optBoolean gives false for a missing field, so an incomplete reply reads as not
            // verified and not adult.
            realNameInfo.isRealName = data.optBoolean("has_identify_validated");
            realNameInfo.isAdult = data.optBoolean("is_adult");
        }

    }

    private class IdentifyCheckRequest extends FormApiThread<TokenLoginInfo> {
        IdentifyCheckRequest(Context context, AuthHandler authHandler, String url, TokenLoginInfo info) {
            super(context, authHandler, url, info);
        }

        @Override
        protected Map<String, String> buildParams(TokenLoginInfo loginInfo) {
            // Sends the user's login token as it is, with no signature or timestamp.
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", loginInfo.userId);
            params.put("token", loginInfo.token);
            params.put("identify_code", loginInfo.identifyCode);
            params.put("identify_name", loginInfo.identifyName);
            params.put("app_id", GameSdk.getInstance().getAppId());
            return params;
        }

        @Override
        protected void parseData(JSONObject data, TokenLoginInfo loginInfo) {
            loginInfo.isRealName = data.optBoolean("has_identify_validated");
            loginInfo.isAdult = data.optBoolean("is_adult");
        }
    }

    private class RealNameRequest extends FormApiThread<ScreenRecordInfo> {
        RealNameRequest(Context context, AuthHandler authHandler, String url, ScreenRecordInfo info) {
            super(context, authHandler, url, info);
        }

        @Override
        protected Map<String, String> buildParams(ScreenRecordInfo realNameStatus) {
            return null;
        }

        @Override
        protected void parseData(JSONObject data, ScreenRecordInfo realNameStatus) {
            // Missing fields read as false here too.
            realNameStatus.isRealNameValid = data.optBoolean("has_identify_validated");
            realNameStatus.isAdult = data.optBoolean("is_adult");
        }
    }

    private class AntiAddictionInfoRequest extends FormApiThread<AccountStatusInfo> {
        AntiAddictionInfoRequest(Context context, AuthHandler authHandler, String url, AccountStatusInfo statusInfo) {
            super(context, authHandler, url, statusInfo);
        }

        @Override
        protected Map<String, String> buildParams(AccountStatusInfo accountStatusInfo) {
            Map<String, String> params = new HashMap<String, String>();
            // A DEVICE identity sends only app_id and type; user_id and token are added for
            // account logins only.
            if (accountStatusInfo.identityType == AccountStatusInfo.IdentityType.ACCOUNT) {
                params.put("user_id", accountStatusInfo.userId);
                params.put("token", accountStatusInfo.token);
            }
            params.put("app_id", GameSdk.getInstance().getAppId());
            params.put("type", accountStatusInfo.identityType.getLabel());
            return params;
        }

        @Override
        protected void parseData(JSONObject data, AccountStatusInfo accountStatusInfo) {
            // Defaults to -1 when the field is absent. getRemainingTime treats -1 as no record
            // and substitutes its default minutes.
            accountStatusInfo.remainingTime = data.optInt("remaining_game_time", -1);
            // A missing holiday field reads as false, so a start with no time left opens dialog
            // type 204 rather than 203.
            accountStatusInfo.isHoliday = data.optBoolean("is_legal_holiday");
        }
    }

}
