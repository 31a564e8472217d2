package app.login;

import android.content.Context;

import applog.net.HeaderPair;

import java.util.List;

/**
 * All six members are abstract with no defaults, so implementers must supply each one.
 */
public interface AuthEnvironment {
    String getSdkVersion();

    void setPages(List<HeaderPair> spinnerTags, boolean inputFocusSwitchedByNext);

    int getStatusCode();

    String getErrorMessage();

    Context getContext();

    String getOperator();
}
