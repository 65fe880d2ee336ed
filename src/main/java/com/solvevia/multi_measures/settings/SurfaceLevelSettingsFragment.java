/*
 * Builds the surface level settings screen, whose reset entry asks for confirmation before
 * clearing the stored calibration. On OK, ten float keys are set to 0 and saved in one apply: for
 * each of the left and right sides, X, Y and Z offsets plus X and Y calibration values. Cancel
 * leaves the stored values untouched.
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

@SuppressLint("NewApi")
public class SurfaceLevelSettingsFragment extends BaseSettingsFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey){
        setPreferencesFromResource(R.xml.settings_main, rootKey);

        Preference resetCalibrationPreference = findPreference("SETTINGS_SURFACE_LEVEL_RESET_CALIBRATION_KEY");
        resetCalibrationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Not cancelable, so only OK or Cancel can close the dialog.
                builder.setMessage(getString(R.string.IDS_RESET_CALIBRATION_ASKING))
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                SharedPreferences.Editor editor = sharedPref.edit();

                                // The int literal 0 widens to 0f. These five keys hold the left
                                // side's offsets and calibration values.
                                editor.putFloat("SETTINGS_SURFACE_LEVEL_CALIB_OFFSET_LEFT_X", 0);
                                editor.putFloat("SETTINGS_SURFACE_LEVEL_CALIB_OFFSET_LEFT_Y", 0);
                                editor.putFloat("SETTINGS_SURFACE_LEVEL_CALIB_OFFSET_LEFT_Z", 0);
                                editor.putFloat("SETTINGS_SURFACE_LEVEL_CALIB_LEFT_X", 0);
                                editor.putFloat("SETTINGS_SURFACE_LEVEL_CALIB_LEFT_Y", 0);

                                // The same five keys for the right side.
                                editor.putFloat("SETTINGS_SURFACE_LEVEL_CALIB_OFFSET_RIGHT_X", 0);
                                editor.putFloat("SETTINGS_SURFACE_LEVEL_CALIB_OFFSET_RIGHT_Y", 0);
                                editor.putFloat("SETTINGS_SURFACE_LEVEL_CALIB_OFFSET_RIGHT_Z", 0);
                                editor.putFloat("SETTINGS_SURFACE_LEVEL_CALIB_RIGHT_X", 0);
                                editor.putFloat("SETTINGS_SURFACE_LEVEL_CALIB_RIGHT_Y", 0);

                                // Applying once after all ten puts saves the reset as a single
                                // edit.
                                editor.apply();
                            }
                        })
                        .setNegativeButton(getString(R.string.IDS_CANCEL), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling writes nothing, so the calibration stays as it was.
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // Adjusts the dialog only after show(), when its views exist.
                ViewUtils.setDialogTextSize(getActivity(), alertDialog);

                return true;
            }
        });
    }
}
