/*
 * Loads six raw sounds into one shared SoundPool when init first runs, then lets callers start and
 * stop them by number. play relies on the sound IDs that load returns matching the constants 1 to
 * 6 in load order, so init must run before any sound can play.
 */
package com.belveza.yeeplane.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.belveza.yeeplane.R;

/**
 * 播放声音
 */
public class SoundPlayUtils {

    static Context mContext;
    /**
     * The pool plays at most 10 streams at once on the system stream.
     */
    public static SoundPool mSoundPlayer = new SoundPool(10, AudioManager.STREAM_SYSTEM,
            5);
    public static SoundPlayUtils soundPlayUtils;

    /**
     * 默认
     */
    public static final int SOUND_DEFULT = 1;
    public static final int SOUND_TAKE_PIC = 2;
    public static final int SOUND_MIDDLE = 3;
    public static final int SOUND_DING = 4;

    /**
     * 短刹
     */
    public static final int SOUND_BREAK_SHORT = 5;
    /**
     * 加油
     */
    public static final int SOUND_REFUELING = 6;

    /**
     * Only the first call loads sounds and stores its context; later calls return the same
     * instance and ignore their argument.
     */
    public static SoundPlayUtils init(Context ctx) {
        if(soundPlayUtils == null) {
            soundPlayUtils = new SoundPlayUtils();
            mContext = ctx;
            mSoundPlayer.load(mContext, R.raw.btn_turn, 1);
            mSoundPlayer.load(mContext, R.raw.camerasing, 2);
            mSoundPlayer.load(mContext, R.raw.btn_middle, 3);
            mSoundPlayer.load(mContext, R.raw.ding, 4);
            mSoundPlayer.load(mContext, R.raw.brake_short, 5);
            mSoundPlayer.load(mContext, R.raw.refueling, 6);
        }
        return soundPlayUtils;
    }

    public static int play(int id) {
        // Plays at full volume on both channels with priority 0, no loop and normal rate, and
        // returns the stream ID that stop needs.
        return mSoundPlayer.play(id, 1, 1, 0, 0, 1);
    }

    /**
     * Takes a stream ID returned by play, not one of the SOUND_ constants.
     */
    public static void stop(int id) {
        mSoundPlayer.stop(id);
    }

}
