/*
 * Holds a static shared bridge and an optional ShareCallback; handleEvent and handleCode throw
 * NullPointerException unless a subclass overrides them.
 */
package app.bridge;

/**
 * 不要直接使用
 */
public class BaseBridge {
    static BaseBridge instance;
    protected ShareCallback listener=null;

    public void handleEvent(int platform,String share_info, int share_type, int is_direct){
        throw null;
    }

    public void handleCode(int code){
        throw null;
    }

    public void setListener(ShareCallback listener){
        this.listener=listener;
    }

    public static BaseBridge getInstance() {
        return instance;
    }

    public void setInstance(BaseBridge instance) {
        this.instance = instance;
    }

    /**
     * True only after setListener was given a non-null callback.
     */
    public boolean hasListener(){
        return listener!=null;
    }


}
