/*
 * Base for the bridge that GameActivity drives through the static instance: init and login throw
 * NullPointerException unless overridden, the pause, resume and destroy hooks do nothing, and
 * results go to an optional StringCallback.
 */
package app.bridge;

import android.app.Activity;

public class LifecycleBridge {
    static LifecycleBridge instance;
    protected StringCallback listener=null;

    public void init(Activity activity){
        throw null;
    }
    public void login(int type){
        throw null;
    }
    public void onPause() {
    }
    public void onResume() {
    }
    public void onDestroy() {
    }
    public void setListener(StringCallback listener){
        this.listener=listener;
    }

    public static LifecycleBridge getInstance() {
        return instance;
    }

    public void setInstance(LifecycleBridge instance) {
        this.instance = instance;
    }
    public boolean hasListener(){
        return listener!=null;
    }

}
