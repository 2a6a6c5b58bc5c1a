package drone;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in plumbing shared by the replaced camera kits: their link to the drone stand-in
 * ({@link DroneStandIn}).
 *
 * <p>The drone is reached at the host named by the system property {@code drone.host} (each kit
 * gives its own default). On the stream (TCP {@link #STREAM_PORT}) the drone sends packets of one
 * type byte, a 4-byte big-endian length and the payload: {@code 'S'} status text
 * ({@code "card=0|1 rec=0|1 fps=N"}), {@code 'F'} one JPEG frame, {@code 'M'} a message typed at the
 * drone, {@code 'P'} a card photo's result ({@code "1"}/{@code "0"}), {@code 'R'} a card
 * recording's result and state ({@code "ok on"}). The kit sends text lines back: {@code PIC},
 * {@code REC 1}, {@code REC 0}, {@code REV 0|1}. Control frames go as UDP datagrams to
 * {@link #CONTROL_PORT}. The link reconnects every second while it is started.
 */
public class DroneLink {

    public static final int CONTROL_PORT = 50660;
    public static final int STREAM_PORT = 50661;

    /** Called on the link's own thread. */
    public interface Listener {
        void onConnected();

        void onPacket(char type, byte[] payload);

        void onDisconnected();
    }

    private final String host;
    private final Listener listener;
    private volatile boolean running;
    private volatile Socket socket;
    private DatagramSocket control;

    public DroneLink(String defaultHost, Listener listener) {
        this.host = host(defaultHost);
        this.listener = listener;
    }

    /** The drone's address: the {@code drone.host} setting, else the kit's default. */
    public static String host(String defaultHost) {
        return System.getProperty("drone.host", defaultHost);
    }

    public void start() {
        running = true;
        Thread t = new Thread(this::run, "drone-link");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        running = false;
        close();
        synchronized (this) {
            if (control != null) {
                control.close();
                control = null;
            }
        }
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && !s.isClosed();
    }

    /** Sends one command line to the drone; false when the link is down. */
    public boolean send(String line) {
        Socket s = socket;
        if (s == null) {
            return false;
        }
        try {
            OutputStream out = s.getOutputStream();
            synchronized (this) {
                out.write((line + "\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
            return true;
        } catch (IOException e) {
            close();
            return false;
        }
    }

    /** Sends one control frame to the drone as a UDP datagram. */
    public synchronized void sendControl(byte[] frame) throws IOException {
        if (control == null) {
            control = new DatagramSocket();
        }
        control.send(new DatagramPacket(frame, frame.length, new InetSocketAddress(host, CONTROL_PORT)));
    }

    private void run() {
        while (running) {
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(host, STREAM_PORT), 2000);
                socket = s;
                listener.onConnected();
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (running) {
                    char type = (char) in.readUnsignedByte();
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    listener.onPacket(type, payload);
                }
            } catch (IOException ignored) {
            } finally {
                boolean wasUp = socket == s;
                close();
                try {
                    s.close();
                } catch (IOException ignored) {
                }
                if (wasUp) {
                    listener.onDisconnected();
                }
            }
            if (running) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void close() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
