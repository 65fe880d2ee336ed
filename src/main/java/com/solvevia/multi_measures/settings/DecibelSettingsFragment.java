/*
 * Builds the decibel settings screen from the shared settings XML and shows the chosen frequency
 * filter as that item's summary. While neither unlock flag is set, it blocks filter changes. A
 * change listener either opens an unlock dialog and rejects the choice, or updates the summary and
 * stores the value. A separate item, hidden once a microphone-sensitivity flag is stored, lets the
 * user confirm and upload the saved calibration value to a Firebase Realtime Database list,
 * together with the device's maker, model and build ID.
 */
package com.solvevia.multi_measures.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;

import com.google.firebase.database.FirebaseDatabase;
import com.solvevia.multi_measures.MainApplication;
import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.decibel.data.Reading;
import com.solvevia.multi_measures.dialogs.UnlockDecibelFiltersDialogFragment;

@SuppressLint("NewApi")
public class DecibelSettingsFragment extends BaseSettingsFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        //noinspection ConstantConditions
        setPreferencesFromResource(R.xml.settings_main, rootKey);

        ListPreference decibelFrequencyFilterListPreference = (ListPreference) findPreference("SETTINGS_DECIBEL_FREQUENCY_FILTER_KEY2");
        String arrayFilterToUse = decibelFrequencyFilterListPreference.getValue();
        // The stored value is parsed as a number and used directly as an index into the names
        // array. The list's entry values must therefore be "0", "1", … in the same order as those
        // names, and a non-numeric value throws here.
        int listPreferenceIndex = Integer.parseInt(arrayFilterToUse);

        String[] decibelFrequencyFilterNamesArray = getResources().getStringArray(R.array.decibel_frequency_filter_names);

        decibelFrequencyFilterListPreference.setSummary(decibelFrequencyFilterNamesArray[listPreferenceIndex]);

        decibelFrequencyFilterListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                final ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue((String) newValue);

                // While locked, only the item at index 3 passes. Any other choice opens the unlock
                // dialog, and returning false leaves the stored value and the summary unchanged.
                if (!MainApplication.isFullVersionUnlocked && !MainApplication.isDecibelFiltersUnlocked && index != 3)
                {
                    UnlockDecibelFiltersDialogFragment dialog = new UnlockDecibelFiltersDialogFragment();
                    dialog.show(getActivity().getFragmentManager(),"UnlockDecibelFiltersDialogFragment");
                    return false;
                }

                preference.setSummary(listPreference.getEntries()[index].toString());

                // The value is written to the default shared preferences here. Returning true also
                // lets the list itself keep it, so that item is selected when the list is
                // reopened.
                preference.setDefaultValue(newValue);
                SharedPreferences.Editor sharedPreferencesEditor = android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                sharedPreferencesEditor.putString(preference.getKey(), newValue.toString());
                sharedPreferencesEditor.apply();
                return true;
            }
        });

        Preference sendUsYourCalibrationPreference = findPreference("decibelSendUsYourCalibrationKey");

        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean hasAlreadyFoundMicSensitivity = defaultPreferences.getBoolean("SETTINGS_DECIBEL_HAS_FOUND_MIC_SENSITIVITY_KEY", false);

        // The flag defaults to false, so the item stays visible until true has been stored under
        // that key.
        if (hasAlreadyFoundMicSensitivity)
        {
            sendUsYourCalibrationPreference.setVisible(false);
        }

        sendUsYourCalibrationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setMessage(getString(R.string.IDS_SEND_US_YOUR_CALIBRATION_MESSAGE))
                        .setCancelable(false)
                        .setPositiveButton(getActivity().getResources().getString(R.string.IDS_SEND), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {

                                SharedPreferences sharedPreferences = android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());

                                String calibration = sharedPreferences.getString("SETTINGS_DECIBEL_CALIBRATION_VALUE_KEY2", "0");
                                // The calibration is stored as a string. parseInt turns "-3" into
                                // -3, and the default "0" gives 0 when nothing is saved.
                                int calibrationValue = Integer.parseInt(calibration);

                                Reading readingObject = new Reading(calibrationValue, Build.MANUFACTURER, Build.MODEL, Build.ID);

                                // push() creates a new child with a generated unique key under
                                // microphone_sensitivities, so each send adds a record instead of
                                // overwriting an earlier one.
                                FirebaseDatabase.getInstance().getReference().child("microphone_sensitivities").push().setValue(readingObject);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.IDS_CANCEL), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

                return true;
            }});

    }

}
