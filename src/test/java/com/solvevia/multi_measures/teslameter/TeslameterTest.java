package com.solvevia.multi_measures.teslameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.util.SoundManager;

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
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeslameterTest {

    SharedPreferences prefs;
    SensorManager sensors;
    Sensor magnetometer;
    ActivityController<TeslameterActivity> controller;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // The sound singleton outlives each test's application: give it this test's player.
        ReflectionHelpers.setField(SoundManager.getInstance(), "mediaPlayer", new MediaPlayer());
    }

    TeslameterActivity open() {
        shadowOf(sensors).addSensor(magnetometer);
        controller = Robolectric.buildActivity(TeslameterActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    void field(float x, float y, float z) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(new float[] {x, y, z}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a view draws along paths, such as the strip's labels. */
    static List<String> labels(View view) {
        List<String> texts = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /** Where the strip shown draws value v, in the layout's pixels. */
    static float stripX(DualMeterLayout strip, float v) {
        return ((RelativeLayout.LayoutParams) strip.meters[0].getLayoutParams()).leftMargin + (v - (strip.minIndex - 20)) * 20;
    }

    static boolean alertPlaying() {
        return ((MediaPlayer) ReflectionHelpers.getField(SoundManager.getInstance(), "mediaPlayer")).isPlaying();
    }

    @Test
    public void aFieldReadsItsStrengthOnTheStripAndGraph() {
        TeslameterActivity meter = open();
        field(30, 40, 0);
        assertEquals(50f, MeterGraphView.currentValue, 1e-4);
        assertEquals(meter.strip.getWidth() / 2f, stripX(meter.strip, 50), 1);
        assertEquals(50f, MeterGraphView.sampleValues[MeterGraphView.sampleCount - 1], 1e-4);
        assertEquals(meter.graph.getWidth(), MeterGraphView.sampleXs[MeterGraphView.sampleCount - 1], 1e-4);
        assertTrue(labels(meter.strip.meters[0]).contains("50"));

        field(0, 0, 60);
        assertEquals(2, MeterGraphView.sampleCount);
        assertEquals(meter.graph.getWidth() - MeterGraphView.pixelsPerUnit, MeterGraphView.sampleXs[0], 1e-4);
        assertEquals(meter.strip.getWidth() / 2f, stripX(meter.strip, 60), 1);

        prefs.edit().putString("SETTINGS_TESLAMETER_UNIT_KEY", "1").commit();
        controller.pause().resume();
        assertTrue(labels(meter.strip.meters[0]).contains("500"));
    }

    @Test
    public void aboveTheThresholdTheAlertSounds() {
        prefs.edit().putString("SETTINGS_TESLAMETER_ALERT_THRESHOLD_KEY", "150").commit();
        open();
        field(0, 0, 140);
        assertFalse(alertPlaying());
        field(0, 0, 160);
        assertTrue(alertPlaying());

        prefs.edit().putBoolean("SETTINGS_TESLAMETER_ALERT_ENABLED_KEY", false).commit();
        ((MediaPlayer) ReflectionHelpers.getField(SoundManager.getInstance(), "mediaPlayer")).reset();
        field(0, 0, 100);
        field(0, 0, 200);
        assertFalse(alertPlaying());
    }

    @Test
    public void withoutASensorTheNoticeShows() {
        controller = Robolectric.buildActivity(TeslameterActivity.class).setup();
        TeslameterActivity meter = controller.get();
        assertEquals(View.VISIBLE, meter.notice.getVisibility());
        assertEquals(meter.getString(com.solvevia.multi_measures.R.string.IDS_TESLAMETER_NOT_AVAIL_INFO), meter.notice.getText().toString());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void aChangedThresholdShowsOnReturnAndTheMenuGoesBack() {
        TeslameterActivity meter = open();
        shadowOf(meter.graph).clearWasInvalidated();
        controller.pause().resume();
        assertTrue(shadowOf(meter.graph).wasInvalidated());
        meter.findViewById(1).performClick();
        assertTrue(meter.isFinishing());
    }

    @Test
    public void theStripSwapsPastItsWindowAndTheGraphScalesValues() {
        TeslameterActivity meter = open();
        DualMeterLayout strip = meter.strip;
        MeterScaleView first = strip.meters[0];
        field(0, 0, 190);
        // Past 180 the other strip takes over, centred on 190's ten.
        assertTrue(strip.meters[0] != first);
        assertEquals(110, strip.minIndex);
        assertEquals(270, strip.maxIndex);
        assertEquals(190, strip.meters[0].getMidValue());
        assertEquals(strip.getWidth() / 2f, stripX(strip, 190), 1);
        field(0, 0, 15);
        assertEquals(-70, strip.minIndex);
        assertEquals(90, strip.maxIndex);
        assertEquals(strip.getWidth() / 2f, stripX(strip, 15), 1);

        // Ten units rise one grid spacing: the trace ends at 15 µT, the threshold line at 100.
        MeterGraphView graph = meter.graph;
        final float[] traceEnd = new float[1];
        final List<Float> lines = new ArrayList<>();
        int red = thresholdColor(meter);
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLines(float[] points, int offset, int count, Paint paint) {
                traceEnd[0] = points[offset + count - 1];
            }

            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                if (paint.getColor() == red) {
                    lines.add(y0);
                }
            }
        });
        float unit = MeterGraphView.gridSpacing / 10.0f;
        assertEquals(graph.getHeight() - 15 * unit, traceEnd[0], 1e-3);
        assertEquals(List.of((float) (int) (graph.getHeight() - 100 * unit)), lines);
    }

    static int thresholdColor(Context context) {
        return android.support.v4.content.ContextCompat.getColor(context, com.solvevia.multi_measures.R.color.TESLAMETER_GRAPH_THRESHOLD_COLOR);
    }
}
