/*
 * Feeds recognition results to RecognizerUtil through Robolectric's shadow SpeechRecognizer and
 * logs each CommandListener call as a string. Each result is expected to give onMessage with the
 * heard text first, then at most one command: flyTo with a direction code 0..3, flyUp or flyDown,
 * from Chinese or English phrases. Listening must restart after each result or error until
 * stopRecognize, and exitRecognize must destroy the recognizer.
 */
package com.belveza.yeeplane.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecognizerUtilTest {

    /**
     * Each listener call appends one entry, for example "to 1" or "up", so the tests can compare
     * both the order and the count of calls.
     */
    private final List<String> calls = new ArrayList<>();
    private RecognizerUtil recognizerUtil;
    private ShadowSpeechRecognizer shadowRecognizer;

    @Before
    public void setUp() {
        recognizerUtil = new RecognizerUtil(RuntimeEnvironment.getApplication());
        recognizerUtil.setCommandListener(new CommandListener() {
            @Override
            public void onMessage(String text) {
                calls.add("message " + text);
            }

            @Override
            public void flyTo(int type, String text) {
                calls.add("to " + type);
            }

            @Override
            public void flyUp(String text) {
                calls.add("up");
            }

            @Override
            public void flyDown(String text) {
                calls.add("down");
            }
        });
        recognizerUtil.startRecognize();
        // Runs the main looper so that a recognizer exists before getLatestSpeechRecognizer is
        // read.
        idle();
        shadowRecognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    private void idle() {
        // Advances one second of looper time so that anything queued on the main looper within
        // that time runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Hears the text and returns the commands it gave, the message left out. */
    private List<String> say(String text) {
        calls.clear();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList(text, "左")));
        shadowRecognizer.triggerOnResults(results);
        idle();
        // Takes the message entry off the front, so the list returned holds only commands.
        assertEquals("message " + text, calls.remove(0));
        return calls;
    }

    @Test
    public void phrasesBecomeCommandsInBothLanguages() {
        assertEquals(Arrays.asList("to 0"), say("向左"));
        assertEquals(Arrays.asList("to 0"), say("Left"));
        assertEquals(Arrays.asList("to 1"), say("往右飞"));
        assertEquals(Arrays.asList("to 1"), say("turn right"));
        assertEquals(Arrays.asList("to 2"), say("前进"));
        assertEquals(Arrays.asList("to 2"), say("go forward"));
        assertEquals(Arrays.asList("to 3"), say("后退"));
        assertEquals(Arrays.asList("to 3"), say("fly backward"));
        assertEquals(Arrays.asList("up"), say("起飞"));
        assertEquals(Arrays.asList("down"), say("降落"));
        assertEquals(Arrays.asList("down"), say("land"));
    }

    @Test
    public void takeOffWinsOverAMove() {
        // The phrase holds both take-off and left, yet only flyUp may come. Likewise "land back
        // there" gives only flyDown, though "back" names a move.
        assertEquals(Arrays.asList("up"), say("take off and go left"));
        assertEquals(Arrays.asList("down"), say("land back there"));
    }

    @Test
    public void unknownPhraseOnlyGivesTheMessage() {
        assertTrue(say("hello drone").isEmpty());
    }

    @Test
    public void keepsListeningUntilStopped() {
        Intent first = shadowRecognizer.getLastRecognizerIntent();
        say("hello");
        Intent afterResult = shadowRecognizer.getLastRecognizerIntent();
        // A new intent after a result shows listening restarted. assertNotSame compares identity,
        // not content.
        assertNotSame(first, afterResult);
        shadowRecognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        idle();
        Intent afterError = shadowRecognizer.getLastRecognizerIntent();
        assertNotSame(afterResult, afterError);

        recognizerUtil.stopRecognize();
        idle();
        shadowRecognizer.triggerOnError(SpeechRecognizer.ERROR_CLIENT);
        idle();
        // After stopRecognize an error must start nothing, so the last intent is still the one
        // sent before.
        assertSame(afterError, shadowRecognizer.getLastRecognizerIntent());

        recognizerUtil.exitRecognize();
        assertTrue(shadowRecognizer.isDestroyed());
    }
}
