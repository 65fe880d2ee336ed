package com.solvevia.multi_measures.seismometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.widget.AdSupportActivity;

import java.io.IOException;

/**
 * The seismometer and its engine: accelerometer readings, gravity taken out, become samples of
 * the enabled axes on the graph. With the alarm on, a counting clock first gives time to put the
 * phone down; after it, a reading beyond the alarm level sounds the alarm and shows the stop
 * clock, and a tap inside the clock cancels the alarm.
 */
public class SeismometerActivity extends AdSupportActivity implements SensorEventListener,
        CountDownClockView.OnCountDownClockViewListener {

    /**
     * One reading in g of the axes that channel holds (1 x, 2 y, 4 z); timestamp is the wall
     * clock in ms on the first sample of each second, 0 on the others.
     */
    public static class SeismometerSample {
        public double x;
        public double y;
        public double z;
        public int channel;
        public long timestamp;

        public void reset() {
            x = 0;
            y = 0;
            z = 0;
            channel = 0;
            timestamp = 0;
        }

        public void set(SeismometerSample sample) {
            x = sample.x;
            y = sample.y;
            z = sample.z;
            channel = sample.channel;
            timestamp = sample.timestamp;
        }
    }

    static boolean scrollingDisabled = false;

    /**
     * The share of the gravity estimate kept at each reading.
     */
    static final float GRAVITY_FILTER = 0.8f;

    SensorManager sensorManager;
    Sensor accelerometer;
    SeismometerGraphView graph;
    AlarmScaleView scale;
    AxisImageView axes;
    CountDownClockView clock = null;
    MediaPlayer alarm = new MediaPlayer();
    float[] gravity = null;
    final SeismometerSample sample = new SeismometerSample();
    long lastSecond = -1;
    boolean sampling = true;
    boolean armed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        buildScreen(true);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.topMargin = headerHeight;
        graph = new SeismometerGraphView(this);
        graph.setId(3);
        graph.setBackgroundColor(android.graphics.Color.BLACK);
        graph.setDelegate(this);
        contentContainer.addView(graph, lp);

        scale = new AlarmScaleView(this);
        contentContainer.addView(scale, new RelativeLayout.LayoutParams(lp));

        axes = new AxisImageView(this);
        RelativeLayout.LayoutParams alp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        alp.topMargin = headerHeight;
        contentContainer.addView(axes, alp);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Axes, scale and alarm level as the settings hold them now.
        graph.invalidate();
        scale.invalidate();
        axes.invalidate();
        if (sampling) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SETTINGS_SEISMOMETER_ALARM_ENABLED_KEY", true)) {
            showClock(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
        armed = false;
        stopAlarm();
        closeClock();
    }

    @Override
    protected void onDestroy() {
        alarm.release();
        super.onDestroy();
    }

    void showClock(boolean countingDown) {
        closeClock();
        clock = new CountDownClockView(this, countingDown);
        clock.setOnCountDownClockViewListener(this);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentContainer.addView(clock, lp);
        if (countingDown) {
            clock.start();
        }
    }

    void closeClock() {
        if (clock != null) {
            if (clock.countingDown) {
                clock.stop();
            }
            contentContainer.removeView(clock);
            clock = null;
        }
    }

    @Override
    public void onCountDownFinished() {
        closeClock();
        armed = true;
    }

    @Override
    public void onClockTapped() {
        stopAlarm();
        // Counts down again, so the phone can be put back before the alarm is armed.
        showClock(true);
    }

    void soundAlarm() {
        armed = false;
        showClock(false);
        String name = PreferenceManager.getDefaultSharedPreferences(this).getString("SETTINGS_SEISMOMETER_ALARM_SOUND_KEY", null);
        try {
            if (name == null) {
                name = getAssets().list("sounds/seismometer/alarm")[0].replace(".mp3", "");
            }
            AssetFileDescriptor afd = getAssets().openFd("sounds/seismometer/alarm/" + name + ".mp3");
            alarm.reset();
            alarm.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            alarm.prepare();
            alarm.setLooping(true);
            alarm.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void stopAlarm() {
        alarm.reset();
    }

    /**
     * Pixels from the centre of the alarm lines AlarmScaleView draws for the level and scale.
     */
    double alarmOffset(int level, int scaleType) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20 * (level + (scaleType == 1 ? 2 : 1)),
                getResources().getDisplayMetrics());
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (gravity == null) {
            gravity = event.values.clone();
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        float[] linear = new float[3];
        for (int i = 0; i < 3; i++) {
            gravity[i] = GRAVITY_FILTER * gravity[i] + (1 - GRAVITY_FILTER) * event.values[i];
            linear[i] = event.values[i] - gravity[i];
        }

        sample.x = linear[0] / SensorManager.GRAVITY_EARTH;
        sample.y = linear[1] / SensorManager.GRAVITY_EARTH;
        sample.z = linear[2] / SensorManager.GRAVITY_EARTH;
        sample.channel = (prefs.getBoolean("SETTINGS_SEISMOMETER_AXIS_X_ENABLED_KEY", true) ? 1 : 0)
                + (prefs.getBoolean("SETTINGS_SEISMOMETER_AXIS_Y_ENABLED_KEY", true) ? 2 : 0)
                + (prefs.getBoolean("SETTINGS_SEISMOMETER_AXIS_Z_ENABLED_KEY", true) ? 4 : 0);
        // A time mark on the first reading of each second of sensor time.
        long second = event.timestamp / 1000000000L;
        sample.timestamp = (second != lastSecond) ? System.currentTimeMillis() : 0;
        lastSecond = second;
        graph.addSample(sample);

        if (armed && sample.channel != 0) {
            int scaleType = Integer.parseInt(prefs.getString("SETTINGS_SEISMOMETER_SCALE_TYPE_KEY", "1"));
            int level = Integer.parseInt(prefs.getString("SETTINGS_SEISMOMETER_ALARM_LEVEL_KEY", "0"));
            if (Math.abs(SeismometerGraphView.getDisplayValue(sample, scaleType)) > alarmOffset(level, scaleType)) {
                soundAlarm();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * The graph scrolled back or forth by pixels; it draws the new stretch itself.
     */
    void onGraphScrolled(float pixels) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 3: // a tap on the graph starts or stops the recording
                sampling = !sampling;
                if (sampling) {
                    sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
                } else {
                    sensorManager.unregisterListener(this);
                }
                break;
            default: // menu and settings buttons
                super.onClick(v);
                break;
        }
    }
}
