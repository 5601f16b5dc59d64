/*
 * Drives the app's screens under Robolectric. launch starts CloudServer and builds LoginActivity
 * through setup, and helpers fill fields by id and tap views found by their text. started, open
 * and next follow the intent that one activity records to bring up the next. Work answered from
 * other threads is awaited with waitFor, which keeps running the main looper so posted callbacks
 * run while the test polls. toast, texts and picture read back what a screen shows.
 */
package com.taltalor.robot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taltalor.robot.ui.HomeActivity;
import com.taltalor.robot.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app from its launcher against the stand-in cloud, as a user would: shared by the tests and the start. */
public final class AppRun {

    /** The seeded user of stubs/data/cloud.json. */
    public static final String PHONE = "13800138000";
    /**
     * Used together with PHONE by login.
     */
    public static final String PASSWORD = "robot123";

    private AppRun() {
    }

    /** Starts the stand-in cloud (once) and points the app's settings at it. */
    public static CloudServer cloud() {
        try {
            // The IOException is rethrown unchecked so callers need no throws clause.
            return CloudServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper until the condition holds (replies come on other threads), at most 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, so the 20 s limit holds however many rounds the loop
        // makes.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling runs callbacks already posted to the main looper before the condition is
            // read, so a reply handed over from another thread can take effect.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is tested before the deadline, so it still succeeds if it turns true
            // in the last round.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending replies arrive for a while, for steps with nothing to wait for. */
    public static void settle() {
        long end = System.currentTimeMillis() + 300;
        // The condition turns true only with time, so this idles the main looper for about 300 ms.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Opens the launcher screen. */
    public static LoginActivity launch() {
        // The server runs before setup creates, starts and resumes the screen, so requests sent at
        // start-up have somewhere to go.
        cloud();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Logs in from the launcher with the seeded user and opens the screen that it starts. */
    public static HomeActivity login() {
        LoginActivity login = launch();
        type(login, R.id.edit_account, PHONE);
        type(login, R.id.edit_password, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // Fails in waitFor if login starts no activity within 20 s, and in open if it starts some
        // other screen.
        return next(login, HomeActivity.class);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the activity to start another and takes that intent. */
    public static Intent started(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // peek leaves the intent in place while waiting; get then removes it, so a second call
        // waits for a new start.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity of this intent, which must be of the given class. */
    public static <T extends Activity> T open(Intent intent, Class<T> type) {
        // Compares class names from the intent's component; an intent without a component fails
        // here with a NullPointerException.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return open(started(from), type);
    }

    /** Taps the first view under root that shows this text, where it takes taps. */
    public static void click(View root, String text) {
        View v = find(root, text);
        // Climbs from the text to the nearest ancestor with a click listener, which serves labels
        // inside clickable rows. If no view shows the text, find returns null and this loop
        // throws.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        // Searches depth-first in child order and matches the whole text exactly; the first match
        // wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text of the latest toast, also of the app's toasts with their own view. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // For a toast given its own view, the text is built by joining that view's visible texts
        // with spaces.
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return String.join(" ", texts(toast.getView()));
    }

    /** The texts of the visible text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are dropped so blank fields do not appear in the list.
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the view into a PNG file (needs Robolectric's native graphics). */
    public static void picture(View view, File png) {
        // The bitmap takes the view's current size, so the view must already be laid out; a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates any missing folders so the file can be opened.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
