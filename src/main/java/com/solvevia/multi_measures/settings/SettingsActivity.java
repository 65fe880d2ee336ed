package com.solvevia.multi_measures.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;

import com.solvevia.multi_measures.widget.InAppPurchaseActivity;

/**
 * The settings: MainSettingsFragment over settings_main, and each page through its tool's own
 * fragment with the page's key as root key. Started with EXTRA_PAGE, it opens that page over the
 * root, so Back goes to the root and then back to the tool.
 */
public class SettingsActivity extends InAppPurchaseActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    public static final String EXTRA_PAGE = "page";

    /**
     * Page keys of settings_main and the fragment that shows each; other pages show through
     * MainSettingsFragment.
     */
    static final Object[][] PAGES = {
            {"SETTINGS_TIMER_KEY", TimerSettings.class},
            {"SETTINGS_RULER_KEY", RulerSettingsFragment.class},
            {"SETTINGS_PROTRACTOR_KEY", ProtractorSettingsFragment.class},
            {"SETTINGS_DECIBEL_KEY", DecibelSettingsFragment.class},
            {"SETTINGS_METRONOME_KEY", MetronomeSettingsFragment.class},
            {"SETTINGS_SEISMOMETER_KEY", SeismometerSettingsFragment.class},
            {"SETTINGS_TESLAMETER_KEY", TeslameterSettingsFragment.class},
            {"SETTINGS_SPIRIT_LEVEL_KEY", SpiritLevelSettingsFragment.class},
            {"SETTINGS_SURFACE_LEVEL_KEY", SurfaceLevelSettingsFragment.class},
            {"SETTINGS_PLUMB_BOB_KEY", PlumbBobSettingsFragment.class}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MainSettingsFragment()).commit();

            String page = getIntent().getStringExtra(EXTRA_PAGE);
            if (page != null) {
                openPage(page);
            }
        }
    }

    void openPage(String key) {
        Fragment fragment = new MainSettingsFragment();
        for (Object[] page : PAGES) {
            if (page[0].equals(key)) {
                fragment = Fragment.instantiate(this, ((Class<?>) page[1]).getName());
            }
        }

        Bundle args = new Bundle();
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, key);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).addToBackStack(key).commit();
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen screen) {
        openPage(screen.getKey());
        return true;
    }
}
