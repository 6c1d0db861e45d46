/*
 * A single-task timer on the main looper. start posts a task to run after a given number of
 * seconds, restart moves the pending task back to a full delay, and cancel removes it and resets
 * the delay to 150 seconds. Only one task is kept pending, because start removes the old one
 * before posting. setAutoRestart(false) makes restart do nothing, so activity no longer postpones
 * the timeout.
 */
package com.landicorp.android.util;

import android.os.Handler;
import android.os.Looper;

public class TimeoutHelper {

    /**
     * Bound to the main looper, so the timeout task always runs on the UI thread, whichever thread
     * calls start.
     */
    private Handler handler =
            new Handler(Looper.getMainLooper()) {
            };

    private Runnable timeoutTask = null;
    private int timeoutSeconds = 150;
    private boolean autoRestart = true;

    public void start(Runnable timeoutTask, int timeoutSeconds) {
        // The old task is removed first, so two timeouts are never pending at once.
        if (this.timeoutTask != null) {
            handler.removeCallbacks(this.timeoutTask);
        }

        if (timeoutTask != null) {
            Logger.log("MisposTimerhelper->startTimeout");
            this.timeoutTask = timeoutTask;
            this.timeoutSeconds = timeoutSeconds;
            // Seconds become milliseconds, so 150 gives 150000.
            handler.postDelayed(this.timeoutTask, this.timeoutSeconds * 1000);
        }
    }

    public void setAutoRestart(boolean autoRestart) {
        this.autoRestart = autoRestart;
    }

    public void restart() {
        // Each call pushes the deadline back a full interval; for example, a restart 100 s into a
        // 150 s timeout makes the task run 150 s after the restart.
        if (timeoutTask != null && autoRestart) {
            handler.removeCallbacks(this.timeoutTask);
            handler.postDelayed(this.timeoutTask, this.timeoutSeconds * 1000);
        }
    }

    public void cancel() {
        if (this.timeoutTask != null) {
            Logger.log("MisposTimerhelper->endTimeout");
            handler.removeCallbacks(this.timeoutTask);
            this.timeoutSeconds = 150;
            this.timeoutTask = null;
        }
    }
}
