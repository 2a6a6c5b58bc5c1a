// Stand-in for the runtop camera kit (outside code that can't be had): its live video presenter.
package com.runtop.ui;

import android.os.Handler;
import android.os.Looper;

import com.dash.Const;
import com.rtspclient.RTDeviceCmd;
import com.runtop.other.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import drone.DroneLink;
import drone.FramePreview;
import drone.FrameRecorder;

/**
 * The work behind {@link RtLivePlayActivity}: the stream from the drone, photos and recordings to
 * the phone (or, with a card in the drone, to the card), and the picture's rotation.
 */
public class RtLivePlayPresenter implements DroneLink.Listener {

    /** The drone's address when the {@code drone.host} setting names none. */
    static final String DEFAULT_HOST = "192.168.1.1";

    private final RtLivePlayActivity activity;
    private final FramePreview preview;
    private final DroneLink link;
    private final FrameRecorder recorder = new FrameRecorder();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AtomicBoolean showPending = new AtomicBoolean();
    private volatile byte[] frame;
    private volatile boolean loaded;
    private volatile boolean stopped;
    private volatile boolean card;
    private volatile boolean cardRecording;
    private volatile int fps;
    private volatile boolean retryAndStopRec = true;

    RtLivePlayPresenter(RtLivePlayActivity activity, FramePreview preview) {
        this.activity = activity;
        this.preview = preview;
        link = new DroneLink(DEFAULT_HOST, this);
    }

    void start() {
        activity.callBack_loading();
        RTDeviceCmd.attach(link);
        link.start();
    }

    void stop() {
        stopped = true;
        link.stop();
        RTDeviceCmd.detach(link);
        stopRecording();
    }

    /** Runs on the main thread, unless the screen has gone. */
    private void post(final Runnable r) {
        main.post(() -> {
            if (!stopped) {
                r.run();
            }
        });
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onPacket(char type, final byte[] payload) {
        final String text = new String(payload, StandardCharsets.UTF_8);
        switch (type) {
            case 'S':
                onStatus(text);
                break;
            case 'F':
                onFrame(payload);
                break;
            case 'M':
                post(() -> activity.callBack_rvsData(payload, 0));
                break;
            case 'P':
                post(() -> activity.callBack_setTakePicState(text.equals("1")));
                break;
            case 'R': {
                // "ok on": whether the drone could, and whether its card records now
                String[] w = text.split(" ");
                final boolean ok = w[0].equals("1");
                final boolean on = w.length > 1 && w[1].equals("1");
                cardRecording = on;
                post(() -> activity.callBack_setRecordState(ok, on));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDisconnected() {
        loaded = false;
        if (retryAndStopRec) {
            stopRecording();
        }
        post(activity::callBack_loading);
    }

    /** "card=0|1 rec=0|1 fps=N" */
    private void onStatus(String text) {
        boolean rec = false;
        for (String item : text.split(" ")) {
            String[] kv = item.split("=");
            if (kv.length != 2) {
                continue;
            }
            switch (kv[0]) {
                case "card":
                    card = kv[1].equals("1");
                    break;
                case "rec":
                    rec = kv[1].equals("1");
                    break;
                case "fps":
                    fps = Integer.parseInt(kv[1]);
                    break;
                default:
                    break;
            }
        }
        cardRecording = rec;
        if (card) {
            final boolean on = rec;
            post(() -> activity.callBack_isSDCardRecord(on));
        }
    }

    private void onFrame(byte[] jpeg) {
        frame = jpeg;
        if (!loaded) {
            loaded = true;
            post(() -> activity.callBack_loadEnd(true));
        }
        // one pending redraw at a time: the preview shows the newest frame when it gets to it
        if (showPending.compareAndSet(false, true)) {
            post(() -> {
                showPending.set(false);
                preview.show(frame);
            });
        }
        int saved = recorder.write(jpeg);
        if (saved > 0) {
            activity.callBack_getSaveFrameCount(saved);
        }
    }

    /** Saves the current frame as path/name.jpg; false when there is no stream or no file. */
    public boolean takePicToPhone(String path, String name) {
        byte[] f = frame;
        if (!loaded || f == null) {
            return false;
        }
        File file = new File(path, name + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(f);
        } catch (IOException e) {
            return false;
        }
        SystemUtils.mediaFrush(activity, file.getPath());
        return true;
    }

    /** Saves the current frame in the phone's snapshot folder, named by the time. */
    public boolean takePicToPhone() {
        return takePicToPhone(Const.PHONE_SNAPSHOT_PATH, timeName());
    }

    /** Asks the drone's card for a picture; the answer comes to callBack_setTakePicState. */
    void takePicToCard() {
        if (!link.send("PIC")) {
            activity.callBack_setTakePicState(false);
        }
    }

    public boolean isHaveSDCard() {
        return card;
    }

    /** Whether a drop of the stream ends the phone recording (else it goes on after reconnecting). */
    public void setIsRetryAndStopRec(boolean retryAndStopRec) {
        this.retryAndStopRec = retryAndStopRec;
    }

    /**
     * Starts or stops recording. Without a card: the stream to a file in the phone's record folder;
     * returns 1 when started, 0 when stopped, -1 when there is no stream or no file. With a card:
     * asks the drone, whose answer comes to callBack_setRecordState; returns 2 when asked, -1 when
     * the link is down.
     */
    public int videoRecord() {
        if (card) {
            return link.send(cardRecording ? "REC 0" : "REC 1") ? 2 : -1;
        }
        if (recorder.isOn()) {
            stopRecording();
            return 0;
        }
        if (!loaded) {
            return -1;
        }
        try {
            recorder.start(new File(Const.PHONE_RECORD_PATH, timeName() + ".mjpg"));
        } catch (IOException e) {
            return -1;
        }
        return 1;
    }

    private void stopRecording() {
        File file = recorder.stop();
        if (file != null) {
            SystemUtils.mediaFrush(activity, file.getPath());
        }
    }

    public boolean isRecordOn() {
        return card ? cardRecording : recorder.isOn();
    }

    /** The stream's frame rate as the drone reports it; at least 1. */
    public int getFps() {
        return Math.max(1, fps);
    }

    /** Turns the picture half a turn; the next call turns it back. */
    public void rotationImage() {
        preview.setRotation(preview.getRotation() == 0 ? 180 : 0);
    }

    private static String timeName() {
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
    }
}
