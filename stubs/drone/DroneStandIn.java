package drone;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

/**
 * Stand-in for the drone itself (a device that can't be had here), run on this machine.
 *
 * <p>It listens on {@link DroneLink#CONTROL_PORT} (UDP) for the app's 8-byte control frames and
 * prints each one decoded, with whether its XOR check byte holds. On {@link DroneLink#STREAM_PORT}
 * (TCP) it sends each connected camera kit a plain video stream of JPEG frames it draws itself,
 * its status, and every line typed into it as a drone message. Started with {@code --card} it has
 * a memory card: it then takes pictures and records its frames into the card folder on request.
 * See {@link DroneLink} for the packets.
 *
 * <pre>java -cp target/classes drone.DroneStandIn [--card [DIR]] [--fps N]</pre>
 */
public class DroneStandIn {

    private final File cardDir;
    private final int fps;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    /** Every control frame received, for whoever watches the drone (the console, a test). */
    public final BlockingQueue<byte[]> controlFrames = new LinkedBlockingQueue<>();
    private volatile boolean running;
    private volatile boolean turned;
    private volatile byte[] currentFrame;
    private volatile FileOutputStream cardRecording;
    private DatagramSocket controlSocket;
    private ServerSocket streamServer;
    private int frameNumber;

    /** @param cardDir the memory card's folder, or null for a drone without a card */
    public DroneStandIn(File cardDir, int fps) {
        this.cardDir = cardDir;
        this.fps = fps;
    }

    public static void main(String[] args) throws Exception {
        File card = null;
        int fps = 15;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--card")) {
                card = i + 1 < args.length && !args[i + 1].startsWith("--")
                        ? new File(args[++i]) : new File("drone-card");
            } else if (args[i].equals("--fps")) {
                fps = Integer.parseInt(args[++i]);
            }
        }
        DroneStandIn drone = new DroneStandIn(card, fps);
        drone.start();
        System.out.println("drone: control UDP " + DroneLink.CONTROL_PORT + ", stream TCP "
                + DroneLink.STREAM_PORT + (card != null ? ", card in " + card.getAbsolutePath() : ", no card")
                + "; type a line to send it to the app as a drone message");
        new Thread(drone::printControlFrames, "drone-console").start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isEmpty()) {
                drone.sendMessage(line);
            }
        }
        // no more input (closed, or run in the background): serve until the process is stopped
        new CountDownLatch(1).await();
    }

    public void start() throws IOException {
        if (cardDir != null) {
            cardDir.mkdirs();
        }
        controlSocket = new DatagramSocket(DroneLink.CONTROL_PORT, InetAddress.getLoopbackAddress());
        streamServer = new ServerSocket(DroneLink.STREAM_PORT, 4, InetAddress.getLoopbackAddress());
        running = true;
        daemon(this::receiveControl, "drone-control");
        daemon(this::acceptClients, "drone-accept");
        daemon(this::makeFrames, "drone-camera");
    }

    public void stop() {
        running = false;
        controlSocket.close();
        try {
            streamServer.close();
        } catch (IOException ignored) {
        }
        for (Client c : clients) {
            c.close();
        }
        stopCardRecording();
    }

    /** Passes a line of text to every connected app as a drone message. */
    public void sendMessage(String text) {
        broadcast('M', text.getBytes(StandardCharsets.UTF_8));
    }

    /** Number of apps whose camera kit is connected to the stream. */
    public int clientCount() {
        return clients.size();
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void receiveControl() {
        byte[] buf = new byte[64];
        while (running) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                controlSocket.receive(p);
            } catch (IOException e) {
                return;
            }
            byte[] frame = new byte[p.getLength()];
            System.arraycopy(buf, 0, frame, 0, frame.length);
            controlFrames.add(frame);
        }
    }

    private void printControlFrames() {
        try {
            while (running) {
                System.out.println(describe(controlFrames.take()));
            }
        } catch (InterruptedException ignored) {
        }
    }

    /** One control frame decoded: 0x66, left/right, 128, up/down, 128, flags, XOR of 1-5, 0x99. */
    public static String describe(byte[] f) {
        StringBuilder s = new StringBuilder("control");
        for (byte b : f) {
            s.append(String.format(" %02x", b & 0xff));
        }
        if (f.length != 8 || (f[0] & 0xff) != 0x66 || (f[7] & 0xff) != 0x99) {
            return s.append("  not a control frame").toString();
        }
        int xor = 0;
        for (int i = 1; i <= 5; i++) {
            xor ^= f[i] & 0xff;
        }
        int flags = f[5] & 0xff;
        s.append(String.format("  LR=%d B2=%d UD=%d B4=%d flags=%02x", f[1] & 0xff, f[2] & 0xff,
                f[3] & 0xff, f[4] & 0xff, flags));
        List<String> names = new ArrayList<>();
        String[] commands = {"take-off", "land", "stop", "calibrate", "rotate"};
        int command = flags & 0x0f;
        if (command != 0) {
            names.add(command <= commands.length ? commands[command - 1] : "command " + command);
        }
        String[] held = {"headless", "fly-back", "flip", "light"};
        for (int i = 0; i < held.length; i++) {
            if ((flags & (0x10 << i)) != 0) {
                names.add(held[i]);
            }
        }
        s.append(' ').append(names).append(" check ").append(xor == (f[6] & 0xff) ? "ok" : "BAD");
        return s.toString();
    }

    private void acceptClients() {
        while (running) {
            try {
                Client c = new Client(streamServer.accept());
                clients.add(c);
                c.send('S', status());
                daemon(c::readCommands, "drone-client");
                System.out.println("drone: app connected");
            } catch (IOException e) {
                return;
            }
        }
    }

    private byte[] status() {
        return ("card=" + (cardDir != null ? 1 : 0) + " rec=" + (cardRecording != null ? 1 : 0)
                + " fps=" + fps).getBytes(StandardCharsets.US_ASCII);
    }

    private void broadcast(char type, byte[] payload) {
        for (Client c : clients) {
            c.send(type, payload);
        }
    }

    /** Draws the camera's picture: a sky and ground split by a horizon, and a square that moves. */
    private void makeFrames() {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        long period = 1000L / fps;
        while (running) {
            long start = System.currentTimeMillis();
            Graphics2D g = img.createGraphics();
            if (turned) {
                g.rotate(Math.PI, 160, 120);
            }
            int n = frameNumber++;
            g.setColor(new Color(70, 130, 200));
            g.fillRect(0, 0, 320, 240);
            g.setColor(new Color(60, 140, 60));
            g.fillRect(0, 150, 320, 90);
            g.setColor(Color.WHITE);
            g.fillRect(n * 4 % 300, 40, 20, 20);
            g.setColor(Color.RED);
            g.fillRect(0, 230, 20 + n % 300, 10);
            g.dispose();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "jpg", jpeg);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            byte[] frame = jpeg.toByteArray();
            currentFrame = frame;
            broadcast('F', frame);
            FileOutputStream rec = cardRecording;
            if (rec != null) {
                try {
                    rec.write(frame);
                } catch (IOException e) {
                    stopCardRecording();
                }
            }
            try {
                Thread.sleep(Math.max(1, period - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Carries out one command line from a camera kit and answers it. */
    private void command(Client from, String line) throws IOException {
        System.out.println("drone: command " + line);
        String[] w = line.trim().split(" ");
        switch (w[0]) {
            case "PIC": {
                boolean ok = cardDir != null && currentFrame != null;
                if (ok) {
                    try (FileOutputStream out = new FileOutputStream(
                            new File(cardDir, "PIC" + System.currentTimeMillis() + ".jpg"))) {
                        out.write(currentFrame);
                    }
                }
                from.send('P', (ok ? "1" : "0").getBytes(StandardCharsets.US_ASCII));
                break;
            }
            case "REC": {
                boolean on = w.length > 1 && w[1].equals("1");
                boolean ok = cardDir != null;
                if (ok && on && cardRecording == null) {
                    cardRecording = new FileOutputStream(
                            new File(cardDir, "REC" + System.currentTimeMillis() + ".mjpg"));
                } else if (!on) {
                    stopCardRecording();
                }
                from.send('R', ((ok ? "1 " : "0 ") + (cardRecording != null ? "1" : "0"))
                        .getBytes(StandardCharsets.US_ASCII));
                broadcast('S', status());
                break;
            }
            case "REV":
                turned = w.length > 1 && w[1].equals("1");
                break;
            default:
                System.out.println("drone: unknown command");
        }
    }

    private void stopCardRecording() {
        FileOutputStream rec = cardRecording;
        cardRecording = null;
        if (rec != null) {
            try {
                rec.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** One connected camera kit. */
    private class Client {
        final Socket socket;
        final DataOutputStream out;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        synchronized void send(char type, byte[] payload) {
            try {
                out.writeByte(type);
                out.writeInt(payload.length);
                out.write(payload);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void readCommands() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        socket.getInputStream(), StandardCharsets.US_ASCII));
                for (String line; (line = in.readLine()) != null; ) {
                    command(this, line);
                }
            } catch (IOException ignored) {
            }
            close();
        }

        void close() {
            if (clients.remove(this)) {
                System.out.println("drone: app disconnected");
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
