package com.belveza.yeeplane.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belveza.yeeplane.entity.Control;

/**
 * The user's settings, kept in SharedPreferences. The defaults agree with the settings screen's
 * labels: sound on, left hand, photo mode on; trim bars start in the middle; auto-save is on.
 */
public class SaveData {

    private static final String KEY_RING = "ring";
    private static final String KEY_RIGHT_HAND = "right_hand";
    private static final String KEY_VIEW_720P = "view720p";
    private static final String KEY_CSBH_LR = "csbh_lr";
    private static final String KEY_CSBH_UD = "csbh_ud";
    private static final String KEY_CSBH_SP = "csbh_sp";
    private static final String KEY_AUTO_SAVE = "auto_save";

    private static SharedPreferences sp;

    /** Called once by the app's process before any screen reads a setting. */
    public static void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("SaveData", Context.MODE_PRIVATE);
    }

    public static boolean getRing() {
        return sp.getBoolean(KEY_RING, true);
    }

    public static void setRing(boolean ring) {
        sp.edit().putBoolean(KEY_RING, ring).apply();
    }

    public static boolean getRightHand() {
        return sp.getBoolean(KEY_RIGHT_HAND, false);
    }

    public static void setRightHand(boolean rightHand) {
        sp.edit().putBoolean(KEY_RIGHT_HAND, rightHand).apply();
    }

    public static boolean getView720p() {
        return sp.getBoolean(KEY_VIEW_720P, true);
    }

    public static void setView720p(boolean view720p) {
        sp.edit().putBoolean(KEY_VIEW_720P, view720p).apply();
    }

    public static boolean getAutoSave() {
        return sp.getBoolean(KEY_AUTO_SAVE, true);
    }

    /** Left/right trim bar's progress. */
    public static int getCsbhLR() {
        return sp.getInt(KEY_CSBH_LR, middle(ControlUtil.FINE_TUNING_LEFT_RIGHT));
    }

    public static void setCsbhLR(int progress) {
        sp.edit().putInt(KEY_CSBH_LR, progress).apply();
    }

    /** Front/back trim bar's progress. */
    public static int getCsbhUD() {
        return sp.getInt(KEY_CSBH_UD, middle(ControlUtil.FINE_TUNING_BEFORE_AFTER));
    }

    public static void setCsbhUD(int progress) {
        sp.edit().putInt(KEY_CSBH_UD, progress).apply();
    }

    /** Turn trim bar's progress. */
    public static int getCsbhSP() {
        return sp.getInt(KEY_CSBH_SP, middle(ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN));
    }

    public static void setCsbhSP(int progress) {
        sp.edit().putInt(KEY_CSBH_SP, progress).apply();
    }

    /** A bar's progress runs 0..MAX-MIN, so its middle is MID-MIN. */
    private static int middle(Control control) {
        return control.MID - control.MIN;
    }
}
