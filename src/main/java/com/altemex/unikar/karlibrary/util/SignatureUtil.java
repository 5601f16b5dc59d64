/*
 * Builds SHA-1 request signatures. It collects parameter strings, sorts them in natural String
 * order, joins them with no separator and hashes the UTF-8 bytes into a 40-character uppercase hex
 * string. The context overloads also add the device id from Utils and a timestamp in seconds,
 * corrected by the difference stored through SharedPreferencesHelper, then URL-encode the values
 * they return as request fields. The TCL and list overloads return only the raw digest. Because of
 * the sort, the order in which callers add parameters never changes the result.
 */
package com.altemex.unikar.karlibrary.util;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.altemex.unikar.karlibrary.model.SignatureBean;
import com.altemex.unikar.karlibrary.model.TCL;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SignatureUtil {

    /**
     * get the signature for the given request case
     */
    public static SignatureBean getSignature(Context context, String CASE, SignatureBean signatureBean) {
        String phoneID;
        String subsystemId;
        String timestamp;
        List<String> signature_params = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();

        // A fixed value that is both signed and written back to the bean, so the server sees the
        // same string it verifies against.
        subsystemId = "7";
        phoneID = Utils.getPhoneID(context);
        // Server-corrected seconds: at 1700000000123 ms with a stored difference of 5, this gives
        // "1699999995".
        timestamp = String.valueOf((System.currentTimeMillis() / 1000)
                - SharedPreferencesHelper.getTimeDifference(context));

        // These three are signed for every CASE. An unknown CASE falls to default and signs only
        // these.
        signature_params.add(timestamp);
        signature_params.add(subsystemId);
        signature_params.add(phoneID);

        // CASE must be non-null, since a switch on a null String throws NullPointerException.
        // Register and reset password sign the same fields.
        switch (CASE) {
            case "case_check_account":
                signature_params.add(signatureBean.getAccount());
                break;
            case "case_regeist_account":
                signature_params.add(signatureBean.getUserCell());
                signature_params.add(signatureBean.getPhoneCode());
                signature_params.add(signatureBean.getPassword());
                break;
            case "case_get_vericode":
                signature_params.add(signatureBean.getUserCell());
                break;
            case "case_check_vericode":
                signature_params.add(signatureBean.getUserCell());
                signature_params.add(signatureBean.getPhoneCode());
                break;
            case "case_login":
                signature_params.add(signatureBean.getAccount());
                signature_params.add(signatureBean.getPassword());
                break;
            case "case_loginout":
                signature_params.add(signatureBean.getAccessToken());
                break;
            case "case_get_accesstoken":
                signature_params.add(signatureBean.getFlushToken());
                break;
            case "case_reset_passwd":
                signature_params.add(signatureBean.getUserCell());
                signature_params.add(signatureBean.getPhoneCode());
                signature_params.add(signatureBean.getPassword());
                break;
            case "case_check_accesstoken":
                signature_params.add(signatureBean.getAccessToken());
                break;
            default:
                break;
        }

        String signatureTrim;
        // Drops every null, so bean fields that were never set contribute nothing in place of
        // failing the sort.
        signature_params.removeAll(Collections.singleton((String) null));
        // Lexicographic, not numeric: "1699999995", "7" and "abc" sort in that order and join to
        // "16999999957abc".
        Collections.sort(signature_params);
        for (String signature_param : signature_params) {
            if (signature_param == null) {
                signature_param = "";
            }
            sb.append(signature_param);
        }
        signatureTrim = getSHA1Digest(sb.toString());

        // The hex digest, the decimal timestamp and "7" have no characters to escape, so only
        // phoneID can change here. The hash above was computed on the unencoded values.
        try {
            phoneID = URLEncoder.encode(phoneID, "UTF-8");
            timestamp = URLEncoder.encode(timestamp, "UTF-8");
            subsystemId = URLEncoder.encode(subsystemId, "UTF-8");
            signatureTrim = URLEncoder.encode(signatureTrim, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Fills in and returns the same bean the caller passed in.
        signatureBean.setSubsystemId(subsystemId);
        signatureBean.setClientId(phoneID);
        signatureBean.setTimestamp(timestamp);
        signatureBean.setSignature(signatureTrim);

        return signatureBean;
    }

    public static ArrayMap<String, String> getSignature(Context context, List<String> others_para) {
        String udid;
        String time_stamp;
        String app_key;
        String app_secret;
        String signature;
        List<String> signature_params;
        StringBuilder sb;
        ArrayMap<String, String> requestStrs;

        requestStrs = new ArrayMap<String, String>();
        // Aliases the caller's list, so the four values below are appended to it. The list must be
        // non-null and modifiable, and it keeps the extra entries afterwards.
        signature_params = others_para;
        sb = new StringBuilder();

        udid = Utils.getPhoneID(context);
        time_stamp = String.valueOf((System.currentTimeMillis() / 1000)
                - SharedPreferencesHelper.getTimeDifference(context));
        app_key = Utils.getAppkey();
        app_secret = Utils.getAppsecret();

        signature_params.add(time_stamp);
        signature_params.add(app_key);
        // The app secret is hashed but never placed in the returned map, so it is not sent with
        // the request.
        signature_params.add(app_secret);
        signature_params.add(udid);

        Collections.sort(signature_params);

        for (String signature_param : signature_params) {
            if (signature_param == null) {
                signature_param = "";
            }
            sb.append(signature_param);
        }

        signature = getSHA1Digest(sb.toString());
        try {
            udid = URLEncoder.encode(udid, "UTF-8");
            time_stamp = URLEncoder.encode(time_stamp, "UTF-8");
            app_key = URLEncoder.encode(app_key, "UTF-8");
            signature = URLEncoder.encode(signature, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Keys are the request field names. The values are URL-encoded, except that the digest and
        // timestamp need no escaping.
        requestStrs.put("appKey", app_key);
        requestStrs.put("udid", udid);
        requestStrs.put("timestamp", time_stamp);
        requestStrs.put("signature", signature);

        return requestStrs;
    }

    /**
     * 获取签名
     *
     * @param data
     * @return the signature
     */
    private static String getSHA1Digest(String data) {
        // Returns null when SHA-1 or UTF-8 is unavailable, in place of throwing.
        String str = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] bytes = md.digest(data.getBytes("UTF-8"));
            str = byte2hex(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 获取字节的十六进制表示
     */
    private static String byte2hex(byte[] bytes) {
        StringBuilder sign = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking stops sign extension: byte -1 becomes 255 and gives "ff", not "ffffffff".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            // Pads single-digit bytes, so 0x0A becomes "0A" and every byte gives exactly two
            // characters.
            if (hex.length() == 1) {
                sign.append("0");
            }
            sign.append(hex.toUpperCase());
        }
        return sign.toString();
    }


    /**
     * Signs five TCL fields plus the caller's extra values. The numeric fields become decimal
     * strings, and null entries, such as a missing token, are removed before sorting.
     */
    public static String getSignature(TCL tcl, List<String> signature_params) {
        String signature;
        List<String> mTemSignature_params;
        StringBuilder sb;

        mTemSignature_params = new ArrayList<String>();
        sb = new StringBuilder();

        mTemSignature_params.add(String.valueOf(tcl.getSubSysId()));
        mTemSignature_params.add(tcl.getAppKey());
        mTemSignature_params.add(tcl.getToken());
        mTemSignature_params.add(String.valueOf(tcl.getTimestamp()));
        mTemSignature_params.add(tcl.getClientId());

        // Copied into a new list, so the caller's list is neither sorted nor changed. A null list
        // adds nothing.
        if (signature_params != null) {
            for (String param :
                    signature_params) {
                mTemSignature_params.add(param);
            }
        }


        mTemSignature_params.removeAll(Collections.singleton((String) null));
        Collections.sort(mTemSignature_params);

        for (String signature_param : mTemSignature_params) {
            if (signature_param == null) {
                signature_param = "";
            }
            sb.append(signature_param);
        }

        signature = getSHA1Digest(sb.toString());
        return signature;
    }

    /**
     * Like the TCL overload but without the app key and token: only subsystem id, timestamp,
     * client id and the non-null extras are signed.
     */
    public static String getCommonSignature(TCL tcl, List<String> signature_params) {
        String signature;
        List<String> mTemSignature_params;
        StringBuilder sb;

        mTemSignature_params = new ArrayList<String>();
        sb = new StringBuilder();

        mTemSignature_params.add(String.valueOf(tcl.getSubSysId()));
        mTemSignature_params.add(String.valueOf(tcl.getTimestamp()));
        mTemSignature_params.add(tcl.getClientId());

        if (signature_params != null) {
            for (String param :
                    signature_params) {
                if (param != null) {
                    mTemSignature_params.add(param);
                }
            }
        }


        mTemSignature_params.removeAll(Collections.singleton((String) null));
        Collections.sort(mTemSignature_params);

        for (String signature_param : mTemSignature_params) {
            if (signature_param == null) {
                signature_param = "";
            }
            sb.append(signature_param);
        }

        signature = getSHA1Digest(sb.toString());
        return signature;
    }

    /**
     * Signs only the caller's values, copied so that the caller's list keeps its order. A null
     * list hashes an empty input.
     */
    public static String getSignature(List<String> signature_params) {
        String signature;
        List<String> mTemSignature_params;
        StringBuilder sb;

        mTemSignature_params = new ArrayList<String>();
        sb = new StringBuilder();

        if (signature_params != null) {
            for (String param : signature_params) {
                mTemSignature_params.add(param);
            }
        }

        Collections.sort(mTemSignature_params);

        for (String signature_param : mTemSignature_params) {
            if (signature_param == null) {
                signature_param = "";
            }
            sb.append(signature_param);
        }

        signature = getSHA1Digest(sb.toString());
        return signature;
    }
}
