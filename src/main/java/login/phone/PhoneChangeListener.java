/*
 * Receives a submitted phone number, written as area code, dash, digits.
 */
package login.phone;

public interface PhoneChangeListener {
    void onPhoneChanged(String phone);
}
