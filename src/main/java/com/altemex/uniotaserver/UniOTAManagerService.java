/*
 * Implements the update manager by running each version check and each download on its own
 * background thread. Every outcome, success or failure, goes to the single listener given to
 * setListener, so setListener comes before checkVersion or startDownloadTask. The flags
 * onCheckVersion and ondownload are shared between the caller's thread and the worker threads; a
 * second request made while one is running gets an error. A download resumes from the length of
 * any file already on disk using an HTTP Range header, streams in 4 KB chunks and checks the
 * finished file's MD5 against the expected value. Stopping only clears a flag that the transfer
 * loop checks between reads.
 */
package com.altemex.uniotaserver;

import com.altemex.uniotaserver.client.DownLoadTaskInfo;
import com.altemex.uniotaserver.client.DownLoadTaskInfoResult;
import com.altemex.uniotaserver.client.UniOTAError;
import com.altemex.uniotaserver.client.UniOTAErrorCode;
import com.altemex.uniotaserver.client.UniOTAEvent;
import com.altemex.uniotaserver.client.UniOTAManagerListener;
import com.altemex.uniotaserver.client.UniOTAResult;
import com.altemex.uniotaserver.client.VersionInfo;
import com.altemex.uniotaserver.client.VersionInfoResult;
import com.altemex.uniotaserver.utils.HttpClientUtil;
import com.altemex.uniotaserver.utils.LogUtil;
import com.altemex.uniotaserver.utils.MD5Util;
import com.altemex.uniotaserver.utils.SignatureUtil;

import io.bugtags.agent.instrumentation.HttpInstrumentation;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UniOTAManagerService implements UniOTAManagerInterface {


    private static final String TAG = "UniOTAManagerService";

    /**
     * Receives every event, result and error. Several download callbacks call it without a null
     * test, so it must be set before startDownloadTask.
     */
    private UniOTAManagerListener mListener;
    /**
     * Task being downloaded. It is replaced on every startDownloadTask call, even a call that is
     * rejected because a download is running.
     */
    private DownLoadTaskInfo taskInfo;
    /**
     * True from startDownloadTask until DownLoadThread.run returns; while it is set, further
     * starts fail with 3001.
     */
    private boolean ondownload = false;
    /**
     * Raised when CheckVersionThread.run begins and lowered when it ends; while it is set,
     * checkVersion reports an error instead of starting another check.
     */
    private boolean onCheckVersion = false;

    private static CheckVersionThread mCheckVersionThread;
    private static DownLoadThread mDownLoadThread;

    /**
     * Expected total size in bytes. A value of -1 or 0 means unknown, and the first pass of the
     * download loop then takes it from the response Content-Length.
     */
    private long fileSize = -1;
    /**
     * Bytes in the local file. It starts at the file's existing length, so a partial download
     * resumes.
     */
    private long downFileSize = 0;
    /**
     * Pass counter for the download loop, reset by each new DownLoadThread. With mMaxDownloadTimes
     * at 2, there is at most one size-probe pass and one transfer pass.
     */
    private int mDownloadTimes = 0;
    private int mMaxDownloadTimes = 2;
    /**
     * Expected MD5 of the finished file, copied from the task just before the transfer.
     */
    private String md5 = "";

    @Override
    public void setOption(int key, Object value) {
        // Only key 1000 is recognised, and it toggles debug logging; other keys are ignored. A
        // non-Boolean or null value fails the cast or the unboxing and is logged, not thrown.
        switch (key) {
            // debug switch
            case 1000:
                try {
                    LogUtil.debug = (Boolean) value;
                } catch (Exception e) {
                    LogUtil.E(TAG, "set debug switch error!");
                }
                break;
        }
    }

    @Override
    public void setListener(UniOTAManagerListener listener) {
        mListener = listener;
    }

    @Override
    public void checkVersion(VersionInfo versionInfo) {
        boolean errorOccur = false;
        try {
            if (!onCheckVersion) {
                // The timestamp is whole seconds since the epoch (milliseconds divided by 1000,
                // truncated). It is set before the signature is built, so buildOtaSignature sees
                // it.
                versionInfo.setTimeStamp(String.valueOf(System.currentTimeMillis() / 1000));
                String signzture = SignatureUtil.buildOtaSignature(versionInfo);
                versionInfo.setSignature(signzture);
                mCheckVersionThread = null;
                mCheckVersionThread = new CheckVersionThread();
                mCheckVersionThread.setVersionInfo(versionInfo);
                // The request runs off the caller's thread; its outcome arrives only through the
                // listener.
                mCheckVersionThread.start();
            } else {
                errorOccur = true;
            }
        } catch (Exception e) {
            errorOccur = true;
        } finally {
            // One finally block reports both a check that is already running and any exception
            // raised while preparing the request.
            if (mListener != null && errorOccur) {
                mListener.onError(new UniOTAError(1101, UniOTAErrorCode.errorCode2String(3001), System.currentTimeMillis()));
            }
        }
    }

    class CheckVersionThread extends Thread {
        private VersionInfo versionInfo;

        public void setVersionInfo(VersionInfo versionInfo) {
            this.versionInfo = versionInfo;
        }

        @Override
        public void run() {
            // Raised when the worker starts and lowered at the end even when the request or
            // parsing fails, because the catch below swallows the exception.
            onCheckVersion = true;
            if (versionInfo != null) {
                String result = "";
                try {
                    // Posts the signed form fields with a 5 second timeout. A result of "-1" is
                    // taken as a failed request and reported as 1100.
                    result = HttpClientUtil.submitPostData(versionInfo.getVersionCheckUrl(), getVersionInfoParams(), 5 * 1000);
                    if (result.equals("-1") && mListener != null) {
                        mListener.onError(new UniOTAError(1100, UniOTAErrorCode.errorCode2String(3000), System.currentTimeMillis()));
                    } else {
                        // A missing key, a wrong JSON type (costTime must be an int) or a
                        // malformed body throws here, and the catch below reports it as 1102.
                        JSONObject jsonObject = new JSONObject(result);
                        int costtime = (int) jsonObject.get("costTime");
                        String message = (String) jsonObject.get("message");
                        String returnCode = (String) jsonObject.get("returnCode");
                        LogUtil.D(TAG, "returnCode = " + returnCode);
                        // "0000" means no update is needed and yields a result with empty download
                        // fields and size 0.
                        if (returnCode.equals("0000")) {
                            if (mListener != null) {
                                mListener.onEvent(UniOTAEvent.Event.NOT_NEED_UPDATE,
                                        new UniOTAEvent(UniOTAEvent.Event.NOT_NEED_UPDATE, System.currentTimeMillis()));
                            }
                            UniOTAResult uniotaResult = new UniOTAResult();
                            uniotaResult.setVersionInfoResult(new VersionInfoResult(costtime, message, Integer.valueOf(returnCode), "", 0L, "", "", "", ""));
                            mListener.onResult(uniotaResult);
                        } else if (returnCode.equals("0001")) {
                            if (mListener != null) {
                                mListener.onEvent(UniOTAEvent.Event.NEED_UPDATE,
                                        new UniOTAEvent(UniOTAEvent.Event.NEED_UPDATE, System.currentTimeMillis()));
                                JSONObject resultJson = (JSONObject) jsonObject.get("result");
                                String downloadurl = resultJson.getString("downloadUrl");
                                String filezise = resultJson.getString("fileSize");
                                String version = resultJson.getString("version");
                                String md5 = resultJson.getString("md5");
                                String releaseNote = resultJson.getString("releaseNote");
                                String updateType = resultJson.getString("updateType");
                                UniOTAResult uniotaResult = new UniOTAResult();
                                uniotaResult.setVersionInfoResult(new VersionInfoResult(costtime, message, Integer.valueOf(returnCode), downloadurl, Long.valueOf(filezise), version, md5, releaseNote, updateType));
                                mListener.onResult(uniotaResult);
                            }
                        } else {
                            if (mListener != null) {
                                // Any other code is parsed as an integer and used as the error
                                // code, so "0002" becomes 2. A non-numeric code throws and ends in
                                // 1102 instead.
                                int resultValue = Integer.valueOf(returnCode);
                                mListener.onError(new UniOTAError(resultValue, UniOTAErrorCode.errorCode2String(resultValue), System.currentTimeMillis()));
                            }
                        }
                    }
                } catch (Exception e) {
                    if (mListener != null) {
                        mListener.onError(new UniOTAError(1102, UniOTAErrorCode.errorCode2String(1102), System.currentTimeMillis()));
                    }
                }
                onCheckVersion = false;
                LogUtil.D(TAG, "---CheckversionResult---" + result);
            }
        }

        /**
         * Builds the form fields posted to the check URL, including the signature set in
         * checkVersion alongside the fields it accompanies.
         */
        private Map<String, String> getVersionInfoParams() {
            Map<String, String> versionParams = new HashMap<String, String>();
            versionParams.put("appKey", versionInfo.getAppkey());
            versionParams.put("osType", versionInfo.getOSType());
            versionParams.put("version", versionInfo.getVersionInfo());
            versionParams.put("timestamp", versionInfo.getTimeStamp());
            versionParams.put("udid", versionInfo.getUdid());
            versionParams.put("channelCode", versionInfo.getChannelCode());
            versionParams.put("pkgName", versionInfo.getPkgName());
            versionParams.put("hardwareType", versionInfo.getHardwareType());
            versionParams.put("gps", versionInfo.getGps());
            versionParams.put("signature", versionInfo.getSignature());
            return versionParams;
        }

    }

    @Override
    public void startDownloadTask(DownLoadTaskInfo downLoadTaskInfo) {
        boolean errorOccur = false;
        try {
            // The task is stored before the busy test, so a rejected call still replaces the task
            // that a running download reads from.
            taskInfo = downLoadTaskInfo;
            if (!ondownload) {
                // The flag is raised here, before the thread starts, so a call that arrives right
                // after is already rejected.
                ondownload = true;
                mDownLoadThread = null;
                mDownLoadThread = new DownLoadThread();
                mDownLoadThread.start();
            } else {
                LogUtil.E(TAG, "start error task is running---");
                errorOccur = true;
            }
        } catch (Exception e) {
            errorOccur = true;
        } finally {
            if (mListener != null && errorOccur) {
                mListener.onError(new UniOTAError(3001, UniOTAErrorCode.errorCode2String(3001), System.currentTimeMillis()));
            }
        }
    }

    @Override
    public void stopDownloadTask(DownLoadTaskInfo downLoadTaskInfo) {
        boolean errorOccur = false;
        try {
            // Only signals the thread. The current read finishes, then PAUSE_DOWNLOAD is sent.
            // ondownload stays true until run returns, so a start issued before then fails with
            // 3001.
            if (ondownload && mDownLoadThread != null) {
                mDownLoadThread.stopDownLoad();
                mDownLoadThread = null;
            } else {
                LogUtil.E(TAG, "stop error task is already stoped---");
                errorOccur = true;
            }
        } catch (Exception e) {
            errorOccur = true;
        } finally {
            if (mListener != null && errorOccur) {
                mListener.onError(new UniOTAError(3002, UniOTAErrorCode.errorCode2String(3002), System.currentTimeMillis()));
            }
        }
    }

    /**
     * Runs at most mMaxDownloadTimes passes. When the known size is not positive, the first pass
     * only opens a connection to read Content-Length, and the next pass transfers. Otherwise the
     * first pass transfers and sets the counter to the maximum, so no second pass follows.
     * Exceptions before that point are reported as 3004, and the loop tries again.
     */
    class DownLoadThread extends Thread {
        private int progress = -1;
        private long urlfilesize = -1;
        private URL url;
        private HttpURLConnection urlConn;
        private RandomAccessFile localFile;
        private InputStream inputStream;
        /**
         * Together with alreadyGetFileLength, this makes the Content-Length probe happen at most
         * once per thread.
         */
        private boolean needGetFileLength = false;
        private boolean alreadyGetFileLength = false;
        /**
         * Cleared by stopDownLoad from another thread and checked after each read.
         */
        private boolean isdownloading = true;

        public DownLoadThread() {
            mDownloadTimes = 0;
        }

        @Override
        public void run() {
            LogUtil.D(TAG, "---DownLoader run begin ---");
            ondownload = true;
            while (mDownloadTimes < mMaxDownloadTimes) {
                mDownloadTimes++;
                try {
                    if (taskInfo == null) {
                        if (mListener != null) {
                            mListener.onError(new UniOTAError(3003, UniOTAErrorCode.errorCode2String(3003), System.currentTimeMillis()));
                        }
                        break;
                    }
                    url = new URL(taskInfo.getFileDownloadUrl());
                    // 通过url打开一个连接
                    urlConn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
                    // 设置连接超时时间
                    urlConn.setConnectTimeout(5 * 1000);
                    // 设置读取数据超时时间
                    urlConn.setReadTimeout(10 * 1000);
                    // Until a Content-Length has been read, the size is taken again from the task
                    // on every pass; once urlfilesize is set, the probed value stays. Example: a
                    // task size of 0 and a Content-Length of 2048 give fileSize 2048, and the
                    // second pass transfers.
                    if (urlfilesize < 0) {
                        fileSize = taskInfo.getFileSize();
                    }
                    if (fileSize <= 0) {
                        needGetFileLength = true;
                    }
                    if (needGetFileLength && !alreadyGetFileLength) {
                        urlfilesize = urlConn.getContentLength();
                        if (urlfilesize > 0) {
                            fileSize = urlfilesize;
                        }
                        needGetFileLength = false;
                        alreadyGetFileLength = true;
                    } else {
                        // Setting the counter to the maximum makes this the last pass, so an
                        // exception during the transfer is reported once and not retried. If the
                        // size is still unknown, for instance because the server sent no
                        // Content-Length, error 3006 is raised.
                        mDownloadTimes = mMaxDownloadTimes;
                        if (fileSize <= 0) {
                            mListener.onError(new UniOTAError(3006, UniOTAErrorCode.errorCode2String(3006), System.currentTimeMillis()));
                        } else {
                            md5 = taskInfo.getMd5();
                            // mkdirs receives the full file path and creates only its parent
                            // directory.
                            mkdirs(taskInfo.getSaveFilePath() + "/" + taskInfo.getSavefileName());
                            File downLoadFile = new File(taskInfo.getSaveFilePath() + "/" + taskInfo.getSavefileName());
                            // Mode "rwd" writes each chunk's content to storage synchronously, so
                            // the file length after a stop reflects bytes actually written and can
                            // serve as the resume offset.
                            localFile = new RandomAccessFile(downLoadFile, "rwd");
                            downFileSize = localFile.length();
                            LogUtil.D(TAG, "downFileSize = " + downFileSize + ", fileSize = " + fileSize);
                            // A file already at or past the expected size yields ALREADY_DOWNLOAD
                            // without any MD5 check.
                            if (downFileSize < fileSize) {
                                if (downFileSize == 0) { // start
                                    mListener.onEvent(UniOTAEvent.Event.START_DOWNLOAD,
                                            new UniOTAEvent(UniOTAEvent.Event.START_DOWNLOAD, System.currentTimeMillis()));
                                } else { // resume
                                    mListener.onEvent(UniOTAEvent.Event.RESUME_DOWNLOAD,
                                            new UniOTAEvent(UniOTAEvent.Event.RESUME_DOWNLOAD, System.currentTimeMillis()));
                                }
                                // The file pointer and the Range header use the same offset, so
                                // the server's bytes are appended where the last transfer stopped.
                                // For example, 8192 bytes on disk sends "bytes=8192-". The header
                                // must be set before getInputStream opens the connection.
                                localFile.seek(downFileSize);
                                urlConn.setRequestProperty("Range", "bytes=" + downFileSize + "-");
                                LogUtil.D(TAG, "Range bytes = " + downFileSize);
                                inputStream = urlConn.getInputStream();
                                byte[] buffer = new byte[4 * 1024];
                                while (true) {
                                    int index = inputStream.read(buffer);
                                    // The stop flag is tested only after a read returns, so
                                    // stopping can wait up to the 10 second read timeout. The
                                    // chunk just read at that moment is not written.
                                    if (index == -1 || !isdownloading) {
                                        break;
                                    }
                                    localFile.write(buffer, 0, index);
                                    downFileSize += index;
                                    if (mListener != null) {
                                        mListener.onEvent(UniOTAEvent.Event.DOWNLOAD_PROGRESS,
                                                new UniOTAEvent(UniOTAEvent.Event.DOWNLOAD_PROGRESS, System.currentTimeMillis(), fileSize, downFileSize));
                                    }
                                }
                                // Only a transfer that reached end of stream is verified. The MD5
                                // of the whole file on disk must equal the task's value by
                                // String.equals, so case matters; otherwise the error is 3005.
                                if (isdownloading) {
                                    String mDownFileMd5 = MD5Util.generateFileMD5(taskInfo.getSaveFilePath() + "/" + taskInfo.getSavefileName());
                                    LogUtil.D(TAG, "mMd5 = " + md5 + ", mDownFileMd5 = " + mDownFileMd5);
                                    if (mDownFileMd5.equals(md5)) {
                                        UniOTAResult uniotaResult = new UniOTAResult();
                                        uniotaResult.setTaskInfoResult(new DownLoadTaskInfoResult(taskInfo.getSaveFilePath(), taskInfo.getSavefileName()));
                                        mListener.onResult(uniotaResult);
                                        mListener.onEvent(UniOTAEvent.Event.END_DOWNLOAD,
                                                new UniOTAEvent(UniOTAEvent.Event.END_DOWNLOAD, System.currentTimeMillis()));
                                    } else {
                                        mListener.onError(new UniOTAError(3005, UniOTAErrorCode.errorCode2String(3005), System.currentTimeMillis()));
                                    }
                                } else {
                                    // A stopped transfer keeps the partial file, which a later
                                    // task with the same path resumes.
                                    mListener.onEvent(UniOTAEvent.Event.PAUSE_DOWNLOAD,
                                            new UniOTAEvent(UniOTAEvent.Event.PAUSE_DOWNLOAD, System.currentTimeMillis()));
                                }
                            } else {
                                if (mListener != null) {
                                    mListener.onEvent(UniOTAEvent.Event.ALREADY_DOWNLOAD,
                                            new UniOTAEvent(UniOTAEvent.Event.ALREADY_DOWNLOAD, System.currentTimeMillis()));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    if (mListener != null) {
                        mListener.onError(new UniOTAError(3004, UniOTAErrorCode.errorCode2String(3004), System.currentTimeMillis()));
                    }
                    e.printStackTrace();
                } finally {
                    // Each resource is closed in its own try, so a failure closing one does not
                    // skip the others. These run after every pass.
                    try {
                        if (urlConn != null) {
                            urlConn.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (localFile != null) {
                            localFile.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Cleared only here, after all passes, and this is what lets startDownloadTask accept
            // a new task.
            ondownload = false;
            LogUtil.D(TAG, "---DownLoader run end ---");
        }

        public void stopDownLoad() {
            LogUtil.D(TAG, "---stopDownLoad---");
            isdownloading = false;
        }
    }

    /**
     * Takes a file path and creates every missing directory above it, so "a/b/c.bin" creates
     * "a/b". A null path or one without '/' does nothing, and a failed mkdirs is not reported.
     */
    private void mkdirs(String dir) {
        if (dir == null) {
            return;
        }
        int separatorIndex = dir.lastIndexOf('/');
        if (separatorIndex < 0) {
            return;
        }
        File newDir = new File(dir.substring(0, separatorIndex));
        newDir.mkdirs();
    }
}
