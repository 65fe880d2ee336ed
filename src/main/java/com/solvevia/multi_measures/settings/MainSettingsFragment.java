package com.solvevia.multi_measures.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.solvevia.multi_measures.R;

/**
 * Shows settings_main from rootKey with no listeners of its own.
 */
@SuppressLint("NewApi")
public class MainSettingsFragment extends BaseSettingsFragment{

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_main, rootKey);
    }
}
