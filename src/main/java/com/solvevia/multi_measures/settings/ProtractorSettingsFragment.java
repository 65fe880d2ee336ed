/*
 * Sets up the protractor settings screen from the shared settings XML. The snapping-unit and
 * snapping-sensitivity items are enabled only while snapping is on. The sensitivity list is
 * rebuilt whenever the unit changes, drawing its entries from one resource pair per unit (degree,
 * radian, gradian, revolution). Each unit keeps its own stored sensitivity under a separate key,
 * so switching units restores that unit's last choice.
 */
package com.solvevia.multi_measures.settings;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;

import com.solvevia.multi_measures.R;

import java.util.Arrays;

@SuppressLint("NewApi")
public class ProtractorSettingsFragment extends BaseSettingsFragment {

    /**
     * Reads the snapping flag, defaulting to false, and enables or disables both dependent items.
     * It runs at setup and after each tap on the snapping switch.
     */
    private void updateSnappingPreferences()
    {
        Boolean snapEnabled = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("SETTINGS_PROTRACTOR_SNAPPING_KEY", false);

        Preference unitOfSnapping = findPreference("SETTINGS_PROTRACTOR_UNIT_TO_SNAP_KEY");
        unitOfSnapping.setEnabled(snapEnabled);

        Preference sensitivityOfSnapping = findPreference("SETTINGS_PROTRACTOR_SNAPPING_SENSITIVITY_KEY");
        sensitivityOfSnapping.setEnabled(snapEnabled);
    }


    /**
     * Takes a unit code from "0" to "3" and swaps the sensitivity list's entries and values for
     * that unit's arrays. It then sets the summary from that unit's own stored sensitivity.
     */
    private void populateSensitivityOptions(String selectedUnitToSnap)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        String sensitivityNamesArray[] = null;
        String sensitivityValuesArray[] = null;
        String sensitivityValue = null;

        Preference sensitivityOfSnappingUnit = findPreference("SETTINGS_PROTRACTOR_SNAPPING_SENSITIVITY_KEY");

        // The unit code must be one of "0" to "3". Each branch sets both arrays and the stored
        // value that the lookup below needs.
        if (selectedUnitToSnap.equals("0")) // Degrees
        {
            ((ListPreference)sensitivityOfSnappingUnit).setEntries(getResources().getStringArray(R.array.angle_degree_sensitivity_names));
            ((ListPreference)sensitivityOfSnappingUnit).setEntryValues(getResources().getStringArray(R.array.angle_degree_sensitivity_values));
            sensitivityValue = sharedPreferences.getString("SETTINGS_PROTRACTOR_DEGREE_SNAP_KEY", "1");
            sensitivityNamesArray = getResources().getStringArray(R.array.angle_degree_sensitivity_names);
            sensitivityValuesArray = getResources().getStringArray(R.array.angle_degree_sensitivity_values);
        }
        else if (selectedUnitToSnap.equals("1")) // Radians
        {
            ((ListPreference)sensitivityOfSnappingUnit).setEntries(getResources().getStringArray(R.array.angle_radian_sensitivity_names));
            ((ListPreference)sensitivityOfSnappingUnit).setEntryValues(getResources().getStringArray(R.array.angle_radian_sensitivity_values));
            sensitivityValue = sharedPreferences.getString("SETTINGS_PROTRACTOR_RADIAN_SNAP_KEY", "0.01");
            sensitivityNamesArray = getResources().getStringArray(R.array.angle_radian_sensitivity_names);
            sensitivityValuesArray = getResources().getStringArray(R.array.angle_radian_sensitivity_values);
        }
        else if (selectedUnitToSnap.equals("2")) // Gradian
        {
            ((ListPreference)sensitivityOfSnappingUnit).setEntries(getResources().getStringArray(R.array.angle_gradian_sensitivity_names));
            ((ListPreference)sensitivityOfSnappingUnit).setEntryValues(getResources().getStringArray(R.array.angle_gradian_sensitivity_values));
            sensitivityValue = sharedPreferences.getString("SETTINGS_PROTRACTOR_GRADIAN_SNAP_KEY", "1");
            sensitivityNamesArray = getResources().getStringArray(R.array.angle_gradian_sensitivity_names);
            sensitivityValuesArray = getResources().getStringArray(R.array.angle_gradian_sensitivity_values);
        }
        else if (selectedUnitToSnap.equals("3")) // Revolution
        {
            ((ListPreference)sensitivityOfSnappingUnit).setEntries(getResources().getStringArray(R.array.angle_revolution_sensitivity_names));
            ((ListPreference)sensitivityOfSnappingUnit).setEntryValues(getResources().getStringArray(R.array.angle_revolution_sensitivity_values));
            // Each unit has its own default for when nothing is stored. This one must match an
            // entry in the revolution values array exactly, since the lookup compares strings.
            sensitivityValue = sharedPreferences.getString("SETTINGS_PROTRACTOR_REVOLUTION_SNAP_KEY", "0.0277777777777778");
            sensitivityNamesArray = getResources().getStringArray(R.array.angle_revolution_sensitivity_names);
            sensitivityValuesArray = getResources().getStringArray(R.array.angle_revolution_sensitivity_values);
        }

        // indexOf compares strings, so "0.01" and "0.010" count as different. The stored value
        // must appear in the values array, and its position picks the matching name: position 2 in
        // the values gives name 2.
        int index = Arrays.asList(sensitivityValuesArray).indexOf(sensitivityValue);

        sensitivityOfSnappingUnit.setSummary(sensitivityNamesArray[index]);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_main, rootKey);

        Preference snappingEnabledPreference = findPreference("SETTINGS_PROTRACTOR_SNAPPING_KEY");
        snappingEnabledPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                updateSnappingPreferences();
                // This only refreshes the dependent items. Returning false does not affect the
                // switch's own toggle.
                return false;
            }
        });

        updateSnappingPreferences();


        Preference unitToSnapPreference = findPreference("SETTINGS_PROTRACTOR_UNIT_TO_SNAP_KEY");
        String unitValueString = ((ListPreference)unitToSnapPreference).getValue();
        // The unit value is parsed and used as an index into the unit names array. The unit entry
        // values must therefore be "0", "1", … in the same order as those names.
        int unitValueInt = Integer.parseInt(unitValueString);

        unitToSnapPreference.setSummary(getResources().getStringArray(R.array.protractor_angle_unit_names)[unitValueInt]);

        unitToSnapPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue((String) newValue);
                preference.setSummary(listPreference.getEntries()[index].toString());

                preference.setDefaultValue(newValue);
                SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                sharedPreferencesEditor.putString(preference.getKey(), newValue.toString());
                sharedPreferencesEditor.apply();

                // The new unit is passed in directly so the sensitivity list switches to that
                // unit's arrays and its stored sensitivity.
                populateSensitivityOptions(newValue.toString());

                return true;
            }
        });

        // Fills the sensitivity list for the unit shown at startup, so its entries and summary
        // match before any change.
        populateSensitivityOptions(unitValueString);

        Preference snappingSensitivityPreference = findPreference("SETTINGS_PROTRACTOR_SNAPPING_SENSITIVITY_KEY");
        snappingSensitivityPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue((String) newValue);
                preference.setSummary(listPreference.getEntries()[index].toString());

                // setDefaultValue only changes the fallback used when the key holds nothing. The
                // editor writes below do the actual storing.
                preference.setDefaultValue(newValue);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

                // The stored unit value becomes an index into the unit values array, and the value
                // found there picks which per-unit key receives the new sensitivity. For example,
                // a stored "1" reads element 1, and if that element is "1" the radian key is
                // written.
                Integer selectedUnit = Integer.parseInt(sharedPreferences.getString("SETTINGS_PROTRACTOR_UNIT_TO_SNAP_KEY", "0"));
                String unitValueArray[] = getResources().getStringArray(R.array.protractor_angle_unit_values);

                if (unitValueArray[selectedUnit].equals("0")) // Degrees
                {
                    sharedPreferencesEditor.putString("SETTINGS_PROTRACTOR_DEGREE_SNAP_KEY", newValue.toString());
                }
                else if (unitValueArray[selectedUnit].equals("1")) // Radians
                {
                    sharedPreferencesEditor.putString("SETTINGS_PROTRACTOR_RADIAN_SNAP_KEY", newValue.toString());
                }
                else if (unitValueArray[selectedUnit].equals("2")) // Gradian
                {
                    sharedPreferencesEditor.putString("SETTINGS_PROTRACTOR_GRADIAN_SNAP_KEY", newValue.toString());
                }
                else if (unitValueArray[selectedUnit].equals("3")) // Revolution
                {
                    sharedPreferencesEditor.putString("SETTINGS_PROTRACTOR_REVOLUTION_SNAP_KEY", newValue.toString());
                }

                // Returning true also stores newValue under the sensitivity list's own key,
                // alongside the per-unit copy written here.
                sharedPreferencesEditor.apply();
                return true;
            }
        });
    }
}
