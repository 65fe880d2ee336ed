package com.solvevia.multi_measures.decibel;

import android.media.MediaRecorder;

import java.io.IOException;

public class SoundMeter {

    private MediaRecorder mRecorder = null;
    private double mEMA = 0.0;
    private static final double mEmaFilter = 0.6;

    public boolean start() {
        boolean ret = true;

        if (mRecorder == null) {
            try {
                mRecorder = new MediaRecorder();
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                // The recording is discarded; only the amplitude readings are used.
                mRecorder.setOutputFile("/dev/null");
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
            catch (Exception e) {
                e.printStackTrace();
                // A recorder that failed to configure is let go, so the next start builds a new one.
                if (mRecorder != null) {
                    mRecorder.release();
                    mRecorder = null;
                }
                return false;
            }

            // A new recorder restarts the average from zero.
            mEMA = 0.0;
        }

        try {
            mRecorder.prepare();
            mRecorder.start();
        }
        catch (IOException e) {
            ret = false;
            e.printStackTrace();
        }
        catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }

        // A recorder that failed to start is let go, so the next start builds a new one.
        if (!ret) {
            mRecorder.release();
            mRecorder = null;
        }

        return ret;
    }

    public void stop() {

        try {
            mRecorder.stop();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Released even when stop throws, as it does when no audio has arrived yet.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    public double getAmplitude() {
        if (mRecorder != null)
            // Silence reads as 0 dB, as with no recorder, never as negative infinity.
            return  (20.0 * Math.log10(Math.max(1, mRecorder.getMaxAmplitude())));
        else
            return 0.0;
    }

    public double getAmplitudeEMA() {
        double amp = getAmplitude();
        // Weights the new reading by 0.6: new 60, old 40 gives 52.
        mEMA = mEmaFilter * amp + (1.0 - mEmaFilter) * mEMA;
        return mEMA;
    }

}
