/*
 * Keeps one process-wide SoundPool that plays metronome sounds loaded by key from mp3 assets, and
 * remembers the pool's sound id for each key. getInstance must come before any loading or playing,
 * because attach stores the activity whose assets are read and creates the pool when there is
 * none. destroy releases the pool and forgets every id, so the next getInstance builds a fresh
 * pool.
 */
package com.solvevia.multi_measures.metronome;

import android.annotation.SuppressLint;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;

public class SoundManager {

    //---------------------------------------------------------
    //  Members
    //---------------------------------------------------------
    private static SoundManager instance = null;

    private SoundPool soundPool;

    private HashMap<String, Integer> soundIds = new HashMap<String, Integer>();
    private HashMap<Integer, Integer> streamIds = new HashMap<Integer, Integer>();

    private MetronomeActivity activity;

    //---------------------------------------------------------
    //  Constructor
    //---------------------------------------------------------
    @SuppressLint("UseSparseArrays")
    private SoundManager() {
        // private constructor
    }

    public static SoundManager getInstance(MetronomeActivity activity) {
        if (instance == null) {
            instance = new SoundManager();
        }
        instance.attach(activity);
        return instance;
    }

    public void destroy() {
        release();
        activity = null;
    }

    //---------------------------------------------------------
    //  Loading and playback
    //---------------------------------------------------------
    public void loadSound(String key) {
        try {
            // The key maps to sounds/metronome/<key>.mp3. SoundPool loads asynchronously and
            // reports completion to the activity. The pool keeps its own copy of the descriptor.
            AssetFileDescriptor fd = activity.getAssets().openFd("sounds/metronome/" + key + ".mp3");
            int soundId = soundPool.load(fd, 1);
            fd.close();
            soundIds.put(key, soundId);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void playSound(String key, float volume) {
        try {
            if (!soundIds.containsKey(key)){
                loadSound(key);
            }
            // If loading failed, the key has no id, and unboxing the null throws a
            // NullPointerException that is caught below, so nothing plays; a released pool ends
            // the same way. Both channels get the same volume, with priority 1, no loop and normal
            // rate.
            soundPool.play(soundIds.get(key), volume, volume, 1, 0, 1f);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void loadSounds(String... keys) {
        try {
            for (String key : keys) {
                // The "No Sound" key is skipped in any letter case. An IOException on one key ends
                // the loop, so keys after it are not loaded.
                if (!key.equalsIgnoreCase("No Sound")) {
                    AssetFileDescriptor fd = activity.getAssets().openFd("sounds/metronome/" + key + ".mp3");
                    int soundId = soundPool.load(fd, 1);
                    fd.close();
                    soundIds.put(key, soundId);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        soundPool.release();
        soundPool = null;
        soundIds.clear();
        streamIds.clear();
    }

    public void attach(MetronomeActivity activity) {
        this.activity = activity;

        if (soundPool == null) {
            // Allows at most 8 sounds playing at once, on the music stream.
            soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        }
        soundPool.setOnLoadCompleteListener(this.activity);
    }
}
