package com.welnonex.pushapp;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the app from its launcher under Robolectric, against the
 * server stand-in, and prints what its first screen shows. Not a test (surefire does not pick it
 * up by name); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Activity screen = AppRun.launch();
        System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
        System.out.println(AppRun.screenText(screen.getWindow().getDecorView()));
    }
}
