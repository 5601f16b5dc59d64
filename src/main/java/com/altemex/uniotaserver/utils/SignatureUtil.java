/*
 * Builds the update check's signature from the VersionInfo fields. A TreeMap yields the parameters
 * sorted by name, the pairs are joined, and the text is hashed with MD5 and rendered through
 * MD5Util.toHex. Any parameter added to the request must also be added here, or the signature will
 * no longer cover it.
 */
package com.altemex.uniotaserver.utils;

import com.altemex.uniotaserver.client.VersionInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the update check by the recipe in VersionInfo: the parameters sorted by name, each
 * "name=value" with the value URL-encoded (UTF-8), joined with "&", then the MD5 of that text in
 * lower-case hex.
 */
public class SignatureUtil {

    public static String buildOtaSignature(VersionInfo info)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // TreeMap sorts keys by case-sensitive String order. These names come out as appKey,
        // channelCode, gps, hardwareType, osType, pkgName, timestamp, udid, version.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("appKey", info.getAppkey());
        params.put("osType", info.getOSType());
        params.put("version", info.getVersionInfo());
        params.put("timestamp", info.getTimeStamp());
        params.put("udid", info.getUdid());
        params.put("channelCode", info.getChannelCode());
        params.put("pkgName", info.getPkgName());
        params.put("hardwareType", info.getHardwareType());
        params.put("gps", info.getGps());
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Only values are encoded, not names. A null value still contributes "name=".
            // URLEncoder turns a space into +, so "a b" signs as a+b.
            sb.append(entry.getKey()).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // Encoding and algorithm errors are thrown, not replaced by a fallback, so the caller
        // decides what a failed signature means.
        return MD5Util.toHex(md5.digest(sb.toString().getBytes("UTF-8")));
    }
}
