/*
 * Fetches the system Wi-Fi manager once, through the application context rather than the given
 * one, and hands out that same instance afterwards.
 */
package com.altemex.unikar.karlibrary.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiHandle {
    private final WifiManager wifiManager;

    public WifiHandle(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }
}
