/*
 * Builds the requests the app sends to its account, content, device and chat back ends, and hands
 * each one to the OkHttpUtils singleton together with the caller's tag and OkCallBack. Most
 * methods read the signed-in state from SharedPreferencesHelper and SharedPreferencesUtils: the
 * account id, the access token, the selected udid and the device appkeys. Login and token storage
 * must therefore happen before most calls. A request takes one of five shapes: a query-string GET
 * on csc, a form POST signed through a SignatureBean case name or through getCommonSignature, a
 * form or JSON post whose TCL is signed over an ordered parameter list, or a chat post whose form
 * map comes back from SignatureUtil. getDeviceAppkey is the helper most device calls share to turn
 * a udid into the appkey stored for it.
 */
package com.altemex.unikar.karlibrary.okhttp;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.altemex.unikar.karlibrary.model.AddFavorite;
import com.altemex.unikar.karlibrary.model.AlarmInfoBean;
import com.altemex.unikar.karlibrary.model.AlbumTagEnum;
import com.altemex.unikar.karlibrary.model.DeviceUniqueInfo;
import com.altemex.unikar.karlibrary.model.HotWord;
import com.altemex.unikar.karlibrary.model.MediaUrl;
import com.altemex.unikar.karlibrary.model.MusicCommonInfo;
import com.altemex.unikar.karlibrary.model.MusicItem;
import com.altemex.unikar.karlibrary.model.SignatureBean;
import com.altemex.unikar.karlibrary.model.TCL;
import com.altemex.unikar.karlibrary.model.TransferOrder;
import com.altemex.unikar.karlibrary.model.UserInfo;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils.OkCallBack;
import com.altemex.unikar.karlibrary.util.JsonParseUtil;
import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.altemex.unikar.karlibrary.util.SharedPreferencesUtils;
import com.altemex.unikar.karlibrary.util.SignatureUtil;
import com.altemex.unikar.karlibrary.util.UserInfoUtils;
import com.altemex.unikar.karlibrary.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class HttpUtils {

    /**
     * Each server base is read once, when the class loads, from a system property (kar.csc,
     * kar.uc, kar.login or kar.chat), with a built-in default if the property is unset. Setting a
     * property after the class has loaded has no effect on these fields. csc is the base for
     * content, device, playlist, alarm and report calls. ucServer is the base for account and
     * token calls, loginServer for third-party login, and chatServer for group calls.
     */
    private static String csc = System.getProperty("kar.csc", "http://csc.speechcloud.example/csc");
    private static String ucServer = System.getProperty("kar.uc", "http://uc.speechcloud.example:80");
    private static String loginServer = System.getProperty("kar.login", "https://tp-login.speechcloud.example");
    private static String chatServer = System.getProperty("kar.chat", "http://chat.speechcloud.example:80");

    /**
     * The password leaves this method only in its Utils.string2md5 form, and the plain password is
     * never put into the form. SignatureUtil.getSignature returns the bean to use, so the
     * reassignment matters. subsystemId, clientId, timestamp, signature and password are all read
     * from the returned object, not from the one built here.
     */
    public static void login(Context context, String tag, String account, String password, OkCallBack callback) {
        String passwordMD5 = Utils.string2md5(password);

        SignatureBean signatureBean = new SignatureBean();
        signatureBean.setAccount(account);
        signatureBean.setPassword(passwordMD5);
        signatureBean = SignatureUtil.getSignature(context, "case_login", signatureBean);

        // All four envelope fields come from the same signed bean, so the timestamp sent is the
        // one that bean holds next to its signature.
        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("subsystemId", signatureBean.getSubsystemId());
        requestStrs.put("clientId", signatureBean.getClientId());
        requestStrs.put("timestamp", signatureBean.getTimestamp());
        requestStrs.put("signature", signatureBean.getSignature());
        requestStrs.put("account", account);
        requestStrs.put("password", signatureBean.getPassword());

        OkHttpUtils.getInstance().postAsyn(context, tag, ucServer + "/rest/v1/user/login", requestStrs, callback);
    }

    /**
     * Exchanges a flush token under the signature case "case_get_accesstoken". The form carries
     * only the flush token besides the four envelope fields.
     */
    public static void getAccessToken(String flushToken, Context context, String tag, OkCallBack callback) {
        SignatureBean signatureBean = new SignatureBean();
        signatureBean.setFlushToken(flushToken);
        signatureBean = SignatureUtil.getSignature(context, "case_get_accesstoken", signatureBean);


        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("subsystemId", signatureBean.getSubsystemId());
        requestStrs.put("clientId", signatureBean.getClientId());
        requestStrs.put("timestamp", signatureBean.getTimestamp());
        requestStrs.put("signature", signatureBean.getSignature());
        requestStrs.put("flushToken", signatureBean.getFlushToken());

        OkHttpUtils.getInstance().postAsyn(context, tag, ucServer + "/rest/v1/token/get_access_token", requestStrs, callback);
    }

    /**
     * The bean carries both tokens into the signature case "case_check_accesstoken", but the form
     * sends only the access token next to the envelope fields.
     */
    public static void refreshAccessToken(String flushToken, String accessToken, Context context, String tag, OkCallBack callback) {
        SignatureBean signatureBean = new SignatureBean();
        signatureBean.setFlushToken(flushToken);
        signatureBean.setAccessToken(accessToken);
        signatureBean = SignatureUtil.getSignature(context, "case_check_accesstoken", signatureBean);

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("subsystemId", signatureBean.getSubsystemId());
        requestStrs.put("clientId", signatureBean.getClientId());
        requestStrs.put("timestamp", signatureBean.getTimestamp());
        requestStrs.put("signature", signatureBean.getSignature());
        requestStrs.put("accessToken", signatureBean.getAccessToken());
        OkHttpUtils.getInstance().postAsyn(context, tag, ucServer + "/rest/v1/token/refresh_access_token", requestStrs, callback);
    }

    /**
     * String.format places the values into the query. Only the access token is URL-encoded; the
     * phone id and mobile go in as given, so they must already be query-safe. UTF-8 is a charset
     * every Java platform must support, so the catch is not expected to run. If it did run, the
     * path would stay empty and the GET would go to the bare csc base.
     */
    public static void getKar(String accessToken, String mobile, Context context, String tag, OkCallBack callback) {
        String getKar = "";
        try {
            getKar = String.format("/user/login/getka?accessTk=%s&udid=%s&mobile=%s",
                    URLEncoder.encode(accessToken, "UTF-8"), Utils.getPhoneID(context), mobile);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        OkHttpUtils.getInstance().getAsyn(context, tag, csc + getKar, callback);
    }

    /**
     * Query counterpart of getKar: the same encoded token and phone id, without the mobile
     * parameter.
     */
    public static void queryKar(String accessToken, Context context, String tag, OkCallBack callback) {
        String getKar = "";
        try {
            getKar = String.format("/user/login/queryka?accessTk=%s&udid=%s", URLEncoder.encode(accessToken, "UTF-8"), Utils.getPhoneID(context));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        OkHttpUtils.getInstance().getAsyn(context, tag, csc + getKar, callback);
    }


    /**
     * Builds a TCL with Utils.constructionTcl and signs it with getCommonSignature over the
     * mobile, the verification code and the password digest, in that order. The same three values
     * are sent as userCell, phoneCode and password. Reordering other_params changes the input that
     * goes to the signer.
     */
    public static void registAccount(String mobile, String veriCode, String password, Context context, String tag, OkCallBack callback) {
        String passwordMD5 = Utils.string2md5(password);
        TCL tcl = Utils.constructionTcl(context);
        List<String> other_params = new ArrayList<>();
        other_params.add(mobile);
        other_params.add(veriCode);
        other_params.add(passwordMD5);
        tcl.setSignature(SignatureUtil.getCommonSignature(tcl, other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("subsystemId", String.valueOf(tcl.getSubSysId()));
        requestStrs.put("clientId", tcl.getClientId());
        requestStrs.put("timestamp", String.valueOf(tcl.getTimestamp()));
        requestStrs.put("signature", tcl.getSignature());

        requestStrs.put("userCell", mobile);
        requestStrs.put("phoneCode", veriCode);
        requestStrs.put("password", passwordMD5);
        OkHttpUtils.getInstance().postAsyn(context, tag, ucServer + "/rest/v1/phone/register_user", requestStrs, callback);
    }

    /**
     * Signs and sends the same fields as registAccount, but posts to the v2 route. smsTemplateId
     * and phoneAreaCode are optional, are added only after signing, and so are never part of the
     * signed list. A template id of -1 leaves the field out while 0 is sent. A null or empty area
     * code is left out as well.
     */
    public static void registAccountNew(int smsTemplateId, String phoneAreaCode, String mobile, String veriCode, String password, Context context, String tag, OkCallBack callback) {
        String passwordMD5 = Utils.string2md5(password);
        TCL tcl = Utils.constructionTcl(context);
        List<String> other_params = new ArrayList<>();
        other_params.add(mobile);
        other_params.add(veriCode);
        other_params.add(passwordMD5);
        tcl.setSignature(SignatureUtil.getCommonSignature(tcl, other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("subsystemId", String.valueOf(tcl.getSubSysId()));
        requestStrs.put("clientId", tcl.getClientId());
        requestStrs.put("timestamp", String.valueOf(tcl.getTimestamp()));
        requestStrs.put("signature", tcl.getSignature());

        requestStrs.put("userCell", mobile);
        requestStrs.put("phoneCode", veriCode);
        requestStrs.put("password", passwordMD5);
        if (smsTemplateId >= 0) {
            requestStrs.put("smsTemplateId", String.valueOf(smsTemplateId));
        }
        if (!TextUtils.isEmpty(phoneAreaCode)) {
            requestStrs.put("phoneAreaCode", phoneAreaCode);
        }
        OkHttpUtils.getInstance().postAsyn(context, tag, ucServer + "/rest/v2/phone/register_user", requestStrs, callback);
    }


    /**
     * Signs only the mobile number on top of the TCL envelope and posts it as userCell to the v1
     * send-code route.
     */
    public static void getVeriCode(String mobile, Context context, String tag, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);
        List<String> other_params = new ArrayList<>();
        other_params.add(mobile);
        tcl.setSignature(SignatureUtil.getCommonSignature(tcl, other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("subsystemId", String.valueOf(tcl.getSubSysId()));
        requestStrs.put("clientId", tcl.getClientId());
        requestStrs.put("timestamp", String.valueOf(tcl.getTimestamp()));
        requestStrs.put("signature", tcl.getSignature());

        requestStrs.put("userCell", mobile);
        OkHttpUtils.getInstance().postAsyn(context, tag, ucServer + "/rest/v1/phone/send_phone_code", requestStrs, callback);
    }

    /**
     * v2 form of getVeriCode. The optional smsTemplateId (sent when >= 0) and phoneAreaCode (sent
     * when non-empty) travel unsigned next to the signed userCell.
     */
    public static void getVeriCodeNew(int smsTemplateId, String phoneAreaCode, String mobile, Context context, String tag, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);
        List<String> other_params = new ArrayList<>();
        other_params.add(mobile);
        tcl.setSignature(SignatureUtil.getCommonSignature(tcl, other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("subsystemId", String.valueOf(tcl.getSubSysId()));
        requestStrs.put("clientId", tcl.getClientId());
        requestStrs.put("timestamp", String.valueOf(tcl.getTimestamp()));
        requestStrs.put("signature", tcl.getSignature());

        requestStrs.put("userCell", mobile);
        if (smsTemplateId >= 0) {
            requestStrs.put("smsTemplateId", String.valueOf(smsTemplateId));
        }
        if (!TextUtils.isEmpty(phoneAreaCode)) {
            requestStrs.put("phoneAreaCode", phoneAreaCode);
        }
        OkHttpUtils.getInstance().postAsyn(context, tag, ucServer + "/rest/v2/phone/send_phone_code", requestStrs, callback);
    }


    /**
     * The signature case "case_check_account" covers the account. The form sends the raw account
     * argument, not a value read back from the bean.
     */
    public static void checkAccount(String account, Context context, String tag, OkCallBack callback) {

        SignatureBean signatureBean = new SignatureBean();
        signatureBean.setAccount(account);
        signatureBean = SignatureUtil.getSignature(context, "case_check_account", signatureBean);

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("subsystemId", signatureBean.getSubsystemId());
        requestStrs.put("clientId", signatureBean.getClientId());
        requestStrs.put("timestamp", signatureBean.getTimestamp());
        requestStrs.put("signature", signatureBean.getSignature());

        requestStrs.put("account", account);

        OkHttpUtils.getInstance().postAsyn(context, tag, ucServer + "/rest/v1/user/is_user_exist", requestStrs, callback);
    }

    /**
     * Signs and sends exactly the same three values as registAccount, in the same order, but to
     * the v1 reset route.
     */
    public static void resetPassword(String mobile, String veriCode, String password, Context context, String tag, OkCallBack callback) {
        String passwordMD5 = Utils.string2md5(password);
        TCL tcl = Utils.constructionTcl(context);
        List<String> other_params = new ArrayList<>();
        other_params.add(mobile);
        other_params.add(veriCode);
        other_params.add(passwordMD5);
        tcl.setSignature(SignatureUtil.getCommonSignature(tcl, other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("subsystemId", String.valueOf(tcl.getSubSysId()));
        requestStrs.put("clientId", tcl.getClientId());
        requestStrs.put("timestamp", String.valueOf(tcl.getTimestamp()));
        requestStrs.put("signature", tcl.getSignature());

        requestStrs.put("userCell", mobile);
        requestStrs.put("phoneCode", veriCode);
        requestStrs.put("password", passwordMD5);

        OkHttpUtils.getInstance().postAsyn(context, tag, ucServer + "/rest/v1/phone/reset_pwd", requestStrs, callback);
    }

    /**
     * resetPassword with the optional template and area-code fields of registAccountNew, posted to
     * the v2 reset route. As there, the optional fields stay outside the signature.
     */
    public static void resetPasswordNew(int smsTemplateId, String phoneAreaCode, String mobile, String veriCode, String password, Context context, String tag, OkCallBack callback) {
        String passwordMD5 = Utils.string2md5(password);
        TCL tcl = Utils.constructionTcl(context);
        List<String> other_params = new ArrayList<>();
        other_params.add(mobile);
        other_params.add(veriCode);
        other_params.add(passwordMD5);
        tcl.setSignature(SignatureUtil.getCommonSignature(tcl, other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("subsystemId", String.valueOf(tcl.getSubSysId()));
        requestStrs.put("clientId", tcl.getClientId());
        requestStrs.put("timestamp", String.valueOf(tcl.getTimestamp()));
        requestStrs.put("signature", tcl.getSignature());

        requestStrs.put("userCell", mobile);
        requestStrs.put("phoneCode", veriCode);
        requestStrs.put("password", passwordMD5);
        if (smsTemplateId >= 0) {
            requestStrs.put("smsTemplateId", String.valueOf(smsTemplateId));
        }
        if (!TextUtils.isEmpty(phoneAreaCode)) {
            requestStrs.put("phoneAreaCode", phoneAreaCode);
        }
        OkHttpUtils.getInstance().postAsyn(context, tag, ucServer + "/rest/v2/phone/reset_pwd", requestStrs, callback);
    }

    /** Binds the e-mail to the signed-in user, with the phone code sent to mobile. */
    public static void bindEmail(String mobile, String veriCode, String email, Context context, String tag, OkCallBack callback) {
        // The access token is read from preferences here. It is both the last of the four signed
        // values and the accessToken form field, so the email bind is tied to whoever is stored as
        // signed in.
        String accessToken = SharedPreferencesHelper.getAccessToken(context);
        TCL tcl = Utils.constructionTcl(context);
        List<String> other_params = new ArrayList<>();
        other_params.add(mobile);
        other_params.add(veriCode);
        other_params.add(email);
        other_params.add(accessToken);
        tcl.setSignature(SignatureUtil.getCommonSignature(tcl, other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("subsystemId", String.valueOf(tcl.getSubSysId()));
        requestStrs.put("clientId", tcl.getClientId());
        requestStrs.put("timestamp", String.valueOf(tcl.getTimestamp()));
        requestStrs.put("signature", tcl.getSignature());

        requestStrs.put("userCell", mobile);
        requestStrs.put("phoneCode", veriCode);
        requestStrs.put("email", email);
        requestStrs.put("accessToken", accessToken);
        OkHttpUtils.getInstance().postAsyn(context, tag, ucServer + "/rest/v1/user/bind_email", requestStrs, callback);
    }

    /**
     * The token is URL-encoded because it goes into a query string. The catch takes any Exception,
     * and URLEncoder.encode rejects a null string, so a missing token stays null and String.format
     * writes it as the text null. The account id, idenCode and phone id are inserted without
     * encoding.
     */
    public static void bindDevice(String code, Context context, String tag, OkCallBack callback) {
        String accessToken = SharedPreferencesHelper.getAccessToken(context);
        try {
            accessToken = URLEncoder.encode(accessToken, "UTF-8");
        } catch (Exception e) {
        }
        String phone_num = Utils.getPhoneID(context);
        String bindDevice = String.format("/user/bind3?karAccount=%s&idenCode=%s&token=%s&mobileUdid=%s", SharedPreferencesHelper.getAccountId(context), code, accessToken, phone_num);
        OkHttpUtils.getInstance().getAsyn(context, tag, csc + bindDevice, callback);
    }

    /**
     * Sends the dAppkey that getDeviceAppkey resolves from this udid. When the udid is not in the
     * saved device list, that is the stored default appkey.
     */
    public static void geUbindDevice(String udid, Context context, String tag, OkCallBack callback) {
        String getUbindDevice = String.format("/user/unbind?karAccount=%s&udid=%s&dAppkey=%s",
                SharedPreferencesHelper.getAccountId(context), udid, getDeviceAppkey(udid, context));
        OkHttpUtils.getInstance().getAsyn(context, tag, csc + getUbindDevice, callback);
    }

    /**
     * Lists the devices bound to the stored account with a plain GET. Only the account id is sent,
     * with no token.
     */
    public static void getMyBindDevice(Context context, String tag, OkCallBack callback) {
        String getDeviceInfo = String.format("/user/qbind?karAccount=%s", SharedPreferencesHelper.getAccountId(context));
        OkHttpUtils.getInstance().getAsyn(context, tag, csc + getDeviceInfo, callback);
    }

    /**
     * Each device adds its dAppkey and then its udid to the signed list. Two devices give [k1, u1,
     * k2, u2], and an empty list adds nothing beyond the TCL. The TCL and the whole device list
     * are posted as JSON strings in the tcl and target form fields, a shape the other ...New
     * device calls share.
     */
    public static void getDeviceInfoNew(Context context, String tag, List<DeviceUniqueInfo> deviceUniqueInfos, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);
        List<String> other_params = new ArrayList<>();
        for (DeviceUniqueInfo deviceUniqueInfo : deviceUniqueInfos) {
            other_params.add(deviceUniqueInfo.getdAppkey());
            other_params.add(deviceUniqueInfo.getUdid());
        }
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("tcl", JsonParseUtil.object2Json(tcl));
        requestStrs.put("target", JsonParseUtil.object2Json(deviceUniqueInfos));
        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v1/user/login/getdi", requestStrs, callback);
    }

    /**
     * Single-device GET form of getDeviceInfoNew: the udid and the URL-encoded token are sent in
     * place of a signed TCL.
     */
    public static void getDeviceInfo(Context context, String tag, String udid, OkCallBack callback) {
        String accessToken = SharedPreferencesHelper.getAccessToken(context);
        try {
            accessToken = URLEncoder.encode(accessToken, "UTF-8");
        } catch (Exception e) {
        }
        String getDeviceInfo = String.format("/user/login/getdi?udid=%s&tk=%s", udid, accessToken);
        OkHttpUtils.getInstance().getAsyn(context, tag, csc + getDeviceInfo, callback);
    }

    /**
     * Signs and posts exactly like getDeviceInfoNew, only to the showDeviceInfo route.
     */
    public static void getDeviceStatusNew(Context context, String tag, List<DeviceUniqueInfo> deviceUniqueInfos, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);
        List<String> other_params = new ArrayList<>();
        for (DeviceUniqueInfo deviceUniqueInfo : deviceUniqueInfos) {
            other_params.add(deviceUniqueInfo.getdAppkey());
            other_params.add(deviceUniqueInfo.getUdid());
        }
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("tcl", JsonParseUtil.object2Json(tcl));
        requestStrs.put("target", JsonParseUtil.object2Json(deviceUniqueInfos));
        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v1/user/login/showDeviceInfo", requestStrs, callback);
    }

    /**
     * Like getDeviceInfo, but against showDeviceInfo. It adds the app's own key from
     * Utils.getAppkey, not a per-device appkey.
     */
    public static void getDeviceStatus(Context context, String tag, String udid, OkCallBack callback) {
        String accessToken = SharedPreferencesHelper.getAccessToken(context);
        try {
            accessToken = URLEncoder.encode(accessToken, "UTF-8");
        } catch (Exception e) {
        }
        String getDeviceInfo = String.format("/user/login/showDeviceInfo?udid=%s&tk=%s&appKey=%s", udid, accessToken, Utils.getAppkey());
        OkHttpUtils.getInstance().getAsyn(context, tag, csc + getDeviceInfo, callback);
    }

    /**
     * album and subfolder go into the query without encoding, and no account or token is attached.
     */
    public static void loadData(String album, String subfolder, Context context, String tag, OkCallBack callback) {
        String params = String.format("/tb/queryFL?album=%s&subfolder=%s", album, subfolder);
        OkHttpUtils.getInstance().getAsyn(context, tag, csc + params, callback);
    }

    /**
     * Acts on the currently selected device: the account id, udid and device appkey all come from
     * preferences, and fID is formatted as a decimal number.
     */
    public static void play(long fID, Context context, String tag, OkCallBack callback) {
        String params = String.format("/tb/cp?karAccount=%s&udid=%s&fid=%s&dAppkey=%s",
                SharedPreferencesHelper.getAccountId(context),
                SharedPreferencesHelper.getUdId(context), fID, SharedPreferencesHelper.getDeviceAppkey(context));
        OkHttpUtils.getInstance().getAsyn(context, tag, csc + params, callback);
    }

    /**
     * An albumId of "0" is sent as an empty albumId parameter; any other value is sent as given.
     * albumId must be non-null because equals is called on it. plType is passed through untouched.
     */
    public static void playNew(long fID, String albumId, String plType, Context context, String tag, OkCallBack callback) {
        String dAlbumId = albumId.equals("0") ? "" : albumId;
        String params = String.format("/v1/tb/cp?karAccount=%s&udid=%s&fid=%s&dAppkey=%s&albumId=%s&plType=%s",
                SharedPreferencesHelper.getAccountId(context),
                SharedPreferencesHelper.getUdId(context), fID, SharedPreferencesHelper.getDeviceAppkey(context), dAlbumId, plType);
        OkHttpUtils.getInstance().getAsyn(context, tag, csc + params, callback);
    }

    /**
     * Overload with no arguments that requests queryAlbum. It shares its name with loadData(album,
     * subfolder, ...), which requests queryFL.
     */
    public static void loadData(Context context, String tag, OkCallBack callback) {
        OkHttpUtils.getInstance().getAsyn(context, tag, csc + "/tb/queryAlbum", callback);
    }

    /**
     * category is sent only when type equals the name of AlbumTagEnum.SUBCATEGORY. With that type
     * and category "x" the query holds category=x; any other type sends category= with nothing
     * after it. type must be non-null.
     */
    public static void getTagList(Context context, String type, String category, String tag, OkCallBack callback) {
        String accessToken = SharedPreferencesHelper.getAccessToken(context);
        try {
            accessToken = URLEncoder.encode(accessToken, "UTF-8");
        } catch (Exception e) {
        }
        String params = String.format("/content/queryTagList?t=%s&type=%s&category=%s&ka=%s&dAppkey=%s",
                accessToken, type, type.equals(AlbumTagEnum.SUBCATEGORY.getName()) ? category : "",
                SharedPreferencesHelper.getAccountId(context), SharedPreferencesHelper.getDeviceAppkey(context));
        OkHttpUtils.getInstance().getAsyn(context, tag, csc + params, callback);
    }

    /**
     * Requests tag content page by page, by tag name. pageIndex and pageSize are formatted as
     * plain integers, and name is inserted without encoding, so spaces or ampersands in a name
     * reach the query unescaped.
     */
    public static void getAudio(Context context, String name, int pageIndex, int pageSize, String tag, OkCallBack callback) {
        String accessToken = SharedPreferencesHelper.getAccessToken(context);
        try {
            accessToken = URLEncoder.encode(accessToken, "UTF-8");
        } catch (Exception e) {
        }
        String params = String.format("/content/queryTagContent?t=%s&name=%s&ka=%s&pageIndex=%s&pageSize=%s&dAppkey=%s",
                accessToken, name, SharedPreferencesHelper.getAccountId(context), pageIndex, pageSize,
                SharedPreferencesHelper.getDeviceAppkey(context));
        OkHttpUtils.getInstance().getAsyn(context, tag, csc + params, callback);
    }

    /**
     * Same query as getAudio, but on the v1 album-content route, with albumId appended as the last
     * parameter.
     */
    public static void getAudioNew(Context context, String name, int pageIndex, int pageSize, String albumId, String tag, OkCallBack callback) {
        String accessToken = SharedPreferencesHelper.getAccessToken(context);
        try {
            accessToken = URLEncoder.encode(accessToken, "UTF-8");
        } catch (Exception e) {
        }
        String params = String.format("/v1/content/queryAlbumContent?t=%s&name=%s&ka=%s&pageIndex=%s&pageSize=%s&dAppkey=%s&albumId=%s",
                accessToken, name, SharedPreferencesHelper.getAccountId(context), pageIndex, pageSize,
                SharedPreferencesHelper.getDeviceAppkey(context), albumId);
        OkHttpUtils.getInstance().getAsyn(context, tag, csc + params, callback);
    }

    /**
     * getDeviceAppkey("") returns the stored default appkey unless a saved device entry has an
     * empty udid.
     */
    public static void getSearch(Context context, String keyword, int pageIndex, int pageSize, String tag, OkCallBack callback) {
        String dAppkey = getDeviceAppkey("", context);
        String accessToken = SharedPreferencesHelper.getAccessToken(context);
        // Search also URL-encodes the keyword, so free text with spaces or symbols stays inside
        // one parameter. Both encodes share one try, so if the token encode threw, the keyword
        // would stay unencoded.
        try {
            accessToken = URLEncoder.encode(accessToken, "UTF-8");
            keyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (Exception e) {
        }
        String params = String.format("/content/search?appKey=%s&keyword=%s&t=%s&ka=%s&pageIndex=%s&pageSize=%s",
                dAppkey, keyword, accessToken, SharedPreferencesHelper.getAccountId(context), pageIndex, pageSize);
        OkHttpUtils.getInstance().getAsyn(context, tag, csc + params, callback);
    }

    /**
     * The signed list holds every device's dAppkey and udid pair, followed by the account id,
     * offset and startTime. The form repeats those last three as ka, offset and startTime next to
     * the tcl and target JSON.
     */
    public static void getInteractNew(Context context, int offset, String startTime, List<DeviceUniqueInfo> deviceUniqueInfos, String tag, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);
        List<String> other_params = new ArrayList<>();
        for (DeviceUniqueInfo deviceUniqueInfo : deviceUniqueInfos) {
            other_params.add(deviceUniqueInfo.getdAppkey());
            other_params.add(deviceUniqueInfo.getUdid());
        }
        // The account id is read again below for the ka field. Both reads happen in the same call,
        // so they see the same stored value unless preferences change in between.
        other_params.add(SharedPreferencesHelper.getAccountId(context));
        other_params.add(String.valueOf(offset));
        other_params.add(startTime);
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("tcl", JsonParseUtil.object2Json(tcl));
        requestStrs.put("target", JsonParseUtil.object2Json(deviceUniqueInfos));
        requestStrs.put("ka", SharedPreferencesHelper.getAccountId(context));
        requestStrs.put("offset", String.valueOf(offset));
        requestStrs.put("startTime", startTime);

        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v1/user/query/moment", requestStrs, callback);
    }

    /**
     * GET form of the moment query. udidList is one preformatted string inserted without encoding,
     * and the encoded token goes in as t.
     */
    public static void getInteract(Context context, int offset, String startTime, String udidList, String tag, OkCallBack callback) {
        String accessToken = SharedPreferencesHelper.getAccessToken(context);
        try {
            accessToken = URLEncoder.encode(accessToken, "UTF-8");
        } catch (Exception e) {
        }
        String params = String.format("/user/query/moment?t=%s&ka=%s&offset=%s&startTime=%s&udidList=%s",
                accessToken, SharedPreferencesHelper.getAccountId(context), offset, startTime, udidList);
        OkHttpUtils.getInstance().getAsyn(context, tag, csc + params, callback);
    }

    /**
     * dAppkey is looked up with the favourite's uid used as a udid, and falls back to the stored
     * default when no saved device has that udid. The signature covers rp, every entry of
     * udid_list in order, userType, size and dAppkey. The form sends the uid as uidList and size
     * as cts. The AddFavorite object only holds the TCL here, and its music info is not posted.
     */
    public static void getCollection(Context context, int size, MusicCommonInfo musicCommonInfo, List<String> udid_list, String tag, OkCallBack callback) {
        String dAppkey = getDeviceAppkey(musicCommonInfo.getUid(), context);
        AddFavorite addFavorite = new AddFavorite();
        addFavorite.setTcl(Utils.constructionTcl(context));
        addFavorite.setMusicCommonInfo(musicCommonInfo);


        List<String> other_params = new ArrayList<>();
        other_params.add(musicCommonInfo.getRp());
        // All udids go into the signed list between rp and userType. With udid_list ["u1", "u2"]
        // the list reads rp, u1, u2, userType, size, dAppkey.
        other_params.addAll(udid_list);
        other_params.add(String.valueOf(musicCommonInfo.getUserType()));
        other_params.add(String.valueOf(size));
        other_params.add(dAppkey);
        addFavorite.getTcl().setSignature(SignatureUtil.getSignature(addFavorite.getTcl(), other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("tcl", JsonParseUtil.object2Json(addFavorite.getTcl()));
        requestStrs.put("uidList", musicCommonInfo.getUid());
        requestStrs.put("userType", String.valueOf(musicCommonInfo.getUserType()));
        requestStrs.put("cts", String.valueOf(size));
        requestStrs.put("rp", musicCommonInfo.getRp());
        requestStrs.put("dAppkey", dAppkey);

        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v1/favo/query", requestStrs, callback);
    }

    /**
     * command is sent as an integer together with the udid and appkey of the device currently
     * selected in preferences.
     */
    public static void operateMusic(Context context, int command, String tag, OkCallBack callback) {
        String accessToken = SharedPreferencesHelper.getAccessToken(context);
        try {
            accessToken = URLEncoder.encode(accessToken, "UTF-8");
        } catch (Exception e) {
        }
        String params = String.format("/inter/player?t=%s&ka=%s&command=%s&udid=%s&dAppkey=%s",
                accessToken, SharedPreferencesHelper.getAccountId(context), command,
                SharedPreferencesHelper.getUdId(context), SharedPreferencesHelper.getDeviceAppkey(context));
        OkHttpUtils.getInstance().getAsyn(context, tag, csc + params, callback);
    }

    /**
     * Signs the device pairs exactly like getDeviceInfoNew and posts them to the v1 qDeviceStatus
     * route.
     */
    public static void queryDeviceStatusNew(Context context, List<DeviceUniqueInfo> deviceUniqueInfos, String tag, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);
        List<String> other_params = new ArrayList<>();
        for (DeviceUniqueInfo deviceUniqueInfo : deviceUniqueInfos) {
            other_params.add(deviceUniqueInfo.getdAppkey());
            other_params.add(deviceUniqueInfo.getUdid());
        }
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<>();
        requestStrs.put("tcl", JsonParseUtil.object2Json(tcl));
        requestStrs.put("target", JsonParseUtil.object2Json(deviceUniqueInfos));
        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v1/user/login/qDeviceStatus", requestStrs, callback);
    }

    /**
     * The comma-separated udid string is rebuilt from at most its first 100 entries. "a,b,c" stays
     * "a,b,c", and a string of 150 ids keeps only the first 100. A null udid skips this step and
     * goes into the query as the text null.
     */
    public static void queryDeviceStatus(Context context, String udid, String tag, OkCallBack callback) {
        if (udid != null) {
            String[] udid_list = udid.split(",");
            if (udid_list != null && udid_list.length > 0) {
                udid = "";
                // Every kept entry is followed by a comma. For example, 2 entries build "a,b,".
                for (int i = 0; i < udid_list.length && i < 100; i++) {
                    udid += udid_list[i] + ",";
                }
                // Cuts the trailing comma the loop added. The loop always runs at least once here
                // because length > 0, so the string is never empty at this point.
                udid = udid.substring(0, udid.length() - 1);
            }
        }
        String accessToken = SharedPreferencesHelper.getAccessToken(context);
        try {
            accessToken = URLEncoder.encode(accessToken, "UTF-8");
        } catch (Exception e) {
        }
        String params = String.format("/user/login/qDeviceStatus?tk=%s&appKey=%s&udid=%s", accessToken, Utils.getAppkey(), udid);
        OkHttpUtils.getInstance().getAsyn(context, tag, csc + params, callback);
    }

    /**
     * Removal signs rp, uid, userType, fID and dAppkey in that order and sends the same five
     * values as separate form fields. dAppkey is resolved from the uid through getDeviceAppkey.
     */
    public static void deleteFavorite(Context context, String tag, MusicCommonInfo musicCommonInfo, OkCallBack callback) {

        String dAppkey = getDeviceAppkey(musicCommonInfo.getUid(), context);
        AddFavorite addFavorite = new AddFavorite();
        addFavorite.setTcl(Utils.constructionTcl(context));
        addFavorite.setMusicCommonInfo(musicCommonInfo);

        List<String> other_params = new ArrayList<>();
        other_params.add(musicCommonInfo.getRp());
        other_params.add(musicCommonInfo.getUid());
        other_params.add(String.valueOf(musicCommonInfo.getUserType()));
        other_params.add(String.valueOf(musicCommonInfo.getfID()));
        other_params.add(dAppkey);
        addFavorite.getTcl().setSignature(SignatureUtil.getSignature(addFavorite.getTcl(), other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("tcl", JsonParseUtil.object2Json(addFavorite.getTcl()));
        requestStrs.put("uid", musicCommonInfo.getUid());
        requestStrs.put("userType", String.valueOf(musicCommonInfo.getUserType()));
        requestStrs.put("fID", String.valueOf(musicCommonInfo.getfID()));
        requestStrs.put("rp", musicCommonInfo.getRp());
        requestStrs.put("dAppkey", dAppkey);
        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v1/favo/delete", requestStrs, callback);

    }

    /**
     * Adding a favourite signs seven values in this order: name, rp, type, uid, userType, fID and
     * dAppkey. The music info itself is posted as one JSON string in favoInfo, with dAppkey beside
     * it.
     */
    public static void addFavorite(Context context, String tag, MusicCommonInfo musicCommonInfo, OkCallBack callback) {

        String dAppkey = getDeviceAppkey(musicCommonInfo.getUid(), context);
        AddFavorite addFavorite = new AddFavorite();
        addFavorite.setTcl(Utils.constructionTcl(context));
        addFavorite.setMusicCommonInfo(musicCommonInfo);

        List<String> other_params = new ArrayList<>();
        other_params.add(musicCommonInfo.getName());
        other_params.add(musicCommonInfo.getRp());
        other_params.add(musicCommonInfo.getType());
        other_params.add(musicCommonInfo.getUid());
        other_params.add(String.valueOf(musicCommonInfo.getUserType()));
        other_params.add(String.valueOf(musicCommonInfo.getfID()));
        other_params.add(dAppkey);
        addFavorite.getTcl().setSignature(SignatureUtil.getSignature(addFavorite.getTcl(), other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("tcl", JsonParseUtil.object2Json(addFavorite.getTcl()));
        requestStrs.put("favoInfo", JsonParseUtil.object2Json(addFavorite.getMusicCommonInfo()));
        requestStrs.put("dAppkey", dAppkey);

        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v1/favo/add", requestStrs, callback);

    }

    /**
     * GET that carries only the album name, without encoding, and no account or token.
     */
    public static void getDataByAlbum(String album, Context context, String tag, OkCallBack callback) {
        String params = String.format("/tb/querySF?album=%s", album);
        OkHttpUtils.getInstance().getAsyn(context, tag, csc + params, callback);
    }

    /**
     * Reads the stored account's user info. The token is URL-encoded inside the same format call,
     * so the path would stay empty only if UTF-8 were unsupported.
     */
    public static void getUserInfo(Context context, String tag, OkCallBack callback) {
        String getUserInfo = "";
        try {
            getUserInfo = String.format("/user/login/getui?karAccount=%s&tk=%s",
                    SharedPreferencesHelper.getAccountId(context),
                    URLEncoder.encode(SharedPreferencesHelper.getAccessToken(context), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        OkHttpUtils.getInstance().getAsyn(context, tag, csc + getUserInfo, callback);
    }

    /**
     * Account avatar upload: delegates to updateCover with the stored account id as id, type 1, an
     * empty rp and the given path.
     */
    public static void uploadFile(String path, Context context, String tag, OkCallBack callback) {
        updateCover(SharedPreferencesHelper.getAccountId(context), 1, "", path, context, tag, callback);
    }

    /**
     * Changes the caller's map in place. It adds karAccount, the token (not URL-encoded, since it
     * goes into JSON) and the phone id, overwriting any values the caller set under those keys.
     * The whole map is then serialized into the single userInfo field and sent through
     * postAsynWithPic with no files.
     */
    public static void updateUsreInfo(ArrayMap<String, String> requestStrs, Context context, String tag, OkCallBack callback) {
        requestStrs.put("karAccount", SharedPreferencesHelper.getAccountId(context));
        requestStrs.put("token", SharedPreferencesHelper.getAccessToken(context));
        requestStrs.put("udid", Utils.getPhoneID(context));
        ArrayMap<String, String> request = new ArrayMap<String, String>();
        request.put("userInfo", JsonParseUtil.object2Json(requestStrs));
        OkHttpUtils.getInstance().postAsynWithPic(context, tag, csc + "/user/login/updateui", request, null, callback);
    }

    /**
     * The signed list and the form mirror each other: token, sender name, groupId and type, then
     * msg when type is "txt" or url for any other type, then duration. fromUser falls back to "KAR
     * User" when there is no stored user info or no nick name. type must be non-null.
     */
    public static void sendMsg(Context context, String tag, String groupId, String type, String msg, String url, int duration, OkCallBack callback) {

        String accessToken = SharedPreferencesHelper.getAccessToken(context);
        UserInfo userInfo = UserInfoUtils.getUserInfo(context);
        String fromUser = "KAR User";
        if (userInfo != null && userInfo.getNickName() != null)
            fromUser = userInfo.getNickName();

        List<String> params = new ArrayList<>();
        params.add(accessToken);
        params.add(fromUser);
        params.add(groupId);
        params.add(type);

        // The same txt test is repeated below for the form. Both branches must stay in step so
        // that the form carries the same values that went into params.
        if (type.equals("txt")) {
            params.add(msg);
            params.add(String.valueOf(duration));
        } else {
            params.add(url);
            params.add(String.valueOf(duration));
        }

        // The map returned by the signer becomes the request form, and the business fields are
        // added to it afterwards. A field added here without a matching entry in params stays
        // outside the signed list.
        ArrayMap<String, String> requestStrs = SignatureUtil.getSignature(context, params);
        requestStrs.put("accessToken", accessToken);
        requestStrs.put("fromUser", fromUser);
        requestStrs.put("groupId", groupId);
        requestStrs.put("type", type);

        if (type.equals("txt")) {
            requestStrs.put("msg", msg);
            requestStrs.put("duration", String.valueOf(duration));
        } else {
            requestStrs.put("url", url);
            requestStrs.put("duration", String.valueOf(duration));
        }

        OkHttpUtils.getInstance().postAsyn(context, tag, chatServer + "/rest/v1/group/send_msg", requestStrs, callback);

    }

    /**
     * Chat group calls follow the sendMsg pattern: an ordered list that starts with the access
     * token is signed by SignatureUtil, and the same values are then put into the returned map.
     * Here the list is token, groupId and groupName.
     */
    public static void createGroup(Context context, String tag, String groupId, String groupName, OkCallBack callback) {
        String accessToken = SharedPreferencesHelper.getAccessToken(context);

        List<String> params = new ArrayList<>();
        params.add(accessToken);
        params.add(groupId);
        params.add(groupName);

        ArrayMap<String, String> requestStrs = SignatureUtil.getSignature(context, params);
        requestStrs.put("accessToken", accessToken);
        requestStrs.put("groupId", groupId);
        requestStrs.put("groupName", groupName);

        OkHttpUtils.getInstance().postAsyn(context, tag, chatServer + "/rest/v1/group/create_group", requestStrs, callback);
    }

    /**
     * Signs the token and groupId only, and sends both to the group delete route.
     */
    public static void deleteGroup(Context context, String tag, String groupId, OkCallBack callback) {
        String accessToken = SharedPreferencesHelper.getAccessToken(context);

        List<String> params = new ArrayList<>();
        params.add(accessToken);
        params.add(groupId);

        ArrayMap<String, String> requestStrs = SignatureUtil.getSignature(context, params);
        requestStrs.put("accessToken", accessToken);
        requestStrs.put("groupId", groupId);

        OkHttpUtils.getInstance().postAsyn(context, tag, chatServer + "/rest/v1/group/del_group", requestStrs, callback);
    }

    /**
     * deviceUdids is one preformatted string that is signed and sent unchanged. delDevice below
     * builds the same request for the del_device route.
     */
    public static void addDevice(Context context, String tag, String groupId, String deviceUdids, OkCallBack callback) {
        String accessToken = SharedPreferencesHelper.getAccessToken(context);

        List<String> params = new ArrayList<>();
        params.add(accessToken);
        params.add(groupId);
        params.add(deviceUdids);

        ArrayMap<String, String> requestStrs = SignatureUtil.getSignature(context, params);
        requestStrs.put("accessToken", accessToken);
        requestStrs.put("groupId", groupId);
        requestStrs.put("deviceUdids", deviceUdids);

        OkHttpUtils.getInstance().postAsyn(context, tag, chatServer + "/rest/v1/group/add_device", requestStrs, callback);
    }

    public static void delDevice(Context context, String tag, String groupId, String deviceUdids, OkCallBack callback) {
        String accessToken = SharedPreferencesHelper.getAccessToken(context);

        List<String> params = new ArrayList<>();
        params.add(accessToken);
        params.add(groupId);
        params.add(deviceUdids);

        ArrayMap<String, String> requestStrs = SignatureUtil.getSignature(context, params);
        requestStrs.put("accessToken", accessToken);
        requestStrs.put("groupId", groupId);
        requestStrs.put("deviceUdids", deviceUdids);

        OkHttpUtils.getInstance().postAsyn(context, tag, chatServer + "/rest/v1/group/del_device", requestStrs, callback);
    }

    /**
     * groupIds is a single string that is signed and sent unchanged, next to the token.
     */
    public static void queryDevice(Context context, String tag, String groupIds, OkCallBack callback) {
        String accessToken = SharedPreferencesHelper.getAccessToken(context);

        List<String> params = new ArrayList<>();
        params.add(accessToken);
        params.add(groupIds);

        ArrayMap<String, String> requestStrs = SignatureUtil.getSignature(context, params);
        requestStrs.put("accessToken", accessToken);
        requestStrs.put("groupIds", groupIds);

        OkHttpUtils.getInstance().postAsyn(context, tag, chatServer + "/rest/v1/group/query_device", requestStrs, callback);
    }

    /**
     * mobile goes into key without encoding. Only the phone id is added, with no token or account.
     */
    public static void searchUser(Context context, String tag, String mobile, OkCallBack callback) {

        String searchUser = String.format("/user/search?key=%s&udid=%s", mobile, Utils.getPhoneID(context));

        OkHttpUtils.getInstance().getAsyn(context, tag, csc + searchUser, callback);

    }

    /**
     * Same request as getUserInfo, but for any karAccount given by the caller instead of the
     * stored one.
     */
    public static void searchUserInfo(Context context, String tag, String karAccount, OkCallBack callback) {
        String getUserInfo = "";
        try {
            getUserInfo = String.format("/user/login/getui?karAccount=%s&tk=%s",
                    karAccount,
                    URLEncoder.encode(SharedPreferencesHelper.getAccessToken(context), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        OkHttpUtils.getInstance().getAsyn(context, tag, csc + getUserInfo, callback);
    }

    /**
     * Changes the caller's map by adding a dAppkey resolved from its "udid" entry, then serializes
     * the whole map into devInfo. If the map has no udid, get returns null, and since equals(null)
     * is false the lookup falls back to the stored default appkey.
     */
    public static void updateDeviceInfo(ArrayMap<String, String> requestStrs, Context context, String tag, OkCallBack callback) {
        ArrayMap<String, String> request = new ArrayMap<String, String>();
        requestStrs.put("dAppkey", getDeviceAppkey(requestStrs.get("udid"), context));
        request.put("devInfo", JsonParseUtil.object2Json(requestStrs));

        OkHttpUtils.getInstance().postAsynWithPic(context, tag, csc + "/user/login/updatedi", request, null, callback);
    }

    /**
     * Device cover upload: delegates to updateCover with the udid as id, type 2 and an empty rp.
     */
    public static void uploadDeviceCover(String udid, String path, Context context, String tag, OkCallBack callback) {
        updateCover(udid,2, "",path,context,tag,callback);
    }

    /**
     * udidList is joined with commas, so ["a", "b"] becomes "a,b". The list must be non-empty: an
     * empty list leaves "", and substring(0, -1) throws. The joined string is passed to
     * getDeviceAppkey as one udid, so with a single entry that device's appkey is found.
     */
    public static void transferOrder(String command, String extraValue, List<String> udidList, Context context, String tag, OkCallBack callback) {

        String udid = "";
        for (String item : udidList) {
            udid += item + ",";
        }
        udid = udid.substring(0, udid.length() - 1);

        String accessToken = SharedPreferencesHelper.getAccessToken(context);

        TransferOrder transferOrder = new TransferOrder();
        transferOrder.setTcl(new TransferOrder.TCL());
        transferOrder.setData(new TransferOrder.Data());
        transferOrder.getData().setUdid(udid);
        transferOrder.getData().setdAppkey(getDeviceAppkey(udid, context));
        try {
            // A missing or non-numeric account id makes parseInt throw, and the catch then sends
            // account 0 instead of stopping the request.
            transferOrder.getData().setKarAccount(Integer.parseInt(SharedPreferencesHelper.getAccountId(context)));
        } catch (Exception e) {
            transferOrder.getData().setKarAccount(0);
        }

        transferOrder.getData().setCommand(command);
        transferOrder.getData().setExtraValue(extraValue);

        // TransferOrder carries its own TCL type, holding the client id, app key, raw access token
        // and the fixed subsystem id "7". No signature is computed for it here. The whole object
        // becomes the reportJsonStr field.
        transferOrder.getTcl().setClientId(Utils.getPhoneID(context));
        transferOrder.getTcl().setAppKey(Utils.getAppkey());
        transferOrder.getTcl().setToken(accessToken);
        transferOrder.getTcl().setSubSysId("7");

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("reportJsonStr", JsonParseUtil.object2Json(transferOrder));

        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v1/custCMD/toDevice/", requestStrs, callback);

    }

    /**
     * Signed with a null parameter list, so the signer gets no extra values beyond the TCL. count
     * and type travel only inside the reportJsonStr JSON.
     */
    public static void getHotWord(int count, String type, Context context, String tag, OkCallBack
            callback) {

        HotWord hotWord = new HotWord();
        hotWord.setTcl(Utils.constructionTcl(context));
        hotWord.setData(new HotWord.Data());
        hotWord.getData().setCount(count);
        hotWord.getData().setType(type);

        hotWord.getTcl().setSignature(SignatureUtil.getSignature(hotWord.getTcl(), null));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("reportJsonStr", JsonParseUtil.object2Json(hotWord));
        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v1/hotword/findTop", requestStrs, callback);

    }

    /**
     * The resource id is both signed and sent, inside the reportJsonStr JSON together with the
     * TCL.
     */
    public static void getMediaUrl(String resourceId, Context context, String tag, OkCallBack callback) {

        MediaUrl mediaUrl = new MediaUrl();
        mediaUrl.setTcl(Utils.constructionTcl(context));
        mediaUrl.setData(new MediaUrl.Data());
        mediaUrl.getData().setResourceId(resourceId);

        List<String> other_params = new ArrayList<>();
        other_params.add(mediaUrl.getData().getResourceId());
        mediaUrl.getTcl().setSignature(SignatureUtil.getSignature(mediaUrl.getTcl(), other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("reportJsonStr", JsonParseUtil.object2Json(mediaUrl));
        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v1/audio/getAudioById", requestStrs, callback);
    }


    /**
     * Third-party login signs a flat list instead of a TCL. The list holds the subsystem id,
     * client id, thirdPartyId, thirdPartyToken, extData and timestamp in that order. Each of these
     * goes out as its own form field to loginServer. The ids and the timestamp come from one TCL,
     * so the signed and the sent copies are the same values.
     */
    public static void thirdPartyLogin(int thirdPartyId, String thirdPartyToken, String extData, Context context, String tag, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);
        List<String> signature_params = new ArrayList<>();
        signature_params.add(String.valueOf(tcl.getSubSysId()));
        signature_params.add(tcl.getClientId());
        signature_params.add(String.valueOf(thirdPartyId));
        signature_params.add(thirdPartyToken);
        signature_params.add(extData);
        signature_params.add(String.valueOf(tcl.getTimestamp()));

        String signature = SignatureUtil.getSignature(signature_params);

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("subsystemId", String.valueOf(tcl.getSubSysId()));
        requestStrs.put("clientId", tcl.getClientId());
        requestStrs.put("thirdPartyId", String.valueOf(thirdPartyId));
        requestStrs.put("thirdPartyToken", String.valueOf(thirdPartyToken));
        requestStrs.put("extData", String.valueOf(extData));
        requestStrs.put("timestamp", String.valueOf(tcl.getTimestamp()));
        requestStrs.put("signature", signature);

        OkHttpUtils.getInstance().postAsyn(context, tag, loginServer + "/rest/v1/third_party/login", requestStrs, callback);
    }

    /**
     * Playlist query. It signs rp, udid, dAppkey, userType, the account id and uid, in that order.
     * The form sends the same six values under udid, dAppkey, ka, userType, uid and rp, and the
     * order of form fields does not follow the signing order.
     */
    public static void getMusicList(Context context, MusicCommonInfo musicCommonInfo, String udid, String tag, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);
        List<String> other_params = new ArrayList<>();
        String dAppkey = getDeviceAppkey(udid, context);
        other_params.add(musicCommonInfo.getRp());
        other_params.add(udid);
        other_params.add(dAppkey);
        other_params.add(String.valueOf(musicCommonInfo.getUserType()));
        other_params.add(SharedPreferencesHelper.getAccountId(context));
        other_params.add(musicCommonInfo.getUid());
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("tcl", JsonParseUtil.object2Json(tcl));
        requestStrs.put("udid", udid);
        requestStrs.put("dAppkey", dAppkey);
        requestStrs.put("ka", SharedPreferencesHelper.getAccountId(context));
        requestStrs.put("userType", String.valueOf(musicCommonInfo.getUserType()));
        requestStrs.put("uid", musicCommonInfo.getUid());
        requestStrs.put("rp", musicCommonInfo.getRp());

        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v1/tb/playlist/query", requestStrs, callback);
    }

    /**
     * Extends getMusicList's signed list with type and cts at the end, sends them as plType and
     * cts, and posts to the qcpl route.
     */
    public static void getMusicListByType(Context context, MusicCommonInfo musicCommonInfo, String udid, int type, int cts, String tag, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);
        List<String> other_params = new ArrayList<>();
        String dAppkey = getDeviceAppkey(udid, context);
        other_params.add(musicCommonInfo.getRp());
        other_params.add(udid);
        other_params.add(dAppkey);
        other_params.add(String.valueOf(musicCommonInfo.getUserType()));
        other_params.add(SharedPreferencesHelper.getAccountId(context));
        other_params.add(musicCommonInfo.getUid());
        other_params.add(String.valueOf(type));
        other_params.add(String.valueOf(cts));
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("tcl", JsonParseUtil.object2Json(tcl));
        requestStrs.put("udid", udid);
        requestStrs.put("dAppkey", dAppkey);
        requestStrs.put("ka", SharedPreferencesHelper.getAccountId(context));
        requestStrs.put("userType", String.valueOf(musicCommonInfo.getUserType()));
        requestStrs.put("uid", musicCommonInfo.getUid());
        requestStrs.put("rp", musicCommonInfo.getRp());
        requestStrs.put("plType", String.valueOf(type));
        requestStrs.put("cts", String.valueOf(cts));

        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v1/tb/playlist/qcpl", requestStrs, callback);
    }

    /**
     * 按播放类型分页获取播放列表
     */
    public static void getMusicListByTypeNew(Context context, MusicCommonInfo musicCommonInfo, String udid, int type,
                                             int cts, int pageNo, int pageSize,
                                             String tag, OkCallBack callback) {
        // Signs the same eight values as getMusicListByType and posts to the v2 qcpl route. pageNo
        // and pageSize are sent only in the form, after the signed values.
        TCL tcl = Utils.constructionTcl(context);
        List<String> other_params = new ArrayList<>();
        String dAppkey = getDeviceAppkey(udid, context);
        other_params.add(musicCommonInfo.getRp());
        other_params.add(udid);
        other_params.add(dAppkey);
        other_params.add(String.valueOf(musicCommonInfo.getUserType()));
        other_params.add(SharedPreferencesHelper.getAccountId(context));
        other_params.add(musicCommonInfo.getUid());
        other_params.add(String.valueOf(type));
        other_params.add(String.valueOf(cts));
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("tcl", JsonParseUtil.object2Json(tcl));
        requestStrs.put("udid", udid);
        requestStrs.put("dAppkey", dAppkey);
        requestStrs.put("ka", SharedPreferencesHelper.getAccountId(context));
        requestStrs.put("userType", String.valueOf(musicCommonInfo.getUserType()));
        requestStrs.put("uid", musicCommonInfo.getUid());
        requestStrs.put("rp", musicCommonInfo.getRp());
        requestStrs.put("plType", String.valueOf(type));
        requestStrs.put("cts", String.valueOf(cts));
        requestStrs.put("pageNo", String.valueOf(pageNo));
        requestStrs.put("pageSize", String.valueOf(pageSize));

        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v2/tb/playlist/qcpl", requestStrs, callback);
    }

    /**
     * Signs the same six values as getMusicList and posts to the v2 query route. pageNo and
     * pageSize are form fields only.
     */
    public static void getHistoryList(Context context, MusicCommonInfo musicCommonInfo, String udid, int pageNo, int pageSize, String tag, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);
        List<String> other_params = new ArrayList<>();
        String dAppkey = getDeviceAppkey(udid, context);
        other_params.add(musicCommonInfo.getRp());
        other_params.add(udid);
        other_params.add(dAppkey);
        other_params.add(String.valueOf(musicCommonInfo.getUserType()));
        other_params.add(SharedPreferencesHelper.getAccountId(context));
        other_params.add(musicCommonInfo.getUid());
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("tcl", JsonParseUtil.object2Json(tcl));
        requestStrs.put("udid", udid);
        requestStrs.put("dAppkey", dAppkey);
        requestStrs.put("ka", SharedPreferencesHelper.getAccountId(context));
        requestStrs.put("userType", String.valueOf(musicCommonInfo.getUserType()));
        requestStrs.put("uid", musicCommonInfo.getUid());
        requestStrs.put("rp", musicCommonInfo.getRp());
        requestStrs.put("pageNo", String.valueOf(pageNo));
        requestStrs.put("pageSize", String.valueOf(pageSize));

        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v2/tb/playlist/query", requestStrs, callback);
    }

    /**
     * Signs rp, udid, dAppkey, the account id and index, and sends the same five values. userType
     * and uid are neither signed nor sent.
     */
    public static void jumpToPlay(Context context, MusicCommonInfo musicCommonInfo,
                                  String udid, int index, String tag, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);
        String dAppkey = getDeviceAppkey(udid, context);
        List<String> other_params = new ArrayList<>();
        other_params.add(musicCommonInfo.getRp());
        other_params.add(udid);
        other_params.add(dAppkey);
        other_params.add(SharedPreferencesHelper.getAccountId(context));
        other_params.add(String.valueOf(index));
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("tcl", JsonParseUtil.object2Json(tcl));
        requestStrs.put("udid", udid);
        requestStrs.put("dAppkey", dAppkey);
        requestStrs.put("ka", SharedPreferencesHelper.getAccountId(context));
        requestStrs.put("index", String.valueOf(index));
        requestStrs.put("rp", musicCommonInfo.getRp());

        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v2/tb/playlist/jumpTo", requestStrs, callback);
    }

    /**
     * Unsigned GET of the account server's timestamp page, with no parameters.
     */
    public static void getServerTimestamp(Context context, String tag, OkCallBack callback) {
        OkHttpUtils.getInstance().getAsyn(context, tag, ucServer + "/timestamp.jsp", callback);
    }

    /**
     * The TCL object and a data map are serialized together into one JSON string under
     * reportJsonStr. sleepIdleTime goes into the JSON as a number and is signed as its decimal
     * string: time 300 is signed as "300".
     */
    public static void setDeviceSleepTime(String udid, int time, Context context, String tag, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);
        String dAppkey = getDeviceAppkey(udid, context);
        List<String> other_params = new ArrayList<>();
        other_params.add(udid);
        other_params.add(dAppkey);
        other_params.add(String.valueOf(time));
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, Object> data = new ArrayMap<>();
        data.put("deviceId", udid);
        data.put("dAppkey", dAppkey);
        data.put("sleepIdleTime", time);

        ArrayMap<String, Object> request = new ArrayMap<>();
        request.put("tcl", tcl);
        request.put("data", data);

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("reportJsonStr", JsonParseUtil.object2Json(request));
        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v1/deviceMgr/setSleepIdleTime", requestStrs, callback);
    }

    /**
     * An empty stored account id is sent as 0. Any other non-numeric value makes Integer.parseInt
     * throw NumberFormatException before the request is handed to OkHttpUtils. The signed list
     * holds the account string, udid and dAppkey.
     */
    public static void directBind(String udid, Context context, String tag, OkCallBack callback) {
        String karAccount = SharedPreferencesHelper.getAccountId(context);
        TCL tcl = Utils.constructionTcl(context);
        String dAppkey = getDeviceAppkey(udid, context);
        List<String> other_params = new ArrayList<>();
        other_params.add(karAccount);
        other_params.add(udid);
        other_params.add(dAppkey);
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, Object> data = new ArrayMap<>();
        // karAccount is written into the JSON as a number, while the same account travels as text
        // in the signed list.
        data.put("karAccount", karAccount.equals("") ? 0 : Integer.parseInt(karAccount));
        data.put("udid", udid);
        data.put("dAppkey", dAppkey);

        ArrayMap<String, Object> request = new ArrayMap<>();
        request.put("tcl", tcl);
        request.put("data", data);

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("reportJsonStr", JsonParseUtil.object2Json(request));
        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/user/direct_bind", requestStrs, callback);
    }

    /**
     * Mirror of directBind for the direct_unbind route, with the same account handling and the
     * same signed values.
     */
    public static void directUbind(String udid, Context context, String tag, OkCallBack callback) {
        String karAccount = SharedPreferencesHelper.getAccountId(context);
        String dAppkey = getDeviceAppkey(udid, context);
        TCL tcl = Utils.constructionTcl(context);
        List<String> other_params = new ArrayList<>();
        other_params.add(karAccount);
        other_params.add(udid);
        other_params.add(dAppkey);
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, Object> data = new ArrayMap<>();
        data.put("karAccount", karAccount.equals("") ? 0 : Integer.parseInt(karAccount));
        data.put("udid", udid);
        data.put("dAppkey", dAppkey);

        ArrayMap<String, Object> request = new ArrayMap<>();
        request.put("tcl", tcl);
        request.put("data", data);

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("reportJsonStr", JsonParseUtil.object2Json(request));
        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/user/direct_unbind", requestStrs, callback);
    }

    /**
     * Signs udid and dAppkey and posts them in the reportJsonStr envelope to
     * get_kar_accounts_by_udid.
     */
    public static void searchKarByUdid(String udid, Context context, String tag, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);
        String dAppkey = getDeviceAppkey(udid, context);
        List<String> other_params = new ArrayList<>();
        other_params.add(udid);
        other_params.add(dAppkey);
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, Object> data = new ArrayMap<>();
        data.put("udid", udid);
        data.put("dAppkey", dAppkey);

        ArrayMap<String, Object> request = new ArrayMap<>();
        request.put("tcl", tcl);
        request.put("data", data);

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("reportJsonStr", JsonParseUtil.object2Json(request));
        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/user/get_kar_accounts_by_udid", requestStrs, callback);
    }

    /**
     * Each item of defPlaylist adds its artist, name and id to the signed list, ahead of index and
     * the six common playlist values. Two items give six leading entries, and a null list adds
     * none. The list is then serialized whole into defPlaylist.
     */
    public static void appendMusicWithIndex(Context context, MusicCommonInfo musicCommonInfo,
                                            String udid, int index, List<MusicItem> defPlaylist, String tag, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);
        String dAppkey = getDeviceAppkey(udid, context);
        List<String> other_params = new ArrayList<>();
        if (defPlaylist != null) {
            for (MusicItem musicItem : defPlaylist) {
                other_params.add(musicItem.getArtist());
                other_params.add(musicItem.getName());
                other_params.add(String.valueOf(musicItem.getId()));
            }
        }
        other_params.add(String.valueOf(index));
        other_params.add(musicCommonInfo.getRp());
        other_params.add(udid);
        other_params.add(dAppkey);
        other_params.add(String.valueOf(musicCommonInfo.getUserType()));
        other_params.add(SharedPreferencesHelper.getAccountId(context));
        other_params.add(musicCommonInfo.getUid());

        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("tcl", JsonParseUtil.object2Json(tcl));
        requestStrs.put("udid", udid);
        requestStrs.put("dAppkey", dAppkey);
        requestStrs.put("ka", SharedPreferencesHelper.getAccountId(context));
        requestStrs.put("userType", String.valueOf(musicCommonInfo.getUserType()));
        requestStrs.put("uid", musicCommonInfo.getUid());
        requestStrs.put("rp", musicCommonInfo.getRp());
        requestStrs.put("index", String.valueOf(index));
        requestStrs.put("defPlaylist", JsonParseUtil.object2Json(defPlaylist));
        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v1/tb/playlist/append", requestStrs, callback);
    }

    /**
     * Same as appendMusicWithIndex, but for one item. A null item adds nothing to the signed list
     * but is still passed to object2Json for the item field.
     */
    public static void replaceMusicWithIndex(Context context, MusicCommonInfo musicCommonInfo,
                                             String udid, int index, MusicItem item, String tag, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);
        String dAppkey = getDeviceAppkey(udid, context);
        List<String> other_params = new ArrayList<>();
        if (item != null) {
            other_params.add(item.getArtist());
            other_params.add(item.getName());
            other_params.add(String.valueOf(item.getId()));
        }
        other_params.add(String.valueOf(index));
        other_params.add(musicCommonInfo.getRp());
        other_params.add(udid);
        other_params.add(dAppkey);
        other_params.add(String.valueOf(musicCommonInfo.getUserType()));
        other_params.add(SharedPreferencesHelper.getAccountId(context));
        other_params.add(musicCommonInfo.getUid());

        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("tcl", JsonParseUtil.object2Json(tcl));
        requestStrs.put("udid", udid);
        requestStrs.put("dAppkey", dAppkey);
        requestStrs.put("ka", SharedPreferencesHelper.getAccountId(context));
        requestStrs.put("userType", String.valueOf(musicCommonInfo.getUserType()));
        requestStrs.put("uid", musicCommonInfo.getUid());
        requestStrs.put("rp", musicCommonInfo.getRp());
        requestStrs.put("index", String.valueOf(index));
        requestStrs.put("item", JsonParseUtil.object2Json(item));
        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v1/tb/playlist/replace", requestStrs, callback);
    }

    /**
     * Signs and sends only the six common playlist values: rp, udid, dAppkey, userType, the
     * account id and uid.
     */
    public static void clearMusicList(Context context, MusicCommonInfo musicCommonInfo, String udid, String tag, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);
        String dAppkey = getDeviceAppkey(udid, context);
        List<String> other_params = new ArrayList<>();
        other_params.add(musicCommonInfo.getRp());
        other_params.add(udid);
        other_params.add(dAppkey);
        other_params.add(String.valueOf(musicCommonInfo.getUserType()));
        other_params.add(SharedPreferencesHelper.getAccountId(context));
        other_params.add(musicCommonInfo.getUid());
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("tcl", JsonParseUtil.object2Json(tcl));
        requestStrs.put("udid", udid);
        requestStrs.put("dAppkey", dAppkey);
        requestStrs.put("ka", SharedPreferencesHelper.getAccountId(context));
        requestStrs.put("userType", String.valueOf(musicCommonInfo.getUserType()));
        requestStrs.put("uid", musicCommonInfo.getUid());
        requestStrs.put("rp", musicCommonInfo.getRp());
        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v1/tb/playlist/clear", requestStrs, callback);
    }

    /**
     * Every index is signed first, in list order, followed by the six common playlist values. The
     * list itself is sent as JSON in indexListJson, and a null list signs no indices.
     */
    public static void deleteMusicByIndex(Context context, MusicCommonInfo musicCommonInfo, String udid, List<Integer> indexLis, String tag, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);
        String dAppkey = getDeviceAppkey(udid, context);
        List<String> other_params = new ArrayList<>();
        if (indexLis != null) {
            for (Integer index : indexLis) {
                other_params.add(String.valueOf(index));
            }
        }

        other_params.add(musicCommonInfo.getRp());
        other_params.add(udid);
        other_params.add(dAppkey);
        other_params.add(String.valueOf(musicCommonInfo.getUserType()));
        other_params.add(SharedPreferencesHelper.getAccountId(context));
        other_params.add(musicCommonInfo.getUid());
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("tcl", JsonParseUtil.object2Json(tcl));
        requestStrs.put("udid", udid);
        requestStrs.put("dAppkey", dAppkey);
        requestStrs.put("ka", SharedPreferencesHelper.getAccountId(context));
        requestStrs.put("userType", String.valueOf(musicCommonInfo.getUserType()));
        requestStrs.put("uid", musicCommonInfo.getUid());
        requestStrs.put("rp", musicCommonInfo.getRp());
        requestStrs.put("indexListJson", JsonParseUtil.object2Json(indexLis));

        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v1/tb/playlist/delete", requestStrs, callback);
    }

    /**
     * Alarm add, edit and delete sign an empty parameter list, so no alarm field is in the signed
     * values. The data map and the TCL are serialized together into reportJsonStr, and verifyData
     * is always "0".
     */
    public static void addAlarm(String udid, AlarmInfoBean.ResultBean.AlarmClockListBean alarmClockListBean, Context context, String tag, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);

        List<String> other_params = new ArrayList<>();
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, Object> data = new ArrayMap<>();

        data.put("deviceId", udid);
        data.put("dAppkey", getDeviceAppkey(udid, context));
        data.put("expireTime", alarmClockListBean.getExpireTime());
        data.put("weekList", alarmClockListBean.getWeekList());
        data.put("ringAudioId", alarmClockListBean.getRingAudioId());
        data.put("repeatTimes", alarmClockListBean.getRepeatTimes());
        data.put("label", alarmClockListBean.getLabel());
        data.put("isOpen", alarmClockListBean.getIsOpen());

        ArrayMap<String, Object> request = new ArrayMap<>();
        request.put("tcl", tcl);
        request.put("data", data);

        ArrayMap<String, String> requestStrs = new ArrayMap<>();
        requestStrs.put("reportJsonStr", JsonParseUtil.object2Json(request));
        requestStrs.put("verifyData", "0");

        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v1/alarmClock/add", requestStrs, callback);
    }

    /**
     * Each alarm id string is parsed with Integer.valueOf, so ids must be decimal integers: "12"
     * becomes 12, while "a1" throws NumberFormatException before anything is sent. The ids go out
     * as a JSON number array under alarmClockIds.
     */
    public static void deleteAlarm(String udid, String[] alarmIds, Context context, String tag, OkCallBack callback) {

        TCL tcl = Utils.constructionTcl(context);
        List<String> other_params = new ArrayList<>();
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        List<Integer> alarmIntIds = new ArrayList<>();
        for (int i = 0; i < alarmIds.length; i++) {
            alarmIntIds.add(Integer.valueOf(alarmIds[i]));
        }
        ArrayMap<String, Object> data = new ArrayMap<>();
        data.put("deviceId", udid);
        data.put("dAppkey", getDeviceAppkey(udid, context));
        data.put("alarmClockIds", alarmIntIds);

        ArrayMap<String, Object> request = new ArrayMap<>();
        request.put("tcl", tcl);
        request.put("data", data);
        ArrayMap<String, String> requestStrs = new ArrayMap<>();
        requestStrs.put("reportJsonStr", JsonParseUtil.object2Json(request));
        requestStrs.put("verifyData", "0");
        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v1/alarmClock/delete", requestStrs, callback);
    }

    /**
     * Same as addAlarm, plus the alarm's id under the key id in data.
     */
    public static void editAlarm(String udid, AlarmInfoBean.ResultBean.AlarmClockListBean alarmClockListBean, Context context, String tag, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);

        List<String> other_params = new ArrayList<>();
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, Object> data = new ArrayMap<>();

        data.put("deviceId", udid);
        data.put("dAppkey", getDeviceAppkey(udid, context));
        data.put("id", alarmClockListBean.getAlarmClockId());
        data.put("expireTime", alarmClockListBean.getExpireTime());
        data.put("weekList", alarmClockListBean.getWeekList());
        data.put("ringAudioId", alarmClockListBean.getRingAudioId());
        data.put("repeatTimes", alarmClockListBean.getRepeatTimes());
        data.put("label", alarmClockListBean.getLabel());
        data.put("isOpen", alarmClockListBean.getIsOpen());

        ArrayMap<String, Object> request = new ArrayMap<>();
        request.put("tcl", tcl);
        request.put("data", data);

        ArrayMap<String, String> requestStrs = new ArrayMap<>();
        requestStrs.put("reportJsonStr", JsonParseUtil.object2Json(request));
        requestStrs.put("verifyData", "0");
        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v1/alarmClock/edit", requestStrs, callback);
    }

    /**
     * Unlike add, edit and delete, this alarm query signs udid and dAppkey.
     */
    public static void searchAlarmByUdid(String udid, Context context, String tag, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);
        String dAppkey = getDeviceAppkey(udid, context);
        List<String> other_params = new ArrayList<>();
        other_params.add(udid);
        other_params.add(dAppkey);
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, Object> data = new ArrayMap<>();
        data.put("deviceId", udid);
        data.put("dAppkey", dAppkey);

        ArrayMap<String, Object> request = new ArrayMap<>();
        request.put("tcl", tcl);
        request.put("data", data);

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("reportJsonStr", JsonParseUtil.object2Json(request));
        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v1/alarmClock/query", requestStrs, callback);
    }

    /**
     * The udid argument is not used: an empty data map and an empty signed list are posted, so the
     * request carries no device information.
     */
    public static void searchAlarmMusicList(String udid, Context context, String tag, OkCallBack callback) {

        TCL tcl = Utils.constructionTcl(context);
        List<String> other_params = new ArrayList<>();
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));
        ArrayMap<String, Object> data = new ArrayMap<>();

        ArrayMap<String, Object> request = new ArrayMap<>();
        request.put("tcl", tcl);
        request.put("data", data);

        ArrayMap<String, String> requestStrs = new ArrayMap<>();
        requestStrs.put("reportJsonStr", JsonParseUtil.object2Json(request));
        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v1/alarmClock/getRingList", requestStrs, callback);
    }

    /**
     * Like searchAlarmMusicList, this ignores udid and posts an empty data map with a TCL signed
     * over no extra values.
     */
    public static void getPronList(String udid, Context context, String tag, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);
        List<String> other_params = new ArrayList<>();
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, Object> data = new ArrayMap<>();

        ArrayMap<String, Object> request = new ArrayMap<>();
        request.put("tcl", tcl);
        request.put("data", data);

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("reportJsonStr", JsonParseUtil.object2Json(request));
        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v1/pronounce/getPronPersonList", requestStrs, callback);
    }

    /**
     * Signs udid, dAppkey and pronId, and sends pronId as the number pronPersonId in data.
     */
    public static void setPronList(String udid, Context context, String tag, int pronId, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);
        String dAppkey = getDeviceAppkey(udid, context);
        List<String> other_params = new ArrayList<>();
        other_params.add(udid);
        other_params.add(dAppkey);
        other_params.add(String.valueOf(pronId));
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, Object> data = new ArrayMap<>();
        data.put("deviceId", udid);
        data.put("dAppkey", dAppkey);
        data.put("pronPersonId", pronId);

        ArrayMap<String, Object> request = new ArrayMap<>();
        request.put("tcl", tcl);
        request.put("data", data);

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("reportJsonStr", JsonParseUtil.object2Json(request));
        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v1/pronounce/setPronPerson", requestStrs, callback);
    }

    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the result runs from 0 for Sunday to 6
     * for Saturday. The guard against negative values never fires for those values.
     */
    private static int getDaysId() {
        Calendar cal = Calendar.getInstance();// 获得当前日期对象
        cal.setTime(new Date());
        int id = cal.get(Calendar.DAY_OF_WEEK) - 1;// 1.2.3.4.5.6.7
        if (id < 0) {
            id = 0;
        }
        return id;
    }

    /**
     * Sends the file path under the files key "file" with a TCL signed over id, type, rp and
     * dAppkey. uploadFile passes type 1 with the account id, and uploadDeviceCover passes type 2
     * with a udid. Either way dAppkey is looked up with id as a udid, falling back to the stored
     * default appkey.
     */
    public static void updateCover(String id, int type, String rp, String file, Context context, String tag, OkCallBack callback) {
        String dAppkey = getDeviceAppkey(id, context);
        TCL tcl = Utils.constructionTcl(context);

        List<String> other_params = new ArrayList<>();
        other_params.add(id);
        other_params.add(String.valueOf(type));
        other_params.add(rp);
        other_params.add(dAppkey);
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("tcl", JsonParseUtil.object2Json(tcl));
        requestStrs.put("id", id);
        requestStrs.put("type", String.valueOf(type));
        requestStrs.put("rp", rp);
        requestStrs.put("dAppkey", dAppkey);

        ArrayMap<String, String> files = new ArrayMap<>();
        files.put("file", file);
        OkHttpUtils.getInstance().postAsynWithPic(context, tag, csc + "/v1/user/login/avatar", requestStrs, files, callback);
    }

    /**
     * Signs the account id, pageIndex and pageSize, and sends them as ka, pageIndex and pageSize.
     */
    public static void getPlayRank(int pageIndex, int pageSize, Context context, String tag, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);
        List<String> other_params = new ArrayList<>();
        other_params.add(SharedPreferencesHelper.getAccountId(context));
        other_params.add(String.valueOf(pageIndex));
        other_params.add(String.valueOf(pageSize));
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("tcl", JsonParseUtil.object2Json(tcl));
        requestStrs.put("ka", SharedPreferencesHelper.getAccountId(context));
        requestStrs.put("pageIndex", String.valueOf(pageIndex));
        requestStrs.put("pageSize", String.valueOf(pageSize));
        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v1/content/hitParade", requestStrs, callback);
    }

    /**
     * Looks up dAppkey with an empty udid, so the stored default appkey is used unless a saved
     * device has an empty udid.
     */
    public static void querySections(Context context, String tag, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);
        String dAppkey = getDeviceAppkey("", context);
        List<String> other_params = new ArrayList<>();
        other_params.add(SharedPreferencesHelper.getAccountId(context));
        other_params.add(dAppkey);
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("tcl", JsonParseUtil.object2Json(tcl));
        requestStrs.put("ka", SharedPreferencesHelper.getAccountId(context));
        requestStrs.put("dAppkey", dAppkey);
        OkHttpUtils.getInstance().postAsyn(context, tag, csc + "/v1/content/querySections", requestStrs, callback);
    }

    /**
     * A missing udid or dAppkey falls back to the selected device's stored udid and the default
     * appkey. These report calls sign an empty list. They send the JSON itself as the request body
     * through postJsonBodyAsyn, not as a reportJsonStr form field.
     */
    public static void getInteractionsReportDetail(String udid, String dAppkey, String indicatorDate, Context context, String tag, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);
        String udidValue = TextUtils.isEmpty(udid) ? SharedPreferencesHelper.getUdId(context) : udid;
        String appKeyValue = TextUtils.isEmpty(dAppkey) ? getDeviceAppkey("", context) : dAppkey;
        List<String> other_params = new ArrayList<>();
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, Object> data = new ArrayMap<>();
        data.put("udid", udidValue);
        data.put("appKey", appKeyValue);
        data.put("indicatorDate", indicatorDate);

        ArrayMap<String, Object> request = new ArrayMap<>();
        request.put("tcl", tcl);
        request.put("data", data);
        OkHttpUtils.getInstance().postJsonBodyAsyn(context, tag, csc + "/v1/stats/interactions/report", JsonParseUtil.object2Json(request), callback);
    }

    /**
     * Paging values are written into data as numbers, pageSize and currentPage, alongside the
     * device identity.
     */
    public static void getInteractionsReportList(String udid, String dAppkey, int pageSize, int currentPage, Context context, String tag, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);
        String udidValue = TextUtils.isEmpty(udid) ? SharedPreferencesHelper.getUdId(context) : udid;
        String appKeyValue = TextUtils.isEmpty(dAppkey) ? getDeviceAppkey("", context) : dAppkey;
        List<String> other_params = new ArrayList<>();
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, Object> data = new ArrayMap<>();
        data.put("udid", udidValue);
        data.put("appKey", appKeyValue);
        data.put("pageSize", pageSize);
        data.put("currentPage", currentPage);

        ArrayMap<String, Object> request = new ArrayMap<>();
        request.put("tcl", tcl);
        request.put("data", data);
        OkHttpUtils.getInstance().postJsonBodyAsyn(context, tag, csc + "/v1/notifications/pages/get", JsonParseUtil.object2Json(request), callback);
    }

    /**
     * One read flag is sent for every id in ids, and ids is serialized as a JSON string array.
     */
    public static void updateInteractionsReportStatus(String udid, String dAppkey, boolean read, List<String> ids, Context context, String tag, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);
        String udidValue = TextUtils.isEmpty(udid) ? SharedPreferencesHelper.getUdId(context) : udid;
        String appKeyValue = TextUtils.isEmpty(dAppkey) ? getDeviceAppkey("", context) : dAppkey;
        List<String> other_params = new ArrayList<>();
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, Object> data = new ArrayMap<>();
        data.put("udid", udidValue);
        data.put("appKey", appKeyValue);
        data.put("read", read);
        data.put("ids", ids);

        ArrayMap<String, Object> request = new ArrayMap<>();
        request.put("tcl", tcl);
        request.put("data", data);
        OkHttpUtils.getInstance().postJsonBodyAsyn(context, tag, csc + "/v1/notifications/read/set", JsonParseUtil.object2Json(request), callback);
    }

    /**
     * Sends only the device identity, with the same fallbacks as the other report calls.
     */
    public static void getInteractionsReportUnreadCount(String udid, String dAppkey, Context context, String tag, OkCallBack callback) {
        TCL tcl = Utils.constructionTcl(context);
        String udidValue = TextUtils.isEmpty(udid) ? SharedPreferencesHelper.getUdId(context) : udid;
        String appKeyValue = TextUtils.isEmpty(dAppkey) ? getDeviceAppkey("", context) : dAppkey;
        List<String> other_params = new ArrayList<>();
        tcl.setSignature(SignatureUtil.getSignature(tcl, other_params));

        ArrayMap<String, Object> data = new ArrayMap<>();
        data.put("udid", udidValue);
        data.put("appKey", appKeyValue);

        ArrayMap<String, Object> request = new ArrayMap<>();
        request.put("tcl", tcl);
        request.put("data", data);
        OkHttpUtils.getInstance().postJsonBodyAsyn(context, tag, csc + "/v1/notifications/unread/count", JsonParseUtil.object2Json(request), callback);
    }

    /**
     * Parses the saved device list from SharedPreferencesUtils.getUserUdid on every call and
     * returns the dAppkey of the first entry whose udid equals the argument. If nothing matches,
     * or the match has an empty dAppkey, it returns the default appkey from
     * SharedPreferencesHelper. A null udid never matches, since equals(null) is false.
     */
    private static String getDeviceAppkey(String udid, Context context) {
        String dAppkey = "";
        List<DeviceUniqueInfo> deviceUniqueInfos =
                JsonParseUtil.json2DeviceUniqueInfoArray(SharedPreferencesUtils.getUserUdid(context));
        // A null parse result, for example when no list has been saved, goes straight to the
        // fallback.
        if (deviceUniqueInfos != null) {
            for (DeviceUniqueInfo deviceUniqueInfo : deviceUniqueInfos) {
                if (deviceUniqueInfo.getUdid().equals(udid)) {
                    // The first matching entry wins, so when the same udid appears twice, the
                    // earlier entry's appkey is used.
                    dAppkey = deviceUniqueInfo.getdAppkey();
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(dAppkey)) {
            dAppkey = SharedPreferencesHelper.getDeviceAppkey(context);
        }
        return dAppkey;
    }

}
