/*
 * Builds the timer settings screen from one preference XML and sets up five matching groups of
 * per-timer preferences, numbered 1 to 5 inside their keys. For each group it adds the number to
 * the configure title and gives the name a localized default. It fills the duration list with unit
 * words and the sound list from bundled audio files. It then attaches change listeners, each of
 * which updates the summary shown under its preference and writes the new value as a string into
 * the default shared preferences; the sound listener also plays the chosen file.
 */
package com.solvevia.multi_measures.settings;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.util.SoundManager;

import java.io.IOException;
import java.util.Locale;

@SuppressLint("NewApi")
public class TimerSettings extends BaseSettingsFragment
{
    @Override
    @SuppressLint("DefaultLocale")
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        // This must run before the loop, because findPreference only finds keys loaded from
        // settings_main, so every SETTINGS_TIMER_*_n_KEY built below has to exist in that XML.
        setPreferencesFromResource(R.xml.settings_main, rootKey);

        // index serves both as the key number and as the visible suffix; for example, index 3
        // gives "SETTINGS_TIMER_NAME_3_KEY" and the label suffix " 3".
        for (int index = 1; index <= 5; ++index) {
            Preference configureOption = findPreference(String.format(Locale.US, "SETTINGS_TIMER_CONFIGURE_%d_KEY", index));
            String strLabel = configureOption.getTitle().toString();
            // Appends a space and the number, so for index 3 a title T becomes "T 3".
            strLabel += String.format(Locale.US, " %1$d", index);
            configureOption.setTitle(strLabel);

            EditTextPreference nameOption = (EditTextPreference) findPreference(String.format(Locale.US, "SETTINGS_TIMER_NAME_%d_KEY", index));
            strLabel = getString(R.string.IDS_TIMER) + " %1$d";
            // The pattern is formatted with the default locale, unlike the keys above, which use
            // Locale.US.
            strLabel = String.format(strLabel, index);
            nameOption.setDefaultValue(strLabel);
            // The summary starts as the text currently held by the preference and is replaced by
            // the listener on each edit.
            nameOption.setSummary(nameOption.getText());
            nameOption.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    preference.setSummary(newValue.toString());
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                    editor.putString(preference.getKey(), newValue.toString());
                    editor.apply();
                    // Returning true lets the preference accept the value as well; the editor has
                    // already stored the same string under the same key.
                    return true;
                }
            });

            //　Default Duration Option
            String[] timerDurationEntries = getResources().getStringArray(R.array.timer_duration_names);
            // The index picks the unit word for each entry's placeholder: entries 0 to 5 get
            // seconds, 6 gets the singular minute, 7 to 11 get minutes, 12 gets the singular hour,
            // and 13 onward get hours. For example, entry 8 is formatted with IDS_MINUTES, so the
            // array order in resources must follow these ranges.
            for (int i = 0; i < timerDurationEntries.length; i++) {
                if (i < 6) {
                    timerDurationEntries[i] = String.format(timerDurationEntries[i], getString(R.string.IDS_SECONDS));
                }
                else if (i < 7) {
                    timerDurationEntries[i] = String.format(timerDurationEntries[i], getString(R.string.IDS_MINUTE));
                }
                else if (i < 12) {
                    timerDurationEntries[i] = String.format(timerDurationEntries[i], getString(R.string.IDS_MINUTES));
                }
                else if (i < 13) {
                    timerDurationEntries[i] = String.format(timerDurationEntries[i], getString(R.string.IDS_HOUR));
                }
                else {
                    timerDurationEntries[i] = String.format(timerDurationEntries[i], getString(R.string.IDS_HOURS));
                }
            }
            ListPreference durationOption = (ListPreference) findPreference(String.format(Locale.US, "SETTINGS_TIMER_DEFAULT_DURATION_%d_KEY", index));
            // Only the display labels are replaced; the entry values still come from the XML, so
            // stored values do not depend on the language.
            durationOption.setEntries(timerDurationEntries);
            durationOption.setSummary(durationOption.getEntry());
            durationOption.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue is an entry value, so its index is used to look up the formatted
                    // label and show it instead of the raw value.
                    int i = ((ListPreference) preference).findIndexOfValue((String) newValue);
                    String strValue = ((ListPreference) preference).getEntries()[i].toString();
                    preference.setSummary(strValue);
                    preference.setDefaultValue(newValue);
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                    editor.putString(preference.getKey(), newValue.toString());
                    editor.apply();
                    return true;
                }
            });

            //　Timer Sound Option
            AssetManager assetManager = getContext().getAssets();
            String[] assetFileNames;
            String[] fileNames;
            try {
                // Lists the files directly under sounds/timer; an IOException skips only this
                // timer's sound setup, and the loop goes on to the message option.
                assetFileNames = assetManager.list("sounds/timer");

                fileNames = new String[assetFileNames.length];
                for (int i = 0; i < fileNames.length; i++) {
                    String fileName = assetFileNames[i];
                    // Strips ".mp3" so the bare name is both the label and the stored value; for
                    // example, "bell.mp3" becomes "bell", and the listener rebuilds
                    // "sounds/timer/bell.mp3" to play it.
                    fileNames[i] = fileName.replace(".mp3", "");
                }

                String strKey = String.format(Locale.US, "SETTINGS_TIMER_ALARM_SOUND_%d_KEY", index);
                Preference soundOption = findPreference(strKey);
                ((ListPreference) soundOption).setEntries(fileNames);
                ((ListPreference) soundOption).setEntryValues(fileNames);

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
                // With no stored choice, timer n shows the n-th listed file as its summary, for
                // example fileNames[1] for timer 2, which relies on at least five files being
                // listed.
                strLabel = sharedPref.getString(strKey, fileNames[index - 1]);
                soundOption.setSummary(strLabel);

                soundOption.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        int i = ((ListPreference) preference).findIndexOfValue((String) newValue);
                        String strValue = ((ListPreference) preference).getEntries()[i].toString();
                        preference.setSummary(strValue);
                        preference.setDefaultValue(newValue);
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                        editor.putString(preference.getKey(), newValue.toString());
                        editor.apply();
                        // Plays the newly chosen sound right away as a preview.
                        SoundManager.getInstance().playAsset("sounds/timer/" + newValue.toString() + ".mp3");
                        return true;
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }

            //　Timer Message Option
            EditTextPreference messageOption = (EditTextPreference) findPreference(String.format(Locale.US, "SETTINGS_TIMER_MESSAGE_%d_KEY", index));
            // The message summary is set only here on change, not when the screen is built.
            messageOption.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    preference.setSummary(newValue.toString());
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                    editor.putString(preference.getKey(), newValue.toString());
                    editor.apply();
                    return true;
                }
            });
        }

    }

}
