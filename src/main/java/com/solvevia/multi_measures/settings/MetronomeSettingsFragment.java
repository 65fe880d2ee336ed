/*
 * Sets up the metronome settings screen from the shared settings XML. The flash-type item stays
 * enabled only while flashing is on, and its summary shows the chosen flash type. The three
 * beat-sound lists (first, main and sub beat) are filled with "No Sound" plus every file in the
 * sounds/metronome assets folder, each named without ".mp3". Each sound listener stores the chosen
 * name, updates the summary and plays the matching asset through the SoundManager singleton, so
 * the user hears the choice at once.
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
public class MetronomeSettingsFragment extends BaseSettingsFragment {

    /**
     * Reads the stored flash flag, defaulting to true, and enables or disables the flash-type item
     * to match. It is called once at setup and again after each tap on the flash switch.
     */
    private void updateFlashTypeState()
    {
        Boolean flashEnabled = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("SETTINGS_METRONOME_FLASH_ENABLED_KEY", true);

        Preference flashTypePreference = findPreference("SETTINGS_METRONOME_FLASH_TYPE_KEY");
        flashTypePreference.setEnabled(flashEnabled);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_main, rootKey);

        Preference flashEnabledPreference = findPreference("SETTINGS_METRONOME_FLASH_ENABLED_KEY");
        flashEnabledPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                updateFlashTypeState();

                // The listener only refreshes the dependent item. Returning false does not stop
                // the switch's own toggle.
                return false;
            }
         });

        updateFlashTypeState();

        Preference flashTypePreference = findPreference("SETTINGS_METRONOME_FLASH_TYPE_KEY");
        // getEntry gives the display text for the current stored value, so the summary shows a
        // name rather than the raw value.
        CharSequence flashType = ((ListPreference)flashTypePreference).getEntry();

        flashTypePreference.setSummary(flashType);
        flashTypePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue((String) newValue);
                // findIndexOfValue maps the new raw value to its position, so the summary shows
                // the matching entry text. A value absent from the list gives -1, and the array
                // access then throws.
                preference.setSummary(listPreference.getEntries()[index].toString());

                preference.setDefaultValue(newValue);
                SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                sharedPreferencesEditor.putString(preference.getKey(), newValue.toString());
                sharedPreferencesEditor.apply();

                // True lets the list take the new value too, so it shows it when reopened.
                return true;
            }
        });

        AssetManager assetManager = getActivity().getAssets();

        String[] metronomeSoundFilenames;
        try {
            String path = "sounds/metronome";
            // AssetManager.list returns the names inside the folder and throws IOException if it
            // cannot be read. In that case the catch below leaves the three sound lists as the XML
            // defines them, with no summaries or listeners set here.
            metronomeSoundFilenames = assetManager.list(path);

            // One extra slot holds "No Sound", so file i lands at position i+1. With 30 files the
            // array has 31 names.
            String[] metronomeSoundNames = new String[metronomeSoundFilenames.length + 1];

            //  First entry is always "No Sound"
            metronomeSoundNames[0] = "No Sound";
            for (int i = 0; i < metronomeSoundFilenames.length; i++) {
                // Removing the extension.
                // For instance; bubble_pop.mp3 --> bubble_pop
                metronomeSoundNames[i+1] = metronomeSoundFilenames[i].replace(".mp3", "");
            }

            // All three lists below get the same array as both entries and entry values. What is
            // stored is therefore the readable name, such as "bubble_pop", not a file path.
            Preference metronomeFirstBeatSoundPreference = findPreference("SETTINGS_METRONOME_FIRST_BEAT_SOUND_KEY");
            Preference metronomeMainBeatSoundPreference = findPreference("SETTINGS_METRONOME_MAIN_BEAT_SOUND_KEY");
            Preference metronomeSubBeatSoundPreference = findPreference("SETTINGS_METRONOME_SUB_BEAT_SOUND_KEY");


            ((ListPreference)metronomeFirstBeatSoundPreference).setEntries(metronomeSoundNames);
            ((ListPreference)metronomeFirstBeatSoundPreference).setEntryValues(metronomeSoundNames);
            ((ListPreference)metronomeMainBeatSoundPreference).setEntries(metronomeSoundNames);
            ((ListPreference)metronomeMainBeatSoundPreference).setEntryValues(metronomeSoundNames);
            ((ListPreference)metronomeSubBeatSoundPreference).setEntries(metronomeSoundNames);
            ((ListPreference)metronomeSubBeatSoundPreference).setEntryValues(metronomeSoundNames);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // When nothing is stored, the summary uses the name at position 24. Since position 0
            // is "No Sound", that is the 24th asset file in the order list() returned, and the
            // array must hold at least 25 names.
            String firstBeatSound = sharedPreferences.getString("SETTINGS_METRONOME_FIRST_BEAT_SOUND_KEY", metronomeSoundNames[24]);
            metronomeFirstBeatSoundPreference.setSummary(firstBeatSound);
            metronomeFirstBeatSoundPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    final ListPreference listPreference = (ListPreference) preference;
                    int index = listPreference.findIndexOfValue((String) newValue);
                    preference.setSummary(listPreference.getEntries()[index].toString());

                    preference.setDefaultValue(newValue);
                    SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    sharedPreferencesEditor.putString(preference.getKey(), newValue.toString());
                    sharedPreferencesEditor.apply();

                    // Rebuilds the asset path from the stored name and plays it as a preview of
                    // the new choice. For example, "bubble_pop" becomes
                    // "sounds/metronome/bubble_pop.mp3".
                    SoundManager.getInstance().playAsset("sounds/metronome/"+newValue.toString()+".mp3");
                    return true;
                }
            });

            // Main and sub beat both default to position 23, which is the 23rd asset file.
            String mainBeatSound = sharedPreferences.getString("SETTINGS_METRONOME_MAIN_BEAT_SOUND_KEY", metronomeSoundNames[23]);
            metronomeMainBeatSoundPreference.setSummary(mainBeatSound);
            metronomeMainBeatSoundPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    final ListPreference listPreference = (ListPreference) preference;
                    int index = listPreference.findIndexOfValue((String) newValue);
                    // The summary is taken from the entries at the chosen index. Because entries
                    // and values are the same array here, it equals newValue.
                    preference.setSummary(listPreference.getEntries()[index].toString());

                    preference.setDefaultValue(newValue);
                    SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    sharedPreferencesEditor.putString(preference.getKey(), newValue.toString());
                    sharedPreferencesEditor.apply();

                    SoundManager.getInstance().playAsset("sounds/metronome/"+newValue.toString()+".mp3");
                    return true;
                }
            });

            String subBeatSound = sharedPreferences.getString("SETTINGS_METRONOME_SUB_BEAT_SOUND_KEY", metronomeSoundNames[23]);
            metronomeSubBeatSoundPreference.setSummary(subBeatSound);
            metronomeSubBeatSoundPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    final ListPreference listPreference = (ListPreference) preference;
                    int index = listPreference.findIndexOfValue((String) newValue);
                    preference.setSummary(listPreference.getEntries()[index].toString());

                    preference.setDefaultValue(newValue);
                    SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    sharedPreferencesEditor.putString(preference.getKey(), newValue.toString());
                    sharedPreferencesEditor.apply();

                    SoundManager.getInstance().playAsset("sounds/metronome/"+newValue.toString()+".mp3");
                    return true;
                }
            });

        } catch (IOException e) {
            // A failed listing only prints the stack trace, and the screen still opens.
            e.printStackTrace();
        }
    }
}
