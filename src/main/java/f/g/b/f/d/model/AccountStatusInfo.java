/*
 * API result carrying a user's play-time status: id, holiday and verified flags, whether identity
 * is tied to the account or the device, a token and the remaining time.
 */
package f.g.b.f.d.model;

import app.http.ApiResult;

public class AccountStatusInfo extends ApiResult {
    public String userId;
    public boolean isHoliday;
    public boolean isVerified;
    // 识别方式:账号还是设备
    public IdentityType identityType;
    public String token;
    public int remainingTime;

    public boolean hasTimeLimit(){
        // Any value other than exactly 1440 counts as limited, so 0, -1 and 1439 all return true.
        return this.remainingTime != 1440;
    }


    public enum IdentityType {
        ACCOUNT("ACCOUNT"),
        DEVICE("DEVICE");

        String label;

        private IdentityType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

}
