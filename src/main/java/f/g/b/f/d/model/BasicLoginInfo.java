/*
 * Login result that has no fields of its own beyond those of LoginInfo.
 */
package f.g.b.f.d.model;

public class BasicLoginInfo extends LoginInfo {
    public BasicLoginInfo() {
    }
}
