package com.belveza.yeeplane.utils;

/**
 * Receives what {@link RecognizerUtil} hears: every recognised text, and the flight commands
 * found in it.
 */
public interface CommandListener {

    /**
     * The best text of each recognition result, command or not.
     */
    void onMessage(String text);

    /**
     * A move: type 0 is left, 1 right, 2 forward and 3 back.
     */
    void flyTo(int type, String text);

    /**
     * Take off.
     */
    void flyUp(String text);

    /**
     * Land.
     */
    void flyDown(String text);
}
