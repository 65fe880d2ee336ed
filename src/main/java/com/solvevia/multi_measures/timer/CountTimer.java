/*
 * Measures one timer's run time against a duration with SystemClock.elapsedRealtime(), either
 * counting down or counting up. start() records a start instant and starts a RepeatTimer that is
 * handed this object, whose run() forwards to tick(). tick() reports the remaining or elapsed
 * seconds to the Listener and stops everything once the duration is reached. pause() and resume()
 * shift startTime so that paused spans are not counted, and saveToFile()/loadFromFile() store the
 * raw state fields per timer index. initialize() must run before any call that touches the ticker.
 */
package com.solvevia.multi_measures.timer;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.solvevia.multi_measures.util.RepeatTimer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Locale;

public class CountTimer implements Runnable
{
    final String logTag = this.getClass().getSimpleName();
    /**
     * Receives progress and finish callbacks; while it is null, tick() reports nothing and never
     * finishes the timer, and pause() skips its final report.
     */
    Listener listener = null;

    /**
     * Callbacks from tick() and pause(): onRemainingChanged in count-down mode, onElapsedChanged
     * in count-up mode, and onTimerFinished once the duration is reached.
     */
    public interface Listener
    {
        void onRemainingChanged(double durationLeft);
        void onTimerFinished(CountTimer counter);
        void onElapsedChanged(double elapsed);
    }

    double  durationSeconds  = 0.0;
    boolean countDownMode    = true;

    /**
     * Both hold elapsedRealtime() milliseconds; resume() moves startTime forward so that now minus
     * startTime counts only running time.
     */
    long    startTime        = 0;
    long    pauseTime        = 0;
    // 0 = running, 1 = paused, 2 = stopped
    int     state            = 2;

    RepeatTimer ticker       = null;

    public void initialize()
    {
        this.countDownMode   = true;

        this.durationSeconds = 0;
        this.startTime       = 0;
        this.pauseTime       = 0;
        this.state           = 2;

        // The ticker is created only here, so start(), pause(), resume(), stop() and reset() throw
        // a NullPointerException if initialize() was never called.
        this.ticker          = new RepeatTimer(new Handler(), this, 10, false);
    }

    void setDuration(double durationSeconds)
    {
        this.durationSeconds = durationSeconds;
    }

    void saveToFile(Context context, int index)
    {
        DataOutputStream doStream = null;
        try
        {
            doStream = new DataOutputStream(context.openFileOutput(
                    String.format(Locale.US, "timer_%d.sav", index), Context.MODE_PRIVATE));

            // loadFromFile() reads these four fields back in this exact order and with these
            // types; countDownMode and the listener are not stored.
            doStream.writeInt(this.state);
            doStream.writeLong(this.startTime);
            doStream.writeLong(this.pauseTime);
            doStream.writeDouble(durationSeconds);
            doStream.close();

            Log.i(logTag, String.format(Locale.US, "Write timer %d object to file succeeded!", index));
        }
        catch (IOException ioException)
        {
            Log.i(logTag, String.format(Locale.US, "Write timer %d object to file failed!\n", index) + ioException);
        }
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    void setCountDownMode(boolean countDownMode)
    {
        this.countDownMode = countDownMode;
    }

    void tick()
    {
        // Does nothing unless running with a listener. remaining is clamped at 0, and finishing
        // happens in both modes. With a duration of 0, the first tick stops the timer and calls
        // onTimerFinished.
        if( this.listener != null && state == 0 )
        {
            double elapsed = getElapsedSeconds();
            double remaining = durationSeconds - elapsed;
            if(remaining < 0.0)
            {
                remaining = 0.0;
            }

            if( countDownMode )
            {
                listener.onRemainingChanged(remaining);
            }
            else
            {
                listener.onElapsedChanged(elapsed);
            }

            if( remaining == 0.0 )
            {
                this.state = 2;
                this.ticker.stop();
                listener.onTimerFinished(this);
            }
        }

    }

    boolean loadFromFile(Context context, int index)
    {
        DataInputStream diStream = null;
        boolean bRet             = true;

        try
        {
            diStream = new DataInputStream(context.openFileInput(
                    String.format(Locale.US, "timer_%d.sav", index)));

            this.state           = diStream.readInt();
            this.startTime       = diStream.readLong();
            this.pauseTime       = diStream.readLong();
            this.durationSeconds = diStream.readDouble();
            diStream.close();

            Log.i(logTag, String.format(Locale.US, "Read timer %d object to file succeeded!", index));
        }
        catch( IOException ioException )
        {
            Log.i(logTag, String.format(Locale.US, "Read timer %d object to file failed!\n", index) + ioException);
            bRet = false;
        }

        return bRet;
    }

    void start()
    {
        this.startTime      = SystemClock.elapsedRealtime();
        this.state          = 0;
        this.ticker.start();
    }

    void pause()
    {
        // The state must be 1 before getPausedSeconds() below, which returns 0.0 in any other
        // state.
        this.state          = 1;
        this.ticker.stop();
        this.pauseTime      = SystemClock.elapsedRealtime();

        if(listener != null)
        {
            double elapsed = getPausedSeconds();
            double remaining = durationSeconds - elapsed;
            if (remaining < 0.0)
            {
                remaining = 0.0;
            }

            if (countDownMode)
            {
                listener.onRemainingChanged(remaining);
            } else
            {
                listener.onElapsedChanged(elapsed);
            }
        }
    }

    void resume()
    {
        if( this.state == 1 )
        {
            // Adds the paused span to startTime. Example: started at 1000 ms, paused at 4000 ms (3
            // s run), resumed at 10000 ms gives 10000 - 4000 + 1000 = 7000, so elapsed time at
            // resume is still 3 s.
            this.startTime      = SystemClock.elapsedRealtime() - this.pauseTime + this.startTime;
        }

        this.state              = 0;
        this.ticker.start();
    }

    void stop()
    {
        // Unlike reset(), stop() keeps durationSeconds and pauseTime.
        this.startTime      = 0;
        this.state          = 2;
        this.ticker.stop();
    }

    boolean isRunning()
    {
        return this.state == 0;
    }

    boolean isPaused()
    {
        return this.state == 1;
    }

    boolean isStopped()
    {
        return this.state == 2;
    }

    double getElapsedSeconds()
    {
        // Milliseconds since startTime divided by 1000, e.g. 2500 ms gives 2.5; tick() uses it
        // only while the state is running.
        return ((double) (SystemClock.elapsedRealtime() - this.startTime) / getMillisPerSecond());
    }

    double  getPausedSeconds()
    {
        // Run time frozen at the moment of pausing; 0.0 unless the state is paused.
        return (this.state == 1) ? ((double) (this.pauseTime - this.startTime) / getMillisPerSecond()) : 0.0;
    }

    void reset()
    {
        // Returns the fields to the values initialize() sets, except that countDownMode is left as
        // is and the existing ticker is stopped rather than replaced.
        this.durationSeconds = 0;
        this.startTime       = 0;
        this.pauseTime       = 0;
        this.state           = 2;
        this.ticker.stop();
    }

    /*
    *   properties
    */
    double getMillisPerSecond() { return 1000.0; }
    int    getState()           { return this.state; }
    boolean isCountDownMode()   { return this.countDownMode; }
    double getDuration()        { return this.durationSeconds; }

    @Override
    public void run()
    {
        tick();
    }
}
