package com.solvevia.multi_measures.widget;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.util.SoundManager;

/**
 * Base of every tool screen: adContainer is the content view and holds contentContainer, which is
 * fullHeight pixels tall. This tree holds no ad code, so no banner is added.
 */
public class AdSupportActivity extends Activity {

    protected int fullHeight = 0;
    protected RelativeLayout adContainer = null;
    protected RelativeLayout contentContainer = null;

    /**
     * Back to the menu, with the slide sound when sound effects are on.
     */
    public void exitWithSound() {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true)) {
            SoundManager.getInstance().playSound(8, 1.0F);
        }

        finish();
    }

    /**
     * Opens the settings at this tool's page.
     */
    public void openSettings() {
    }
}
