package com.bytedance.sdk.account.platform.onekey;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the one-key carrier login SDK's merchant settings: one id and key for each of the
 * three carriers (a mobile, b unicom, c telecom), and the monitor that the SDK reports to.
 */
public class e_2 {
    public final c_2 monitor;
    public final Map<String, String[]> carriers = new HashMap<>();

    public e_2(c_2 monitor) {
        this.monitor = monitor;
    }

    public e_2 a(String appId, String appKey) {
        carriers.put("mobile", new String[]{appId, appKey});
        return this;
    }

    public e_2 b(String appId, String appKey) {
        carriers.put("unicom", new String[]{appId, appKey});
        return this;
    }

    public e_2 c(String appId, String appKey) {
        carriers.put("telecom", new String[]{appId, appKey});
        return this;
    }
}
