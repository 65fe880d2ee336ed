/*
 * Measures a countdown or count-up span against SystemClock.elapsedRealtime in milliseconds and
 * reports it to an OnTimerEventListener. init must run before start, pause, resume, stop or reset,
 * since it creates the SPTimer those methods drive. That SPTimer is given this object as its
 * Runnable, and run forwards to pollMethod. Pausing records the pause instant and resuming shifts
 * the start time, so pauses are excluded from elapsed time. State, start, pause and interval can
 * be written to and read back from a private file for each ID.
 */
package com.solvevia.multi_measures.timer;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.solvevia.multi_measures.utilities.SPTimer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Locale;

public class CTimer implements Runnable{

    static final int POLLING_DURATION = 10;
    public static final int TIMER_STATE_RUNNING = 0;
    public static final int TIMER_STATE_PAUSED = 1;
    public static final int TIMER_STATE_STOPPED = 2;

    final String tag = getClass().getSimpleName();

    public static interface OnTimerEventListener {
        void onTimerElapsed(double seconds);
        void onTimerRemained(double sesconds);
        void onTimerDone(CTimer timer);
    }

    /**
     * While null, pollMethod does nothing and pause sends no report.
     */
    OnTimerEventListener mListener = null;

    /**
     * Target length in seconds; in both modes the timer ends once elapsed time reaches it.
     */
    double mTimeInterval = 0;
    boolean mIsCountdown  = true;
    long mStartTime = 0;
    long mPauseTime = 0;
    int mState = TIMER_STATE_STOPPED;

    SPTimer mPollTimer = null;

    public CTimer(){

    }

    public void init(){
        mIsCountdown  = true;
        mTimeInterval = 0;
        mStartTime = 0;
        mPauseTime = 0;
        mState = TIMER_STATE_STOPPED;

        mPollTimer = new SPTimer(new Handler(), this, POLLING_DURATION, false);
    }

    @Override
    public void run() {
        pollMethod();
    }

    void pollMethod(){
        // Remaining time is clamped at zero, so in count-up mode the timer also ends when elapsed
        // time reaches mTimeInterval, and with an interval of 0 the first poll ends it.
        if (mListener != null && mState == TIMER_STATE_RUNNING){
            double elapsedSeconds = this.elapsedSeconds();
            double remainedSeconds = mTimeInterval - elapsedSeconds;
            if (remainedSeconds < 0) remainedSeconds = 0;

            if (mIsCountdown)
                mListener.onTimerRemained(remainedSeconds);
            else
                mListener.onTimerElapsed(elapsedSeconds);
            // State and polling are stopped before onTimerDone, so the listener sees a stopped
            // timer and a start() made inside the callback is not undone afterwards.
            if (remainedSeconds == 0){
                mState = TIMER_STATE_STOPPED;
                mPollTimer.stop();

                mListener.onTimerDone(this);
            }

        }
    }

    void start(){
        mStartTime = SystemClock.elapsedRealtime();
        mState = TIMER_STATE_RUNNING;
        mPollTimer.start();
    }

    void pause(){
        // The state must be paused before lastElapsedSeconds is called below, because it returns 0
        // in any other state.
        mState = TIMER_STATE_PAUSED;
        mPollTimer.stop();

        mPauseTime = SystemClock.elapsedRealtime();

        if (mListener != null){
            double elapsedSeconds = lastElapsedSeconds();
            double remainedSeconds = mTimeInterval - elapsedSeconds;
            if (remainedSeconds < 0) remainedSeconds = 0;

            if (mIsCountdown)
                mListener.onTimerRemained(remainedSeconds);
            else
                mListener.onTimerElapsed(elapsedSeconds);
        }
    }

    void resume(){
        // Example: started at 1000 ms, paused at 4000 and resumed at 9000, the start moves to
        // 6000, so at 10000 elapsed is 4 s without the 5 s pause. In any other state mStartTime is
        // left as it is.
        if (mState == TIMER_STATE_PAUSED){
            long currentTime = SystemClock.elapsedRealtime();
            long difftime = currentTime - mPauseTime;
            mStartTime += difftime;
        }
        mState = TIMER_STATE_RUNNING;
        mPollTimer.start();
    }

    void stop(){
        mStartTime = 0;
        mState = TIMER_STATE_STOPPED;
        mPollTimer.stop();
    }

    boolean isRunning(){
        return (mState == TIMER_STATE_RUNNING);
    }

    boolean isPaused(){
        return (mState == TIMER_STATE_PAUSED);
    }

    boolean isStopped(){
        return (mState == TIMER_STATE_STOPPED);
    }

    double elapsedSeconds(){
        long currentTime = SystemClock.elapsedRealtime();
        return (double)(currentTime - mStartTime) / getTicksPerSecond();
    }

    double lastElapsedSeconds(){
        if (mState == TIMER_STATE_PAUSED)
            return (double)(mPauseTime - mStartTime) / getTicksPerSecond();
        else
            return 0;
    }

    /**
     * Unlike pollMethod, this is not clamped, so it goes negative once the interval has passed,
     * and it ignores a pause in progress.
     */
    double remainedSeconds(){
        long currentTime = SystemClock.elapsedRealtime();
        long span = currentTime - mStartTime;
        return mTimeInterval - ((double)span / getTicksPerSecond());
    }

    void reset(){
        mTimeInterval = 0;
        mStartTime = 0;
        mPauseTime = 0;
        mState = TIMER_STATE_STOPPED;
        mPollTimer.stop();
    }

    void preRelease(){
        reset();
        mPollTimer.stop();
    }

    double getTicksPerSecond(){
        return 1000.0;
    }

    void saveLastSessionWithID(Context context, int timerID){
        DataOutputStream file;
        try {
            // Each save overwrites the file. Countdown mode is not saved.
            file = new DataOutputStream(context.openFileOutput(String.format(Locale.US, "timer_%d.sav", timerID), Context.MODE_PRIVATE));
            // The fields are written in a fixed order that loadLastSessionWithID reads back with
            // the same types.
            file.writeInt(mState);
            file.writeLong(mStartTime);
            file.writeLong(mPauseTime);
            file.writeDouble(mTimeInterval);
            file.close();

            Log.i(tag, String.format(Locale.US, "Write timer %d object to file succeeded!", timerID));
        } catch (IOException e) {
            Log.i(tag, String.format(Locale.US, "Write timer %d object to file failed!\n", timerID) + e);
        }
    }

    boolean loadLastSessionWithID(Context context, int timerID){
        boolean succeeded = true;

        DataInputStream file;
        try {
            file = new DataInputStream(context.openFileInput(String.format(Locale.US, "timer_%d.sav", timerID)));
            // If the file is missing or a read fails, the method returns false, but fields read
            // before the failure keep their new values.
            mState = file.readInt();
            mStartTime = file.readLong();
            mPauseTime = file.readLong();
            mTimeInterval = file.readDouble();
            file.close();

            Log.i(tag, String.format(Locale.US, "Read timer %d object to file succeeded!", timerID));
        } catch (IOException e) {
            Log.i(tag, String.format(Locale.US, "Read timer %d object to file failed!\n", timerID) + e);
            succeeded = false;
        }

        return succeeded;
    }

    // Setters and Getters
    public void setTimerEventListener(OnTimerEventListener listener){
        mListener = listener;
    }

    void setState(int state){
        mState = state;
    }

    int getState(){
        return mState;
    }

    void setCountdownMode(boolean countdown){
        mIsCountdown = countdown;
    }

    boolean isCountdownMode(){
        return mIsCountdown;
    }

    long getStartTime() {
        return mStartTime;
    }

    long getPauseTime() {
        return mPauseTime;
    }

    void setTimeData(CTimeData timeData){
        // Stores the parts as total seconds via toTimeInterval.
        mTimeInterval = timeData.toTimeInterval();
    }

    void setTimeInterval(double timeInterval){
        mTimeInterval = timeInterval;
    }

    double getTimeInterval(){
        return mTimeInterval;
    }
}
