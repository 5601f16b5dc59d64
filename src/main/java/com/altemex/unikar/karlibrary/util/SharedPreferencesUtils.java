/*
 * Stores the user udid and the device status as strings under their own keys in the shared
 * "karrobot_shared" preferences file. Each setter commits synchronously, and each getter returns
 * "" when the key is missing.
 */
package com.altemex.unikar.karlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private static final String USER_UDID="user_udid";
    private static final String DEVICE_STATUS="device_status";

    /**
     * Unlike getDeviceStatus, this has no null check, so a null context throws
     * NullPointerException. The two setters behave the same way.
     */
    public static String getUserUdid(Context context){
        SharedPreferences spf= context.getSharedPreferences(
                "karrobot_shared", Context.MODE_PRIVATE);
        String userUdid =spf.getString(USER_UDID, "");
        return userUdid;
    }
    public static void setUserUdid(Context context,String user_udid){
        SharedPreferences spf= context.getSharedPreferences(
                "karrobot_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=spf.edit();
        editor.putString(USER_UDID,user_udid);
        editor.commit();
    }

    /**
     * A null context returns "" in place of reading storage.
     */
    public static String getDeviceStatus(Context context){
        if (context == null) {
            return "";
        }
        SharedPreferences spf= context.getSharedPreferences(
                "karrobot_shared", Context.MODE_PRIVATE);
        String userUdid =spf.getString(DEVICE_STATUS, "");
        return userUdid;
    }
    public static void setDeviceStatus(Context context,String device_status){
        SharedPreferences spf= context.getSharedPreferences(
                "karrobot_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=spf.edit();
        editor.putString(DEVICE_STATUS,device_status);
        editor.commit();
    }
}
