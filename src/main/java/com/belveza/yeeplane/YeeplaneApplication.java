package com.belveza.yeeplane;

import android.app.Application;

import com.belveza.yeeplane.utils.SaveData;

/**
 * The app's process: hands the settings store its Context before any screen reads it.
 */
public class YeeplaneApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SaveData.init(this);
    }
}
