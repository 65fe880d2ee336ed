/*
 * Reads the magnetometer, turns each reading into a field strength, feeds it into the graph's
 * static sample buffer and the meter strip, and plays an alert sound when the strength crosses the
 * threshold from settings. onCreate clears that shared buffer and lays out strip, centre pointer,
 * graph and a notice shown only when the device has no magnetometer. Listening is registered in
 * onResume and dropped in onPause, so readings arrive only while the screen is in front.
 */
package com.solvevia.multi_measures.teslameter;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.util.SoundManager;
import com.solvevia.multi_measures.widget.AdSupportActivity;
import com.solvevia.multi_measures.widget.DashedLineView;

import java.io.IOException;

/**
 * The teslameter: the magnetic field's strength in µT centres the meter strip and runs along the
 * graph; above the alert threshold the alert sound plays.
 */
public class TeslameterActivity extends AdSupportActivity implements SensorEventListener {

    SensorManager sensorManager;
    Sensor magnetometer;
    DualMeterLayout strip;
    MeterGraphView graph;
    TextView notice;
    boolean aboveThreshold = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // MeterGraphView's sample state is static and shared, so it is cleared here to start the
        // graph empty rather than with an earlier screen's samples.
        MeterGraphView.sampleCount = 0;
        MeterGraphView.currentValue = 0;

        buildScreen(true);

        strip = new DualMeterLayout(this);
        strip.setId(3);
        strip.setBackgroundColor(ContextCompat.getColor(this, R.color.TESLAMETER_GRAPH_BACKGROUND_COLOR));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight);
        lp.topMargin = headerHeight;
        contentContainer.addView(strip, lp);

        // The strip's centre is the reading.
        DashedLineView pointer = new DashedLineView(this);
        lp = new RelativeLayout.LayoutParams(4, headerHeight);
        lp.topMargin = headerHeight;
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentContainer.addView(pointer, lp);

        graph = new MeterGraphView(this);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, strip.getId());
        contentContainer.addView(graph, lp);

        notice = new TextView(this);
        notice.setText(R.string.IDS_TESLAMETER_NOT_AVAIL_INFO);
        notice.setTextColor(ContextCompat.getColor(this, R.color.TESLAMETER_GRAPH_INDEX_COLOR));
        notice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.LED_SCREEN_OUTPUT_FONT_SIZE));
        notice.setGravity(Gravity.CENTER);
        notice.setVisibility(magnetometer == null ? View.VISIBLE : View.GONE);
        // A copy of the graph's params, so the notice fills the same area below the strip.
        contentContainer.addView(notice, new RelativeLayout.LayoutParams(lp));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Unit and threshold as the settings hold them now.
        strip.refreshMeters();
        graph.invalidate();
        // Without a magnetometer nothing is registered and the notice stays shown.
        if (magnetometer != null) {
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Magnitude of the field vector, e.g. (30, 40, 0) gives 50.
        float strength = (float) Math.sqrt(x * x + y * y + z * z);

        MeterGraphView.currentValue = strength;
        // The part after the point, e.g. 50.75 gives 0.75.
        MeterGraphView.currentFraction = strength - (int) strength;
        // When the buffer is full the oldest sample is dropped by shifting the rest one slot left,
        // making room at the end.
        if (MeterGraphView.sampleCount == MeterGraphView.sampleValues.length) {
            System.arraycopy(MeterGraphView.sampleValues, 1, MeterGraphView.sampleValues, 0, MeterGraphView.sampleCount - 1);
            MeterGraphView.sampleCount--;
        }
        MeterGraphView.sampleValues[MeterGraphView.sampleCount++] = strength;
        // The newest sample at the right edge, the older ones a step apart to its left.
        for (int i = 0; i < MeterGraphView.sampleCount; i++) {
            // E.g. width 500, pixelsPerUnit 10 and three samples give x = 480, 490, 500.
            MeterGraphView.sampleXs[i] = graph.getWidth() - (MeterGraphView.sampleCount - 1 - i) * MeterGraphView.pixelsPerUnit;
        }
        graph.invalidate();
        strip.scrollMeters();
        strip.requestLayout();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The threshold is stored as a string and parsed each time, default "100".
        boolean above = strength > Integer.parseInt(prefs.getString("SETTINGS_TESLAMETER_ALERT_THRESHOLD_KEY", "100"));
        // Plays only on the rising edge, when this reading is above and the last was not; staying
        // above does not replay it.
        if (above && !aboveThreshold && prefs.getBoolean("SETTINGS_TESLAMETER_ALERT_ENABLED_KEY", true)) {
            String sound = prefs.getString("SETTINGS_TESLAMETER_ALERT_SOUND_KEY", null);
            try {
                if (sound == null) {
                    // With no sound chosen, the fourth entry listed under sounds/teslameter is
                    // used, its ".mp3" removed.
                    sound = getAssets().list("sounds/teslameter")[3].replace(".mp3", "");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            SoundManager.getInstance().playAsset("sounds/teslameter/" + sound + ".mp3");
        }
        // Updated on every reading, even with alerts off, so turning alerts on while already above
        // plays nothing until the strength drops and rises again.
        aboveThreshold = above;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
