/*
 * Carries one notification: an Event kind, a timestamp and, for download progress, the total and
 * downloaded byte counts, with toJsonString producing the payload text. Sizes start at 0, and the
 * two-argument constructor leaves them there, which toJsonString treats as absent.
 */
package com.altemex.uniotaserver.client;

import org.json.JSONException;
import org.json.JSONObject;

public class UniOTAEvent {
    
    private Event type;
    /**
     * 当前事件时间戳
     */
    private long timestamp;
    /**
     * 文件总大小
     */
    private long fileSize = 0;
    /**
     * 已下载的大小
     */
    private long downloadFileSize = 0;

    public UniOTAEvent(Event type, long timestamp) {
        this.type = type;
        this.timestamp = timestamp;
    }

    /**
     * The arguments are type, timestamp, total file size, then bytes downloaded so far; swapping
     * the last two is not caught.
     */
    public UniOTAEvent(Event type,long timestamp, long fileSize, long downloadFileSize) {
        this.type = type;
        this.timestamp = timestamp;
        this.fileSize = fileSize;
        this.downloadFileSize = downloadFileSize;
    }

    /** 
     * 当前下载文件的总大小
     * @return long
     */
    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /** 
     * 当前下载文件下载的大小
     * @return long
     */
    public long getDownloadFileSize() {
        return downloadFileSize;
    }

    public void setDownloadFileSize(long downloadFileSize) {
        this.downloadFileSize = downloadFileSize;
    }

    /** 
     * 时间戳
     * @return long
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Event getType() {
        return type;
    }

    public void setType(Event type) {
        this.type = type;
    }
    
    /**
     * The constants cover both version-check outcomes (update needed or not) and the stages of a
     * download's lifecycle.
     */
    public enum Event {
        // 下载开始
        START_DOWNLOAD,
        // 下载结束
        END_DOWNLOAD,
        // 下载暂停
        PAUSE_DOWNLOAD,
        // 下载恢复
        RESUME_DOWNLOAD,
        // 下载过了
        ALREADY_DOWNLOAD,
        // 下载进度
        DOWNLOAD_PROGRESS,
        // 不需要更新
        NOT_NEED_UPDATE,
        // 需要更新
        NEED_UPDATE,
    }

    /** 
     * @return JsonObject(字符串格式)
     */
    public String toJsonString() {

        JSONObject jsonObject = new JSONObject();
        try {

            // The enum value is written as a string of its constant name, e.g.
            // "DOWNLOAD_PROGRESS".
            jsonObject.put("event", type);
            // A size of 0 is left out, so an event from the two-argument constructor yields only
            // event and timestamp, e.g. {"event":"START_DOWNLOAD","timestamp":...}; a real count
            // of 0 is omitted the same way.
            if (0 != downloadFileSize) {
                jsonObject.put("downloadFileSize", downloadFileSize);
            }

            if (0 != fileSize) {
                jsonObject.put("fileSize", fileSize);
            }
            jsonObject.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
