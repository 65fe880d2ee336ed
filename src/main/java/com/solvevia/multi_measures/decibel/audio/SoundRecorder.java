package com.solvevia.multi_measures.decibel.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.media.audiofx.AutomaticGainControl;
import android.os.Process;
import android.util.Log;

/**
 * Captures mono 16-bit PCM at 44100 Hz on its own thread and hands each buffer to the listener.
 */
public class SoundRecorder {
    private static final String LOG_TAG = SoundRecorder.class.getSimpleName();
    private SampleListener listener;
    private Context context = null;

    private volatile Thread thread;
    private volatile boolean recording;

    public SoundRecorder(Context context, SampleListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private void recordLoop() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);

        // 1024 samples is about 23 ms at 44100 Hz. The same array is refilled on every read, so a
        // listener that keeps samples must copy them.
        short[] buffer = new short[1024]; // 2 bytes in 16bit format

        AudioRecord audioRecord;
        // prefer the unprocessed source when the device supports it
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String unprocessedSupport = audioManager
                .getProperty(AudioManager.PROPERTY_SUPPORT_AUDIO_SOURCE_UNPROCESSED);
        // 2048 bytes of internal buffer is 1024 16-bit samples, the size of one read; the device's
        // minimum is taken where it is larger.
        int bufferSize = Math.max(2048, AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT));
        // Any non-null property value counts as support for the unprocessed source.
        if (unprocessedSupport != null) {
            audioRecord = new AudioRecord(AudioSource.UNPROCESSED, 44100, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } else {
            audioRecord = new AudioRecord(AudioSource.VOICE_RECOGNITION, 44100, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        }

        // On failure the thread just ends, but the thread field stays set, so isActive() stays
        // true until stop().
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(LOG_TAG, "Audio Record can't initialize!");
            audioRecord.release();
            return;
        }

        // Gain control is turned off so the device does not rescale the levels being measured.
        AutomaticGainControl agc = null;
        if (AutomaticGainControl.isAvailable()) {
            agc = AutomaticGainControl.create(audioRecord.getAudioSessionId());
        }
        if (agc != null) {
            agc.setEnabled(false);
            Log.v(LOG_TAG, "AGC disabled");
        }

        long totalRead = 0;

        audioRecord.startRecording();
        Log.v(LOG_TAG, "Start recording");

        // The flag is checked only between reads, so the loop ends after the current read returns;
        // so does a loop whose thread stop() has let go, even when start() has set the flag again.
        // Stop and release run on this thread.
        while (recording && thread == Thread.currentThread()) {
            int count = audioRecord.read(buffer, 0, buffer.length);
            totalRead += count;

            listener.onSamples(buffer);
        }

        audioRecord.stop();
        audioRecord.release();
        if (agc != null) {
            agc.release();
        }

        Log.v(LOG_TAG, String.format("Recording stopped. Samples read: %d", totalRead));
    }

    public boolean isActive() {
        return thread != null;
    }

    /**
     * Does nothing while a thread is already set.
     */
    public void start() {
        if (thread == null) {
            recording = true;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    recordLoop();
                }
            });
            thread.start();
        }
    }

    /**
     * Only clears the flag and the reference. It does not wait for the recording loop to end.
     */
    public void stop() {
        if (thread != null) {
            recording = false;
            thread = null;
        }
    }
}
