/*
 * Walks every network interface, picks the one named wlan0 and renders its hardware address as
 * colon-separated two-digit lower-case hex.
 */
package com.altemex.unikar.karlibrary.util;

import java.net.NetworkInterface;
import java.util.Collections;

public class MacUtils {

    /** The Wi-Fi interface's (wlan0) hardware address as aa:bb:.., or 02:00:00:00:00:00 when hidden. */
    public static String getMacAddr() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                // Interfaces with another name, or whose address the system withholds as null, are
                // skipped. If none match, or any call throws, the method falls through to the
                // fixed fallback.
                if (!nif.getName().equalsIgnoreCase("wlan0") || mac == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // b & 0xFF keeps a negative byte positive, so 0xAB prints ab and not ffffffab.
                    // The colon is added before every byte but the first.
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xFF));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }
}
