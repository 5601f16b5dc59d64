/*
 * Builds an Information frame for a network found in a shadowed Wi-Fi scan, then walks the
 * resulting msg list in order. It checks guide runs, a repeated header holding the total length
 * and the SSID CRC, a length block, and CRC-tagged groups of data codes. The fields msg and pos
 * form a cursor shared by guideCodes and next, so every check consumes values, and the final pos
 * must equal the list size. The gathered data bytes are then decrypted with the same AES key to
 * get back the password and the SSID.
 */
package com.altemex.unikar.karlibrary.xconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.altemex.unikar.karlibrary.protocol.CRC8;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InformationTest {
    private static final String KEY = "1234567812345678";
    /**
     * Base values of the ten guide codes; code i is guide[i] + 6 * i + 256, so each run starts
     * 259, 267, 276.
     */
    private final int[] guide = {3, 5, 8, 13, 21, 34, 55, 89, 144, 233};
    private List<Integer> msg;
    private int pos;

    /** Reads the frame back as its comments describe it and checks every part. */
    @Test
    public void frameCarriesEncryptedPasswordAndSsid() throws Exception {
        assertEquals((byte) 0xA1, CRC8.CRC8("123456789".getBytes())); // CRC-8/MAXIM check value
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        ScanResult home = new ScanResult();
        home.SSID = "home";
        home.capabilities = "[WPA2-PSK-CCMP][ESS]";
        home.frequency = 2437; // channel 6
        shadowOf(wm).setScanResults(Collections.singletonList(home));

        Information info = new Information(wm, "secret88", "home", KEY, "1");
        msg = info.msg;
        int size = 16 + 1 + 16; // AES(password), random byte, AES(ssid)
        byte ssidCrc = CRC8.CRC8("home".getBytes());
        byte lenCrc = CRC8.CRC8(new byte[]{16});
        // Each header value splits a byte into nibbles tagged 0, 16, 32 and 48: with size 33 the
        // first two values are 2 and 17. The SSID CRC is masked after shifting, so a negative byte
        // keeps only its nibble.
        List<Integer> header = Arrays.asList(size >> 4, 16 | (size & 15), 32 | (ssidCrc >> 4 & 15), 48 | (ssidCrc & 15));
        for (int r = 0; r < 2; r++) {
            guideCodes();
            for (int i = 0; i < 10; i++) {
                assertEquals(header, next(4));
            }
        }
        // The length block uses tags 64 to 112 in the same way, for the value 16 (nibbles 1 and 0)
        // and for its CRC.
        List<Integer> lenBlock = Arrays.asList(64 | 1, 80, 96 | (lenCrc >> 4 & 15), 112 | (lenCrc & 15));
        assertEquals(lenBlock, next(4));
        assertEquals(lenBlock, next(4));
        guideCodes();

        byte[] data = new byte[size];
        // The 33 data bytes give groups 0 to 8, each of four data codes except the last, which
        // holds one.
        for (int g = 0; g * 4 < size; g++) {
            int n = Math.min(4, size - g * 4);
            List<Integer> group = next(n + 2);
            byte[] seq = new byte[n + 2];
            // seq mirrors the group with a zero in the CRC slot, so the checksum covers the group
            // index and the data bytes.
            seq[1] = (byte) g;
            assertEquals(0x80 | g, (int) group.get(1));
            for (int j = 0; j < n; j++) {
                // Data codes carry 0x100 and never 0x200; the cast to byte drops the flag and
                // keeps the data byte.
                assertEquals(0x100, group.get(j + 2) & 0x300);
                data[g * 4 + j] = seq[j + 2] = (byte) (int) group.get(j + 2);
            }
            assertEquals(0x80 | (CRC8.CRC8(seq) & 0x7F), (int) group.get(0));
            // Another guide run follows group 4, that is, after the first 20 data bytes.
            if (g == 4) {
                guideCodes();
            }
        }
        assertEquals(msg.size(), pos);

        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"));
        // The 8-byte password fills one padded 16-byte block, so the first 16 data bytes decrypt
        // on their own.
        assertEquals("secret88", new String(aes.doFinal(data, 0, 16)));
        assertEquals(info.getRandomNum().intValue(), data[16] & 0xFF);
        assertEquals(0, data[16] & 1); // even: not WEP
        assertTrue(data[16] >= 32);
        assertEquals("home", new String(aes.doFinal(data, 17, 16)));
    }

    private void guideCodes() {
        for (int i = 0; i < 10; i++) {
            // Fails at the first code out of place, and otherwise leaves pos just after the ten
            // codes.
            assertEquals(guide[i] + 6 * i + 256, (int) msg.get(pos++));
        }
    }

    private List<Integer> next(int n) {
        // Advances pos before slicing; the returned list is a view on msg that the caller compares
        // at once.
        pos += n;
        return msg.subList(pos - n, pos);
    }
}
