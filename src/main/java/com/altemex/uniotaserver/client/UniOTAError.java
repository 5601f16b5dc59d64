/*
 * Value object for one OTA error. Its code, message and time are set only by the constructor and
 * never changed afterwards. toJsonString turns it into a JSON text with the keys errorCode,
 * errorMsg and timestamp.
 */
package com.altemex.uniotaserver.client;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One OTA error passed to listeners: a UniOTAErrorCode value, its text and when it happened.
 */
public class UniOTAError {

    private int errorCode;
    private String errorMsg;
    private long timestamp;

    public UniOTAError(int errorCode, String errorMsg, long timestamp) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.timestamp = timestamp;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @return JsonObject(字符串格式)
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A failing put is printed and the object built so far is still returned. A null
            // errorMsg removes its key instead of writing null.
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("errorMsg", errorMsg);
            jsonObject.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
