package com.solvevia.multi_measures.util;

import android.os.Handler;
import android.util.Log;

/**************************************************************************************************************************************

The Repeating Timer class uses Android's Handler to post the requested task at the given interval.

**************************************************************************************************************************************/

public class RepeatTimer {
    private boolean     running     = false;
    private boolean     runOnce     = false;

    // The task to be executed on every timer event.
    private Runnable    task;

    // The timer interval in millis.
    private int interval;

    // The Android handler that is responsible for the system-implementation...
    private Handler handler;

    // The runnable to be given to the handler. Will post the actual task
    // and make sure the handler takes care of the timer events.
    private Runnable tickRunnable = new Runnable() {
        // The task is posted as its own message, and the next tick is scheduled right after it.
        // The task therefore runs on the handler's thread.
        @Override
        public void run() {
            if (running) {
                handler.post(task);
                if (runOnce)
                    running = false;
                else
                    handler.postDelayed(tickRunnable, interval);
            }
        }
    };

    public RepeatTimer(Handler pHandler, Runnable pTask, int pInterval) {
        handler     = pHandler;
        task        = pTask;
        interval    = pInterval;
    }

    public RepeatTimer(Handler pHandler, Runnable pTask, int pInterval, boolean pRunOnce) {
        this(pHandler, pTask, pInterval);
        runOnce = pRunOnce;
    }

    public void start() {
        if (!running) {
            if (interval < 1)
                Log.e("timer start", "Invalid interval:" + interval);
            else {
                running = true;
                // The first run comes after one interval, not immediately. An interval below 1
                // only logs an error and leaves the timer stopped.
                handler.postDelayed(tickRunnable, interval);
            }
        }
    }

    public void stop() {
        if (running) {
            running = false;
            // An already posted task that has not run yet is removed as well.
            handler.removeCallbacks(task);
            handler.removeCallbacks(tickRunnable);
        }
    }

    public boolean isRunning() {
        return running;
    }
}
