/*
 * Launches the app through AppRun.launch, which returns the launcher LoginActivity. It then walks
 * the decor view of that activity's window, printing every visible text, and renders the same view
 * into a PNG file. The screen has to exist before AppRun.texts and AppRun.picture read it.
 */
package com.taltalor.robot;

import android.view.View;

import com.taltalor.robot.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the stand-in cloud and the app under Robolectric from its launcher, prints the
 * screen's visible texts and writes its picture to target/start.png. Not a test: run it with
 * `mvn -B -ntp test -Dtest=StartApp` (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() {
        LoginActivity launcher = AppRun.launch();
        View screen = launcher.getWindow().getDecorView();
        System.out.println("Screen: " + launcher.getClass().getSimpleName());
        for (String text : AppRun.texts(screen)) {
            System.out.println("  " + text);
        }
        // The path can be changed with -Dstart.png; otherwise it is relative to the working
        // directory.
        File png = new File(System.getProperty("start.png", "target/start.png"));
        AppRun.picture(screen, png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
