/*
 * Warns a guest user before switching accounts and routes the choice. Confirming reports a click
 * and pushes SwitchAccountFragment. Closing or cancelling reports a click and finishes the host
 * activity with a result whose extras carry the cancel-switch error code and message, plus
 * result_code "switch_account". The activity field is filled in onActivityCreated and is read only
 * from click handlers. The window_show event is sent earlier, in onCreate.
 */
package login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import sdk.util.AuthCallback;
import sdk.util.ResourceUtils;
import sdk.api.error.ErrorCode;
import login.util.EventReporter;

/**
 * Guest account switch warning page
 *
 */
public class GuestSwitchFragment extends BaseMobileFragment implements AuthCallback.Listener {

    private ImageView closeButton;
    private TextView switchButton;
    private TextView cancelButton;
    private Activity activity;

    
    private void initClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.report("Light_GAME","click_button", "close_guest_switch_window");
                cancelSwitchAccount();
            }
        });

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.report("Light_GAME","click_button", "click_guest_confirm_switch");
                // Confirming moves on to the account switch screen without finishing the host
                // activity.
                pushFragment(login.fragment2.SwitchAccountFragment.newInstance());
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.report("Light_GAME","click_button", "click_guest_cancel_switch");
                cancelSwitchAccount();
            }
        });
    }

    private void cancelSwitchAccount() {
        // Once finish() has been called, isFinishing is true, so a repeated close or cancel tap
        // does nothing and the result is set only once.
        if(!activity.isFinishing()){
            Intent intent = new Intent();
            intent.putExtra("error_code", ErrorCode.CANCEL_SWITCH.getCode());
            intent.putExtra("error_msg",ErrorCode.CANCEL_SWITCH.getMessage());
            intent.putExtra("result_code", "switch_account");
            // The result code is RESULT_OK even for a cancel; the caller has to read error_code
            // and result_code from the intent to tell what happened.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getInstance()
                .getIdentifier("layout", "lg_tt_ss_switch_visitor_warning"), container, false);

        // Ids are looked up by name, and initClickListeners below needs all three views to be
        // found.
        closeButton = v.findViewById(ResourceUtils.getInstance().getIdentifier("id", "btn_close"));
        switchButton = v.findViewById(ResourceUtils.getInstance().getIdentifier("id", "btn_switch"));
        cancelButton = v.findViewById(ResourceUtils.getInstance().getIdentifier("id", "btn_un_switch"));

        initClickListeners();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventReporter.report("Light_GAME","window_show",  "show_guest_switch_window");
    }

    @Override
    public boolean onBackPressed() {
        // Back press only returns true: unlike the close and cancel buttons, it reports no event
        // and sets no result.
        return true;
    }

}
