/*
 * Models the logged-in user. It is read from a login reply's data object, written back to JSON for
 * storage, and passed between components as a Parcelable. parse and toJson use one key set. The
 * Parcel constructor and writeToParcel share one field order, with booleans as ints and the scope
 * list last.
 */
package com.ss.union.login.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The logged-in user, as every login reply's "data" object carries it. JSON keys (parse and
 * toJson use the same ones, so a saved user reads back as it was):
 * <pre>
 * user_id, open_id, token (the login token: auto_login sends it back as login_token),
 * name, login_type (ApiRequest.LoginType value), account_type, mobile, masked_phone,
 * is_adult, has_identify_validated (real name checked), is_account_login (anti-addiction
 * per account rather than per device), is_guest, need_real_name, need_anti_addiction,
 * third_party_scope (array of granted Douyin scopes, e.g. "video.create", "user_info")
 * </pre>
 */
public class LoginResultParser implements Parcelable {

    public String userId;
    public String openId;
    public String token;
    public String name;
    public String loginType;
    public String accountType;
    public String mobile;
    public String maskedPhone;
    public boolean isAdult;
    public boolean realNameValid;
    public boolean isAccountLogin;
    public boolean isGuest;
    public boolean needRealName;
    public boolean needAntiAddiction;
    /**
     * Created here so that parse and the Parcel constructor can fill an existing list; the field
     * is therefore non-null on every instance.
     */
    public ArrayList<String> thirdPartyScope = new ArrayList<>();

    public LoginResultParser() {
    }

    /**
     * Only user_id is required: getString throws JSONException when it is missing, so the whole
     * parse fails. Every other key falls back to an empty string or false.
     */
    public static LoginResultParser parse(JSONObject data) throws JSONException {
        LoginResultParser user = new LoginResultParser();
        user.userId = data.getString("user_id");
        user.openId = data.optString("open_id");
        user.token = data.optString("token");
        user.name = data.optString("name");
        user.loginType = data.optString("login_type");
        user.accountType = data.optString("account_type");
        user.mobile = data.optString("mobile");
        user.maskedPhone = data.optString("masked_phone");
        user.isAdult = data.optBoolean("is_adult");
        user.realNameValid = data.optBoolean("has_identify_validated");
        user.isAccountLogin = data.optBoolean("is_account_login");
        user.isGuest = data.optBoolean("is_guest");
        user.needRealName = data.optBoolean("need_real_name");
        user.needAntiAddiction = data.optBoolean("need_anti_addiction");
        JSONArray scopes = data.optJSONArray("third_party_scope");
        if (scopes != null) {
            for (int i = 0; i < scopes.length(); i++) {
                // optString turns each element into text, so a non-string element still gives an
                // entry and the list keeps the array's length.
                user.thirdPartyScope.add(scopes.optString(i));
            }
        }
        return user;
    }

    /**
     * On Android, put with a null value removes the key, so a null String field is left out and
     * parse reads it back as an empty string. A null userId leaves out user_id, which parse
     * requires.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", userId);
            json.put("open_id", openId);
            json.put("token", token);
            json.put("name", name);
            json.put("login_type", loginType);
            json.put("account_type", accountType);
            json.put("mobile", mobile);
            json.put("masked_phone", maskedPhone);
            json.put("is_adult", isAdult);
            json.put("has_identify_validated", realNameValid);
            json.put("is_account_login", isAccountLogin);
            json.put("is_guest", isGuest);
            json.put("need_real_name", needRealName);
            json.put("need_anti_addiction", needAntiAddiction);
            json.put("third_party_scope", new JSONArray(thirdPartyScope));
        } catch (JSONException ignore) {
        }
        return json;
    }

    /**
     * Reads in the same order writeToParcel writes, so any new field must go at the same place in
     * both.
     */
    protected LoginResultParser(Parcel in) {
        userId = in.readString();
        openId = in.readString();
        token = in.readString();
        name = in.readString();
        loginType = in.readString();
        accountType = in.readString();
        mobile = in.readString();
        maskedPhone = in.readString();
        // Booleans travel as ints, and any non-zero value reads as true.
        isAdult = in.readInt() != 0;
        realNameValid = in.readInt() != 0;
        isAccountLogin = in.readInt() != 0;
        isGuest = in.readInt() != 0;
        needRealName = in.readInt() != 0;
        needAntiAddiction = in.readInt() != 0;
        // Fills the list from the field initializer, which runs before this constructor body.
        in.readStringList(thirdPartyScope);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(openId);
        dest.writeString(token);
        dest.writeString(name);
        dest.writeString(loginType);
        dest.writeString(accountType);
        dest.writeString(mobile);
        dest.writeString(maskedPhone);
        dest.writeInt(isAdult ? 1 : 0);
        dest.writeInt(realNameValid ? 1 : 0);
        dest.writeInt(isAccountLogin ? 1 : 0);
        dest.writeInt(isGuest ? 1 : 0);
        dest.writeInt(needRealName ? 1 : 0);
        dest.writeInt(needAntiAddiction ? 1 : 0);
        dest.writeStringList(thirdPartyScope);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable; the platform calls it to rebuild a user, or an array of users, from
     * a Parcel.
     */
    public static final Creator<LoginResultParser> CREATOR = new Creator<LoginResultParser>() {
        @Override
        public LoginResultParser createFromParcel(Parcel in) {
            return new LoginResultParser(in);
        }

        @Override
        public LoginResultParser[] newArray(int size) {
            return new LoginResultParser[size];
        }
    };
}
