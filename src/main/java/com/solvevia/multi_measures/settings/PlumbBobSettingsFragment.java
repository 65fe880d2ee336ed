/*
 * Sets up the plumb bob settings screen from the shared settings XML with a reset-calibration
 * item. Tapping it opens a confirmation dialog that back presses and outside taps cannot dismiss.
 * OK writes zero to all sixteen calibration matrix entries and the three calibration angles in one
 * apply; Cancel changes nothing.
 */
package com.solvevia.multi_measures.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.util.ViewUtils;

import java.util.Locale;

@SuppressLint("NewApi")
public class PlumbBobSettingsFragment extends BaseSettingsFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_main, rootKey);

        Preference resetCalibrationPreference = findPreference("SETTINGS_PLUMB_BOB_RESET_CALIBRATION");
        resetCalibrationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setMessage(getString(R.string.IDS_RESET_CALIBRATION_ASKING))
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

                                // The nested loops cover row i and column j from 0 to 3, 16 keys
                                // in all. For example, i=2 and j=3 gives
                                // "SETTINGS_PLUMB_BOB_CALIB_MATRIX_23_KEY".
                                for (int i = 0; i < 4; i++) {
                                    for (int j = 0; j < 4; j++) {
                                        // Locale.US keeps the digits ASCII, so the key matches
                                        // however the device formats numbers.
                                        String key = String.format(Locale.US, "SETTINGS_PLUMB_BOB_CALIB_MATRIX_%d%d_KEY", i, j);
                                        sharedPreferencesEditor.putFloat(key, 0.0f);
                                    }
                                }

                                sharedPreferencesEditor.putFloat("SETTINGS_PLUMB_BOB_CALIB_ANGLE_OXY", 0.0f);
                                sharedPreferencesEditor.putFloat("SETTINGS_PLUMB_BOB_CALIB_ANGLE_OZY", 0.0f);
                                sharedPreferencesEditor.putFloat("SETTINGS_PLUMB_BOB_CALIB_ANGLE_OZX", 0.0f);

                                // All nineteen writes are applied as one batch, so readers see
                                // either the old values or all zeros.
                                sharedPreferencesEditor.apply();
                            }
                        })
                        .setNegativeButton(getString(R.string.IDS_CANCEL), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

                // Text size is set after show() because the dialog's views are only created once
                // it is shown.
                ViewUtils.setDialogTextSize(getActivity(), alertDialog);

                return true;
            }
        });
    }
}
