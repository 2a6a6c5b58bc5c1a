package com.belveza.yeeplane.entity;

/**
 * The range of one trim value: MIN..MAX, with MID its centre.
 */
public class Control {

    public final int MIN;
    public final int MID;
    public final int MAX;

    public Control(int min, int mid, int max) {
        MIN = min;
        MID = mid;
        MAX = max;
    }
}
