package com.solvevia.multi_measures.decibel;

import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.Looper;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The microphone for tests: a sine tone at 44100 Hz, handed out in real time as a microphone
 * does, since the analyzer times its windows on the wall clock.
 */
public class ToneSource implements ShadowAudioRecord.AudioRecordSource {

    static final long FRAME_NANOS = 1024 * 1_000_000_000L / 44100;

    public volatile double frequency;
    public volatile double amplitude;
    long sample = 0;
    long nextFrameAt = System.nanoTime();
    volatile boolean waiting = false;

    public ToneSource(double frequency, double amplitude) {
        this.frequency = frequency;
        this.amplitude = amplitude;
    }

    public static ToneSource install(double frequency, double amplitude) {
        ToneSource source = new ToneSource(frequency, amplitude);
        ShadowAudioRecord.setSourceProvider((AudioRecord record) -> source);
        return source;
    }

    @Override
    public synchronized int readInShortArray(short[] data, int offset, int size, boolean blocking) {
        waiting = true;
        nextFrameAt = Math.max(nextFrameAt + FRAME_NANOS, System.nanoTime() - FRAME_NANOS);
        while (System.nanoTime() < nextFrameAt) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                break;
            }
        }
        waiting = false;
        for (int i = 0; i < size; i++, sample++) {
            data[offset + i] = (short) Math.round(amplitude * 32767 * Math.sin(2 * Math.PI * frequency * sample / 44100.0));
        }
        return size;
    }

    /** Lets the tone play for ms of real time, delivering what the analyzer posts. */
    public void play(long ms) throws InterruptedException {
        long end = System.nanoTime() + ms * 1_000_000L;
        while (System.nanoTime() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(30);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
