/*
 * Callbacks a BaseFragment forwards its pause, stop, resume and destroy events to.
 */
package app.login;

public interface LifecycleListener {
    void onPause();

    void onStop();

    void onResume();

    void onDestroy();
}
