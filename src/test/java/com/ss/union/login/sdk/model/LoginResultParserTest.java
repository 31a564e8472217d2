/*
 * Parses a login reply into a LoginResultParser, sends it through an Intent that is written to a
 * Parcel and read back, and checks that the copy keeps each field and serializes to the same JSON
 * as the original.
 */
package com.ss.union.login.sdk.model;

import android.content.Intent;
import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginResultParserTest {

    @Test
    public void userFromLoginReplySurvivesTheResultIntent() throws Exception {
        LoginResultParser user = LoginResultParser.parse(new JSONObject(
                "{\"user_id\":\"7\",\"open_id\":\"open_7\",\"token\":\"t7\",\"login_type\":\"douyin\","
                        + "\"is_adult\":true,\"has_identify_validated\":true,\"is_account_login\":true,"
                        + "\"third_party_scope\":[\"video.create\",\"user_info\"]}"));
        // The reply JSON has no masked phone, so setting it here tests a field that only the
        // parcel carries across.
        user.maskedPhone = "138****5678";
        Intent intent = new Intent().putExtra("user", user);

        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The parcel must be rewound to its start before reading, or createFromParcel would read
        // from the end of the written data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Extras are unparcelled with this class loader, so getParcelableExtra can find the
        // LoginResultParser class.
        copy.setExtrasClassLoader(LoginResultParser.class.getClassLoader());
        LoginResultParser back = copy.getParcelableExtra("user");
        parcel.recycle();

        assertEquals("t7", back.token);
        assertEquals("douyin", back.loginType);
        assertEquals("138****5678", back.maskedPhone);
        // The reply's true is_adult, has_identify_validated and is_account_login values must come
        // back in these three fields.
        assertTrue(back.isAdult && back.realNameValid && back.isAccountLogin);
        assertEquals(user.thirdPartyScope, back.thirdPartyScope);
        // the saved form reads back as the same user
        assertEquals(user.toJson().toString(), LoginResultParser.parse(back.toJson()).toJson().toString());
    }
}
