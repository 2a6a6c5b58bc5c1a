package com.belveza.yeeplane.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Voice control. Listens with the platform's SpeechRecognizer from startRecognize until
 * stopRecognize, starting again after each result or error, and turns spoken Chinese or English
 * words into flight commands for the CommandListener.
 */
public class RecognizerUtil {

    /** Pause before listening again after a result or error. */
    private static final long RESTART_DELAY = 300;

    /** Table codes for flyUp and flyDown; moves use their flyTo type 0..3. */
    private static final int UP = -1;
    private static final int DOWN = -2;
    /**
     * Words and what they mean, checked in this order and the first found wins. Take off and land
     * come before the moves, so "起飞" or "take off" is never read as a move.
     */
    private static final String[] WORDS = {"起飞", "take off", "takeoff", "降落", "land",
            "左", "left", "右", "right", "前", "forward", "后", "back"};
    private static final int[] COMMANDS = {UP, UP, UP, DOWN, DOWN,
            0, 0, 1, 1, 2, 2, 3, 3};

    private final SpeechRecognizer mRecognizer;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CommandListener mCommandListener;
    private boolean isListening;

    private final Runnable mRestart = new Runnable() {
        @Override
        public void run() {
            if (isListening) {
                listen();
            }
        }
    };

    /**
     * Must be called on the main thread, as SpeechRecognizer requires.
     */
    public RecognizerUtil(Context context) {
        mRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
        mRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                if (!isListening) {
                    return;
                }
                ArrayList<String> texts = results == null ? null
                        : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (texts != null && !texts.isEmpty()) {
                    handleText(texts.get(0));
                }
                restart();
            }

            @Override
            public void onError(int error) {
                restart();
            }

            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
    }

    public void setCommandListener(CommandListener listener) {
        mCommandListener = listener;
    }

    public void startRecognize() {
        isListening = true;
        mHandler.removeCallbacks(mRestart);
        listen();
    }

    public void stopRecognize() {
        isListening = false;
        mHandler.removeCallbacks(mRestart);
        mRecognizer.cancel();
    }

    public void exitRecognize() {
        stopRecognize();
        mRecognizer.destroy();
    }

    private void listen() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        mRecognizer.startListening(intent);
    }

    private void restart() {
        if (isListening) {
            mHandler.removeCallbacks(mRestart);
            mHandler.postDelayed(mRestart, RESTART_DELAY);
        }
    }

    /**
     * Hands the text on, then the first command word found in it, if any.
     */
    private void handleText(String text) {
        CommandListener listener = mCommandListener;
        if (listener == null) {
            return;
        }
        listener.onMessage(text);
        String lower = text.toLowerCase(Locale.ROOT);
        for (int i = 0; i < WORDS.length; i++) {
            if (lower.contains(WORDS[i])) {
                if (COMMANDS[i] == UP) {
                    listener.flyUp(text);
                } else if (COMMANDS[i] == DOWN) {
                    listener.flyDown(text);
                } else {
                    listener.flyTo(COMMANDS[i], text);
                }
                return;
            }
        }
    }
}
