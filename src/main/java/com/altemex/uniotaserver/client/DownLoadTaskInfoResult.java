/*
 * An immutable record of where a finished download was saved, as a directory plus a file name,
 * offered as a log string or as a two-key JSON text.
 */
package com.altemex.uniotaserver.client;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UniOTAServer下载更新文件信息结果类
 */
public class DownLoadTaskInfoResult {

    // 文件名称
    private String mSavefileName = "test.pdf";

    // 文件存放路径
    private String mSaveFilePath = "/sdcard/altemex";

    /**
     * The directory comes first and the name second, the reverse of the field order; swapping them
     * compiles and silently builds a wrong path.
     */
    public DownLoadTaskInfoResult(String filePath, String fileName) {
        mSavefileName = fileName;
        mSaveFilePath = filePath;
    }

    public String getSavefileName() {
        return mSavefileName;
    }

    public String getSaveFilePath() {
        return mSaveFilePath;
    }


    @Override
    public String toString() {
        return new StringBuffer()
                .append("downLoadFile=")
                .append(mSaveFilePath).append("/")
                .append(mSavefileName).toString();
    }

    /** 
     * @return JsonObject(字符串格式)
     */
    public String toJsonString() {

        JSONObject jsonObject = new JSONObject();
        try {

            // A null path or name removes that key instead of adding it, so the JSON can hold
            // fewer than two entries.
            jsonObject.put("downloadpath", mSaveFilePath);
            jsonObject.put("downloadname", mSavefileName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
