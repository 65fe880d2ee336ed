package com.solvevia.multi_measures;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.solvevia.multi_measures.util.SoundManager;

/**
 * Holds the app-wide flags the screens read and sets up the shared sounds once per process.
 */
public class MainApplication extends Application {

    public static boolean isPremium = false;
    public static boolean isAltimeterUnlocked = false;
    public static boolean isBarometerUnlocked = false;
    public static boolean isDecibelFiltersUnlocked = false;
    public static boolean isFullVersionUnlocked = false;

    // The store's public key; none is shipped with this tree.
    public static String billingKey = null;

    public static FirebaseAnalytics analytics = null;

    @Override
    public void onCreate() {
        super.onCreate();

        analytics = FirebaseAnalytics.getInstance(this);

        // What the last inventory query saved, until the next one answers.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        isPremium = prefs.getBoolean("SETTINGS_IS_PREMIUM", false);
        isDecibelFiltersUnlocked = prefs.getBoolean("SETTINGS_IS_DECIBEL_FILTERS_UNLOCKED", false);
        isAltimeterUnlocked = prefs.getBoolean("SETTINGS_IS_ALTIMETER_UNLOCKED", false);
        isBarometerUnlocked = prefs.getBoolean("SETTINGS_IS_BAROMETER_UNLOCKED", false);

        SoundManager.getInstance().init(this);
        SoundManager.getInstance().loadAllSounds();
    }
}
