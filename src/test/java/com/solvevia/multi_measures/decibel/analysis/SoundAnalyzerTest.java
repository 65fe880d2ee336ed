/*
 * Drives SoundAnalyzer directly, without a recorder, by feeding it 1024-sample frames of a 44100
 * Hz sine, and collects each current level the listener hears in levels. The tests cover reading a
 * known level, min, max and peak tracking and their resets, calibration, ignoring frames of
 * another length, pacing by response time, the text report with its Leq, the weighting tables and
 * how an LED number handles values too large to show. sample is kept across feed calls, so
 * successive frames continue the sine without a jump in phase.
 */
package com.solvevia.multi_measures.decibel.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvevia.multi_measures.decibel.view.LedNumberView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundAnalyzerTest {

    final List<Double> levels = new ArrayList<>();
    long sample = 0;

    SoundAnalyzer analyzer(float responseTime) {
        SoundAnalyzer analyzer = new SoundAnalyzer();
        analyzer.setResponseTime(responseTime);
        analyzer.setLevelListener((time, current, min, max, average, peak) -> levels.add(current));
        return analyzer;
    }

    void feed(SoundAnalyzer analyzer, double frequency, double amplitude, int frames) {
        for (int f = 0; f < frames; f++) {
            short[] frame = new short[1024];
            for (int i = 0; i < 1024; i++, sample++) {
                frame[i] = (short) Math.round(amplitude * 32767 * Math.sin(2 * Math.PI * frequency * sample / 44100.0));
            }
            analyzer.processSamples(frame);
        }
        // Levels are posted to the main looper, so it is idled before any assertion reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aKnownToneReadsItsLevelAndTheExtremesFollow() {
        // A response time of 0 flushes a level after every frame.
        SoundAnalyzer analyzer = analyzer(0f);
        feed(analyzer, 1000, 0.1, 3);
        // 20 x log10(0.1) + 120.75 = 100.75 dB.
        assertEquals(20 * Math.log10(0.1) + 120.75, analyzer.currentLevel, 0.3);

        feed(analyzer, 1000, 0.5, 2);
        feed(analyzer, 1000, 0.01, 2);
        // Amplitude 0.5 gives about 114.73 dB as the maximum, and 0.01 gives 80.75 dB as the
        // minimum.
        assertEquals(20 * Math.log10(0.5) + 120.75, analyzer.maxLevel, 0.3);
        assertEquals(20 * Math.log10(0.01) + 120.75, analyzer.minLevel, 0.3);
        assertTrue(analyzer.peakLevel >= analyzer.maxLevel);

        analyzer.resetMax();
        // resetMax drops the maximum to 0 and reset lifts the minimum to 1000, so the next level
        // replaces either one.
        assertEquals(0, analyzer.maxLevel, 0);
        analyzer.reset();
        assertEquals(1000, analyzer.minLevel, 0);

        // The trim shifts the level; frames of another length are ignored.
        analyzer.setCalibration(-7);
        feed(analyzer, 1000, 0.1, 1);
        // The -7 trim turns 100.75 into 93.75.
        assertEquals(20 * Math.log10(0.1) + 120.75 - 7, analyzer.currentLevel, 0.3);
        int heard = levels.size();
        analyzer.processSamples(new short[512]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(heard, levels.size());
    }

    @Test
    public void levelsComeOncePerResponseTime() throws InterruptedException {
        SoundAnalyzer analyzer = analyzer(0.3f);
        feed(analyzer, 1000, 0.1, 3);
        // At 0.3 s, three frames fed at once give no level yet, because the window is timed on the
        // wall clock, not on the audio.
        assertTrue(levels.isEmpty());
        Thread.sleep(320);
        feed(analyzer, 1000, 0.1, 3);
        // After 320 ms of wall time the next batch brings exactly one level.
        assertEquals(1, levels.size());
    }

    @Test
    public void theReportListsEachLevelAfterItsStartTimeAndTheEnergyAverageAsLeq() {
        SoundAnalyzer analyzer = analyzer(0f);
        feed(analyzer, 1000, 0.1, 2);
        feed(analyzer, 1000, 0.01, 1);
        String report = analyzer.getReport();
        String[] lines = report.split("\n");
        int recorded = java.util.Arrays.asList(lines).indexOf("Recorded values (dB):");
        assertTrue(lines[recorded + 1].matches("\\d{4}/\\d\\d/\\d\\d, \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
        assertEquals(100.7, Double.parseDouble(lines[recorded + 2]), 0.3);
        assertEquals(80.7, Double.parseDouble(lines[recorded + 3]), 0.3);
        // The energy average of the two levels, not the last one.
        double leq = 10 * Math.log10((Math.pow(10, 10.07) + Math.pow(10, 8.07)) / 2);
        String leqLine = report.substring(report.indexOf("Leq  (dB): "));
        // Offset 11 skips the label "Leq  (dB): ", which is 11 characters long.
        assertEquals(leq, Double.parseDouble(leqLine.substring(11, leqLine.indexOf('\n'))), 0.3);
    }

    @Test
    public void weightingsMatchTheStandardValues() {
        assertEquals(0.0, WeightingTables.weighting('A', 1000), 0.05);
        assertEquals(-19.1, WeightingTables.weighting('A', 100), 0.1);
        assertEquals(-2.5, WeightingTables.weighting('A', 10000), 0.1);
        assertEquals(-5.6, WeightingTables.weighting('B', 100), 0.1);
        assertEquals(-4.3, WeightingTables.weighting('B', 10000), 0.1);
        assertEquals(-0.3, WeightingTables.weighting('C', 100), 0.1);
        assertEquals(-4.4, WeightingTables.weighting('C', 10000), 0.1);
        // 512 entries, one for each bin in the lower half of a 1024-point FFT.
        assertEquals(512, WeightingTables.correctionCurveA.length);
        // Bin k stands at k x 44100 / 1024 Hz: bin 232 is 9991 Hz.
        assertEquals(WeightingTables.weighting('C', 232 * 44100.0 / 1024), WeightingTables.correctionCurveC[232], 1e-9);
        // Bin 232 is 232 x 44100 / 1024, about 9991 Hz, so its A value matches the -2.5 dB found
        // at 10 kHz.
        assertEquals(-2.5, WeightingTables.correctionCurveA[232], 0.1);
    }

    @Test
    public void anLedNumberKeepsItsDigitsForTooLargeAValue() {
        LedNumberView number = new LedNumberView(RuntimeEnvironment.getApplication(), 4, "decibel_blue");
        number.setNumber(85.25);
        number.setNumber(1000);
        // 1000 and 999.97 both need five digits in tenths (999.97 rounds to 1000.0), more than
        // four places hold, so the display keeps 85.3 from 85.25.
        number.setNumber(999.97);
        // No index past the digit table; the display still reads 85.3.
        android.widget.ImageView[] digits = org.robolectric.util.ReflectionHelpers.getField(number, "digitViews");
        android.graphics.Bitmap[] glyphs = org.robolectric.util.ReflectionHelpers.getField(number, "digitBitmaps");
        assertEquals(glyphs[8], ((android.graphics.drawable.BitmapDrawable) digits[1].getDrawable()).getBitmap());
        assertEquals(glyphs[3], ((android.graphics.drawable.BitmapDrawable) digits[3].getDrawable()).getBitmap());
    }
}
