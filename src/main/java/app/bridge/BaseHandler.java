/*
 * Shared handler slot; execute throws NullPointerException unless a subclass overrides it.
 */
package app.bridge;

public class BaseHandler {
    static BaseHandler instance;
    public void execute(){
        throw null;
    }

    public static BaseHandler getInstance() {
        return instance;
    }

}
