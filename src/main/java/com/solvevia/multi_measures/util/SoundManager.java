/*
 * Plays short sound effects through a SoundPool keyed by small integer IDs, and plays whole asset
 * files through one shared MediaPlayer. The single instance comes from getInstance, and init must
 * run before any other method, because it stores the Context and creates the pool and the maps
 * that the rest of the code uses. loadAllSounds registers asset paths for IDs 1 to 8 and loads
 * each one, while playSound loads a registered ID on first use. release frees the pool and the
 * player and clears the singleton, so the next getInstance builds a fresh object that needs init
 * again.
 */
package com.solvevia.multi_measures.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;

public class SoundManager {

    private static SoundManager instance = null;
    private SoundPool soundPool;
    /**
     * soundIds maps an app sound ID to the sample ID that SoundPool.load returned, and soundPaths
     * maps the same app ID to its asset path.
     */
    private HashMap<Integer, Integer> soundIds;
    private HashMap<Integer, String> soundPaths;
    private HashMap<Integer, Integer> pendingIds;
    /**
     * One player serves every playAsset call; it is created with the instance and released in
     * release.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private Context context;

    private SoundManager() {
    }

    public static SoundManager getInstance() {
        if (instance == null)
            instance = new SoundManager();
        return instance;
    }
    
    /**
     * An ID with no pool sample yet is loaded from its registered path first. A
     * NullPointerException, such as one from calling this before init, is printed and nothing
     * plays.
     */
    public void playSound(int pSoundID, float pVolume) {
        try {
            if (!soundIds.containsKey(pSoundID)) {
                loadSound(pSoundID, soundPaths.get(pSoundID));
            }
            // Both channels get the same volume, with priority 1, loop 0 (play once) and rate 1f
            // (normal speed).
            soundPool.play(soundIds.get(pSoundID), pVolume, pVolume, 1, 0, 1f);
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void loadSound(int pSoundID, String pAssetFilePath) {
        try {
            // The pool keeps its own copy of the descriptor.
            AssetFileDescriptor fd = context.getAssets().openFd(pAssetFilePath);
            int id = soundPool.load(fd,1);
            fd.close();
            soundIds.put(pSoundID, id);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("UseSparseArrays")
    public void init(Context pContext) {       
        context = pContext;
        // At most eight streams can play at once, on the music stream.
        soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        soundIds = new HashMap<Integer, Integer>();
        soundPaths = new HashMap<Integer, String>();
        pendingIds = new HashMap<Integer, Integer>();
    }

    public void playAsset(String sound) {
        try {
            // Reset returns the shared player to its idle state, stopping any sound still playing,
            // so a new data source can be set.
            mediaPlayer.reset();
            AssetFileDescriptor afd = context.getAssets().openFd(sound);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.setLooping(false);
            mediaPlayer.setVolume(1, 1);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAllSounds() {
        soundPaths.put(1, "sounds/beep.mp3");
        soundPaths.put(2, "sounds/lock.mp3");
        soundPaths.put(3, "sounds/slide.mp3");
        soundPaths.put(4, "sounds/tick.mp3");
        soundPaths.put(5, "sounds/menu/item_rotated.mp3");
        soundPaths.put(6, "sounds/menu/button_ok_clicked.mp3");
        soundPaths.put(7, "sounds/menu/shutter_moved.mp3");
        soundPaths.put(8, "sounds/menu/slided.mp3");
        loadSound(1, soundPaths.get(1));
        loadSound(2, soundPaths.get(2));
        loadSound(3, soundPaths.get(3));
        loadSound(4, soundPaths.get(4));
        loadSound(5, soundPaths.get(5));
        loadSound(6, soundPaths.get(6));
        loadSound(7, soundPaths.get(7));
        loadSound(8, soundPaths.get(8));
    }

    /**
     * Requires init to have run, since soundPool and the maps are used without null checks.
     */
    public void release() {		
        soundPool.release();
        soundPool = null;
        soundIds.clear();
        soundPaths.clear();
        pendingIds.clear();
        mediaPlayer.release();
        instance = null;
    }
}
