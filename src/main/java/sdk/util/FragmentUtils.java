/*
 * Wraps single fragment transactions: addFragment takes the manager and container id, while
 * remove, hide and show use the fragment's parent manager.
 */
package sdk.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * One committed transaction per call, on the fragment's own manager.
 */
public class FragmentUtils {

    public static void addFragment(FragmentManager manager, Fragment fragment, int containerId) {
        // commitAllowingStateLoss does not throw once the activity's state is saved; the change
        // can then be lost if that state is restored.
        manager.beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
    }

    public static void removeFragment(Fragment fragment) {
        fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    public static void hideFragment(Fragment fragment) {
        fragment.getParentFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

    public static void showFragment(Fragment fragment) {
        fragment.getParentFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
    }
}
