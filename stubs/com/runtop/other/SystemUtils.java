// Stand-in for the runtop camera kit (outside code that can't be had): its small helpers.
package com.runtop.other;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.util.Locale;

public class SystemUtils {

    /** A number of seconds as HH:mm:ss, e.g. 3725 gives 01:02:05. */
    public static String getTimerByPts(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Asks the media scanner to add the file, so galleries see it. */
    public static void mediaFrush(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
