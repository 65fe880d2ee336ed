/*
 * Turns 1024-sample blocks of 16-bit audio into calibrated sound levels and a spectrum, and
 * reports both to listeners on the main looper. processSamples windows each block, runs a real
 * FFT, converts each bin to a weighted dB level and sums the bins into one frame level. Frames
 * gather in frameLevels until responseTime has passed; flushAverage then power-averages them into
 * currentLevel, updates min, max and Leq, and appends to the text history. Separately, once at
 * least updateInterval has passed since the last post, flushSpectrum posts the per-bin arrays with
 * an interpolated peak. reset restarts the statistics and history, and getReport turns them into
 * text.
 */
package com.solvevia.multi_measures.decibel.analysis;

import android.os.Handler;
import android.os.Looper;

import org.jtransforms.fft.DoubleFFT_1D;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SoundAnalyzer {

    /**
     * Both listeners are read inside posted Runnables, so a listener set or cleared later still
     * affects reports already queued.
     */
    private LevelListener levelListener				= null;
    private SpectrumListener spectrumListener       = null;

    private Handler handler							= null;

    private long startTime							= 0;
    /**
     * One string per report line: a timestamp when the list starts empty, then one formatted level
     * per averaging window.
     */
    private ArrayList<String> history				= null;
    private int historyLimit 						= 300;
    private float elapsedSeconds 		    		= 0;

    /**
     * lastUpdateTime times spectrum posts; lastFrameTime is reset only by flushAverage, so the
     * interval in processSamples is time since the last window closed.
     */
    private long lastUpdateTime						= 0;
    private long lastFrameTime						= 0;
    private float updateInterval					= 0.1f;

    private double[] 	samples 					= new double[1024];
    private int 		sampleCount  			    = 0;
    private double[] 	frameLevels					= null;
    /**
     * The public level fields are dB values written on the thread that calls processSamples;
     * minLevel starts at 1000 so the first positive level replaces it.
     */
    public  double 		currentLevel		    	= 0;
    public 	double 		maxLevel					= 0;
    public 	double 		minLevel					= 1000;
    public 	double 		peakLevel					= 0;
    private double 		averageLevel				= 0;

    private double      energySum   			    = 0;
    private double      frameCount 					= 0;

    private double 		calibration 				= 0;

    /**
     * Added to every bin's full-scale dB value; setReferenceOffset keeps 125 as the base.
     */
    private double 		referenceOffset 			= 125;
    private float			responseTime				= 0.5f;

    private int 		skipFrames					= 0;				// frames to skip before processing starts

    /**
     * Slots hold FFT bins 1 to 510 at index bin minus 1 (1023/2 is 511 slots), so slot 0 is about
     * 43 Hz.
     */
    private double[] 	binLevels					= new double[1023/2];
    private double[] 	binFrequencies				= new double[1023/2];
    private double[] 	peakHold					= new double[1023/2];
    /**
     * One row per frame of the current averaging window (row = sampleCount), each holding the
     * unweighted SPL per slot.
     */
    private double[][] 	binHistory					= new double[1024/2][1023/2];

    private int weighting = 0;


    private DoubleFFT_1D fft                      		= new DoubleFFT_1D(1024);

    public SoundAnalyzer() {
        lastFrameTime = System.currentTimeMillis();
        startTime = System.currentTimeMillis();
        handler = new Handler(Looper.getMainLooper());
        history = new ArrayList<String>();

        frameLevels = new double[1024/2];
    }

    // in: FFT bin index [0..511] and weighting (0=A, 1=B, 2=C, 3=none)
    // out: decibel value correction for that fft bin acc. to weighting curve
    private double weightingCorrection(int index, int type) {
        double value = 0;

        if (type == 3)
            return 0;

        // Out-of-range indexes return 0 before any table is read.
        if (index < 0 || index >= 1024/2)
            return 0;

        if (type == 0) {
            value = WeightingTables.correctionCurveA[index];
        }
        else if (type == 1) {
            value = WeightingTables.correctionCurveB[index];
        }
        else if (type == 2) {
            value = WeightingTables.correctionCurveC[index];
        }

        return value;
    }

    // parabola estimation of peak given neighboring points
    private void estimatePeak(double[] freq, double[] values, double[] peakBinIndex, double[] peakFrequency) {
        // Finds the largest value. If it lies at the first or last index, peakBinIndex and
        // peakFrequency are left as they are.
        int    index = 1;

        // index starts at 1, so values needs at least two entries; ties keep the earlier index
        // because only a strictly larger value moves it.
        for (int i=0; i<freq.length; i++) {
            if (values[index] < values[i]) {
                index = i;
            }
        }

        // interpolate the maximum from its neighboring points
        if (index > 0 &&
                index < (freq.length - 1)) {
            // Parabola through three points: offset = (right - left) / (2*(2*mid - left - right)).
            // With left 60, mid 66, right 64 the offset is 4/16 = 0.25, so the peak lands at index
            // + 0.25.
            peakBinIndex[0] = index +
                    (values[index+1] - values[index-1])/
                            (4*values[index] - 2*values[index-1] -
                                    2*values[index+1]);

            // The +1 maps the slot back to its FFT bin. For example, peakBinIndex 22.0 gives bin 23,
            // and 23 * 44100 / 1024 ≈ 990.5 Hz.
            peakFrequency[0] = (peakBinIndex[0] + 1) * 44100.0 / 1024;
        }
    }

    // Hann window
    private double[] applyWindow(double[] samples) {
        // n is half the length; i runs from -n to n-1, and the weight 0.5+0.5*cos(i*pi/(n+1)) is 1
        // at the centre and near 0 at both ends. The array is scaled in place and the same array
        // is returned.
        int s = samples.length;
        int n = s/2;
        double step = Math.PI/(n+1);

        for (int i=-n; i<n; i++) {
            samples[i+n] *= 0.5 + 0.5*Math.cos(i*step);
        }

        return samples;
    }

    private double mean(double[] values) {
        float total = 0;

        for (double value : values)
            total += value;

        return total/values.length;
    }

    // flush averaged samples for recording
    private void flushAverage() {

        double sum = 0;

        // Power average of the window's frame levels: frames at 60 and 70 dB give 10^6 and 10^7,
        // mean 5.5*10^6, so currentLevel is about 67.4 dB. sampleCount is at least 1 here because
        // processSamples increments it first.
        for (int i=0; i<sampleCount; i++)
            sum += Math.pow(10.0, frameLevels[i]/10.0);
        currentLevel = 10.0f * Math.log10(sum / sampleCount);

        // energy average
        energySum += Math.pow(10.0, currentLevel /10.0);
        // energySum and frameCount run since reset, so averageLevel weights each window equally,
        // however many frames it held.
        frameCount ++;

        averageLevel = 10.0f * Math.log10(energySum/frameCount);

        // Levels at or below 0 dB, including -Infinity from silence, never change min or max.
        if (currentLevel > 0 && currentLevel < minLevel) {
            minLevel = currentLevel;
        }

        if (currentLevel > 0 && currentLevel > maxLevel) {
            maxLevel = currentLevel;
        }

        // Clearing sampleCount and restarting lastFrameTime opens the next window; processSamples
        // measures its interval from here.
        sampleCount = 0;
        lastFrameTime = System.currentTimeMillis();

        // The Runnable reads the fields when it runs, so it reports whatever values they hold
        // then, not a copy taken in this call.
        handler.post(new Runnable() {
            public void run() {

                if (levelListener != null) {
                    levelListener.onLevels(responseTime,
                            currentLevel,
                            minLevel,
                            maxLevel,
                            averageLevel,
                            peakLevel);
                }
            }
        });

        recordHistory();

        // Advances by the window length, not by measured time, so a window that runs long still
        // counts as responseTime seconds.
        elapsedSeconds += responseTime;
    }

    // publish the current spectrum to the listener
    private void flushSpectrum() {

        // One-element arrays act as out parameters; they stay 0 when the peak lies at the first or
        // last slot.
        final double[] peakBinIndex = new double[1];
        final double[] peakFrequency = new double[1];

        // estimate peak and index
        estimatePeak(binFrequencies, binLevels, peakBinIndex, peakFrequency);

        handler.post(new Runnable() {
            public void run() {

                if (spectrumListener != null) {
                    // The analyzer's own arrays are passed, and processSamples keeps writing into
                    // them on later frames.
                    spectrumListener.onSpectrum(binFrequencies, binLevels, peakHold, peakFrequency[0], peakBinIndex[0]);
                }
            }
        });

        lastUpdateTime = System.currentTimeMillis();
    }

    private void recordHistory() {

        // 300 * 8 * 10 = 24000 entries by default, scaled by setHistorySize; once the size exceeds
        // it, one oldest entry is dropped per call.
        int maxHistoryLength = historyLimit * 8 * 10; 

        // trim array size to our liking
        if (history.size() > maxHistoryLength) {
            history.remove(0);
        }

        // add timestamp
        if (history.size() == 0) {				
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd, HH:mm:ss.SSS", Locale.US);
            String currentDateTimeString = sdf.format(new Date(System.currentTimeMillis()));

            history.add(currentDateTimeString + "\n");
        }

        // add record
        history.add(String.format(Locale.US, "%.1f\n", currentLevel));

    }

    public void resetMax() {
        maxLevel = 0;
    }

    public void setCalibration(double value) {
        calibration = value;
    }

    public void setResponseTime(float value) {
        responseTime = value;
    }

    public void setWeighting(int value) {
        // Any value other than 0, 1 or 2 selects 3, which weightingCorrection treats as no
        // correction.
        if (value == 0)
            weighting = 0;
        else if (value == 1)
            weighting = 1;
        else if (value == 2)
            weighting = 2;
        else
            weighting = 3;
    }

    public void setSpectrumListener(SpectrumListener listener) {
        spectrumListener = listener;
    }

    public void setLevelListener(LevelListener listener) {
        levelListener = listener;
    }

    /**
     * Bin frequencies are computed as bin * 44100 / 1024, so the reported frequencies match audio
     * recorded at that rate.
     */
    public void processSamples(short[] samplesIn) {
        int samplesInLength = samplesIn.length;

        // we need 1024 samples exactly!
        if (samplesInLength != 1024)
            return;

        // With skipFrames at its initial 0, the first block is still dropped because the test is
        // >= 0; afterwards skipFrames stays negative and every 1024-sample block is processed.
        if (skipFrames >= 0) {
            skipFrames--;
            return;
        }

        // convert 16-bit PCM samples to (-1 .. +1)
        for (int i = 0; i < 1024; i++) {
            // Dividing by 32768 maps -32768 to exactly -1.0 and 32767 to just under +1.0.
            samples[i] = samplesIn[i] / 32768.0;
        }

        // apply FFT window
        samples = applyWindow(samples);

        // remove DC
        double average = mean(samples);
        // The mean is taken after windowing, so it is the windowed signal's offset that is
        // subtracted.
        for (int i=0; i<1024; i++)
            samples[i] -= average;

        // do FFT analysis
        double[] input = new double[samplesInLength * 2];
        System.arraycopy(samples, 0, input, 0, samplesInLength);

        fft.realForwardFull(input);

        double frameMax = 0;
        long currentTime = System.currentTimeMillis();
        long interval = currentTime - lastFrameTime;

        // 1023 / 2 is 511 in integer maths, so bins 1 to 510 are used: bin 0 (DC) is skipped and
        // bin i goes to slot i - 1.
        for (int i = 1; i < 1023 / 2; i++) {

            double real = input[i*2];
            double imag = input[i*2+1];
            // Integer division truncates: bin 23 gives 1014300 / 1024 = 990 Hz.
            int frequency = 44100*i/1024;


            // A silent bin gives log10(0), which is -Infinity, and that carries through to its
            // level.
            double VdB = Math.log10((real*real + imag*imag) * 4.0 / (1024.0*1024.0)) * 10.0; 		// bin power in [dB] relative to full scale
            double SPL = VdB + calibration + referenceOffset;			// SPL [dB] including calibration and reference offset

            binHistory[sampleCount][i - 1] = SPL;

            // weighted level
            double value = (SPL + weightingCorrection(i, weighting));

            binLevels[i - 1] = value;

            binFrequencies[i-1] = frequency;

            // Bins are summed as power and converted back after the loop, so frameMax is the total
            // weighted level of the frame.
            frameMax += Math.pow(10.0, value/10.0);

            // interval counts from the last averaging flush, not the last frame, so each frame
            // lowers the hold by 1 dB per second of that span; 250 ms after a flush this frame
            // subtracts 0.25 dB.
            peakHold[i-1] -= 1.0f * (interval/1000.0f);

            if (peakHold[i-1] < value) {
                peakHold[i-1] = value;
            }
        }

        frameMax = 10.0f*Math.log10(frameMax);

        // frame max
        if (frameMax > peakLevel) {
            peakLevel = frameMax;
        }

        // frameLevels has 512 slots, so a window holds at most 512 frames before flushAverage
        // clears sampleCount.
        frameLevels[sampleCount] = frameMax;
        sampleCount++;

        //**** flush samples *****
        if (interval >= responseTime*1000.0f) {
            flushAverage();
        }

        if (currentTime - lastUpdateTime >= updateInterval*1000.0f) {
            flushSpectrum();
        }
    }

    /**
     * Clears the statistics, history and start time; peakHold, the spectrum arrays and frames
     * already gathered in the open window are kept.
     */
    public void reset() {
        currentLevel = 0;
        maxLevel = 0;
        minLevel = 1000;
        peakLevel = 0;
        averageLevel = 0;

        energySum = 0;
        frameCount = 0;

        history.clear();

        startTime = System.currentTimeMillis();
        elapsedSeconds = 0;
    }

    public void setReferenceOffset(double value) {
        // The argument is relative to the fixed 125 dB base: -5 gives 120.
        referenceOffset = 125 + value;
    }

    public void setHistorySize(int value) {
        historyLimit = value;
    }

    public String getReport() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd, HH:mm:ss.SSS", Locale.US);		
        String report = "Start Time: " + sdf.format(new Date(startTime)) + "\n";

        report += "End Time: " + sdf.format(new Date(System.currentTimeMillis())) + "\n";

        // Leq is the energy average since reset().
        report += String.format(Locale.US, "Min  (dB): %.1f\n", minLevel) +
                String.format(Locale.US, "Max  (dB): %.1f\n", maxLevel) +
                String.format(Locale.US, "Peak (dB): %.1f\n", peakLevel) +
                String.format(Locale.US, "Leq  (dB): %.1f\n", averageLevel);

        report += "Recorded values (dB):\n";

        for (int i=0; i<history.size(); i++)
            report += history.get(i);	

        return report;
    }

    /**
     * Sum of responseTime over all windows flushed since reset.
     */
    public float getElapsedSeconds() {
        return elapsedSeconds;
    }

}
