/*
 * Decrypts hex ciphertext with a key read once when the class loads, through one shared instance.
 */
package com.altemex.unikar.karlibrary.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Decrypts the media URLs the cloud sends: DES/ECB/PKCS5Padding, the text given as hex. The key is
 * the setting kar.des (its first 8 UTF-8 bytes), by default "karrobot"; the cloud encrypts with the
 * same setting.
 */
public class DesUtils {
    private static final DesUtils INSTANCE = new DesUtils();
    /**
     * Fixed for the instance's life, so changing kar.des later has no effect; fewer than 8 UTF-8
     * bytes makes DESKeySpec throw.
     */
    private final String key = System.getProperty("kar.des", "karrobot");

    public static DesUtils getInstance() {
        return INSTANCE;
    }

    public String decrypt(String hex) throws Exception {
        // Example: "0a1B" gives {0x0A, 0x1B}; an odd final digit is ignored, and a non-hex pair
        // throws NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
        // A ciphertext whose length is not a multiple of 8 bytes throws; a new Cipher is built on
        // every call.
        return new String(cipher.doFinal(data), "UTF-8");
    }
}
