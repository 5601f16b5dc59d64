/*
 * Holds only the Context it is created with and opens no socket.
 */
package com.altemex.unikar.karlibrary.udpsockct;

import android.content.Context;

/**
 * The multicast side of the setup link. The app only creates it; its answers come through
 * UDPServer.
 */
public class UDPMultiServer {
    private final Context context;

    public UDPMultiServer(Context context) {
        this.context = context;
    }
}
