/*
 * Encrypts one text with one key per call, using a new Cipher each time and keeping no state.
 */
package com.altemex.unikar.karlibrary.protocol;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the Wi-Fi name and password of a setup frame: AES/ECB/PKCS5Padding, the key being the
 * UTF-8 bytes of a 16-character text, so a text under 16 bytes gives 16 bytes.
 */
public class AES {

    public static byte[] encrypt(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 length must be 16, 24 or 32 bytes, or init throws; a 16-character key
        // with one two-byte character gives 17 bytes and fails.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        // PKCS5 always pads, so a 16-byte text gives 32 bytes.
        return cipher.doFinal(text.getBytes("UTF-8"));
    }
}
