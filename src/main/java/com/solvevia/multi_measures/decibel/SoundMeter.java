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

        return ret;
    }

    public void stop() {

        try {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public double getAmplitude() {
        if (mRecorder != null)
            return  (20.0 * Math.log10(mRecorder.getMaxAmplitude()));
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
