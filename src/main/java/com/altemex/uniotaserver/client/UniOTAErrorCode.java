/*
 * Integer error codes are grouped into server (1000, 1001, 9999), version-check (1100 to 1102) and
 * download (3000 to 3006) ranges, and errorCode2String maps each one to a short readable message.
 * The constants are compile-time values, so callers can also use them as switch labels.
 */
package com.altemex.uniotaserver.client;

/**
 * UniOTAServer错误码
 */
public class UniOTAErrorCode {

    //版本检测服务正常，由其他原因导致的错误
    public static final  int SERVER_SIGNATURE_ERROR = 1001;
    public static final  int SERVER_TIMESTAMP_ERROR = 1000;
    public static final  int SERVER_UNKOWN_ERROR = 9999;

    /**
     * The version-check codes are declared out of numeric order: 1102 is the generic failure, 1100
     * an access failure and 1101 a service already running.
     */
    public static final int CHECKVERSION_ERROR = 1102;
    public static final int CHECKVERSION_CONNECTION_ERROR = 1100;
    public static final int CHECKVERSION_SERVICE_RUNNING_ERROR = 1101;

    public static final int DOWNLOAD_CONNECTION_ERROR = 3000;
    public static final int DOWNLOAD_SERVICE_RUNNING_ERROR = 3001;
    public static final int DOWNLOAD_SERVICE_AREADY_STOP_ERROR = 3002;
    public static final int DOWNLOAD_TASKINFO_NULL_ERROR = 3003;
    public static final int DOWNLOAD_ERROR = 3004;
    public static final int DOWNLOAD_MD5_ERROR = 3005;
    public static final int DOWNLOAD_FILESIZE_ERROR = 3006;

    //将错误码转成String类型描述信息
    public static String errorCode2String(int erroCode) {
        String errorMsg;
        // Each case needs its break; without it the switch falls into the next label, and a later
        // code's message overwrites this one.
        switch (erroCode) {
        case SERVER_SIGNATURE_ERROR:
            errorMsg = "签名错误";
            break;
        case SERVER_TIMESTAMP_ERROR:
            errorMsg = "请求时间戳超出了请求有效期";
            break;
        case CHECKVERSION_CONNECTION_ERROR:
            errorMsg = "版本检查服务访问错误";
            break;
        case CHECKVERSION_SERVICE_RUNNING_ERROR:
            errorMsg = "版本检查服务正在运行";
            break;
        case CHECKVERSION_ERROR:
            errorMsg = "版本检查服务发生错误";
            break;
        case DOWNLOAD_CONNECTION_ERROR:
            errorMsg = "下载服务访问错误";
            break;
        case DOWNLOAD_SERVICE_RUNNING_ERROR:
            errorMsg = "下载服务正在运行";
            break;
        case DOWNLOAD_SERVICE_AREADY_STOP_ERROR:
            errorMsg = "下载服务已经停止";
            break;
        case DOWNLOAD_TASKINFO_NULL_ERROR:
            errorMsg = "TaskInfo is null";
            break;
        case DOWNLOAD_ERROR:
            errorMsg = "下载服务发生错误";
            break;
        case DOWNLOAD_MD5_ERROR:
            errorMsg = "下载文件md5校验失败";
            break;
        case DOWNLOAD_FILESIZE_ERROR:
            errorMsg = "下载文件的fileSize错误";
            break;
        case SERVER_UNKOWN_ERROR:
            errorMsg = "服务器端其他错误";
            break;
        // Any value not listed, including 0 or a negative number, gets the generic other-error
        // text, so the method never returns null.
        default:
            errorMsg = "其他错误";
            break;
        }
        return errorMsg;
    }
}
