/*
 * Registers four anti-addiction error codes, -5001 to -5004, with Chinese user messages in the
 * inherited StatusMessage table, and adds a public isLimited flag.
 */
package f.g.b.f.d.errors;

import account.antiaddiction.status.StatusMessage;

public class AntiAddictionErrorMessages extends StatusMessage {

    public boolean isLimited;

    public AntiAddictionErrorMessages() {
        messages.put(-5001,"未成年用户的当天累计在线时长已达到上限");
        messages.put(-5002,"未成年用户在22:00~08:00期间玩游戏");
        messages.put(-5003,"游客不能重复体验而导致游客创建失败");
        messages.put(-5004,"游客的体验时长已达到上限");
    }
}
