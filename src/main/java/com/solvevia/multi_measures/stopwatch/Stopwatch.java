/*
 * Measures total and lap time from SystemClock.elapsedRealtime, tracked by a state code: 0 means
 * running, 1 paused and 2 reset. baseTime and lapBase are the clock readings that the total and
 * the current lap are measured from; pause records pauseMark, and resume shifts both bases by the
 * paused span. While running, a RepeatTimer drives run, which calls update and reports seconds to
 * the TickListener. Splits and laps are stored in milliseconds, summarized by helpers that round
 * to hundredths, and saved to or loaded from a private file. initialize must come first, since it
 * creates the lists and the ticker.
 */
package com.solvevia.multi_measures.stopwatch;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;

import com.solvevia.multi_measures.util.RepeatTimer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class Stopwatch implements Runnable {

    public interface TickListener
    {
        void onTick(double totalSeconds, double lapSeconds);
    }

    final String logTag = getClass().getSimpleName();

    TickListener listener = null;

    /**
     * The wall-clock start time is stored and saved but never used for the measured durations.
     */
    Time startTime = new Time();
    Time pauseTime = new Time();

    long baseTime = 0;
    long pauseMark = 0;
    long lapBase = 0;
    /**
     * Starts at 2, which is the reset state.
     */
    int state = 2;

    RepeatTimer ticker = null;

    ArrayList<Long> splits = null;
    ArrayList<Long> laps = null;

    static String formatTime(double seconds, String separator) {
        // Rounded to hundredths first, so 5.996 carries into the seconds as 06.00.
        long hundredths = Math.round(seconds * 100);
        // For example, 3725.5 s gives 372550 hundredths, so h 1, m 2, s 5 and f 50, formatted as
        // "01:02:05.50" with ":" as separator.
        int h = (int)(hundredths / 360000);
        int m = (int)(hundredths / 6000 % 60);
        int s = (int)(hundredths / 100 % 60);
        int f = (int)(hundredths % 100);

        return String.format(Locale.US, "%02d%s%02d%s%02d.%02d", h, separator, m, separator, s, f);
    }

    /**
     * Rounds by formatting with gridDigit decimals and parsing back; for example, 1.234 with 2
     * gives "1.23", then 1.23. Locale.US keeps a dot as the decimal separator so Double.valueOf
     * can parse it.
     */
    double roundTo(double value, int gridDigit) {
        String format = String.format(Locale.US, "%%.%df", gridDigit);
        String result = String.format(Locale.US, format, value);
        return Double.valueOf(result).doubleValue();
    }

    /**
     * Stored values are milliseconds, so dividing by 1000 turns them into seconds.
     */
    double getUnitDivisor() {
        return 1000.0;
    }

    double getSplitSeconds(int index) {
        return splits.get(index).longValue() / getUnitDivisor();
    }

    double getLapSeconds(int index) {
        return laps.get(index).longValue() / getUnitDivisor();
    }

    /**
     * Makes two passes: the first finds the largest lap rounded to hundredths, and the second
     * collects every index equal to that rounded value, so ties at display precision are all
     * reported. For example, laps of 1234, 1231 and 1100 ms round to 1.23, 1.23 and 1.10, giving
     * 1.23 and indices [0, 1]. With no laps it returns null and stores 0.0.
     */
    ArrayList<Integer> slowestLaps(double[] secondsHolder) { // secondsHolder[0] receives the slowest lap time
        ArrayList<Integer> indices = null;

        if (laps.size() == 0) {
            indices = null;
            secondsHolder[0] = 0.0;
        } else {
            double max = Double.MIN_VALUE;
            for (int index = 0; index < laps.size(); index++) {
                double seconds = roundTo(getLapSeconds(index), 2);
                if (seconds > max) {
                    max = seconds;
                }
            }

            secondsHolder[0] = max;

            indices = new ArrayList<>();
            for (int index = 0; index < laps.size(); index++) {
                double seconds = roundTo(getLapSeconds(index), 2);
                if (seconds == max) {
                    indices.add(Integer.valueOf(index));
                }
            }
        }

        return indices;
    }

    /**
     * Mirrors slowestLaps with the minimum; with no laps it returns null and stores 0.0.
     */
    ArrayList<Integer> fastestLaps(double[] secondsHolder) {
        ArrayList<Integer> indices = null;

        if (laps.size() == 0) {
            indices = null;
            secondsHolder[0] = 0.0;
        } else {
            double min = Double.MAX_VALUE;
            for (int index = 0; index < laps.size(); index++) {
                double seconds = roundTo(getLapSeconds(index), 2);
                if (seconds < min) {
                    min = seconds;
                }
            }

            secondsHolder[0] = min;

            indices = new ArrayList<>();
            for (int index = 0; index < laps.size(); index++) {
                double seconds = roundTo(getLapSeconds(index), 2);
                if (seconds == min) {
                    indices.add(Integer.valueOf(index));
                }
            }
        }

        return indices;
    }

    /**
     * Averages the laps after rounding each to hundredths, and returns 0.0 when there are none.
     */
    double getAverageLapSeconds() {
        double average = 0.0;

        if (laps.size() != 0) {
            for (int index = 0; index < laps.size(); index++) {
                average += roundTo(getLapSeconds(index), 2);
            }
            average = average / laps.size();
        }

        return average;
    }

    Time getStartTime() {
        return startTime;
    }

    Time getPauseTime() {
        return pauseTime;
    }

    /* Public Methods of Life-Cycle */

    void initialize() {
        baseTime = 0;
        lapBase = 0;
        pauseMark = 0;
        state = 2;

        splits = new ArrayList<>();
        laps = new ArrayList<>();

        // new Handler() binds to the calling thread's Looper, so initialize must run on a thread
        // that has one; each call replaces the ticker.
        ticker = new RepeatTimer(new Handler(), this, 10, false);
    }

    /**
     * Writes the state, the three clock longs, then a presence flag and, if set, the millis for
     * startTime and pauseTime, then a count followed by each split and a count followed by each
     * lap. load reads the same fields in the same order.
     */
    void save(Context context){

        DataOutputStream dataOutputStream = null;

        try {
            dataOutputStream = new DataOutputStream(context.openFileOutput("stopwatch.sav", Context.MODE_PRIVATE));

            // Write an object to the stream
            dataOutputStream.writeInt(state);
            dataOutputStream.writeLong(baseTime);
            dataOutputStream.writeLong(pauseMark);
            dataOutputStream.writeLong(lapBase);

            // Store first start time as a long
            if (startTime != null)
            {
                dataOutputStream.writeBoolean(true);
                dataOutputStream.writeLong(startTime.toMillis(true));
            }
            else
            {
                dataOutputStream.writeBoolean(false);
            }

            // Store pause time as a long
            if (pauseTime != null)
            {
                dataOutputStream.writeBoolean(true);
                dataOutputStream.writeLong(pauseTime.toMillis(true));
            }
            else
            {
                dataOutputStream.writeBoolean(false);
            }

            // Write split times
            int valueCount = splits.size();
            dataOutputStream.writeInt(valueCount);
            for(int value = 0; value < valueCount; value++)
            {
                dataOutputStream.writeLong(splits.get(value).longValue());
            }

            // Write lap times
            valueCount = laps.size();
            dataOutputStream.writeInt(valueCount);
            for(int value = 0; value < valueCount; value++)
            {
                dataOutputStream.writeLong(laps.get(value).longValue());
            }


            // Close the output stream
            dataOutputStream.close();

            // Notify!
            Log.i(logTag, "Write stopwatch object to file succeeded!");

        } catch (IOException exception) {
            // Notify!
            Log.i(logTag, "Write stopwatch object to file failed..." + '\n' + exception);
        }
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    /* Public Methods of Operation */

    void load(Context context){

        // Clear the preset
        splits.clear();
        laps.clear();

        DataInputStream dataInputStream = null;

        try {
            dataInputStream = new DataInputStream(context.openFileInput("stopwatch.sav"));

            // Read the fields from the stream
            state = dataInputStream.readInt();
            baseTime = dataInputStream.readLong();
            pauseMark = dataInputStream.readLong();
            lapBase = dataInputStream.readLong();

            // Restore first start time
            boolean isExistStartTime = dataInputStream.readBoolean();
            if (isExistStartTime)
            {
                startTime = new Time();
                // Restores the wall-clock time from the stored millis.
                startTime.set(dataInputStream.readLong());
            }
            else
            {
                startTime = null;
            }

            // Restore pause time
            boolean isExistPauseTime = dataInputStream.readBoolean();
            if (isExistPauseTime)
            {
                pauseTime = new Time();
                pauseTime.set(dataInputStream.readLong());
            }
            else
            {
                pauseTime = null;
            }

            // Read split times
            int valueCount = dataInputStream.readInt();
            for(int value = 0; value < valueCount; value++)
            {
                splits.add(Long.valueOf(dataInputStream.readLong()));
            }

            // Read lap times
            valueCount = dataInputStream.readInt();
            for(int value = 0; value < valueCount; value++)
            {
                laps.add(Long.valueOf(dataInputStream.readLong()));
            }


            // Close the input stream
            dataInputStream.close();

            // Notify!
            Log.i(logTag, "Read stopwatch object from file succeeded!");

        } catch (IOException exception) {
            // Notify!
            Log.i(logTag, "Read stopwatch object from file failed..." + '\n' + exception);
        }

    }

    /**
     * Stops the ticker only when running; the state stays 0.
     */
    void refreshDisplay() {
        // Stop ticker while running
        if (state == 0)
        {
            ticker.stop();
        }
    }

    /**
     * Sets both bases to now, so the total and the lap count from zero; existing splits and laps
     * are kept. update also calls this to wrap around.
     */
    void start() {
        startTime.setToNow();

        baseTime = SystemClock.elapsedRealtime();
        lapBase = baseTime;

        state = 0;
        ticker.start();
    }

    /**
     * The ticker is stopped before the frozen values are reported once, so the display shows the
     * time at the moment of pausing.
     */
    void pause() {
        // Freeze the state
        state = 1;

        // Stop ticker
        ticker.stop();

        // Set pause time
        pauseTime.setToNow();

        pauseMark = SystemClock.elapsedRealtime();

        if (listener != null)
        {
            listener.onTick(getPausedTotalSeconds(), getPausedLapSeconds());
        }
    }

    /**
     * Paused time is added to both bases so it is excluded. For example, a pause at 10000 ms and a
     * resume at 13000 ms add 3000 to each base.
     */
    void resume() {
        // Only the paused state shifts the bases; from any other state the bases are left as they
        // are.
        if (state == 1) {
            long currentTime = SystemClock.elapsedRealtime();
            long interval = currentTime - pauseMark;
            baseTime += interval;
            lapBase += interval;
        }

        state = 0;
        ticker.start();
    }

    boolean isRunning() {
        return (state == 0);
    }

    boolean isPaused() {
        return (state == 1);
    }

    boolean isReset() {
        return (state == 2);
    }

    double getPausedTotalSeconds() {
        // For example, baseTime 5000 and pauseMark 12500 give 7.5 s; the result is 0.0 when not
        // paused.
        return ((state == 1) ? (pauseMark - baseTime) / getUnitDivisor() : 0.0);
    }

    double getPausedLapSeconds() {
        return ((state == 1) ? (pauseMark - lapBase) / getUnitDivisor() : 0.0);
    }

    /**
     * A split is the total time since baseTime and does not change the lap base.
     */
    void addSplit() {
        if (state == 0) {
            long currentTime = SystemClock.elapsedRealtime();

            splits.add(Long.valueOf(currentTime - baseTime));
        } else {
            Log.i(logTag, "split: FAIL. Timer is not running.");
        }
    }

    int getSplitCount() {
        return splits.size();
    }

    ArrayList<Long> getSplits(){
        // Returns the live list, so callers see and can change the stopwatch's own data.
        return splits;
    }

    /**
     * For example, with lapBase 2000 and now 9500, 7500 ms is stored and lapBase moves to 9500 so
     * the next lap starts at zero.
     */
    void addLap() {
        if (state == 0) {
            // Record the lap
            long currentTime = SystemClock.elapsedRealtime();
            laps.add(Long.valueOf(currentTime - lapBase));

            // Reset pass time
            lapBase = currentTime;
        } else {
            Log.i(logTag, "lap: FAIL. Timer is not running.");
        }
    }

    int getLapCount() {
        return laps.size();
    }

    ArrayList<Long> getLaps(){
        return laps;
    }

    /**
     * Clears the lists and clock values, but startTime and pauseTime keep their last values.
     */
    void reset() {
        baseTime = 0;
        lapBase = 0;
        pauseMark = 0;
        state = 2;

        ticker.stop();

        splits.clear();
        laps.clear();
    }

    /**
     * Does nothing unless running, so a tick that arrives after pause or reset reports nothing.
     */
    void update() {
        if (state == 0) {
            double[] elapsed = { 0.0 };
            double[] lapElapsed = { 0.0 };

            fillElapsed(elapsed, lapElapsed);

            // 100 hours is 360000 s; when it is reached, start rebases to now and this tick
            // reports zero for both values.
            if ((int)(elapsed[0] / 3600) >= 100) {  // can indicate 99:59:59.99 at most
                start();
                elapsed[0] = 0.0;
                lapElapsed[0] = 0.0;
            }

            if (listener != null)
            {
                listener.onTick(elapsed[0], lapElapsed[0]);
            }
        }
    }

    void fillElapsed(double[] totalSecondsHolder, double[] lapSecondsHolder) // the holders' first elements receive the results
    {
        // One clock reading is used for both results so the total and the lap agree.
        final long now = SystemClock.elapsedRealtime();

        totalSecondsHolder[0] = (now - baseTime) / getUnitDivisor();
        lapSecondsHolder[0] = (now - lapBase) / getUnitDivisor();
    }

    @Override
    public void run() {
        update();
    }

}
