/*
 * Builds the spirit level settings screen, whose reset entry asks for confirmation before zeroing
 * the stored calibration. On OK, eight float keys numbered 0 to 7 are set to 0 in one apply.
 * Cancel closes the dialog without writing anything.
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
public class SpiritLevelSettingsFragment extends BaseSettingsFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey){
        setPreferencesFromResource(R.xml.settings_main, rootKey);

        Preference resetCalibrationPreference = findPreference("SETTINGS_SPIRIT_LEVEL_RESET_CALIBRATION_KEY");
        resetCalibrationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Not cancelable, so the dialog closes only through OK or Cancel, never through
                // back or an outside tap.
                builder.setMessage(getString(R.string.IDS_RESET_CALIBRATION_ASKING))
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            @SuppressLint("DefaultLocale")
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences sharedPref = PreferenceManager
                                        .getDefaultSharedPreferences(getActivity());
                                SharedPreferences.Editor editor = sharedPref.edit();
                                // Writes SETTINGS_SPIRIT_LEVEL_CALIB_0_KEY through
                                // SETTINGS_SPIRIT_LEVEL_CALIB_7_KEY; Locale.US keeps the digits in
                                // the keys ASCII.
                                for (int index = 0; index < 8; index++) {
                                    editor.putFloat(String.format(Locale.US, "SETTINGS_SPIRIT_LEVEL_CALIB_%d_KEY", index), 0f);
                                }
                                // A single apply saves all eight values together.
                                editor.apply();
                            }
                        })
                        .setNegativeButton(getString(R.string.IDS_CANCEL), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // Runs after show(), once the dialog's views exist.
                ViewUtils.setDialogTextSize(getActivity(), alertDialog);

                // Returning true marks the click as handled.
                return true;
            }
        });
    }
}
