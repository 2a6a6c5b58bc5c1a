package com.belveza.yeeplane.utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * Sends the control frames to the drone as UDP datagrams. The drone is at {@link #DEFAULT_HOST}
 * unless the system property {@code drone.host} names another address.
 */
public class CMDSendUtil {

    public static final String DEFAULT_HOST = "192.168.1.1";
    public static final int CONTROL_PORT = 50660;

    private static DatagramSocket socket;

    /**
     * Opens the link to the drone. Returns whether it could: false when the address can't be
     * resolved or no socket can be had.
     */
    public static synchronized boolean connect() {
        disconnect();
        try {
            InetSocketAddress drone = new InetSocketAddress(System.getProperty("drone.host", DEFAULT_HOST), CONTROL_PORT);
            if (drone.isUnresolved()) {
                return false;
            }
            socket = new DatagramSocket();
            socket.connect(drone);
            return true;
        } catch (IOException e) {
            socket = null;
            return false;
        }
    }

    public static synchronized boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    /**
     * Sends one frame, each int as one byte. A failed send closes the link, so that the caller
     * connects again.
     */
    public static synchronized void send(int[] cmd) {
        if (socket == null) {
            return;
        }
        byte[] data = new byte[cmd.length];
        for (int i = 0; i < cmd.length; i++) {
            data[i] = (byte) cmd[i];
        }
        try {
            socket.send(new DatagramPacket(data, data.length));
        } catch (IOException e) {
            disconnect();
        }
    }

    public static synchronized void disconnect() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
