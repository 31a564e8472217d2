/*
 * Screen calls that PhoneLoginBaseFragment provides: loading dialog, error toast, child fragment
 * and a passed verification.
 */
package login.phone;

import androidx.fragment.app.Fragment;

import login.callback.ResultCallback;

public interface PhoneLoginView extends ResultCallback<PhoneChangeListener> {
    void hideLoading();

    void showToast(int error, String desc);

    void onChildFragment(Fragment fragment);

    void onVerifyPassed(String verification, int captchaType);

    void showLoading();
}
