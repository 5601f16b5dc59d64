/*
 * Saves a UserInfo as JSON under the "userinfo" key of "karrobot_shared" and reads it back through
 * JsonParseUtil. A missing or unparseable value comes back as null.
 */
package com.altemex.unikar.karlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.altemex.unikar.karlibrary.model.UserInfo;

public class UserInfoUtils {
    public static UserInfo getUserInfo(Context context) {
        SharedPreferences userinfo = context.getSharedPreferences(
                "karrobot_shared", Context.MODE_PRIVATE);
        String user_json = userinfo.getString("userinfo", "");
        // Null when nothing is stored, because json2Object returns null for the empty default and
        // for malformed JSON.
        UserInfo userInfos = JsonParseUtil.json2Object(user_json, UserInfo.class);
        return userInfos;
    }


    public static void setUserInfo(Context context, UserInfo userInfos) {
        SharedPreferences userinfo = context.getSharedPreferences(
                "karrobot_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userinfo.edit();
        String data = JsonParseUtil.object2Json(userInfos);
        editor.putString("userinfo", data);
        // Synchronous, so a getUserInfo call made right after this one sees the new value.
        editor.commit();
    }
}
