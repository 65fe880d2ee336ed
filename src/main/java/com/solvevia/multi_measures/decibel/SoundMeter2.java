/*
 * Measures sound level from raw microphone samples on a background thread. startRecording opens a
 * 44.1 kHz mono 16-bit AudioRecord and starts a thread that reads buffers while mIsRecording is
 * set, passing each buffer to calculateSPL. calculateSPL updates the current and peak levels with
 * the calibration offset added. getDecibelValues reads both levels and clears the peak, and
 * stopRecording ends the thread and frees the recorder, so calls go start, reads, then stop.
 */
package com.solvevia.multi_measures.decibel;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class SoundMeter2 {

    private static final int RECORDER_SAMPLERATE = 44100;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private AudioRecord mAudioRecorder = null;
    private int mMinBufferSize = 0;
    private Thread mRecordingThread = null;
    /**
     * Volatile so the reading thread sees a stop request made on another thread.
     */
    private volatile boolean mIsRecording = false;

    private double mCurrentValue = 0.0;
    private double mPeakValue = 0.0;

    private double mCalibrationValue = 0.0;

    public SoundMeter2() {
        initInfo();
    }

    private void initInfo() {
        // The minimum size is in bytes; the reading loop uses half of it as a count of 16-bit
        // samples.
        mMinBufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE,
                RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
    }

    boolean startRecording() {
        boolean ret = true;

        try {
            mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    RECORDER_SAMPLERATE, RECORDER_CHANNELS,
                    RECORDER_AUDIO_ENCODING, mMinBufferSize);
            mAudioRecorder.startRecording();
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
            if (mAudioRecorder != null) {
                mAudioRecorder.release();
                mAudioRecorder = null;
            }
        }
        
        mIsRecording = ret;

        if (ret) {
            mRecordingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    processRawData();
                }
            }, "AudioRecorder Thread");
            mRecordingThread.start();
        }

        return ret;
    }

    private void processRawData() {
        int sread = 0;
        short[] data = new short[mMinBufferSize/2];

        while (mIsRecording) {
            sread = mAudioRecorder.read(data, 0, mMinBufferSize / 2);

            // Only these two error codes are skipped; otherwise the whole array is processed
            // whatever count sread holds.
            if (sread != AudioRecord.ERROR_INVALID_OPERATION &&
                    sread != AudioRecord.ERROR_BAD_VALUE) {
                calculateSPL(data);
            }
        }
    }

    void calculateSPL(short[] samples) {

        final double DBOFFSET = 0.0;
        final double LOWPASSFILTERTIMESLICE = 0.001;
        // The filter restarts from zero for every buffer, so its output climbs toward the sample
        // level. With a steady amplitude A it reaches 1 - 0.999^n of A after n samples, about 63%
        // after 1000.
        double previousFilteredValueOfSampleAmplitude = 0.0;
        double peakValue = DBOFFSET;
        double sampleDB = 0.0;

        for (int i = 0; i < samples.length; i++) {
            double absoluteValueOfSampleAmplitude = Math.abs(samples[i]);

            double currentFilteredValueOfSampleAmplitude = LOWPASSFILTERTIMESLICE *
                    absoluteValueOfSampleAmplitude +
                    (1.0 - LOWPASSFILTERTIMESLICE)*previousFilteredValueOfSampleAmplitude;

            previousFilteredValueOfSampleAmplitude = currentFilteredValueOfSampleAmplitude;

            sampleDB = 20.0 * Math.log10(currentFilteredValueOfSampleAmplitude) + DBOFFSET;
            // Only infinities exceed these bounds. They come from log10 of zero while the filtered
            // value is still zero, such as in a buffer that starts in silence.
            if ((sampleDB > Double.MAX_VALUE) || (sampleDB < -Double.MAX_VALUE)) {
                continue;
            }

            // The buffer peak starts at 0 dB, so the stored peak is never below the calibration
            // value.
            if (sampleDB > peakValue)
                peakValue = sampleDB;
        }

        // Set new values
        mCurrentValue = mCalibrationValue + sampleDB;
        // The current value comes from the filter output at the end of the buffer. The peak only
        // grows until getDecibelValues clears it.
        if (mPeakValue < mCalibrationValue + peakValue) {
            mPeakValue = mCalibrationValue + peakValue;
        }
    }


    void stopRecording() {
        try {
            if (null != mAudioRecorder) {
                // The flag is cleared before stopping so the reading loop ends, and the recorder
                // is released only once that loop has left its last read.
                mIsRecording = false;
                mAudioRecorder.stop();
                mRecordingThread.join();
                mAudioRecorder.release();
                mAudioRecorder = null;
                mRecordingThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * values needs at least two slots, current then peak. Clearing the peak makes each call report
     * the highest level since the previous call.
     */
    public void getDecibelValues(double[] values) {
        values[0] = mCurrentValue;
        values[1] = mPeakValue;

        // Reset the peak value
        mPeakValue = 0.0;
    }


    /**
     * Added, in dB, to every level computed after this call; buffers already processed keep the
     * old offset.
     */
    public void setCalibrationValue(double calibrationValue) {
        mCalibrationValue = calibrationValue;
    }
}
