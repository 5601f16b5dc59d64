/*
 * Computes MD5 digests and renders them as lower-case hex. The file digest streams the file
 * through the digest, so it never holds the whole file in memory. toHex is package-visible so
 * SignatureUtil can reuse it.
 */
package com.altemex.uniotaserver.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex, the form the update check reports.
 */
public class MD5Util {

    /**
     * @return the file's MD5, or "" when it can't be read
     */
    public static String generateFileMD5(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            // Feeds 8 KB at a time. An empty file still yields the digest of zero bytes.
            for (int n; (n = in.read(buf)) != -1; ) {
                md5.update(buf, 0, n);
            }
            return toHex(md5.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            LogUtil.E("MD5Util", "generateFileMD5 " + filePath + ": " + e);
            return "";
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // & 0xff keeps negative bytes positive. Two digits per byte turn a 16-byte digest into
            // 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
