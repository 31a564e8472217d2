package sdk.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

/**
 * Gives the fragment on top the first say on the back key.
 */
public class AuthCallback {

    /**
     * Returns true when the top visible fragment is a Listener and consumed the key.
     */
    public static boolean handleBack(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return false;
        }
        List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment.isAdded() && !fragment.isHidden()) {
                return fragment instanceof Listener && ((Listener) fragment).onBackPressed();
            }
        }
        return false;
    }

    public interface Listener {
        boolean onBackPressed();
    }
}
