/*
 * Runs DecibelActivity end to end with ToneSource feeding the shadow AudioRecord a sine tone in
 * real time, then checks what reaches the analyzer and the views: the LED numbers, gauge and
 * ladder, the weighting and calibration shifts, the graph pages and their tap toggles, the
 * reset-max question and the mailed report. Many checks read private fields by reflection, so
 * renaming those fields breaks the tests. setUp grants RECORD_AUDIO before any activity is built;
 * tearDown pauses the activity so its recorder stops, then clears the shadow source.
 */
package com.solvevia.multi_measures.decibel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.decibel.graph.BarGraphView;
import com.solvevia.multi_measures.decibel.graph.SpectrumView;
import com.solvevia.multi_measures.decibel.view.LedNumberView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DecibelTest {

    SharedPreferences prefs;
    ActivityController<DecibelActivity> controller;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Pausing makes the recorder inactive, as the first test checks, so no recording
            // thread outlives the test.
            controller.pause();
        }
        ShadowAudioRecord.clearSource();
    }

    /**
     * Builds and resumes the activity, then plays the tone for ms of real time while idling the
     * main looper, so posted levels reach the views.
     */
    DecibelActivity listen(ToneSource tone, long ms) throws InterruptedException {
        controller = Robolectric.buildActivity(DecibelActivity.class).setup();
        tone.play(ms);
        return controller.get();
    }

    /** Leaves and comes back, once the recorder has stopped. */
    void restart(ToneSource tone) throws InterruptedException {
        // Changed preferences take effect only through this pause and resume; the 100 ms gap gives
        // the recorder time to stop before recording starts again.
        controller.pause();
        tone.play(100);
        controller.resume();
    }

    /** The number an LED number view shows. */
    static double shown(LedNumberView view) {
        // Reads the digits back by identity: each digit view's bitmap is looked up in the glyph
        // table, whose index is the digit, and an empty view counts as 0. The last digit is
        // tenths, so views showing 0, 8, 5 and 3 give 853 / 10 = 85.3. Every drawable must be one
        // of the glyph bitmaps.
        ImageView[] digits = ReflectionHelpers.getField(view, "digitViews");
        Bitmap[] glyphs = ReflectionHelpers.getField(view, "digitBitmaps");
        double value = 0;
        for (ImageView digit : digits) {
            int d = 0;
            if (digit.getDrawable() != null) {
                Bitmap b = ((BitmapDrawable) digit.getDrawable()).getBitmap();
                while (glyphs[d] != b) {
                    d++;
                }
            }
            value = value * 10 + d;
        }
        return value / 10;
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and place make one tap for the view's touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void aToneShowsItsLevelOnTheNumbersGaugeAndLadder() throws Exception {
        ToneSource tone = ToneSource.install(1000, 0.1);
        DecibelActivity meter = listen(tone, 2000);
        // Amplitude 0.1 gives 20 x log10(0.1) + 120.75 = -20 + 120.75 = 100.75 dB.
        double expected = 20 * Math.log10(0.1) + 120.75;
        assertEquals(expected, meter.soundAnalyzer.currentLevel, 0.5);
        // shown keeps one decimal, so 0.06 covers the rounding of the displayed tenths.
        assertEquals(meter.soundAnalyzer.currentLevel, shown(meter.currentNumber), 0.06);
        assertEquals(expected, shown(meter.numbers[0]), 0.5);
        assertEquals(expected, shown(meter.numbers[1]), 0.5);
        assertEquals(expected, shown(meter.numbers[2]), 0.5);
        assertTrue(shown(meter.numbers[3]) >= shown(meter.numbers[2]));
        assertEquals(expected, (double) ReflectionHelpers.getField(meter.gauge, "level"), 0.5);
        assertEquals(expected, (double) ReflectionHelpers.getField(meter.ladder, "level"), 0.5);
        // With no weighting chosen, the label reads "dB Z".
        assertEquals("dB Z", meter.unitLabel.getText().toString());

        // Left, it records no more.
        controller.pause();
        assertFalse(meter.recorder.isActive());
        // Back at once, while the last read is still under way: one recording loop, not two.
        controller.resume();
        tone.play(300);
        assertEquals(1, recordingLoops());
    }

    static int recordingLoops() {
        int loops = 0;
        // Counts stack frames named recordLoop in every live thread, one per running loop.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                loops += frame.getMethodName().equals("recordLoop") ? 1 : 0;
            }
        }
        return loops;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBandsBarReachesItsLevelAndAnOversizedSpectrumIsRefused() {
        // Peaks are turned off so only the bars are drawn.
        prefs.edit().putBoolean("SETTINGS_DECIBEL_SHOW_PEAKS_KEY", false).commit();
        Bitmap bitmap = Bitmap.createBitmap(270, 120, Bitmap.Config.ARGB_8888);
        // 1 px a dB, and bars 10 px wide: a 62 dB band fills the segments up to the 60 dB line.
        BarGraphView bars = new BarGraphView(RuntimeEnvironment.getApplication());
        bars.layout(0, 0, 270, 120);
        ((double[]) ReflectionHelpers.getField(bars, "barLevels"))[0] = 62;
        bars.draw(new Canvas(bitmap));
        int green = RuntimeEnvironment.getApplication().getColor(R.color.DECIBEL_GRAPH_SPECTRUM_COLOR);
        // Column 5 lies in the first bar; a pixel inside the filled segments must have the
        // spectrum colour, and one a few rows higher, past the last filled segment, must not.
        assertEquals(green, bitmap.getPixel(5, 62));
        assertNotEquals(green, bitmap.getPixel(5, 57));

        SpectrumView spectrum = new SpectrumView(RuntimeEnvironment.getApplication());
        spectrum.layout(0, 0, 270, 120);
        // Arrays of 4096 values with zero counts; the only check is that drawing completes without
        // throwing.
        spectrum.setData(new double[4096], new double[4096], new double[4096], 0, 0);
        spectrum.draw(new Canvas(bitmap));
    }

    @Test
    public void weightingsAndTheCalibrationTrimShiftTheLevel() throws Exception {
        ToneSource tone = ToneSource.install(100, 0.1);
        DecibelActivity meter = listen(tone, 1500);
        // The unweighted level at 100 Hz is the baseline; each weighting must move the level by
        // its standard response there.
        double z = meter.soundAnalyzer.currentLevel;
        // The standard A, B and C responses at 100 Hz.
        double[] expected = {-19.1, -5.6, -0.3};
        for (int w = 0; w < 3; w++) {
            // Weightings are picked by index, "0", "1" and "2" for A, B and C; "3" returns to the
            // one that gives the baseline.
            prefs.edit().putString("SETTINGS_DECIBEL_FREQUENCY_FILTER_KEY2", String.valueOf(w)).commit();
            restart(tone);
            tone.play(1500);
            assertEquals(expected[w], meter.soundAnalyzer.currentLevel - z, 1.0);
        }

        prefs.edit().putString("SETTINGS_DECIBEL_FREQUENCY_FILTER_KEY2", "3")
                .putString("SETTINGS_DECIBEL_CALIBRATION_VALUE_KEY2", "5").commit();
        restart(tone);
        tone.play(1500);
        // Calibration "5" adds 5 dB to the baseline level.
        assertEquals(z + 5, meter.soundAnalyzer.currentLevel, 0.3);
    }

    @Test
    public void thePagesShowHistoryWaveSpectrumAndBandsAndTapsToggle() throws Exception {
        DecibelActivity meter = listen(ToneSource.install(2000, 0.3), 1500);
        assertFalse(((List<?>) ReflectionHelpers.getField(meter.pages.histogramView, "samples")).isEmpty());
        assertTrue(((List<?>) ReflectionHelpers.getField(meter.pages.waveView, "history")).size() > 0);
        // 44 Hz is about one FFT bin, since 44100 / 1024 is about 43.07 Hz.
        assertEquals(2000, (double) ReflectionHelpers.getField(meter.pages.fftView, "markerFrequency"), 44);
        double[] bands = ReflectionHelpers.getField(meter.pages.barView, "barLevels");
        int loudest = 0;
        for (int i = 0; i < bands.length; i++) {
            loudest = bands[i] > bands[loudest] ? i : loudest;
        }
        assertEquals(16, loudest); // the 1778..2239 Hz third octave

        meter.pager.setCurrentItem(2);
        // Page 2 of the pager is the FFT page.
        assertEquals("FFT", meter.pages.getPageTitle(meter.pager.getCurrentItem()));

        tap(meter.pages.histogramView);
        // A tap on the history page moves the response time setting to "1", which the analyzer
        // applies as 0.2 s.
        assertEquals("1", prefs.getString("SETTINGS_DECIBEL_RESPONSE_TIME_KEY2", "0"));
        assertEquals(0.2f, (float) ReflectionHelpers.getField(meter.soundAnalyzer, "responseTime"), 0);
        tap(meter.pages.fftView);
        // A tap on the FFT page turns the peaks setting off.
        assertFalse(prefs.getBoolean("SETTINGS_DECIBEL_SHOW_PEAKS_KEY", true));
    }

    @Test
    public void resetMaxAsksAndSendHandsTheReportToMail() throws Exception {
        ToneSource tone = ToneSource.install(1000, 0.5);
        DecibelActivity meter = listen(tone, 1200);
        // Dropping from 0.5 to 0.05 lowers the level by 20 x log10(10) = 20 dB, so the kept
        // maximum stays more than 15 dB above the current level.
        tone.amplitude = 0.05;
        tone.play(1200);
        double loud = meter.soundAnalyzer.maxLevel;
        assertTrue(loud > meter.soundAnalyzer.currentLevel + 15);

        // The views with ids 6 and 3 are the ones whose clicks open the reset question and the
        // mail chooser, as the assertions show.
        meter.findViewById(6).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        tone.play(20);
        // The negative button leaves the maximum unchanged; the positive one below resets it,
        // after which it is rebuilt from the quiet tone.
        assertEquals(loud, meter.soundAnalyzer.maxLevel, 0);
        meter.findViewById(6).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tone.play(20);
        assertTrue(meter.soundAnalyzer.maxLevel < loud - 15);

        meter.findViewById(3).performClick();
        Intent chooser = shadowOf(meter).getNextStartedActivity();
        // The send button opens a chooser that wraps an ACTION_SENDTO intent carrying the
        // analyzer's report as its text.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Recorded values (dB):"));
    }
}
