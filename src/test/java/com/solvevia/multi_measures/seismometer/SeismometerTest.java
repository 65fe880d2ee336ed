/*
 * Drives SeismometerActivity under Robolectric with a shadow accelerometer that setUp registers.
 * read() feeds it readings, and idle() moves the main looper's clock so the countdown clock and
 * the alarm can be checked. Each test writes its preferences before open(), which builds the
 * activity. sensorTime keeps rising across read() calls within one test, so every event carries a
 * later timestamp than the one before. Touches go straight to views through touch(), and the
 * graph's samples, sampleCount and viewEnd are read directly as fields.
 */
package com.solvevia.multi_measures.seismometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SeismometerTest {

    SharedPreferences prefs;
    SensorManager sensors;
    Sensor accelerometer;
    ActivityController<SeismometerActivity> controller;
    /**
     * Nanosecond timestamp of the last reading sent. JUnit makes a new instance for each test, so
     * each test's first reading is stamped at 20 ms.
     */
    long sensorTime = 0;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The shadow SensorManager starts with no sensors, so this accelerometer is added before
        // the activity is built and looks one up.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Every media source reports a 2000 ms duration, so the shadow MediaPlayer can prepare and
        // play the alarm sound instead of failing for lack of media info.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    SeismometerActivity open() {
        // setup() runs create, start and resume. idle(0) then runs the main-looper tasks that are
        // already due, without moving time forward.
        controller = Robolectric.buildActivity(SeismometerActivity.class).setup();
        idle(0);
        return controller.get();
    }

    static void idle(long ms) {
        // The looper is paused, so delayed tasks such as the countdown run only when a test
        // advances its clock this way. Sensor timestamps are a separate clock that only read()
        // moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Readings 20 ms apart in sensor time. */
    void read(float x, float y, float z, int times) {
        for (int i = 0; i < times; i++) {
            // 20 ms in nanoseconds: 50 readings span 1 s of sensor time, and 300 span 6 s.
            sensorTime += 20_000_000L;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {x, y, z}).setTimestamp(sensorTime).build());
        }
    }

    static SeismometerActivity.SeismometerSample last(SeismometerGraphView graph) {
        // The newest sample sits at index sampleCount - 1, so this needs at least one sample to
        // have been recorded.
        return graph.samples[graph.sampleCount - 1];
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void stillTheTraceStaysCentredAndAShakeMovesIt() {
        prefs.edit().putBoolean("SETTINGS_SEISMOMETER_AXIS_Y_ENABLED_KEY", false).commit();
        SeismometerGraphView graph = open().graph;
        // Fifty steady readings make fifty samples, one per reading. The display value on scale 1
        // stays at zero, meaning a constant tilt leaves the trace centred.
        read(0.3f, 0.2f, 9.81f, 50);
        assertEquals(50, graph.sampleCount);
        assertEquals(0, SeismometerGraphView.getDisplayValue(last(graph), 1), 1e-6);
        assertEquals(5, last(graph).channel);

        // A single reading steps x up by 5 m/s² and leaves y and z as before.
        read(5.3f, 0.2f, 9.81f, 1);
        // Gravity taken out: 5 m/s² less the filter's share, in g, to the right.
        assertEquals(0.8 * 5 / SensorManager.GRAVITY_EARTH, last(graph).x, 1e-3);
        // Scale 0 must put this shake beyond 100, and scale 1 must place it further out still.
        assertTrue(SeismometerGraphView.getDisplayValue(last(graph), 0) > 100);
        assertTrue(SeismometerGraphView.getDisplayValue(last(graph), 1)
                > SeismometerGraphView.getDisplayValue(last(graph), 0));
    }

    @Test
    public void timeMarksComeOnceASecondAndDraggingScrollsBack() {
        SeismometerActivity seismometer = open();
        SeismometerGraphView graph = seismometer.graph;
        read(0, 0, 9.81f, 150);
        read(0, 0, 9.81f, 150);
        int marks = 0;
        for (int i = 0; i < graph.sampleCount; i++) {
            // A sample carries a nonzero timestamp only when it holds a time mark, so counting
            // nonzero timestamps counts the marks.
            marks += graph.samples[i].timestamp > 0 ? 1 : 0;
        }
        // Readings from 0.02 s to 6.00 s of sensor time: one mark in each of seconds 0 to 6.
        assertEquals(7, marks);

        int end = graph.viewEnd;
        // This drag moves 80 px upward and must lower viewEnd, which moves the view back toward
        // older samples.
        touch(graph, MotionEvent.ACTION_DOWN, 100, 100);
        touch(graph, MotionEvent.ACTION_MOVE, 100, 60);
        touch(graph, MotionEvent.ACTION_MOVE, 100, 20);
        touch(graph, MotionEvent.ACTION_UP, 100, 20);
        assertTrue(graph.viewEnd < end);
        // A slow drag, each move less than half a row, scrolls as far as one quick move.
        end = graph.viewEnd;
        touch(graph, MotionEvent.ACTION_DOWN, 100, 100);
        touch(graph, MotionEvent.ACTION_MOVE, 100, 80);
        // quick is viewEnd after a single 20 px move. The twenty 1 px moves that follow cover
        // another 20 px and must scroll the same distance, within one sample.
        int quick = graph.viewEnd;
        for (int y = 79; y >= 60; y--) {
            touch(graph, MotionEvent.ACTION_MOVE, 100, y);
        }
        touch(graph, MotionEvent.ACTION_UP, 100, 60);
        assertEquals(end - quick, quick - graph.viewEnd, 1);

        // A tap reaches the screen, which stops and restarts the recording.
        touch(graph, MotionEvent.ACTION_DOWN, 100, 100);
        touch(graph, MotionEvent.ACTION_UP, 100, 100);
        read(0, 0, 9.81f, 10);
        // Still 300: the first tap stopped recording, so these ten readings added no samples. The
        // second tap restarts it, and the next ten give 310.
        assertEquals(300, graph.sampleCount);
        touch(graph, MotionEvent.ACTION_DOWN, 100, 100);
        touch(graph, MotionEvent.ACTION_UP, 100, 100);
        read(0, 0, 9.81f, 10);
        assertEquals(310, graph.sampleCount);
    }

    @Test
    public void afterTheCountdownAShakeSoundsTheAlarmUntilStopIsTapped() {
        // The alarm level is stored as the string "1" and must be in place before open() builds
        // the activity.
        prefs.edit().putString("SETTINGS_SEISMOMETER_ALARM_LEVEL_KEY", "1").commit();
        SeismometerActivity seismometer = open();
        read(0, 0, 9.81f, 20);
        // After 20 readings (0.4 s of sensor time), the looper has not moved, so the countdown is
        // still running.
        assertTrue(seismometer.clock.countingDown);
        // A 9 m/s² shake during the countdown must not sound the alarm.
        read(9, 0, 9.81f, 1);
        assertFalse(seismometer.alarm.isPlaying());
        read(0, 0, 9.81f, 40);

        // Four seconds of looper time end the countdown, and the activity then drops its clock
        // view.
        idle(4000);
        assertNull(seismometer.clock);
        // Below the level (60 dp on the logarithmic scale): no alarm.
        read(0.3f, 0, 9.81f, 1);
        assertFalse(seismometer.alarm.isPlaying());
        // A 6 m/s² step is above the level. It starts the alarm and brings back a clock view that
        // is not counting down.
        read(6, 0, 9.81f, 1);
        assertTrue(seismometer.alarm.isPlaying());
        CountDownClockView stop = seismometer.clock;
        assertFalse(stop.countingDown);

        idle(10);
        // A single ACTION_DOWN at the centre of the view is enough to silence the alarm and
        // restart the countdown.
        touch(stop, MotionEvent.ACTION_DOWN, stop.getWidth() / 2f, stop.getHeight() / 2f);
        assertFalse(seismometer.alarm.isPlaying());
        assertTrue(seismometer.clock.countingDown);
    }

    @Test
    public void withTheAlarmOffNothingSounds() {
        prefs.edit().putBoolean("SETTINGS_SEISMOMETER_ALARM_ENABLED_KEY", false).commit();
        SeismometerActivity seismometer = open();
        // With the alarm switched off, no countdown clock is created at all.
        assertNull(seismometer.clock);
        idle(4000);
        read(0, 0, 9.81f, 20);
        read(9, 0, 9.81f, 1);
        assertFalse(seismometer.alarm.isPlaying());
    }

    @Test
    public void changedSettingsShowOnReturnAndTheMenuGoesBack() {
        SeismometerActivity seismometer = open();
        // Both flags are cleared first, so a later invalidation can only come from the pause and
        // resume.
        shadowOf(seismometer.scale).clearWasInvalidated();
        shadowOf(seismometer.axes).clearWasInvalidated();
        controller.pause().resume();
        assertTrue(shadowOf(seismometer.scale).wasInvalidated());
        assertTrue(shadowOf(seismometer.axes).wasInvalidated());
        // Clicking the view with id 1 must finish the activity.
        seismometer.findViewById(1).performClick();
        assertTrue(seismometer.isFinishing());
    }

    @Test
    public void alarmStatesDisplayValuesAndTheHistoryLimit() {
        SeismometerActivity.SeismometerSample s = new SeismometerActivity.SeismometerSample();
        s.x = -0.3;
        s.y = 0.5;
        s.z = -0.8;
        // A single sample with x -0.3, y 0.5 and z -0.8 is checked against channels 0 to 7, which
        // return either 1 or -1.
        assertEquals(-1, SeismometerGraphView.getAlarmState(s, 1));
        assertEquals(1, SeismometerGraphView.getAlarmState(s, 2));
        assertEquals(1, SeismometerGraphView.getAlarmState(s, 3));
        assertEquals(-1, SeismometerGraphView.getAlarmState(s, 5));
        assertEquals(-1, SeismometerGraphView.getAlarmState(s, 6));
        assertEquals(1, SeismometerGraphView.getAlarmState(s, 0));
        // x+y (0.58, positive) weighs less than z (-0.8).
        assertEquals(-1, SeismometerGraphView.getAlarmState(s, 7));

        s.channel = 1;
        // On channel 1, scale 0 is x times the factor: -0.3 × 366.67 = -110.0.
        assertEquals(-0.3 * 366.66666f, SeismometerGraphView.getDisplayValue(s, 0), 1e-3);
        double log = 0.3 * 366.66666f;
        // Scale 1 adds the log base 1.3 of the magnitude and keeps the sign: 110 + ln 110 / ln 1.3
        // ≈ 110 + 17.9, giving about -127.9.
        assertEquals(-(log + Math.log(log) / Math.log(1.3)), SeismometerGraphView.getDisplayValue(s, 1), 1e-3);
        s.x = 2;
        // For x = 2, scale 0 would give 733.3. Scale 1 must return exactly 314.2857142857143, so
        // the log formula above is not what applies here.
        assertEquals(314.2857142857143, SeismometerGraphView.getDisplayValue(s, 1), 1e-9);
        s.channel = 0;
        // Channel 0 displays zero on scale 1, whatever the axis values are.
        assertEquals(0, SeismometerGraphView.getDisplayValue(s, 1), 0);

        SeismometerGraphView graph = open().graph;
        // 2100 readings leave 1999 samples, with viewEnd at the newest. The history is capped, so
        // older samples are dropped.
        read(0, 0, 9.81f, 2100);
        assertEquals(1999, graph.sampleCount);
        assertEquals(1999, graph.viewEnd);
    }
}
