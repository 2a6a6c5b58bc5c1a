// Stand-in for the runtop camera kit (outside code that can't be had): its base screen.
package com.runtop.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The kit's base screen. Once the kit's service is ready it calls {@link #OnServiceConnected()};
 * here the service is ready at once, so the call is posted from onCreate and runs after the
 * subclass's onCreate has finished.
 */
public abstract class RtBaseActivity extends Activity {

    public abstract void OnServiceConnected();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    OnServiceConnected();
                }
            }
        });
    }
}
