/*
 * Builds the ruler settings screen and keeps its dependent entries in step with values in the
 * default SharedPreferences. The snapping switch enables or disables the unit and sensitivity
 * lists. Choosing a unit swaps the sensitivity list's entries and shows the value saved for that
 * unit. Choosing a sensitivity saves it under a key tied to the currently stored unit. The
 * pixels-per-inch entry opens a chooser of three calibration methods, each leading to
 * showCalibrationDialog, which saves under SETTINGS_RULER_DPI_KEY and refreshes that entry's
 * summary.
 */
package com.solvevia.multi_measures.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.ruler.RulerActivity;

import java.util.Arrays;
import java.util.Locale;

@SuppressLint("NewApi")
public class RulerSettingsFragment extends BaseSettingsFragment {

    /**
     * Reads the saved snapping flag, which is false if it was never stored, and enables the unit
     * and sensitivity entries only when it is on. It runs once at setup and again on each click of
     * the snapping entry.
     */
    private void setSnappingDependentEnabled() {
        Boolean snappingEnabled = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("SETTINGS_RULER_SNAPPING_KEY", false);
        Preference unitPreference = findPreference("SETTINGS_RULER_UNIT_TO_SNAP_KEY");
        unitPreference.setEnabled(snappingEnabled);
        Preference sensitivityPreference = findPreference("SETTINGS_RULER_SNAPPING_SENSITIVITY_KEY");
        sensitivityPreference.setEnabled(snappingEnabled);
    }

    /**
     * Loads the centimeter, inch, pixel or pica name and value arrays into the sensitivity list
     * for unit code "0", "1", "2" or "3". It then sets the summary from the sensitivity saved
     * under that unit's own key, so each unit keeps its own choice. choosenUnit must be one of
     * those four codes.
     */
    private void updateSensitivityOptions(String choosenUnit) {
        // saved sensitivity value
        String savedSensitivityValue = null;
        // array of sensitivity texts for current choosen snap unit
        String[] sensitivityNames = null;
        // array of sensitivity values for current choosen snap unit
        String[] sensitivityValues = null;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Preference sensitivityPreference = findPreference("SETTINGS_RULER_SNAPPING_SENSITIVITY_KEY");

        // Names and values are parallel arrays, and the summary is the name at the position of the
        // saved value. For example, with unit "1" and nothing saved, the default "0.25" is found
        // in the inch values and the inch name at that index is shown.
        if(choosenUnit.equals("0")) {
            ((ListPreference) sensitivityPreference).setEntries(getResources().getStringArray(R.array.length_centimeter_sensitivity_names));
            ((ListPreference) sensitivityPreference).setEntryValues(getResources().getStringArray(R.array.length_centimeter_sensitivity_values));
            savedSensitivityValue = sharedPref.getString("SETTINGS_RULER_CENTIMETER_SNAP_KEY", "1");
            sensitivityNames = getResources().getStringArray(R.array.length_centimeter_sensitivity_names);
            sensitivityValues = getResources().getStringArray(R.array.length_centimeter_sensitivity_values);
        } else if(choosenUnit.equals("1")) {
            ((ListPreference) sensitivityPreference).setEntries(getResources().getStringArray(R.array.length_inch_sensitivity_names));
            ((ListPreference) sensitivityPreference).setEntryValues(getResources().getStringArray(R.array.length_inch_sensitivity_values));
            savedSensitivityValue = sharedPref.getString("SETTINGS_RULER_INCH_SNAP_KEY", "0.25");
            sensitivityNames = getResources().getStringArray(R.array.length_inch_sensitivity_names);
            sensitivityValues = getResources().getStringArray(R.array.length_inch_sensitivity_values);
        } else if(choosenUnit.equals("2")) {
            ((ListPreference) sensitivityPreference).setEntries(getResources().getStringArray(R.array.length_pixel_sensitivity_names));
            ((ListPreference) sensitivityPreference).setEntryValues(getResources().getStringArray(R.array.length_pixel_sensitivity_values));
            savedSensitivityValue = sharedPref.getString("SETTINGS_RULER_PIXEL_SNAP_KEY", "50");
            sensitivityNames = getResources().getStringArray(R.array.length_pixel_sensitivity_names);
            sensitivityValues = getResources().getStringArray(R.array.length_pixel_sensitivity_values);
        } else if(choosenUnit.equals("3")) {
            ((ListPreference) sensitivityPreference).setEntries(getResources().getStringArray(R.array.length_pica_sensitivity_names));
            ((ListPreference) sensitivityPreference).setEntryValues(getResources().getStringArray(R.array.length_pica_sensitivity_values));
            savedSensitivityValue = sharedPref.getString("SETTINGS_RULER_PICA_SNAP_KEY", "0.25");
            sensitivityNames = getResources().getStringArray(R.array.length_pica_sensitivity_names);
            sensitivityValues = getResources().getStringArray(R.array.length_pica_sensitivity_values);
        }

        // update summary description for current sensitivity value
        sensitivityPreference.setSummary(sensitivityNames[Arrays.asList(sensitivityValues).indexOf(savedSensitivityValue)]);
    }

    /**
     * type is the chooser index: 0 and 1 show a decimal number field, and anything else shows only
     * the message. On Done, type 0 passes the typed number to RulerActivity.calculatePpi along
     * with the screen's pixel width and height. Type 1 stores the typed number itself, and other
     * types store RulerActivity.getDefaultPpi. preference is the calibration entry whose summary
     * is refreshed.
     */
    void showCalibrationDialog(final int type, final Preference preference) {
        String title = getActivity().getResources().getString(R.string.IDS_CALIBRATION);
        String message;
        if (type == 0) {
            message = getResources().getString(R.string.IDS_CALIBRATION_MESSAGE_1);
        } else if (type == 1) {
            message = getActivity().getResources().getString(R.string.IDS_CALIBRATION_MESSAGE_2);
        } else {
            message = getActivity().getResources().getString(R.string.IDS_CALIBRATION_MESSAGE_3);
        }

        String buttonDone = getActivity().getResources().getString(R.string.IDS_DONE);
        String buttonClose = getActivity().getResources().getString(R.string.IDS_CLOSE);

        final EditText editText = new EditText(getActivity());
        editText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // Done gets no listener here; its behaviour is attached in onShow.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView((type <= 1) ? editText :null)
                .setTitle(title).setMessage(message)
                .setPositiveButton(buttonDone, null)
                .setNegativeButton(buttonClose, null)
                .create();

        // getButton returns the button only once the dialog's views exist, so the Done handler is
        // installed on show. It replaces the default handling, so dismissal happens explicitly at
        // the end of onClick.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                final Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if(view.equals(button)) {
                            String strText = editText.getText().toString();
                            try {
                                float floatText;
                                if(type <= 1) {
                                    // Empty or non-numeric text throws NumberFormatException here
                                    // and goes straight to the toast.
                                    floatText = Float.parseFloat(strText);
                                } else {
                                    // For this choice the field is hidden and its text is ignored.
                                    floatText = RulerActivity.getDefaultPpi(getContext());
                                }

                                // Zero or negative values are turned into the same exception, so
                                // they share the invalid-value toast and nothing is saved.
                                if(floatText <= 0) {
                                    throw new NumberFormatException();
                                }

                                double currentDpi;
                                if(type == 0) {
                                    // Calculate dpi
                                    currentDpi = RulerActivity.calculatePpi(getContext().getResources().getDisplayMetrics().widthPixels,
                                            getContext().getResources().getDisplayMetrics().heightPixels, floatText);
                                } else {
                                    currentDpi = floatText;
                                }

                                // Save dpi option
                                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
                                SharedPreferences.Editor editor = sharedPref.edit();
                                // Stored as a float, the type read back with getFloat when the
                                // screen is built.
                                editor.putFloat("SETTINGS_RULER_DPI_KEY", (float)currentDpi);
                                editor.apply();

                                // Update dpi summary
                                preference.setSummary(String.format(Locale.US, "%s: %.2f",
                                        getContext().getResources().getString(R.string.IDS_CALIBRATION_CURRENT_PPI), currentDpi));
                            } catch (NumberFormatException e) {
                                Toast.makeText(getContext(),
                                        getContext().getResources().getString(R.string.IDS_CALIBRATION_INVALID_VALUE),
                                        Toast.LENGTH_SHORT).show();
                            }
                            // Runs after success and after failure, so an invalid value closes the
                            // dialog once the toast is shown.
                            alertDialog.dismiss();
                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The keys looked up below must exist under the screen chosen by rootKey, or
        // findPreference returns null.
        setPreferencesFromResource(R.xml.settings_main, rootKey);

        final Preference snappingPreference = findPreference("SETTINGS_RULER_SNAPPING_KEY");

        // snapping changes
        snappingPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Re-reads the stored flag instead of using the click argument.
                setSnappingDependentEnabled();
                return false;
            }
        });

        setSnappingDependentEnabled();

        Preference unitPreference = findPreference("SETTINGS_RULER_UNIT_TO_SNAP_KEY");
        // The stored unit is a numeric string that doubles as an index into length_unit_names; for
        // example, "2" shows the third name.
        String unitToSnap = ((ListPreference) unitPreference).getValue();
        int unitIndex = Integer.parseInt(unitToSnap);
        unitPreference.setSummary(getResources().getStringArray(R.array.length_unit_names)[unitIndex]);

        // Updates the summary from the list's entries and saves the code under the unit key. It
        // then rebuilds the sensitivity list for the new unit, and returning true lets the list
        // accept the value.
        unitPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int index = ((ListPreference) preference).findIndexOfValue((String) newValue);
                preference.setSummary(((ListPreference) preference).getEntries()[index].toString());
                preference.setDefaultValue(newValue);

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(preference.getKey(), newValue.toString());
                editor.apply();

                // update sensitivity options based on new choosen unit
                updateSensitivityOptions(newValue.toString());

                return true;
            }
        });

        // Without this initial fill, the sensitivity entries and summary would not match the saved
        // unit until the unit changes.
        updateSensitivityOptions(unitToSnap);

        Preference sensitivityPreference = findPreference("SETTINGS_RULER_SNAPPING_SENSITIVITY_KEY");

        sensitivityPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                int index = ((ListPreference) preference).findIndexOfValue((String) newValue);
                preference.setSummary(((ListPreference) preference).getEntries()[index].toString());
                preference.setDefaultValue(newValue);

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = sharedPref.edit();

                // The stored unit code indexes length_unit_values, and that entry picks the
                // per-unit key; with no stored unit, index 0 is used. The unit listener saves
                // first, so a sensitivity chosen after a unit change lands under the new unit's
                // key.
                Integer unitIndex = Integer.parseInt(
                        sharedPref.getString("SETTINGS_RULER_UNIT_TO_SNAP_KEY",
                                "0"));
                String[] unitTable = getResources().getStringArray(R.array.length_unit_values);
                if(unitTable[unitIndex].equals("0")) {
                    editor.putString("SETTINGS_RULER_CENTIMETER_SNAP_KEY", newValue.toString());
                } else if(unitTable[unitIndex].equals("1")) {
                    editor.putString("SETTINGS_RULER_INCH_SNAP_KEY", newValue.toString());
                } else if(unitTable[unitIndex].equals("2")) {
                    editor.putString("SETTINGS_RULER_PIXEL_SNAP_KEY", newValue.toString());
                } else if(unitTable[unitIndex].equals("3")) {
                    editor.putString("SETTINGS_RULER_PICA_SNAP_KEY", newValue.toString());
                }
                editor.apply();

                return true;
            }
        });

        // Calibration settings
        final Preference dpiPreference = findPreference("SETTINGS_RULER_DPI_KEY");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Falls back to RulerActivity's default ppi, so the summary shows a number before any
        // calibration.
        float savedDpi = sharedPref.getFloat("SETTINGS_RULER_DPI_KEY", RulerActivity.getDefaultPpi(getActivity()));

        // Locale.US fixes the decimal point; for example, 401.456 shows as the label followed by
        // ": 401.46".
        dpiPreference.setSummary(String.format(Locale.US, "%s: %.2f",
                getResources().getString(R.string.IDS_CALIBRATION_CURRENT_PPI), savedDpi));

        dpiPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The order of these labels defines the type codes 0, 1 and 2 passed to
                // showCalibrationDialog.
                final CharSequence[] items = {
                        getResources().getString(R.string.IDS_CALIBRATION_TYPE_1),
                        getResources().getString(R.string.IDS_CALIBRATION_TYPE_2),
                        getResources().getString(R.string.IDS_CALIBRATION_TYPE_3)};

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.IDS_CALIBRATION));
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showCalibrationDialog(which, dpiPreference);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return false;
            }
        });

    }
}
