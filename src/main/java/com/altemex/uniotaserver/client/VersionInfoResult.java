/*
 * The immutable result of a version check: timing, message and return code, plus the update
 * package's URL, size, version, MD5, release note and update type. The constructor fixes every
 * value, and the class offers only getters, a log string and a JSON text with lower-case keys.
 */
package com.altemex.uniotaserver.client;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新信息结果类
 */
public class VersionInfoResult {

    //版本检测服务耗时
    private int timeCost;

    //返回字符串信息
    private String message;

    //返回码
    private int returnCode;

    //包下载链接
    private String mFileDownloadUrl = "";

    //包下载大小，单位byte
    private long filesize;

    //版本号
    private String mVersionInfo = "";

    //升级包的md5值
    private String md5 = "";

    //release note
    private String releaseNote = "";

    //更新方式
    private String updateType = "";

    /**
     * There are nine positional arguments, several of them adjacent Strings, so a swapped
     * downloadurl and versionInfo, or md5 and releseNote, compiles and is stored silently.
     */
    public VersionInfoResult(int timecost, String message,int returnCode,
            String downloadurl, long filesize,
            String versionInfo, String md5, String releseNote, String updateType) {
        timeCost = timecost;
        this.message = message;
        this.returnCode = returnCode;
        mFileDownloadUrl = downloadurl;
        this.filesize = filesize;
        mVersionInfo = versionInfo;
        this.md5 = md5;
        this.releaseNote = releseNote;
        this.updateType = updateType;

    }

    /**
     * The int field is widened to long on return, so the value is unchanged.
     */
    public long getTimeCost() {
        return timeCost;
    }

    public String getMessage() {
        return message;
    }

    public int getReturnCode() {
        return returnCode;
    }


    public String getFileDownloadUrl() {
        return mFileDownloadUrl;
    }

    public long getFilesize() {
        return filesize;
    }

    public String getVersionInfo() {
        return mVersionInfo;
    }


    public String getMd5() {
        return md5;
    }

    public String getReleaseNote() {
        return releaseNote;
    }


    public String getUpdateType() {
        return updateType;
    }

    @Override
    public String toString() {
        return new StringBuffer()
                .append("timeCost = ").append(timeCost)
                .append("message = ").append(message)
                .append("returnCode = ").append(returnCode)
                .append("downloadUrl = ").append(mFileDownloadUrl)
                .append(", fileSize = ").append(filesize)
                .append(", version = ").append(mVersionInfo)
                .append(", md5 = ").append(md5)
                .append(", releaseNote = ").append(releaseNote)
                .append(", updateType = ").append(updateType).toString();
    }

    /** 
     * @return JsonObject(字符串格式)
     */
    public String toJsonString() {

        JSONObject jsonObject = new JSONObject();
        try {

            // The keys are all lower case and differ from the field names, e.g. mFileDownloadUrl
            // goes out as downloadurl and mVersionInfo as version; readers of this JSON must use
            // these keys.
            jsonObject.put("timecost", timeCost);
            // A null message or any other null String removes its key rather than writing null,
            // while the int and long values are always present.
            jsonObject.put("message", message);
            jsonObject.put("returncode", returnCode);
            jsonObject.put("downloadurl", mFileDownloadUrl);
            jsonObject.put("filesize", filesize);
            jsonObject.put("version", mVersionInfo);
            jsonObject.put("md5", md5);
            jsonObject.put("releasenote", releaseNote);
            jsonObject.put("updatetype", updateType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
