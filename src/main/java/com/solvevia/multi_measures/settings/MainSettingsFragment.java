/*
 * Inflates the main settings screen from the shared settings XML, with rootKey choosing which
 * screen inside it becomes the root.
 */
package com.solvevia.multi_measures.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.solvevia.multi_measures.R;

@SuppressLint("NewApi")
public class MainSettingsFragment extends BaseSettingsFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_main, rootKey);
    }
}
