/*
 * Holds one download job's description (source URL, target directory and file name, expected MD5
 * and expected size in bytes) as plain mutable fields with getters and setters, and renders the
 * URL and full target path for logging through toString.
 */
package com.altemex.uniotaserver.client;

/**
 * UniOTAServer下载更新文件信息类
 */
public class DownLoadTaskInfo {

    // 文件下载地址
    private String mFileDownloadUrl = "http://203.0.113.10/g1/M00/07/C9/Ch5kAleM0rKAdx5_AB1tRUtE7TA470.pdf";

    // 文件名称
    private String mSavefileName = "test.pdf";

    // 文件存放路径
    private String mSaveFilePath = "/sdcard/altemex";

    // 文件md5值
    private String mMd5 = "44b8aeaea16e093a370150a4911ce4c9";

    /**
     * 文件大小,单位为Byte
     * 默认为0
     */
    private long fileSize = 0;


    public long getFileSize() {
        return fileSize;
    }

    /**
     * The value is stored unchecked, so zero and negative sizes are kept as given; 0 is also the
     * starting value.
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }


    public String getMd5() {
        return mMd5;
    }

    public void setMd5(String md5) {
        this.mMd5 = md5;
    }


    /**
     * Setters store whatever they receive, including null, which toString would then print as the
     * text null.
     */
    public void setFileDownloadUrl(String url) {
        mFileDownloadUrl = url;
    }

    public String getFileDownloadUrl() {
        return mFileDownloadUrl;
    }


    public void setSavefileName(String name) {
        mSavefileName = name;
    }

    public String getSavefileName() {
        return mSavefileName;
    }


    public void setSaveFilePath(String path) {
        mSaveFilePath = path;
    }

    public String getSaveFilePath() {
        return mSaveFilePath;
    }

    /**
     * The path is built by inserting "/" between directory and name, so a path that already ends
     * in "/" prints a double slash, e.g. "/sdcard/altemex//test.pdf".
     */
    @Override
    public String toString() {
        return new StringBuffer()
                .append("fileDownloadUrl = ").append(mFileDownloadUrl)
                .append(", filePath = ").append(mSaveFilePath).append("/")
                .append(mSavefileName).toString();
    }

}
