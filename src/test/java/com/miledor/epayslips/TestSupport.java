/*
 * Helpers shared by the test classes. fillForm builds a fresh MainActivity and types values as a
 * user would, so the activity's own listeners run. signIn adds the submit and hands back the
 * Intent it started, from which the TicketInfoActivity tests build their screen. startServer runs
 * PayslipServer as a separate JVM process on port 443, shared by every class in one run. waitFor
 * and waitForAnswers run the main looper so that answers posted from network threads get handled.
 */
package com.miledor.epayslips;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * What the tests share: the sign-in form as a user fills it, the payslip server stand-in, and
 * waiting for its answers on the main looper.
 */
final class TestSupport {

    /**
     * Order matters here: fillForm writes the PIN's i-th character into the i-th entry, and tests
     * index this array to read digits back.
     */
    static final int[] PIN_BOXES = {R.id.pin1Input, R.id.pin2Input, R.id.pin3Input, R.id.pin4Input, R.id.pin5Input, R.id.pin6Input};

    static MainActivity fillForm(String telephone, String code, String pin) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the storage permission request is the first activity that MainActivity starts
        shadowOf(main).clearNextStartedActivities();
        ((EditText) main.findViewById(R.id.et_telephone)).setText(telephone);
        ((EditText) main.findViewById(R.id.et_code)).setText(code);
        // An empty PIN fills no box, and more than six characters run past PIN_BOXES and throw.
        for (int i = 0; i < pin.length(); i++) {
            ((EditText) main.findViewById(PIN_BOXES[i])).setText(pin.substring(i, i + 1));
        }
        return main;
    }

    /** The Intent that MainActivity's submit starts for this form. */
    static Intent signIn(String telephone, String code, String pin) {
        // getNextStartedActivity gives null when submit started nothing, as when the check fails
        // or there is no network.
        MainActivity main = fillForm(telephone, code, pin);
        main.findViewById(R.id.btn_submit).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static String latestToastText() {
        // The cast needs a toast whose view is a TextView, as StyleableToast builds.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** Starts stubs/server/PayslipServer.java as its own program, unless it is running already. */
    static void startServer() throws Exception {
        // A server started by an earlier test class in the same JVM is still running, so it is
        // reused.
        if (serverUp()) {
            return;
        }
        // Runs the JDK's java launcher directly on the single source file, with the keystore path
        // as its argument. inheritIO sends the server's output to the test console.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/PayslipServer.java", "target/stub.p12").inheritIO().start();
        // The hook stops the server process when the test JVM exits, not when a test class ends.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls up to 300 times with 100 ms sleeps, about 30 seconds. It returns either way and
        // does not report whether the server came up.
        for (int i = 0; i < 300 && !serverUp(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean serverUp() {
        // Any listener that accepts a TCP connection on local port 443 counts as up; neither TLS
        // nor the answers are checked.
        try (Socket socket = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds; fails after about 30 seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            // This runs everything posted to the main looper, delayed tasks too, so callbacks that
            // network threads posted there get handled.
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        // The limit is 600 rounds with 50 ms sleeps. One last check after the loop decides the
        // outcome and gives the failure message.
        assertTrue("timed out", condition.call());
    }

    /** Waits until no progress HUD shows: every request the screen made is answered. */
    static void waitForAnswers() throws Exception {
        // This is also true when no dialog has been shown yet, so it returns at once if the screen
        // has not yet opened its progress dialog.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }
}
