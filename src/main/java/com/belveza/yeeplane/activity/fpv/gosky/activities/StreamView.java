package com.belveza.yeeplane.activity.fpv.gosky.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belveza.yeeplane.utils.CMDSendUtil;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The FPV picture: the frames the drone sends, shown as they come, once or twice side by side
 * (VR mode), and written to photos and recordings.
 *
 * <p>Decoding is a renderer's work; this is its plain form: the drone sends JPEG frames, which
 * are shown through BitmapFactory and written as they come (a photo is one frame, a recording is
 * the frames back to back). The stream is read from the drone at the {@code drone.host} setting
 * (TCP {@link #STREAM_PORT}: packets of a type byte, a 4-byte big-endian length and the payload;
 * {@code 'F'} is one frame, other packets are skipped), reconnecting every second until
 * {@link #stop()}. Results reach the activity on the main thread.
 */
public class StreamView extends LinearLayout {

    public static final int STREAM_PORT = 50661;

    private final PreviewActivity activity;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ImageView left;
    private final ImageView right;
    private volatile boolean running;
    private volatile Socket socket;
    /** The newest frame, and whether showing it is already posted. */
    private volatile byte[] frame;
    private boolean showPosted;
    /** The photo burst still taking frames, and the recording being written (guarded by this). */
    private Shots shots;
    private OutputStream record;
    private String recordPath;

    /** A photo being taken: count frames named name (name-1.. for a burst) in folder. */
    private static class Shots {
        File folder;
        String name;
        int count, taken;
    }

    public StreamView(PreviewActivity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(HORIZONTAL);
        left = addHalf();
        right = addHalf();
        right.setVisibility(GONE);
    }

    private ImageView addHalf() {
        ImageView v = new ImageView(getContext());
        v.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(v, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return v;
    }

    /** Starts reading the drone's stream. */
    void start() {
        running = true;
        Thread t = new Thread(this::read, "fpv-stream");
        t.setDaemon(true);
        t.start();
    }

    /** Stops reading and closes any recording without reporting it. */
    void stop() {
        running = false;
        close(socket);
        synchronized (this) {
            shots = null;
            close(record);
            record = null;
        }
    }

    public boolean isVrMode() {
        return right.getVisibility() == VISIBLE;
    }

    public void setVrMode(boolean vr) {
        right.setVisibility(vr ? VISIBLE : GONE);
    }

    /**
     * Saves the current frame as {@code dir/name.jpg}; mode 3 (photo mode) saves it and the next
     * two frames as {@code name-1.jpg} to {@code name-3.jpg}. Frames are written as sent: the
     * screens ask for the stream's size (-1, -1). Each
     * file is reported through takePhotoCallBack: 1 with its path, -1 when it could not be written
     * or no frame has come yet.
     *
     * @throws IOException when the folder can't be made
     */
    public void takePicture(String dir, String name, int w, int h, int mode) throws IOException {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("can't make " + dir);
        }
        byte[] current = frame;
        if (current == null) {
            photoDone(-1, null);
            return;
        }
        Shots s = new Shots();
        s.folder = folder;
        s.name = name;
        s.count = mode == 3 ? 3 : 1;
        synchronized (this) {
            shoot(s, current);
            shots = s.taken < s.count ? s : null;
        }
    }

    /**
     * Writes the frames, as sent, into {@code dir/name} until stopRecordVideo; reports 0, or -1.
     */
    public synchronized void startRecordVideo(String dir, String name, int w, int h) {
        if (record != null) {
            return;
        }
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try {
            record = new FileOutputStream(file);
        } catch (IOException e) {
            recordDone(-1, file.getPath());
            return;
        }
        recordPath = file.getPath();
        recordDone(0, recordPath);
    }

    /** Closes the recording and reports 1 with its path. */
    public synchronized void stopRecordVideo() {
        if (record != null) {
            close(record);
            record = null;
            recordDone(1, recordPath);
        }
    }

    private void read() {
        String host = System.getProperty("drone.host", CMDSendUtil.DEFAULT_HOST);
        while (running) {
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(host, STREAM_PORT), 2000);
                socket = s;
                if (!running) {
                    break;
                }
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (running) {
                    int type = in.readUnsignedByte();
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    if (type == 'F') {
                        onFrame(payload);
                    }
                }
            } catch (IOException ignored) {
            } finally {
                close(s);
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** On the stream's thread: keeps the frame, feeds the burst and the recording, shows it. */
    private void onFrame(byte[] jpeg) {
        frame = jpeg;
        synchronized (this) {
            if (shots != null) {
                shoot(shots, jpeg);
                if (shots.taken == shots.count) {
                    shots = null;
                }
            }
            if (record != null) {
                try {
                    record.write(jpeg);
                } catch (IOException e) {
                    close(record);
                    record = null;
                    recordDone(-1, recordPath);
                }
            }
            if (showPosted) {
                return;
            }
            showPosted = true;
        }
        main.post(this::show);
    }

    /** On the main thread: shows the newest frame and tells the activity. */
    private void show() {
        synchronized (this) {
            showPosted = false;
        }
        byte[] jpeg = frame;
        if (!running || jpeg == null) {
            return;
        }
        Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        left.setImageBitmap(b);
        right.setImageBitmap(b);
        activity.frameShown();
    }

    private void shoot(Shots s, byte[] jpeg) {
        s.taken++;
        File file = new File(s.folder, s.count == 1 ? s.name + ".jpg" : s.name + "-" + s.taken + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
            photoDone(1, file.getPath());
        } catch (IOException e) {
            photoDone(-1, file.getPath());
        }
    }

    private void photoDone(int result, String path) {
        main.post(() -> activity.takePhotoCallBack(result, path));
    }

    private void recordDone(int result, String path) {
        main.post(() -> activity.videoRecordCallBack(result, path));
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
