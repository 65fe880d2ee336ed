/*
 * Opens SettingsActivity on one page, chosen by an intent extra, and works its preference
 * fragments the way a user would. It clicks entries, picks list values or types text in their
 * dialogs, and answers alert dialogs, running the main looper after each step so fragment
 * transactions and dialogs settle. Results are checked in the preference store, in each entry's
 * summary, value and enabled state, and in ruler and timer activities built afterwards. Reflection
 * reads the SoundManager singleton's preview player and sound pool to see what played. It also
 * reads the children of a Firebase database node to see what was pushed.
 */
package com.solvevia.multi_measures.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.EditText;

import com.google.firebase.database.FirebaseDatabase;
import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.decibel.data.Reading;
import com.solvevia.multi_measures.ruler.RulerActivity;
import com.solvevia.multi_measures.timer.TimerActivity;
import com.solvevia.multi_measures.util.SoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    SharedPreferences prefs;
    ActivityController<SettingsActivity> controller;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Every media source reports 500 ms, so the preview player can prepare and play the sounds
        // the settings pages preview.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // The sound singleton outlives each test's application: give it this test's player.
        ReflectionHelpers.setField(SoundManager.getInstance(), "mediaPlayer", new MediaPlayer());
    }

    static void idle() {
        // Runs every main-looper task that is due now, without advancing the clock. Committed
        // fragments and shown dialogs need this before tests look for them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The settings as a tool's settings button opens them. */
    PreferenceFragmentCompat open(String page) {
        // EXTRA_PAGE carries the key of the preference screen to show, such as SETTINGS_TIMER_KEY.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(SettingsActivity.EXTRA_PAGE, page);
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        idle();
        return shown();
    }

    PreferenceFragmentCompat shown() {
        // The page lives in the content frame. After back navigation this returns the replacement
        // fragment, which is why tests call it again instead of keeping an old reference.
        return (PreferenceFragmentCompat) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static <T extends Preference> T pref(PreferenceFragmentCompat page, String key) {
        // The cast is unchecked. A wrong type only fails when the caller assigns or uses the
        // result.
        return (T) page.findPreference(key);
    }

    /** Taps a list entry and picks the value in its dialog, as a user does. */
    static void choose(PreferenceFragmentCompat page, String key, String value) {
        ListPreference list = pref(page, key);
        // The click opens a dialog fragment. idle() lets its transaction commit, because
        // findFragmentByTag would not see it before that.
        list.performClick();
        idle();
        DialogFragment dialog = (DialogFragment) page.getFragmentManager()
                .findFragmentByTag("android.support.v14.preference.PreferenceFragment.DIALOG");
        // The value is mapped to its index in the entry list. Clicking that row selects the value,
        // stores it and closes the dialog.
        int index = list.findIndexOfValue(value);
        ((android.support.v7.app.AlertDialog) dialog.getDialog()).getListView().performItemClick(null, index, index);
        idle();
    }

    /** Taps a text entry, types the text and presses OK. */
    static void type(PreferenceFragmentCompat page, String key, String text) {
        EditTextPreference edit = pref(page, key);
        edit.performClick();
        idle();
        DialogFragment dialog = (DialogFragment) page.getFragmentManager()
                .findFragmentByTag("android.support.v14.preference.PreferenceFragment.DIALOG");
        android.support.v7.app.AlertDialog shown = (android.support.v7.app.AlertDialog) dialog.getDialog();
        ((EditText) shown.findViewById(android.R.id.edit)).setText(text);
        // Only the positive button commits the typed text to the preference.
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void answer(int button) {
        // Picks the most recently shown framework AlertDialog. The list and text dialogs above are
        // support-library dialogs, so they are reached through their fragment instead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    static MediaPlayer previewPlayer() {
        // Reads SoundManager's private field by name, so renaming the field breaks this helper.
        return ReflectionHelpers.getField(SoundManager.getInstance(), "mediaPlayer");
    }

    static int uiSoundsPlayed() {
        Object pool = ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool");
        // Size of the shadow SoundPool's record of played sounds. Comparing it before and after a
        // click shows whether a UI sound played.
        return ((java.util.List<?>) ReflectionHelpers.getField(shadowOf((android.media.SoundPool) pool), "playedSounds")).size();
    }

    @Test
    public void aToolsSettingsButtonOpensItsPageAndBackGoesToTheRootThenTheTool() {
        RulerActivity ruler = Robolectric.buildActivity(RulerActivity.class).setup().get();
        // The view with id 2 starts an activity. Its intent is captured and replayed, so the page
        // shown comes from whatever extras the ruler set.
        ruler.findViewById(2).performClick();
        Intent intent = shadowOf(ruler).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        idle();
        assertTrue(shown() instanceof RulerSettingsFragment);
        assertEquals("SETTINGS_RULER_KEY", shown().getPreferenceScreen().getKey());
        // The first back press returns to the root page, whose screen has no key. The second back
        // press finishes the activity.
        controller.get().onBackPressed();
        idle();
        assertTrue(shown() instanceof MainSettingsFragment);
        assertNull(shown().getPreferenceScreen().getKey());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void turningSoundEffectsOffSilencesTheUi() {
        PreferenceFragmentCompat page = open("SETTINGS_GENERAL_KEY");
        assertTrue(shown() instanceof MainSettingsFragment);
        // The click flips the switch from its default of true, so the store must now hold false.
        pref(page, "SETTINGS_GENERAL_SOUNDFX_KEY").performClick();
        assertFalse(prefs.getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true));

        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class).setup().get();
        int before = uiSoundsPlayed();
        // With sound effects off, clicking views 4 and 1 in a timer must leave the sound pool's
        // count unchanged.
        timer.findViewById(4).performClick();
        timer.findViewById(1).performClick();
        assertEquals(before, uiSoundsPlayed());
    }

    @Test
    public void theTimerPageStoresAndShowsEachTimersOptions() {
        PreferenceFragmentCompat page = open("SETTINGS_TIMER_KEY");
        assertEquals("Timer 3", pref(page, "SETTINGS_TIMER_CONFIGURE_3_KEY").getTitle().toString());
        assertEquals("Timer 2", pref(page, "SETTINGS_TIMER_NAME_2_KEY").getSummary().toString());
        // Before any edit, timer 2's name and duration summaries show their defaults.
        assertEquals("10 seconds", pref(page, "SETTINGS_TIMER_DEFAULT_DURATION_2_KEY").getSummary().toString());

        type(page, "SETTINGS_TIMER_NAME_2_KEY", "Eggs");
        choose(page, "SETTINGS_TIMER_DEFAULT_DURATION_2_KEY", "120");
        choose(page, "SETTINGS_TIMER_ALARM_SOUND_2_KEY", "Timer alarm 5");
        // Choosing an alarm sound plays it at once through the preview player.
        assertTrue(previewPlayer().isPlaying());

        assertEquals("Eggs", pref(page, "SETTINGS_TIMER_NAME_2_KEY").getSummary().toString());
        // The duration is stored in seconds as the string "120", and its summary shows the entry
        // label "2 minutes".
        assertEquals("2 minutes", pref(page, "SETTINGS_TIMER_DEFAULT_DURATION_2_KEY").getSummary().toString());
        assertEquals("Timer alarm 5", pref(page, "SETTINGS_TIMER_ALARM_SOUND_2_KEY").getSummary().toString());
        // Reopened, each entry holds its new value.
        assertEquals("Eggs", ((EditTextPreference) pref(page, "SETTINGS_TIMER_NAME_2_KEY")).getText());
        assertEquals("120", ((ListPreference) pref(page, "SETTINGS_TIMER_DEFAULT_DURATION_2_KEY")).getValue());
        assertEquals("Timer alarm 5", ((ListPreference) pref(page, "SETTINGS_TIMER_ALARM_SOUND_2_KEY")).getValue());

        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class).setup().get();
        // A TimerActivity built afterwards reads the stored name and shows it in the view with id
        // 111.
        assertEquals("Eggs", ((android.widget.TextView) timer.findViewById(111)).getText().toString());
        assertEquals("120", prefs.getString("SETTINGS_TIMER_DEFAULT_DURATION_2_KEY", null));
    }

    @Test
    public void durationLabelsTakeTheirUnitWords() {
        ListPreference duration = pref(open("SETTINGS_TIMER_KEY"), "SETTINGS_TIMER_DEFAULT_DURATION_1_KEY");
        CharSequence[] labels = duration.getEntries();
        // The labels follow the value order, using a singular unit word for 1. Entries 0 to 5 are
        // in seconds, 6 to 11 in minutes, and 12 and 13 in hours.
        assertEquals("5 seconds", labels[0].toString());
        assertEquals("30 seconds", labels[5].toString());
        assertEquals("1 minute", labels[6].toString());
        assertEquals("30 minutes", labels[11].toString());
        assertEquals("1 hour", labels[12].toString());
        assertEquals("2 hours", labels[13].toString());
    }

    @Test
    public void rulerSnappingUnitsAndCalibration() {
        PreferenceFragmentCompat page = open("SETTINGS_RULER_KEY");
        // The unit and sensitivity entries stay disabled until the snapping switch is clicked on.
        assertFalse(pref(page, "SETTINGS_RULER_UNIT_TO_SNAP_KEY").isEnabled());
        pref(page, "SETTINGS_RULER_SNAPPING_KEY").performClick();
        assertTrue(pref(page, "SETTINGS_RULER_UNIT_TO_SNAP_KEY").isEnabled());
        assertTrue(pref(page, "SETTINGS_RULER_SNAPPING_SENSITIVITY_KEY").isEnabled());

        // Each unit keeps its own sensitivity.
        choose(page, "SETTINGS_RULER_SNAPPING_SENSITIVITY_KEY", "0.5");
        // With the default unit, the chosen sensitivity is stored under the centimetre key.
        assertEquals("0.5", prefs.getString("SETTINGS_RULER_CENTIMETER_SNAP_KEY", null));
        choose(page, "SETTINGS_RULER_UNIT_TO_SNAP_KEY", "1");
        // Unit "1" refills the sensitivity entry with that unit's current value, shown as "1/4
        // inch".
        assertEquals("1/4 inch", pref(page, "SETTINGS_RULER_SNAPPING_SENSITIVITY_KEY").getSummary().toString());
        choose(page, "SETTINGS_RULER_SNAPPING_SENSITIVITY_KEY", "0.125");
        assertEquals("0.125", prefs.getString("SETTINGS_RULER_INCH_SNAP_KEY", null));
        // Picking an inch value left the centimetre key as it was.
        assertEquals("0.5", prefs.getString("SETTINGS_RULER_CENTIMETER_SNAP_KEY", null));
        choose(page, "SETTINGS_RULER_UNIT_TO_SNAP_KEY", "0");
        // Back on unit "0", the stored 0.5 cm is shown as "5 mm".
        assertEquals("5 mm", pref(page, "SETTINGS_RULER_SNAPPING_SENSITIVITY_KEY").getSummary().toString());

        // A diagonal of 5 inches on this 360 x 640 screen.
        Preference dpi = pref(page, "SETTINGS_RULER_DPI_KEY");
        calibrate(dpi, 0, "5");
        // The diagonal is √(360² + 640²) = √539200 ≈ 734.3 px. Over 5 inches that gives about
        // 146.86 pixels per inch.
        assertEquals(Math.sqrt(360 * 360 + 640 * 640) / 5, prefs.getFloat("SETTINGS_RULER_DPI_KEY", 0), 0.01);
        assertEquals("Current PPI: 146.86", dpi.getSummary().toString());
        calibrate(dpi, 1, "0");
        // Type 1 with "0" is refused with a toast, and the stored value stays at 146.86.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.IDS_CALIBRATION_INVALID_VALUE), ShadowToast.getTextOfLatestToast());
        assertEquals(146.86, prefs.getFloat("SETTINGS_RULER_DPI_KEY", 0), 0.01);
        calibrate(dpi, 1, "");
        // Empty text also leaves the stored value unchanged.
        assertEquals(146.86, prefs.getFloat("SETTINGS_RULER_DPI_KEY", 0), 0.01);
        calibrate(dpi, 2, null);
        // Type 2 takes no text and puts back the ruler's default PPI.
        assertEquals(RulerActivity.getDefaultPpi(RuntimeEnvironment.getApplication()), prefs.getFloat("SETTINGS_RULER_DPI_KEY", 0), 0.01);
    }

    static void calibrate(Preference dpi, int type, String text) {
        // The first dialog lists the calibration types. Picking one opens a second dialog whose
        // view is an EditText.
        dpi.performClick();
        idle();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        types.getListView().performItemClick(null, type, type);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null text skips typing, for the type that has nothing to type.
        if (text != null) {
            ((EditText) shadowOf(dialog).getView()).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void protractorSnappingRefillsTheSensitivityPerUnit() {
        PreferenceFragmentCompat page = open("SETTINGS_PROTRACTOR_KEY");
        // Sensitivity stays disabled until snapping is switched on.
        assertFalse(pref(page, "SETTINGS_PROTRACTOR_SNAPPING_SENSITIVITY_KEY").isEnabled());
        pref(page, "SETTINGS_PROTRACTOR_SNAPPING_KEY").performClick();
        assertTrue(pref(page, "SETTINGS_PROTRACTOR_SNAPPING_SENSITIVITY_KEY").isEnabled());
        choose(page, "SETTINGS_PROTRACTOR_UNIT_TO_SNAP_KEY", "3");
        // Unit "3" refills the sensitivity summary with that unit's value, "1/36 turn".
        assertEquals("1/36 turn", pref(page, "SETTINGS_PROTRACTOR_SNAPPING_SENSITIVITY_KEY").getSummary().toString());
        choose(page, "SETTINGS_PROTRACTOR_SNAPPING_SENSITIVITY_KEY", "0.125");
        assertEquals("0.125", prefs.getString("SETTINGS_PROTRACTOR_REVOLUTION_SNAP_KEY", null));
        // Only the chosen unit's key is written, so the degree key stays absent.
        assertNull(prefs.getString("SETTINGS_PROTRACTOR_DEGREE_SNAP_KEY", null));
        choose(page, "SETTINGS_PROTRACTOR_PRIMARY_UNIT_KEY", "2");
        assertEquals("2", prefs.getString("SETTINGS_PROTRACTOR_PRIMARY_UNIT_KEY", null));
    }

    @Test
    public void decibelWeightingWithoutTheUnlockIsRefused() {
        PreferenceFragmentCompat page = open("SETTINGS_DECIBEL_KEY");
        assertEquals("Z weighting (none)", pref(page, "SETTINGS_DECIBEL_FREQUENCY_FILTER_KEY2").getSummary().toString());
        choose(page, "SETTINGS_DECIBEL_FREQUENCY_FILTER_KEY2", "0");
        // Picking "0" is refused: both the entry and the store keep "3".
        assertEquals("3", ((ListPreference) pref(page, "SETTINGS_DECIBEL_FREQUENCY_FILTER_KEY2")).getValue());
        assertEquals("3", prefs.getString("SETTINGS_DECIBEL_FREQUENCY_FILTER_KEY2", "3"));
        // The refusal shows an unlock dialog on the framework fragment manager, not the support
        // one, under this tag. The negative button dismisses it.
        android.app.DialogFragment unlock = (android.app.DialogFragment) controller.get().getFragmentManager()
                .findFragmentByTag("UnlockDecibelFiltersDialogFragment");
        assertNotNull(unlock);
        ((AlertDialog) unlock.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        choose(page, "SETTINGS_DECIBEL_CALIBRATION_VALUE_KEY2", "-3");
        // Calibration and response-time picks are stored as chosen, with no unlock needed.
        assertEquals("-3", prefs.getString("SETTINGS_DECIBEL_CALIBRATION_VALUE_KEY2", null));
        choose(page, "SETTINGS_DECIBEL_RESPONSE_TIME_KEY2", "1");
        assertEquals("1", prefs.getString("SETTINGS_DECIBEL_RESPONSE_TIME_KEY2", null));
    }

    @Test
    public void sendingTheCalibrationAsksThenPushesAReading() {
        // The calibration is stored before the page opens, so the pushed reading can be checked
        // against it.
        prefs.edit().putString("SETTINGS_DECIBEL_CALIBRATION_VALUE_KEY2", "4").commit();
        PreferenceFragmentCompat page = open("SETTINGS_DECIBEL_KEY");
        Preference send = pref(page, "decibelSendUsYourCalibrationKey");
        assertTrue(send.isVisible());
        send.performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // A negative answer pushes nothing.
        assertTrue(readings().isEmpty());
        send.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, readings().size());
        // The single child holds its payload in a field named value. That payload is a Reading
        // whose value equals the stored calibration of 4.
        Reading reading = ReflectionHelpers.getField(readings().values().iterator().next(), "value");
        assertEquals(4, reading.value);

        prefs.edit().putBoolean("SETTINGS_DECIBEL_HAS_FOUND_MIC_SENSITIVITY_KEY", true).commit();
        // Once the microphone-sensitivity flag is set, a freshly opened page hides the send entry.
        assertFalse(pref(open("SETTINGS_DECIBEL_KEY"), "decibelSendUsYourCalibrationKey").isVisible());
    }

    static Map<String, Object> readings() {
        Object node = FirebaseDatabase.getInstance().getReference().child("microphone_sensitivities");
        // The node's map of children, read by reflection from its field named children.
        return ReflectionHelpers.getField(node, "children");
    }

    @Test
    public void metronomeFlashAndBeatSounds() {
        PreferenceFragmentCompat page = open("SETTINGS_METRONOME_KEY");
        ListPreference first = pref(page, "SETTINGS_METRONOME_FIRST_BEAT_SOUND_KEY");
        // The first-beat list starts with a "No Sound" entry.
        assertEquals("No Sound", first.getEntries()[0].toString());
        assertEquals("Metronome 24", first.getSummary().toString());
        assertEquals("Metronome 23", pref(page, "SETTINGS_METRONOME_SUB_BEAT_SOUND_KEY").getSummary().toString());

        assertTrue(pref(page, "SETTINGS_METRONOME_FLASH_TYPE_KEY").isEnabled());
        pref(page, "SETTINGS_METRONOME_FLASH_ENABLED_KEY").performClick();
        // Switching flash off disables the flash-type entry.
        assertFalse(pref(page, "SETTINGS_METRONOME_FLASH_TYPE_KEY").isEnabled());

        choose(page, "SETTINGS_METRONOME_MAIN_BEAT_SOUND_KEY", "Metronome 05");
        // Choosing a beat sound previews it.
        assertTrue(previewPlayer().isPlaying());
        assertEquals("Metronome 05", pref(page, "SETTINGS_METRONOME_MAIN_BEAT_SOUND_KEY").getSummary().toString());
        assertEquals("Metronome 05", ((ListPreference) pref(page, "SETTINGS_METRONOME_MAIN_BEAT_SOUND_KEY")).getValue());
        // Flash is switched back on first. A disabled preference ignores performClick, so
        // otherwise the choice below would never open its dialog.
        pref(page, "SETTINGS_METRONOME_FLASH_ENABLED_KEY").performClick();
        choose(page, "SETTINGS_METRONOME_FLASH_TYPE_KEY", "1");
        assertEquals("1", ((ListPreference) pref(page, "SETTINGS_METRONOME_FLASH_TYPE_KEY")).getValue());
    }

    @Test
    public void seismometerAndTeslameterAlertSounds() {
        PreferenceFragmentCompat page = open("SETTINGS_SEISMOMETER_KEY");
        assertEquals("Siren", pref(page, "SETTINGS_SEISMOMETER_ALARM_SOUND_KEY").getSummary().toString());
        // Choosing the value already selected still plays a preview.
        choose(page, "SETTINGS_SEISMOMETER_ALARM_SOUND_KEY", "Siren");
        assertTrue(previewPlayer().isPlaying());

        prefs.edit().putBoolean("SETTINGS_TESLAMETER_ALERT_ENABLED_KEY", false).commit();
        page = open("SETTINGS_TESLAMETER_KEY");
        // Set from the stored switch at creation, not only on a click.
        assertFalse(pref(page, "SETTINGS_TESLAMETER_ALERT_THRESHOLD_KEY").isEnabled());
        assertFalse(pref(page, "SETTINGS_TESLAMETER_ALERT_SOUND_KEY").isEnabled());
        assertEquals("Alert 4", pref(page, "SETTINGS_TESLAMETER_ALERT_SOUND_KEY").getSummary().toString());
        pref(page, "SETTINGS_TESLAMETER_ALERT_ENABLED_KEY").performClick();
        // One click on the alert switch enables the sound entry again.
        assertTrue(pref(page, "SETTINGS_TESLAMETER_ALERT_SOUND_KEY").isEnabled());
        choose(page, "SETTINGS_TESLAMETER_ALERT_SOUND_KEY", "Alert 2");
        assertEquals("Alert 2", prefs.getString("SETTINGS_TESLAMETER_ALERT_SOUND_KEY", null));
    }

    /**
     * The Arabic locale makes the app's formatted numbers use non-ASCII digits. This test checks
     * the keys against that.
     */
    @Test
    @Config(qualifiers = "+ar")
    public void resettingALevelsCalibrationAsksFirst() {
        prefs.edit().putFloat("SETTINGS_SPIRIT_LEVEL_CALIB_3_KEY", 1.5f)
                .putFloat("SETTINGS_SURFACE_LEVEL_CALIB_RIGHT_Y", 2f)
                .putFloat("SETTINGS_PLUMB_BOB_CALIB_MATRIX_21_KEY", 3f).commit();
        PreferenceFragmentCompat page = open("SETTINGS_SPIRIT_LEVEL_KEY");
        pref(page, "SETTINGS_SPIRIT_LEVEL_RESET_CALIBRATION_KEY").performClick();
        // A negative answer keeps the stored calibration.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1.5f, prefs.getFloat("SETTINGS_SPIRIT_LEVEL_CALIB_3_KEY", -1), 0);
        pref(page, "SETTINGS_SPIRIT_LEVEL_RESET_CALIBRATION_KEY").performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // A positive answer writes 0 to the calibration keys.
        assertEquals(0f, prefs.getFloat("SETTINGS_SPIRIT_LEVEL_CALIB_3_KEY", -1), 0);

        // The surface level and the plumb bob each have their own reset entry and confirmation.
        pref(open("SETTINGS_SURFACE_LEVEL_KEY"), "SETTINGS_SURFACE_LEVEL_RESET_CALIBRATION_KEY").performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0f, prefs.getFloat("SETTINGS_SURFACE_LEVEL_CALIB_RIGHT_Y", -1), 0);

        pref(open("SETTINGS_PLUMB_BOB_KEY"), "SETTINGS_PLUMB_BOB_RESET_CALIBRATION").performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0f, prefs.getFloat("SETTINGS_PLUMB_BOB_CALIB_MATRIX_21_KEY", -1), 0);

        // Keys keep ASCII digits in an Arabic locale: the timer page finds each timer's options.
        assertEquals("Timer 1", pref(open("SETTINGS_TIMER_KEY"), "SETTINGS_TIMER_NAME_1_KEY").getSummary());
    }
}
