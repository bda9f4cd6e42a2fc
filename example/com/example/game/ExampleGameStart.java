/*
 * Starts SdkServer on port 18931, launches ExampleGameActivity under Robolectric, lets the init
 * requests finish, then clicks login and prints the class of the activity it started, or
 * "nothing". The server is stopped in finally even when a step throws.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.SdkServer;

/**
 * The README's start: runs the stand-in server on the manifest's address, launches the example game under
 * Robolectric, and prints what the SDK answered (the init result, then the screen sdkLogin opened).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameStart {

    @Test
    public void start() throws Exception {
        SdkServer server = SdkServer.start(18931, "examplesecret");
        try {
            // Robolectric denies runtime permissions by default, so phone-state and storage are
            // granted before the activity is created.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
            System.out.println("stand-in server at " + server.baseUrl());
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            // setup has run the activity through create, start and resume; the looper is then
            // pumped for two seconds so results posted from network threads get delivered.
            runMainLooper(2000);
            game.loginButton.performClick();
            runMainLooper(500);
            Intent screen = shadowOf(game).getNextStartedActivity();
            System.out.println("sdkLogin opened: " + (screen == null ? "nothing" : screen.getComponent().getClassName()));
        } finally {
            server.stop();
        }
    }

    /**
     * Runs the queued main-looper tasks about every 20 ms until the time is up, because worker
     * threads keep posting results while the test thread waits.
     */
    private static void runMainLooper(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
