package drone;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in plumbing shared by the replaced camera kits: recording. The plain form of a kit's
 * recorder: each frame is written to the file as it comes (a motion-JPEG stream).
 */
public class FrameRecorder {

    private FileOutputStream out;
    private File file;
    private int count;

    public synchronized void start(File file) throws IOException {
        file.getParentFile().mkdirs();
        out = new FileOutputStream(file);
        this.file = file;
        count = 0;
    }

    /** Writes one frame if recording; returns the number of frames saved so far, or -1. */
    public synchronized int write(byte[] frame) {
        if (out == null) {
            return -1;
        }
        try {
            out.write(frame);
            return ++count;
        } catch (IOException e) {
            stop();
            return -1;
        }
    }

    /** Stops recording; returns the file written, or null if none was being written. */
    public synchronized File stop() {
        if (out == null) {
            return null;
        }
        try {
            out.close();
        } catch (IOException ignored) {
        }
        out = null;
        return file;
    }

    public synchronized boolean isOn() {
        return out != null;
    }
}
