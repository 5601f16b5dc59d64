/*
 * Stand-in for Huawei HMS (not served): only the listener type the app implements.
 */
package com.huawei.hms.api;

public class HuaweiApiAvailability {

    public interface OnUpdateListener {
        void onUpdateFailed(ConnectionResult result);
    }
}
