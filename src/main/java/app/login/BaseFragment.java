/*
 * Base fragment that tracks whether its view currently exists and forwards its pause, resume, stop
 * and destroy events to a list of LifecycleListener objects. On destroy each listener is notified
 * once and the list is then cleared. Subclasses can look views up by resource name, resolved at
 * run time through ResourceUtils, instead of by generated id.
 */
package app.login;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.ui.view.ViewWrapper;
import sdk.util.ListenerList;
import sdk.util.ResourceUtils;

import java.util.Iterator;

public abstract class BaseFragment extends Fragment {

    /**
     * True only from onViewCreated until onDestroy, onDestroyView or onCreate runs.
     */
    protected boolean viewCreated;

    private ListenerList<LifecycleListener> listeners = new ListenerList<>();


    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreated = false;
        // Skips creating an iterator when there is no listener; null entries in the list are
        // passed over rather than called.
        if (!this.listeners.isEmpty()) {
            Iterator listener = this.listeners.iterator();

            while (listener.hasNext()) {
                LifecycleListener lifecycleListener = (LifecycleListener) listener.next();
                if (lifecycleListener != null) {
                    lifecycleListener.onDestroy();
                }
            }

            // Cleared only after every listener got onDestroy, so the fragment keeps no reference
            // to them once destroyed.
            this.listeners.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!this.listeners.isEmpty()) {
            Iterator listener = this.listeners.iterator();

            while (listener.hasNext()) {
                LifecycleListener lifecycleListener = (LifecycleListener) listener.next();
                if (lifecycleListener != null) {
                    lifecycleListener.onPause();
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!this.listeners.isEmpty()) {
            Iterator listener = this.listeners.iterator();

            while (listener.hasNext()) {
                LifecycleListener lifecycleListener = (LifecycleListener) listener.next();
                if (lifecycleListener != null) {
                    lifecycleListener.onResume();
                }
            }
        }

    }

    public <T extends View> T findViewByName(View root, String name) {
        // Resolves the name as an "id" resource and searches root; T is inferred from the caller's
        // assignment, so a wrong target type fails with ClassCastException at the caller.
        return root.findViewById(ResourceUtils.getInstance().getResourceId("id", name));
    }

    public ViewWrapper findViewWrapper(View root, String name) {
        // Wraps whatever findViewById returns, which is null when no view under root carries that
        // id.
        return new ViewWrapper(root.findViewById(ResourceUtils.getInstance().getResourceId("id", name)));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!this.listeners.isEmpty()) {
            Iterator listener = this.listeners.iterator();

            while (listener.hasNext()) {
                LifecycleListener lifecycleListener = (LifecycleListener) listener.next();
                if (lifecycleListener != null) {
                    lifecycleListener.onStop();
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset here because the view only exists after onViewCreated, which runs later in the
        // lifecycle.
        this.viewCreated = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.viewCreated = true;
    }

    public boolean isViewCreated() {
        return this.viewCreated;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // keeps the saved state bundle from being empty
        if (outState != null) {
            // Written before calling super so the flag sits in the same bundle the framework saves
            // into.
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }
        super.onSaveInstanceState(outState);
    }
}
