/*
 * Maps a status code to user-facing text. A message set explicitly wins, then the built-in table
 * is used, and any code not in the table gets the same system-error text as -202.
 */
package account.antiaddiction.status;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class StatusMessage {
    private int code;
    private String message;
    protected Map<Integer, String > messages = new HashMap<Integer, String>();
    public StatusMessage(){
        messages.put(0, "成功");
        messages.put(-1004, "您好，您已取消操作");
        messages.put(-202, "系统错误，请稍后再试");
        messages.put(-203, "参数错误");
    }
    public String getMessage() {
        if(!TextUtils.isEmpty(message)){
            return message;
        }
        return messages.get(code) == null ? "系统错误，请稍后再试" : messages.get(code);
    }

    public void setDetail(String detail){

    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }
}
