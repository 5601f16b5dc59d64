/*
 * Sends each datagram through one lazily made socket to a host and port fixed when the class
 * loads.
 */
package com.altemex.unikar.karlibrary.udpsockct;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends the Wi-Fi setup datagrams, whose lengths carry an Information frame, to the setup address:
 * settings kar.udp (host, by default the broadcast address 255.255.255.255) and kar.udp.port
 * (default 7001).
 */
public class UDPMultiClient {
    static final String HOST = System.getProperty("kar.udp", "255.255.255.255");
    /**
     * Shared with UDPServer, which listens on the same port; a non-numeric kar.udp.port falls back
     * to 7001.
     */
    static final int PORT = Integer.getInteger("kar.udp.port", 7001);
    private DatagramSocket socket;

    public void send(byte[] data) {
        try {
            if (socket == null) {
                // Made on the first send and reused; if making it fails, the next send tries
                // again.
                socket = new DatagramSocket();
                // Needed to send to a broadcast address.
                socket.setBroadcast(true);
            }
            // The host is resolved on every send; a failure is printed and that datagram is lost.
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(HOST), PORT));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
