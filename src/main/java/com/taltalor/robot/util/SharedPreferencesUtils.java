/*
 * Static getters and setters over the private "karrobot_shared" preferences file. They store plain
 * strings for the user id and device status, ints under caller-chosen tags, and lists serialized
 * to JSON with Gson. Every setter calls commit, which writes synchronously, so the value is stored
 * when the call returns.
 */
package com.taltalor.robot.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharedPreferencesUtils {

    private static final String USER_UDID = "user_udid";

    private static final String DEVICE_STATUS = "device_status";

    /**
     * Returns "" when no id has been stored yet.
     */
    public static String getUserUdid(Context context) {
        String backendId = context.getSharedPreferences(
                "karrobot_shared", Context.MODE_PRIVATE).getString(
                USER_UDID, "");
        return backendId;
    }

    public static void setUserUdid(Context context, String user_udid) {
        SharedPreferences preferences = context.getSharedPreferences(
                "karrobot_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_UDID,
                user_udid);
        editor.commit();
    }


    /**
     * Returns "" when no status has been stored yet.
     */
    public static String getDeviceStatus(Context context) {
        String backendId = context.getSharedPreferences(
                "karrobot_shared", Context.MODE_PRIVATE).getString(
                DEVICE_STATUS, "");
        return backendId;
    }

    public static void setDeviceStatus(Context context, String device_status) {
        SharedPreferences preferences = context.getSharedPreferences(
                "karrobot_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DEVICE_STATUS,
                device_status);
        editor.commit();
    }

    public static void setActions(Context context, String device_status) {
        SharedPreferences preferences = context.getSharedPreferences(
                "karrobot_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DEVICE_STATUS,
                device_status);
        editor.commit();
    }

    /**
     * 默认为0
     * @param context
     * @param tag
     * @param device_status
     */
    public static void setActionNum(Context context ,String tag,int device_status){
        // Stores the int under the caller's tag; a tag that was never set reads back as 0 through
        // getActionNum.
        SharedPreferences preferences = context.getSharedPreferences(
                "karrobot_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(tag,
                device_status);
        editor.commit();
    }

    /**
     * A missing tag yields 0. If the tag holds a non-int value, getInt throws ClassCastException.
     */
    public static int getActionNum(Context context,String tag){
        SharedPreferences preferences = context.getSharedPreferences(
                "karrobot_shared", Context.MODE_PRIVATE);
        int backendId = preferences.getInt(
                tag, 0);
        return backendId;
    }


    public static <T> void setDataList(Context context,String tag, List<T> datalist) {
        // Null or empty lists return early and leave any earlier list under that tag in place, so
        // an empty list cannot clear it.
        if (null == datalist || datalist.size() <= 0)
            return;

        SharedPreferences mySharedPreferences = context.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();

        Gson gson = new Gson();

        // Gson writes the list as a JSON array, for example two items become "[{...},{...}]",
        // which getDataList reads back through an array type.
        String strJson = gson.toJson(datalist);

        editor.putString(tag, strJson);

        editor.commit();

    }

    /**
     * type must be an array class such as Foo[].class, so that Gson knows the element type at
     * runtime.
     */
    public static <T> List<T> getDataList(Context context,String tag, Class<T[]> type) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("karrobot_shared",
                Context.MODE_PRIVATE);
        List<T> datalist = new ArrayList<T>();
        // A missing tag gives null, and Gson's fromJson returns null for null input, so the method
        // then returns null rather than an empty list.
        String strJson = mySharedPreferences.getString(tag, null);

        Gson gson = new Gson();

        T[] temp = gson.fromJson(strJson, type);

        if (null != temp) {
            // Arrays.asList returns a fixed-size list backed by the array, so add or remove on the
            // result throws UnsupportedOperationException.
            datalist = Arrays.asList(temp);
        } else {
            datalist = null;
        }
        return datalist;
    }
}
