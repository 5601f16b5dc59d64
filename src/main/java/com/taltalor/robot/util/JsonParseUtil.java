/*
 * Both public readers pass their array class to one private helper. The helper parses with a new
 * Gson and copies the result into a fresh ArrayList, which callers may change.
 */
package com.taltalor.robot.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.taltalor.robot.model.DeviceStatusBean;
import com.taltalor.robot.model.DeviceStatusMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The library's JSON helpers plus the app's status arrays. Like the library's array reader, an
 * empty or unreadable text gives an empty list.
 */
public class JsonParseUtil extends com.altemex.unikar.karlibrary.util.JsonParseUtil {

    public static List<DeviceStatusBean.DeviceStatus> json2DeviceStatusArray(String sourceString) {
        return json2Array(sourceString, DeviceStatusBean.DeviceStatus[].class);
    }

    public static List<DeviceStatusMessage> json2DeviceStatusMessageArray(String sourceString) {
        return json2Array(sourceString, DeviceStatusMessage[].class);
    }

    private static <T> List<T> json2Array(String sourceString, Class<T[]> type) {
        List<T> list = new ArrayList<>();
        if (TextUtils.isEmpty(sourceString)) {
            return list;
        }
        try {
            // The list is filled only after the whole text has parsed. Malformed JSON throws
            // inside fromJson, and the text "null" makes fromJson return null so that
            // Arrays.asList throws. Both are caught, leaving the list empty.
            list.addAll(Arrays.asList(new Gson().fromJson(sourceString, type)));
        } catch (Exception e) {
        }
        return list;
    }
}
