package com.altemex.unikar.karlibrary.udpsockct;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

/**
 * Listens on the setup port (kar.udp.port) for the robot's answer to a Wi-Fi setup. It stops when
 * told to, when the screen it was made for is finishing or destroyed, or when its socket can't be
 * opened.
 */
public class UDPServer {
    private final Context context;
    private DatagramSocket socket;
    private volatile boolean isStop;

    public UDPServer(Context context) {
        this.context = context;
        try {
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.setSoTimeout(500);
            socket.bind(new InetSocketAddress(UDPMultiClient.PORT));
        } catch (IOException e) {
            e.printStackTrace();
            stop();
        }
    }

    public boolean getIsStop() {
        if (!isStop && context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            stop();
        }
        return isStop;
    }

    public void stop() {
        isStop = true;
        if (socket != null) {
            socket.close();
        }
    }

    /** Waits for the next datagram; once stopped, gives an empty one (never null). */
    public DatagramPacket receive() {
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
        while (!getIsStop()) {
            try {
                socket.receive(packet);
                return packet;
            } catch (SocketTimeoutException e) {
                // look at getIsStop again
            } catch (IOException e) {
                stop();
            }
        }
        return new DatagramPacket(new byte[1], 0);
    }
}
