/*
 * Saves and loads a single UserInfo as JSON under the "userinfo" key of the shared preferences
 * file, converting it with JsonParseUtil.
 */
package com.taltalor.robot.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltalor.robot.model.UserInfo;

public class UserInfoUtils {

    public static UserInfo getUserInfo(Context context) {

        // An unset key yields an empty string, so what is returned then depends on how
        // JsonParseUtil handles that input.
        String user_json = context.getSharedPreferences(
                "karrobot_shared", Context.MODE_PRIVATE).getString(
                "userinfo", "");
        UserInfo userInfos = JsonParseUtil.json2Object(user_json,
                UserInfo.class);
        return userInfos;
    }

    public static void setUserInfo(Context context, UserInfo userInfos) {
        SharedPreferences preferences = context.getSharedPreferences(
                "karrobot_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        String data = JsonParseUtil.object2Json(userInfos);

        editor.putString("userinfo", data);
        // commit writes synchronously, so the stored JSON is in place when the method returns.
        editor.commit();
    }

}
