/*
 * Drives a button countdown from a main-looper Handler. start saves the button's label, disables
 * the button and schedules tick. tick shows the seconds left and re-posts itself once a second
 * while any remain. finish restores the button, clears the shared current slot and calls the
 * callback. One timer per callback lives in current, so it can be configured and started in
 * separate calls.
 */
package com.dy.dysdklib.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;

/**
 * A seconds countdown shown on a button (e.g. "get SMS code"): disables it, shows the seconds left,
 * then restores it and calls the callback.
 */
public class CountDownTimer {

    /**
     * Shared slot for the last timer handed out. finish clears it only while it still holds that
     * same timer.
     */
    private static CountDownTimer current;

    private final CountDownCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int duration = 60;
    private int remaining;
    private long startTime;
    private Button button;
    private CharSequence originalText;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            if (remaining > 0) {
                button.setText(remaining + "s");
                // each tick at its own second from the start, so late runs do not add up
                handler.postAtTime(this, startTime + (duration - remaining + 1) * 1000L);
            } else {
                finish();
            }
        }
    };

    private CountDownTimer(CountDownCallback callback) {
        this.callback = callback;
    }

    /** The same callback gets the same timer, so setDuration and start can be separate calls. */
    public static synchronized CountDownTimer getInstance(CountDownCallback callback) {
        if (current == null || current.callback != callback) {
            current = new CountDownTimer(callback);
        }
        return current;
    }

    public void setDuration(int seconds) {
        // Only start reads this. A value of 0 or less is still shown for one second before tick
        // finishes.
        this.duration = seconds;
    }

    public void start(Button b) {
        // Drops any pending tick, so restarting mid-countdown does not run two chains of ticks on
        // one button.
        handler.removeCallbacks(tick);
        button = b;
        // Saved before the label changes, so finish can put it back.
        originalText = b.getText();
        remaining = duration;
        b.setEnabled(false);
        b.setText(remaining + "s");
        startTime = SystemClock.uptimeMillis();
        handler.postAtTime(tick, startTime + 1000);
    }

    private void finish() {
        button.setText(originalText);
        button.setEnabled(true);
        button = null;
        synchronized (CountDownTimer.class) {
            if (current == this) {
                current = null;
            }
        }
        if (callback != null) {
            callback.onFinish();
        }
    }
}
