/*
 * Base fragment that holds an AccountApi, created in onCreate, and a TuringVerifier, set up in
 * onActivityCreated. It also offers helpers to read a log id from a response and to classify error
 * codes. Each field is only built while it is still null, so repeated lifecycle calls keep the
 * existing instances.
 */
package login.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import account.api.AccountApi;
import account.api.model.BaseApiResponse;
import account.impl.AccountApiFactory;
import common.config.AppConfig;
import app.verify.TuringVerifier;
import app.verify.VerifyConfig;
import ads.sdk.GameSdk;

public class SendCodeFragment extends BaseMobileFragment {

    AccountApi accountApi;
    TuringVerifier turingService;

    /**
     * Builds the verifier config. A failure is only logged and
     * turingService stays null, so setup is retried on the next onActivityCreated.
     */
    private void initTuringVerifier() {
        try {
            // The app id is logged at error level on every setup attempt, successful or not.
            Log.e("LGBaseSendCodeFragment", "initSliderVerificationCodeSDK: getAppID ---" + AppConfig.getAppId());
            VerifyConfig.TuringConfigBuilder builder = new VerifyConfig.TuringConfigBuilder();
            builder.setAppId(AppConfig.getAppId());
            builder.setAppName(GameSdk.getInstance().getAppName());
            builder.setAppVersion("1.6.2");
            // The language comes from the current configuration locale, for example "en".
            builder.setLanguage(getResources().getConfiguration().locale.getLanguage());
            builder.setChannel(GameSdk.getInstance().getChannel());
            builder.setRegion(VerifyConfig.TuringRegion.REGION_CHINA);
            builder.setDeviceId(AppConfig.getDeviceId());
            builder.setInstallId(AppConfig.getInstallId());
            VerifyConfig config = builder.build(getContext().getApplicationContext());
            config.setChallengeCode(1105);
            // The field takes whatever init returns from the shared TuringVerifier instance. An
            // exception anywhere above leaves the field unchanged.
            turingService = TuringVerifier.getInstance().init(config);
        } catch (Exception e) {
            Log.e("BdTuringConfig", Log.getStackTraceString(e));
        }
    }

    String extractLogId(BaseApiResponse d) {
        if (d != null && d.rawResponse != null
                && d.rawResponse.json != null) {
            // optString returns an empty string when "logid" is absent. Null is returned only when
            // the response, its raw response or the JSON is missing.
            return d.rawResponse.json.optString("logid");
        }

        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (turingService == null) {
            initTuringVerifier();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (accountApi == null) {
            // getActivity is used without a null check. The API is given the application context
            // rather than the activity.
            Context c = this.getActivity().getApplicationContext();
            accountApi = AccountApiFactory.create(c);
        }
    }

    public boolean isSliderErrorCode(int errorCode) {
        // The range is inclusive: 1201 and 1206 return true, while 1200 and 1207 return false.
        if(errorCode >= 1201 && errorCode <= 1206) {
            return true;
        }
        return false;
    }
}
