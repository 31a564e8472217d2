/*
 * One-method callback; ShareManager passes it login JSON or an empty string.
 */
package app.bridge;

public interface StringCallback {

    /**
     * 回调数据
     */
    public void onResult(String data);

}
