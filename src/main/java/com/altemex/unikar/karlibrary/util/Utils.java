/*
 * Shared request helpers. The class hashes text to MD5 hex and builds the TCL header with the
 * local clock corrected by the stored offset. It also keeps a per-install phone id in
 * SharedPreferences, exposes the key and secret from Config, and appends lines to a log file on
 * external storage. getPhoneID is synchronized so that two first calls cannot each make and store
 * a different id.
 */
package com.altemex.unikar.karlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.altemex.unikar.karlibrary.model.TCL;
import com.common.Config;

import java.io.File;
import java.io.FileWriter;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Helpers the library's requests share. Not final: the app's util.Utils extends it.
 */
public class Utils {

    /** Lower-case hex MD5 of the text's UTF-8 bytes (passwords are sent this way). */
    public static String string2md5(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // %02x with b & 0xFF gives two digits per byte, so the 16-byte digest becomes 32
                // characters.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including a null text, gives the empty string instead of an exception.
            return "";
        }
    }

    /** The signed header of a csc request, without its signature: subsystem 7, token, server time. */
    public static TCL constructionTcl(Context context) {
        // Local seconds minus the stored difference. With a phone clock of 1000 and a stored
        // difference of 30, the header carries 970.
        long timestamp = System.currentTimeMillis() / 1000 - SharedPreferencesHelper.getTimeDifference(context);
        return new TCL(7, getAppkey(), SharedPreferencesHelper.getAccessToken(context), timestamp, getPhoneID(context));
    }

    /** This phone's id (the udid/clientId of every request): made once, then kept in prefs phone_id. */
    public static synchronized String getPhoneID(Context context) {
        SharedPreferences spf = context.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
        String id = spf.getString("phone_id", "");
        if (id.isEmpty()) {
            // A random UUID without dashes gives 32 hex characters. commit writes synchronously,
            // so the id is stored before it is returned and later calls read the same value.
            id = UUID.randomUUID().toString().replace("-", "");
            spf.edit().putString("phone_id", id).commit();
        }
        return id;
    }

    public static String getAppkey() {
        return Config.APP_KEY;
    }

    public static String getAppsecret() {
        return Config.APP_SECRET;
    }

    /** Appends a line to fileName under external storage's KAR folder (null: KAR/log.txt); errors are ignored. */
    public static void writeFile(String text, String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(), "KAR/" + (fileName == null ? "log.txt" : fileName));
        // Creates the KAR folder when missing. The result is not checked, so a failure shows up as
        // the writer's exception, which is caught below.
        file.getParentFile().mkdirs();
        // true opens the file in append mode. Try-with-resources closes the writer even when write
        // fails.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(text + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
