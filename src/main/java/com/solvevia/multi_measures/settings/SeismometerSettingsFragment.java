/*
 * Builds the seismometer settings screen and fills the alarm-sound list at runtime from the files
 * in the sounds/seismometer/alarm asset folder. Each name is both shown and stored, and its
 * summary shows the saved name or the first file's name. Picking a sound saves it, updates the
 * summary, and plays that file through SoundManager as a preview.
 */
package com.solvevia.multi_measures.settings;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.util.SoundManager;

import java.io.IOException;

@SuppressLint("NewApi")
public class SeismometerSettingsFragment extends BaseSettingsFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_main, rootKey);

        // SETTINGS_SEISMOMETER_ALARM_SOUND_KEY
        AssetManager assetManager = getActivity().getAssets();
        try {
            String[] alarmFileList = assetManager.list("sounds/seismometer/alarm");
            String[] alarmListDescription = new String[alarmFileList.length];
            for(int i = 0; i < alarmFileList.length; i++) {
                // Stripping ".mp3" gives the shown and stored name, and the listener appends it
                // again to play the file. For example, "siren.mp3" becomes "siren", which is
                // played from "sounds/seismometer/alarm/siren.mp3".
                alarmListDescription[i] = alarmFileList[i].replace(".mp3","");
            }

            final Preference alarmPreference = findPreference("SETTINGS_SEISMOMETER_ALARM_SOUND_KEY");
            ((ListPreference) alarmPreference).setEntries(alarmListDescription);
            ((ListPreference) alarmPreference).setEntryValues(alarmListDescription);

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Index 0 as the fallback needs the folder to hold at least one file.
            alarmPreference.setSummary(sharedPref.getString("SETTINGS_SEISMOMETER_ALARM_SOUND_KEY", alarmListDescription[0]));

            alarmPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Entries and values are the same names, so the value's index also finds its
                    // display name.
                    int index = ((ListPreference) preference).findIndexOfValue((String) newValue);
                    preference.setSummary(((ListPreference) preference).getEntries()[index].toString());
                    preference.setDefaultValue(newValue);

                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString(preference.getKey(), newValue.toString());
                    editor.apply();

                    // play test sound according to selected name
                    SoundManager.getInstance().playAsset("sounds/seismometer/alarm/" + newValue.toString() + ".mp3");

                    return true;
                }
            });
        } catch (IOException e) {
            // If listing fails, the error is only logged and the alarm entry gets no names and no
            // change listener.
            e.printStackTrace();
        }

    }
}
