/*
 * Converts between JSON text and objects with Gson, turning parse failures into null or an empty
 * list so that callers get no exceptions. UserInfoUtils uses it to store and restore a UserInfo as
 * JSON.
 */
package com.altemex.unikar.karlibrary.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.altemex.unikar.karlibrary.model.DeviceUniqueInfo;

import java.util.ArrayList;
import java.util.List;

public class JsonParseUtil {

    private static final String TAG = JsonParseUtil.class.getSimpleName();

    /**
     * Shared by json2Object only; the other methods create their own Gson each call.
     */
    private static Gson gson = new Gson();

    /**
     * 将JSON的String 转成一个JavaBean对象
     *
     * @param jsonString 要解析的json数据
     * @param valueType  用来说明格式化时的java类型
     * @return 格式化好的具体类型
     */
    public static <T> T json2Object(String jsonString, Class<T> valueType) {
        // Null or empty input returns null without calling Gson, so callers must handle a null
        // result for missing data.
        if (TextUtils.isEmpty(jsonString))
            return null;
        if (gson == null) {
            gson = new Gson();
        }
        T t = null;
        // Any Gson failure, such as malformed JSON or a type mismatch, also yields null, so a bad
        // value looks the same as a missing one.
        try {
            t = gson.fromJson(jsonString, valueType);
        } catch (Exception e) {
            return null;
        }

        return t;
    }

    /**
     * 将JavaBean对象转成一个JSON格式的String
     *
     * @param valueType 将要转成json格式的对象
     * @return json格式字符串
     */
    public static String object2Json(Object valueType) {
        Gson gson2 = new Gson();
        String value = gson2.toJson(valueType);
        return value;
    }

    /**
     * 将JSON的String 转成multiple DeviceUniqueInfo objects
     *
     * @param sourceString 要解析的json数据
     * @return List<DeviceUniqueInfo> deviceUniqueInfoList
     */
    public static List<DeviceUniqueInfo> json2DeviceUniqueInfoArray(String sourceString) {
        List<DeviceUniqueInfo> deviceUniqueInfoList = new ArrayList<>();
        // Never returns null: empty input, and any failure, give an empty or partly filled list.
        if (TextUtils.isEmpty(sourceString))
            return deviceUniqueInfoList;
        try {
            JsonParser parser = new JsonParser();
            JsonElement root = parser.parse(sourceString);
            // Throws when the root is not a JSON array; the catch below swallows it and leaves the
            // list empty.
            JsonArray jsonArray = root.getAsJsonArray();
            Gson gson3 = new Gson();
            // Each element is mapped on its own, so if element three fails, elements one and two
            // stay in the returned list.
            for (JsonElement ele : jsonArray) {
                DeviceUniqueInfo deviceUniqueInfoT = gson3.fromJson(ele, DeviceUniqueInfo.class);
                deviceUniqueInfoList.add(deviceUniqueInfoT);
            }
        } catch (Exception e) {

        }
        return deviceUniqueInfoList;
    }


}
