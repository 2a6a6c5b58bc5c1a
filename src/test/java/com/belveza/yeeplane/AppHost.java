/*
 * Runs the app by hand under Robolectric. The run test registers an accelerometer and starts a
 * daemon thread that copies standard-input lines into a queue. It then opens the package's launch
 * activity and loops until no screen is left. Each pass waits up to 20 ms for a line and calls
 * tick, which advances the main looper by the wall-clock time since the last tick, prints new
 * toasts and follows activities that were started or are finishing. Screens form a stack of
 * activity controllers, and commands act on the top one. main runs the test through JUnit and
 * returns its result as the exit code.
 */
package com.belveza.yeeplane;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The app's host here: starts the manifest's launcher screen under Robolectric, prints what the
 * screen shows, and takes commands typed on standard input (see {@link #HELP}). Time runs in step
 * with the wall clock. Run by start.sh; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /**
     * Printed at start and for any unknown command word. Words are split on runs of whitespace,
     * and "say" joins everything after its first word with single spaces.
     */
    static final String HELP = "commands: show | click ID | touch ID down|move|up X Y | wait MS | wifi IP"
            + " | tilt X Y Z | say WORDS | back | quit";

    /**
     * Newest screen at the head: push, peek and pop all act there. The main loop ends when this
     * empties, so finishing the last activity ends the run.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Toast text read on the previous tick. A toast is printed only when its text differs from
     * this.
     */
    private String lastToast;
    /**
     * Wall-clock milliseconds up to which the main looper has been advanced. tick idles the looper
     * by the difference from now and then moves this forward.
     */
    private long clock;

    /**
     * Going through JUnitCore lets the Robolectric runner set up the Android environment before
     * run starts. Failure traces are printed, and the exit status is 0 only when run passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The accelerometer is added before any screen opens, so a screen that looks it up finds
        // it. "tilt" later sends readings to whatever listeners the screen registered.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Reading System.in blocks, so a separate daemon thread feeds this queue and does not keep
        // the JVM alive. At end of input, or on a read error, it queues "quit" so the loop stops.
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null; ) {
                    input.add(line);
                }
            } catch (Exception ignored) {
            }
            input.add("quit");
        });
        reader.setDaemon(true);
        reader.start();

        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println(HELP);
        // The clock starts after the first screen is set up, so the first tick advances only by
        // the time since here.
        clock = System.currentTimeMillis();
        while (!screens.isEmpty()) {
            // Because of the 20 ms timeout, the looper keeps advancing with real time even when
            // nothing is typed, so delayed posts and timers still fire.
            String line = input.poll(20, TimeUnit.MILLISECONDS);
            tick();
            if (line == null || line.trim().isEmpty()) {
                continue;
            }
            String[] w = line.trim().split("\\s+");
            // A RuntimeException from a bad command is printed with "! " and the loop goes on.
            // Examples: a missing word, a number that does not parse, or an unknown view id.
            try {
                if (w[0].equals("quit")) {
                    break;
                }
                command(w, accelerometer, sensors);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            // A second tick right after the command shows its effects at once (a new screen, a
            // toast, a finish) instead of on the next poll.
            tick();
        }
        // After "quit", the remaining screens are torn down from the top through pause, stop and
        // destroy.
        while (!screens.isEmpty()) {
            screens.pop().pause().stop().destroy();
        }
    }

    private void command(String[] w, Sensor accelerometer, SensorManager sensors) throws Exception {
        Activity top = screens.peek().get();
        switch (w[0]) {
            case "show":
                print(top);
                break;
            case "click":
                view(top, w[1]).performClick();
                break;
            case "touch": {
                View v = view(top, w[1]);
                // Any word other than "down" or "up" counts as a move.
                int action = w[2].equals("down") ? MotionEvent.ACTION_DOWN
                        : w[2].equals("up") ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                long now = SystemClock.uptimeMillis();
                // The event goes straight to the view, so X and Y are in that view's own
                // coordinates. recycle hands the event back to the pool once dispatch returns.
                MotionEvent e = MotionEvent.obtain(now, now, action, Float.parseFloat(w[3]), Float.parseFloat(w[4]), 0);
                v.dispatchTouchEvent(e);
                e.recycle();
                break;
            }
            case "wait":
                // Sleeps the real thread. The next tick then advances the looper by the whole
                // slept time, so work due within it all runs at once.
                Thread.sleep(Long.parseLong(w[1]));
                break;
            case "wifi":
                TestDrone.setPhoneAddress(w[1]);
                break;
            case "tilt":
                // One reading, with x, y and z as typed, goes to every listener registered on the
                // sensor manager, stamped with the current elapsed-realtime nanoseconds.
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(accelerometer)
                        .setValues(new float[]{Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3])})
                        .setTimestamp(SystemClock.elapsedRealtimeNanos())
                        .build());
                break;
            case "say": {
                // Speech results go to the recognizer the app created last. All words after "say"
                // become one result string, for example "say go   left" gives "go left".
                SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
                Bundle results = new Bundle();
                results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                        new ArrayList<>(Arrays.asList(String.join(" ", Arrays.copyOfRange(w, 1, w.length)))));
                shadowOf(recognizer).triggerOnResults(results);
                break;
            }
            case "back":
                // Both key-down and key-up are sent because the activity's back handling runs on
                // the key-up of the pair.
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            default:
                System.out.println(HELP);
        }
    }

    /** Runs the app's due work, with the app's clock following the wall clock. */
    private void tick() throws Exception {
        long now = System.currentTimeMillis();
        // Runs every main-thread task due within the elapsed wall time. For example, if 35 ms have
        // passed, a post delayed by 30 ms runs now.
        shadowOf(Looper.getMainLooper()).idleFor(now - clock, TimeUnit.MILLISECONDS);
        clock = now;
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && ShadowToast.getLatestToast() != null && !toast.equals(lastToast)) {
            System.out.println("toast: " + toast);
        }
        lastToast = toast;
        // Clears Robolectric's toast record, so a later tick reads only toasts shown after this
        // one.
        ShadowToast.reset();
        Activity top = screens.peek().get();
        // Only one started intent is taken per tick; others wait for later ticks. A started
        // activity is handled before a finish, and open then drops a caller that finished as it
        // started.
        Intent next = shadowOf(top).getNextStartedActivity();
        if (next != null) {
            open(next);
        } else if (top.isFinishing()) {
            // The finished top is destroyed and the screen below is brought back through restart
            // and resume, then printed. When none is left, the loop ends.
            screens.pop().pause().stop().destroy();
            if (!screens.isEmpty()) {
                screens.peek().restart().resume();
                print(screens.peek().get());
            } else {
                System.out.println("app closed");
            }
        }
    }

    private void open(Intent intent) throws Exception {
        // The intent must name an explicit component, because its class name is loaded directly.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!screens.isEmpty()) {
            ActivityController<? extends Activity> below = screens.peek();
            // The current screen is paused and stopped before the new one is created. If it is
            // already finishing, it is destroyed and removed, so back does not return to it.
            below.pause().stop();
            if (below.get().isFinishing()) {
                screens.pop().destroy();
            }
        }
        // setup takes the new activity through create, start and resume, and makes it visible.
        screens.push(Robolectric.buildActivity(cls, intent).setup());
        print(screens.peek().get());
    }

    private static View view(Activity a, String idName) {
        // getIdentifier returns 0 for a name not in the app's id resources. That case, like an id
        // not on this screen, throws, and the main loop reports it.
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View v = id == 0 ? null : a.findViewById(id);
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " on this screen");
        }
        return v;
    }

    /** Prints the screen's shown views: ids, texts, pictures and which are selected or checked. */
    static void print(Activity a) {
        StringBuilder s = new StringBuilder("== ").append(a.getClass().getSimpleName()).append('\n');
        describe(a.getWindow().getDecorView(), s, 0);
        System.out.print(s);
    }

    private static void describe(View v, StringBuilder s, int depth) {
        // isShown is false for a view under any hidden ancestor, so returning here skips the whole
        // hidden subtree.
        if (!v.isShown()) {
            return;
        }
        String line = "";
        // getResourceEntryName throws for ids that do not come from resources, such as generated
        // ones. Those views keep an empty name.
        if (v.getId() > 0 && v.getResources() != null) {
            try {
                line = v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException ignored) {
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line += " \"" + ((TextView) v).getText() + "\"";
        } else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null && line.isEmpty()) {
            line = "picture " + ((ImageView) v).getDrawable().getIntrinsicWidth() + "x"
                    + ((ImageView) v).getDrawable().getIntrinsicHeight();
        }
        if (v.isSelected() || v instanceof Checkable && ((Checkable) v).isChecked()) {
            line += " (on)";
        }
        // Views whose name starts with "action_" or "content" are not printed, but their children
        // still are. Indent is two spaces per level, capped at six levels. For example, a TextView
        // named title with text "Hi" at depth 3 prints as six spaces followed by title "Hi".
        if (!line.isEmpty() && !line.startsWith("action_") && !line.startsWith("content")) {
            s.append("  ".repeat(Math.min(depth, 6))).append(line.trim()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), s, depth + 1);
            }
        }
    }
}
