/*
 * Shared base for the settings screens. Each subclass loads its own preference items, and this
 * class only paints the preference list's root view with the settings background colour once that
 * view exists.
 */
package com.solvevia.multi_measures.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;

import com.solvevia.multi_measures.R;

@SuppressLint("NewApi")
public abstract  class BaseSettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.SETTINGS_BKG_COLOR));
    }
}
