// Stand-in for the runtop camera kit (outside code that can't be had): the phone's recordings.
package com.runtop.ui.fileui;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.dash.Const;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The recordings saved on the phone; a tap plays one. A recording is JPEG frames back to back,
 * played at about 15 frames a second.
 */
public class RtFilePhoneVideoActivity extends RtFileListActivity {

    private static final long FRAME_MS = 66;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InputStream playing;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            byte[] jpeg = null;
            try {
                jpeg = readFrame(playing);
            } catch (IOException ignored) {
            }
            if (jpeg == null) {
                // the end: the last frame stays shown
                close();
                return;
            }
            viewer.setImageBitmap(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
            handler.postDelayed(this, FRAME_MS);
        }
    };

    @Override
    protected String folder() {
        return Const.PHONE_RECORD_PATH;
    }

    @Override
    protected void open(File file) {
        close();
        try {
            playing = new BufferedInputStream(new FileInputStream(file));
        } catch (IOException e) {
            return;
        }
        nextFrame.run();
    }

    @Override
    protected void close() {
        handler.removeCallbacks(nextFrame);
        if (playing != null) {
            try {
                playing.close();
            } catch (IOException ignored) {
            }
            playing = null;
        }
    }

    /** The next JPEG (from its FFD8 start to its FFD9 end), or null at the end of the file. */
    private static byte[] readFrame(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int prev = -1;
        for (int b; (b = in.read()) != -1; prev = b) {
            if (out.size() == 0) {
                if (prev == 0xFF && b == 0xD8) {
                    out.write(0xFF);
                    out.write(b);
                }
                continue;
            }
            out.write(b);
            if (prev == 0xFF && b == 0xD9) {
                return out.toByteArray();
            }
        }
        return null;
    }
}
