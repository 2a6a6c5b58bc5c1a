// Stand-in for the yeelens camera kit (outside code that can't be had here).
package com.example.yeelens.network;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.example.yeelens.activity.PlayActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import drone.DroneLink;
import drone.FramePreview;
import drone.FrameRecorder;

/**
 * The kit's device layer: the link to the drone that feeds the screen's picture, and what is done
 * with that picture: photos, recordings, the 3D split, turning it. Called on the main thread.
 * Folders are relative to the external storage root.
 */
public class DeviceUtils {

    /** The drone's address when the {@code drone.host} setting is not given. */
    public static final String DEFAULT_HOST = "172.16.10.1";

    private static final FrameRecorder recorder = new FrameRecorder();
    private static volatile Session session;
    /** The newest frame of the stream, or null while it is not shown. */
    private static volatile byte[] frame;

    /** Kit-internal: the screen starts showing the drone's stream (PlayActivity.onStart). */
    public static void open(PlayActivity screen, FramePreview preview) {
        Session old = session;
        if (old != null) {
            close(old.screen);
        }
        Session s = new Session(screen, preview);
        session = s;
        s.link.start();
        s.post(screen::loading);
    }

    /** Kit-internal: the screen stops showing the stream (PlayActivity.onStop). */
    public static void close(PlayActivity screen) {
        Session s = session;
        if (s == null || s.screen != screen) {
            return;
        }
        session = null;
        frame = null;
        recorder.stop();
        s.link.stop();
    }

    /** Saves the current frame as folder/name.jpg, then tells the screen (snapSucc). */
    public static void saveImg(String folder, String name) {
        Session s = session;
        byte[] jpeg = frame;
        if (s == null || jpeg == null) {
            return;
        }
        File file = new File(new File(Environment.getExternalStorageDirectory(), folder), name + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (IOException e) {
            return;
        }
        s.post(s.screen::snapSucc);
    }

    /** Records the stream's frames to folder/name.mp4 until stopped. */
    public static void startSaveMp4Video(String folder, String name) {
        try {
            recorder.start(new File(new File(Environment.getExternalStorageDirectory(), folder), name + ".mp4"));
        } catch (IOException ignored) {
        }
    }

    public static void stopSaveMp4Video() {
        recorder.stop();
    }

    /** Splits the picture in two for 3D glasses, or shows it once. */
    public static void set3Dmode(boolean on) {
        Session s = session;
        if (s != null) {
            s.preview.setSplit(on);
        }
    }

    /** Asks the drone to turn its picture (1) or to show it upright (0). */
    public static void sendRev(byte rev) {
        Session s = session;
        if (s != null) {
            // off the main thread: Android refuses network calls there
            new Thread(() -> s.link.send("REV " + rev), "rev").start();
        }
    }

    /** One screen's stream, from open to close. */
    private static class Session implements DroneLink.Listener {
        final PlayActivity screen;
        final FramePreview preview;
        final DroneLink link = new DroneLink(DEFAULT_HOST, this);
        final Handler main = new Handler(Looper.getMainLooper());
        /** A frame was shown since the stream (re)loaded; main thread only. */
        boolean shown;

        Session(PlayActivity screen, FramePreview preview) {
            this.screen = screen;
            this.preview = preview;
        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onPacket(char type, byte[] payload) {
            // status, messages and card answers are of no use to this kit
            if (type != 'F' || session != this) {
                return;
            }
            frame = payload;
            recorder.write(payload);
            post(() -> {
                preview.show(payload);
                if (!shown) {
                    shown = true;
                    screen.loadEnd();
                }
            });
        }

        @Override
        public void onDisconnected() {
            if (session == this) {
                frame = null;
            }
            post(() -> {
                if (shown) {
                    shown = false;
                    screen.loading();
                }
            });
        }

        /** Runs on the main thread while this session is still open. */
        void post(Runnable r) {
            main.post(() -> {
                if (session == this) {
                    r.run();
                }
            });
        }
    }
}
