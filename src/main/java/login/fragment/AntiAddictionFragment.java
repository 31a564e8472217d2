/*
 * Shows a full-screen notice whose text and result code depend on an integer "type" argument, and
 * on confirm sends that result to the callback held by RealNameManager, then finishes the host
 * activity. onCreate reads the type before onCreateView uses it to pick the message and report the
 * window display. onActivityCreated stores the activity that the confirm click later finishes.
 * onBackPressed returns true, so the confirm button is the exit this class offers.
 */
package login.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import account.antiaddiction.RealNameManager;
import f.g.b.f.d.errors.AntiAddictionErrorMessages;
import f.g.b.f.d.listener.AntiAddictionErrorListener;
import f.g.b.f.d.tracking.AntiAddictionLogger;
import sdk.util.AuthCallback;
import sdk.util.Logger;
import sdk.util.ResourceUtils;

public class AntiAddictionFragment extends BaseMobileFragment implements AuthCallback.Listener {
    private TextView msgTv;

    private Activity activity;
    private Bundle arguments;
    private int antiAddiType;
    /**
     * A single result object is reused: updateMessage sets its code, and the confirm click sets
     * isLimited before handing it to the callback.
     */
    private AntiAddictionErrorMessages antiAddiResult = new AntiAddictionErrorMessages();

    private void finishActivity() {
        // activity is only assigned in onActivityCreated, so a click before that point skips
        // finish instead of throwing.
        if (activity == null) {
            return;
        }

        activity.finish();
    }

    private void updateMessage() {
        // Types 201 and 202 share code -5002, 203 and 204 share -5001, 205 gives -5003 and 206
        // gives -5004. Any other value leaves the layout's text in place and does not set a code
        // here.
        if (antiAddiType == 201) {
            msgTv.setText(ResourceUtils.getInstance().getResId("string", "lg_tt_ss_anti_addi_real_name_teenager"));
            antiAddiResult.setCode(-5002);
        } else if (antiAddiType == 202) {
            msgTv.setText(ResourceUtils.getInstance().getResId("string", "lg_tt_ss_anti_addi_un_real_name_teenager"));
            antiAddiResult.setCode(-5002);
        } else if (antiAddiType == 203) {
            msgTv.setText(ResourceUtils.getInstance().getResId("string", "lg_tt_ss_anti_addi_holiday"));
            antiAddiResult.setCode(-5001);
        } else if (antiAddiType == 204) {
            msgTv.setText(ResourceUtils.getInstance().getResId("string", "lg_tt_ss_anti_addi_un_holiday"));
            antiAddiResult.setCode(-5001);
        } else if (antiAddiType == 205) {
            msgTv.setText(ResourceUtils.getInstance().getResId("string", "lg_tt_ss_anti_addi_create_guest_fail"));
            antiAddiResult.setCode(-5003);
        } else if (antiAddiType == 206) {
            msgTv.setText(ResourceUtils.getInstance().getResId("string", "lg_tt_ss_anti_addi_time_limited"));
            antiAddiResult.setCode(-5004);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getInstance().getResId("layout", "lg_tt_ss_fragment_anti_addi_layout"), container, false);
        msgTv = view.findViewById(ResourceUtils.getInstance().getResId("id", "msg_tv"));
        TextView confirmBtn = view.findViewById(ResourceUtils.getInstance().getResId("id", "confirm_btn"));
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AntiAddictionErrorListener callback = RealNameManager.getInstance().getCallback();
                Logger.info("AntiAddiFragment", "onTriggerAntiAddiction() callback:" + callback);
                AntiAddictionLogger.reportConfirmClick(antiAddiType);
                // Without a registered callback the click still reports and finishes the activity,
                // so no result is delivered to anyone.
                if (callback != null) {
                    antiAddiResult.isLimited = true;
                    callback.onError(antiAddiResult);
                }
                finishActivity();
            }
        });
        // Must come after msgTv is bound above, since updateMessage writes into it.
        updateMessage();
        AntiAddictionLogger.reportAntiAddictionWindowShow(antiAddiType);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        arguments = getArguments();
        // A missing bundle and a missing key both fall back to 201, so the first branch of
        // updateMessage applies in either case.
        antiAddiType = arguments != null ? arguments.getInt("type", 201) : 201;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true for every back press without checking any state.
        return true;
    }
}
