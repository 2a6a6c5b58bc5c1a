// Stand-in for the runtop camera kit (outside code that can't be had): its folder settings.
package com.dash;

import android.os.Environment;

import java.io.File;

/**
 * Where the kit keeps the phone's photos and recordings: a folder named by the app under the
 * external storage root, with one sub-folder for snapshots and one for recordings.
 */
public class Const {

    private static final String SNAPSHOT_NAME = "Snapshot";
    private static final String RECORD_NAME = "Record";

    private static String customerID = "";
    /** The folder this app's screens name, so that what they saved lists before any of them runs. */
    private static String fileFolder = "HTS_UFO";

    /** Kept in step with the folder by {@link #setFileFolder(String)}. */
    public static String PHONE_SNAPSHOT_PATH = getPhoneSnapshotPath();
    public static String PHONE_RECORD_PATH = path(RECORD_NAME);

    /** The app's customer id; this stand-in only keeps it. */
    public static void setCustomerID(String id) {
        customerID = id;
    }

    public static void setFileFolder(String folder) {
        fileFolder = folder;
        PHONE_SNAPSHOT_PATH = getPhoneSnapshotPath();
        PHONE_RECORD_PATH = path(RECORD_NAME);
    }

    public static String getPhoneFolderName() {
        return fileFolder;
    }

    public static String getPhoneSnapShotName() {
        return SNAPSHOT_NAME;
    }

    public static String getPhoneRecordName() {
        return RECORD_NAME;
    }

    public static String getPhoneSnapshotPath() {
        return path(SNAPSHOT_NAME);
    }

    private static String path(String name) {
        return new File(Environment.getExternalStorageDirectory(), fileFolder + "/" + name).getPath();
    }
}
