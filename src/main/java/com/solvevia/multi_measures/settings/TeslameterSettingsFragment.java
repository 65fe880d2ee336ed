/*
 * Builds the teslameter settings screen. The alert switch enables or disables the threshold and
 * sound entries, and the sound list is filled at runtime from the files in the sounds/teslameter
 * asset folder. Each file name without ".mp3" is both shown and stored. Picking a sound saves it,
 * updates the summary, and plays that file through SoundManager as a preview.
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
public class TeslameterSettingsFragment extends BaseSettingsFragment {

    /**
     * Reads the saved alert flag, which is true if never stored, so threshold and sound start
     * enabled. It runs at setup and again on each click of the alert switch.
     */
    private void setTeslameterAlertsEnabled() {
        Boolean alertsEnabled = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getBoolean("SETTINGS_TESLAMETER_ALERT_ENABLED_KEY", true);
        Preference alertThreshold = findPreference("SETTINGS_TESLAMETER_ALERT_THRESHOLD_KEY");
        alertThreshold.setEnabled(alertsEnabled);
        Preference alertSound = findPreference("SETTINGS_TESLAMETER_ALERT_SOUND_KEY");
        alertSound.setEnabled(alertsEnabled);
    }

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(R.xml.settings_main, rootKey);

        Preference alertEnabledPreference = findPreference("SETTINGS_TESLAMETER_ALERT_ENABLED_KEY");
        alertEnabledPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                setTeslameterAlertsEnabled();
                return false;
            }
        });

        // Sets the initial enabled state before any click happens.
        setTeslameterAlertsEnabled();

        // SETTINGS_TESLAMETER_ALERT_SOUND_KEY
		AssetManager assetManager = getActivity().getAssets();
		try {
			String[] alarmFileList = assetManager.list("sounds/teslameter");

			String[] alarmListDescription = new String[alarmFileList.length];
			for(int i = 0; i < alarmListDescription.length; i++) {
				// For example, "beep.mp3" becomes "beep", and the listener rebuilds
				// "sounds/teslameter/beep.mp3" to play it.
				alarmListDescription[i] = alarmFileList[i].replace(".mp3", "");
			}

			final Preference alarmPreference = findPreference("SETTINGS_TESLAMETER_ALERT_SOUND_KEY");
			((ListPreference) alarmPreference).setEntries(alarmListDescription);
			((ListPreference) alarmPreference).setEntryValues(alarmListDescription);

			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// Fallback summary is the fourth name in the listing, so the folder must hold at least
			// four files.
			alarmPreference.setSummary(sharedPref.getString("SETTINGS_TESLAMETER_ALERT_SOUND_KEY", alarmListDescription[3]));

			alarmPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {

					int index = ((ListPreference) preference).findIndexOfValue((String) newValue);
					// Entries and values are identical, so the value's index also gives its
					// display name.
					preference.setSummary(((ListPreference) preference).getEntries()[index].toString());
					preference.setDefaultValue(newValue);

					SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString(preference.getKey(), newValue.toString());
					editor.apply();

					// play test sound according to selected name
					SoundManager.getInstance().playAsset("sounds/teslameter/" + newValue.toString() + ".mp3");

					return true;
				}
			});
		} catch (IOException e) {
			// If listing fails, the error is only logged and the sound entry gets no names and no
			// change listener.
			e.printStackTrace();
		}
	}
}
