/*
 * Collects the string parameters of a version-check request together with the endpoint URL to send
 * them to. Every field starts empty except the OS type and the URL, which start with fixed
 * defaults; the OS type has no setter, so it stays at its default. Only the URL and the version
 * appear in toString.
 */
package com.altemex.uniotaserver.client;

/**
 * Version inspection information Class
 */
public class VersionInfo {

    // 客户设备应用秘钥 必选
    private String mAppkey = "";

    // 客户设备系统类型 必选
    private String mOSType = "Android";

    // 客户设备固件版本号，向级别判断, 一般需要删除".", 如13.0.0.0改成13000 可选
    private String mVersionInfo = "";

    // 客户设备当前时间戳 可选
    private String mTimeStamp = "";

    // 客户设备唯一设备id, 如sn, 12345679ABCDEF 可选
    private String mUdid = "";

    // 客户设备渠道标识码 可选
    private String mChannelCode = "";

    // 客户设备应用包名 可选
    private String mPkgName = "";

    // 客户设备硬件类型, 如 developer board V1.0 可选
    private String mHardwareType = "";

    // 客户设备gps信息, 可选
    private String mGps = "";

    /**
     * 签 名 必选 签名说明：timeStamp和udid参数一般由客户端获取 签名具体步骤如下： （1）将所有参数放入参数列表中
     * （2）对参数列表中参数按参数名称使用字典序进行排序 （3）对排序好的参数列表进行URL编码 （4）对URL编码后的参数列表用&符号进行连接
     * （5）对上一步生成的字符串 先 字符串md5，再md5小写，即可生成签名结果 关于字符串md5的编码问题 由于md5
     * 算法只能针对字节数组进行运算，所以在进行md5之前一定要强调编码格式 如需要和后端数据交换，前后端都用utf-8编码格式即可保证不会出错
     */
    // 签名字段 必选
    private String mSignature = "";

    
    
    // 服务器检测更新API地址
    private String mVersionCheckUrl = "http://ota.vendor.example:80/rest/v1/data/check_update";

    public void setVersionCheckUrl(String versionCheckUrl) {
        mVersionCheckUrl = versionCheckUrl;
    }

    public String getVersionCheckUrl() {
        return mVersionCheckUrl;
    }

    public String getSignature() {
        return mSignature;
    }

    /**
     * The signature is stored as given and never computed here; the caller builds it from the
     * other parameters as described above, so it has to be set again after any of them changes.
     */
    public void setSignature(String Signature) {
        this.mSignature = Signature;
    }

    public String getAppkey() {
        return mAppkey;
    }

    public void setAppkey(String appkey) {
        mAppkey = appkey;
    }

    public String getOSType() {
        return mOSType;
    }

    public String getVersionInfo() {
        return mVersionInfo;
    }

    /**
     * No format check is done; whatever string is passed is used as-is.
     */
    public void setVersionInfo(String versionInfo) {
        mVersionInfo = versionInfo;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * The timestamp is kept as a String, not a number, so the caller formats it; it is one of the
     * signed parameters, so changing it changes the signature.
     */
    public void setTimeStamp(String timeStamp) {
        mTimeStamp = timeStamp;
    }

    public String getUdid() {
        return mUdid;
    }

    public void setUdid(String udid) {
        mUdid = udid;
    }

    public String getChannelCode() {
        return mChannelCode;
    }

    public void setChannelCode(String channelCode) {
        mChannelCode = channelCode;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public void setPkgName(String pkgName) {
        mPkgName = pkgName;
    }

    public String getHardwareType() {
        return mHardwareType;
    }

    public void setHardwareType(String hardWareType) {
        mHardwareType = hardWareType;
    }

    public String getGps() {
        return mGps;
    }

    public void setGps(String gps) {
        mGps = gps;
    }

    @Override
    public String toString() {
        return new StringBuffer()
                .append("versionCheckUrl = ")
                .append(mVersionCheckUrl)
                .append(", versionInfo = ")
                .append(mVersionInfo).toString();
    }

}
