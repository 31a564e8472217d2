/*
 * Shows a list of area codes that the caller supplies and hands the chosen entry back. newInstance
 * stores the list in the arguments bundle, onCreate reads it back through readAreas, and
 * initCommonViews inflates one row per entry into the root LinearLayout. Clicking a row removes
 * the fragment, reports an analytics event and then calls the listener given to
 * setAreaSelectListener. The primary action also removes the fragment but passes null instead of
 * an entry. The listener has to be set before either click can happen.
 */
package login.area;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ss.union.login.sdk.model.AreaInfo;

import login.fragment.BaseLoginFragment;
import sdk.util.FragmentUtils;
import sdk.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 区号选择列表。
 */
public class AreaSelectFragment extends BaseLoginFragment {

    /**
     * Starts empty so the list is defined before onCreate replaces it with the list from the
     * arguments.
     */
    private List<AreaInfo> areas = new ArrayList<>();

    private AreaSelectListener listener;

    private void readAreas() {
        // Reads the list under the same key that newInstance writes it to.
        areas = (ArrayList) getArguments().getSerializable("key_areas");
    }

    public static AreaSelectFragment newInstance(ArrayList<AreaInfo> areas) {
        AreaSelectFragment fragment = new AreaSelectFragment();
        Bundle args = new Bundle();
        args.putSerializable("key_areas", areas);
        fragment.setArguments(args);
        return fragment;
    }

    private void selectArea(String code) {
        String type = "";
        // Maps a dial code to an analytics value. Any other code reports an empty type, so "+1"
        // gives "".
        if(TextUtils.equals("+86",code)){
            type = "china";
        }else if(TextUtils.equals("+886",code)){
            type = "taiwan";
        }else if(TextUtils.equals("+852",code)){
            type = "hongkong";
        }else if(TextUtils.equals("+853",code)){
            type = "macao";
        }
        reportEvent("phone_area", type);
    }

    @Override
    protected String getContentLayoutId() {
        return "lg_tt_ss_login_area_select";
    }

    @Override
    protected void initCommonViews() {
        super.initCommonViews();

        LinearLayout layout = (LinearLayout) getViewHelper(
                "lg_ll_area_select_root").getView();
        for (int i = 0; i < areas.size(); i++) {
            AreaInfo area = areas.get(i);
            View view = LayoutInflater.from(getContext()).inflate(ResourceUtils.getInstance().getLayoutId(
                    "lg_tt_ss_area_item"), layout,
                    false);
            TextView countryText = view.findViewById(ResourceUtils.getInstance().getIdentifier(
                    "id",
                    "lg_area_tv_country"));
            TextView numberText = view.findViewById(ResourceUtils.getInstance().getIdentifier(
                    "id",
                    "lg_area_tv_number"));
            View line = view
                    .findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_area_divide_line"));

            countryText.setText(area.name);
            numberText.setText(area.code);
            // Only the row at index size()-1 hides its divider, so four entries show three
            // dividers.
            if (i == areas.size() - 1) {
                line.setVisibility(View.GONE);
            }
            layout.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment is removed before the listener is told, so the listener can
                    // show its own fragment again without this one still on top.
                    FragmentUtils.removeFragment(AreaSelectFragment.this);
                    selectArea(area.code);
                    listener.onAreaSelected(area);
                    listener = null;
                }
            });
        }
    }

    @Override
    protected void onPrimaryAction() {
        // Closes without a choice. A null area means nothing was picked, and
        // PhoneLoginBaseFragment keeps its current code in that case.
        FragmentUtils.removeFragment(this);
        listener.onAreaSelected(null);
    }

    public void setAreaSelectListener(AreaSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readAreas();
    }
}
