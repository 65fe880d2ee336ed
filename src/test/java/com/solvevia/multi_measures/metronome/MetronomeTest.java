/*
 * Tests MetronomeActivity under Robolectric, using a SoundPool shadow that gives each loaded asset
 * its own id and records, on the looper clock, when each sound plays. Tests set tempo, meter,
 * subdivision and sounds through the default shared preferences or through the wheel, the keypad,
 * popups and buttons, then move the main looper's clock so the beat scheduler plays its ticks.
 * played() reads the SoundManager's private id map and pool by reflection and turns each recorded
 * playback back into its sound key, in order. The static wheel lock and the static preset list
 * outlive any one activity; tearDown resets the lock, and the preset test clears the list itself.
 */
package com.solvevia.multi_measures.metronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.widget.NumPadLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registering the counting shadow here makes every SoundPool built in these tests use it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MetronomeTest.CountingSoundPool.class)
public class MetronomeTest {

    /** SoundPool for these tests: each asset loaded gets its own id, so plays can be told apart. */
    @Implements(SoundPool.class)
    public static class CountingSoundPool extends ShadowSoundPool {
        /**
         * The counter is static, so every pool shares it and no two loads in a run get the same
         * id.
         */
        static int next = 100;
        /** When each sound played, on the looper's clock. */
        final List<Long> times = new ArrayList<>();

        /**
         * A fresh id for each load means a played id maps back to exactly one sound key in
         * played().
         */
        @Implementation
        protected int _load(FileDescriptor fd, long offset, long length, int priority) {
            return next++;
        }

        @Implementation
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int player) {
            // The play time is recorded before delegating, and the base shadow still records the
            // playback in playedSounds.
            times.add(SystemClock.uptimeMillis());
            return super._play(soundId, left, right, priority, loop, rate, player);
        }
    }

    SharedPreferences prefs;
    /**
     * Set by open() so that tests can take the activity through pause, stop and destroy.
     */
    ActivityController<MetronomeActivity> controller;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // isWheelLocked is static and outlives the activity, so a lock set in one test would
        // otherwise still hold in the next.
        MetronomeActivity.isWheelLocked = false;
    }

    MetronomeActivity open() {
        controller = Robolectric.buildActivity(MetronomeActivity.class).setup();
        // idle(0) runs only the work that is already due and does not move the clock.
        idle(0);
        return controller.get();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The key of each sound the metronome's pool played, in order. */
    static List<String> played(MetronomeActivity metronome) {
        SoundManager sounds = metronome.sounds;
        // soundIds and soundPool are private fields of SoundManager, read by reflection.
        Map<String, Integer> ids = ReflectionHelpers.getField(sounds, "soundIds");
        SoundPool pool = ReflectionHelpers.getField(sounds, "soundPool");
        List<String> keys = new ArrayList<>();
        // Playbacks keep the order in which they were played, and each soundId is matched against
        // every key, so the keys come back in play order.
        for (ShadowSoundPool.Playback p : (List<ShadowSoundPool.Playback>) ReflectionHelpers.getField(shadowOf(pool), "playedSounds")) {
            for (Map.Entry<String, Integer> e : ids.entrySet()) {
                if (e.getValue() == p.soundId) {
                    keys.add(e.getKey());
                }
            }
        }
        return keys;
    }

    /**
     * The drag runs clockwise from the top at a fixed radius of 90 pixels and needs toDegrees to
     * be at least fromDegrees; if it is smaller, the first event is a move and no down is sent.
     */
    static void drag(TempoWheelView wheel, double fromDegrees, double toDegrees) {
        int cx = wheel.getWidth() / 2;
        int cy = wheel.getHeight() / 2;
        double r = 90;
        long now = SystemClock.uptimeMillis();
        for (double a = fromDegrees; ; a += 3) {
            // Steps of 3 degrees are clamped to the target, so the last event lands exactly on it;
            // dragging from 0 to 45 sends a down at 0, moves at 3 through 45, and then an up at
            // 45.
            double d = Math.min(a, toDegrees);
            int action = d == fromDegrees ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = (float) (cx + r * Math.sin(Math.toRadians(d)));
            float y = (float) (cy - r * Math.cos(Math.toRadians(d)));
            // All events share one timestamp because the clock does not move while the drag is
            // sent.
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
            if (d >= toDegrees) {
                wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
    }

    /**
     * A depth-first search that returns the first TextView whose text matches exactly, or null if
     * there is none.
     */
    static View child(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                return v;
            }
            if (v instanceof ViewGroup && child((ViewGroup) v, text) != null) {
                return child((ViewGroup) v, text);
            }
        }
        return null;
    }

    @Test
    public void turningTheWheelSetsTheTempoUnlessLocked() {
        MetronomeActivity metronome = open();
        // With nothing stored, the metronome opens at 92 BPM.
        assertEquals("92 BPM", metronome.readout.getText().toString());
        // From the top, 45 degrees clockwise: 92 + 45 / 2.25 beats a minute.
        drag(metronome.wheel, 0, 45);
        assertEquals(112, prefs.getInt("SETTINGS_METRONOME_BPM_KEY", 0));
        assertEquals("112 BPM", metronome.readout.getText().toString());

        // The lock flag is static, so the assertion reads it from the class and not from the
        // activity.
        metronome.findViewById(MetronomeActivity.LOCK_BUTTON).performClick();
        assertTrue(MetronomeActivity.isWheelLocked);
        // While the wheel is locked, a further 45 degrees leaves the stored tempo at 112.
        drag(metronome.wheel, 45, 90);
        assertEquals(112, prefs.getInt("SETTINGS_METRONOME_BPM_KEY", 0));
    }

    @Test
    public void aTypedTempoSetsTheTempoAndTurnsTheWheel() {
        MetronomeActivity metronome = open();
        // A click on the readout opens the keypad; Done applies the digits typed so far and
        // removes the keypad, which leaves the field null.
        metronome.readout.performClick();
        NumPadLayout keypad = metronome.keypad;
        for (String key : new String[] {"1", "2", "6", "Done"}) {
            child(keypad, key).performClick();
        }
        assertNull(metronome.keypad);
        assertEquals(126, prefs.getInt("SETTINGS_METRONOME_BPM_KEY", 0));
        assertEquals("126 BPM", metronome.readout.getText().toString());
        // The wheel turns to match the typed tempo: 126 BPM is 63 + 6 × 1.5 = 72 degrees.
        assertEquals(Math.toRadians(63 + 6 * 1.5), metronome.wheel.wheelAngle, 1e-4);
    }

    @Test
    public void playSoundsEachBarsBeatsAndTicksOnTimeAtTheVolume() {
        // The stored wheel angle of 63 degrees is kept in step with the stored 120 BPM.
        prefs.edit().putInt("SETTINGS_METRONOME_BPM_KEY", 120)
                .putFloat("SETTINGS_METRONOME_LAST_WHEEL_ANGLE_KEY", (float) Math.toRadians(63)).commit();
        MetronomeActivity metronome = open();

        // Time signature 3/4 and subdivision 2, picked in their popups.
        metronome.findViewById(MetronomeActivity.METER_BUTTON).performClick();
        MeterView meter = (MeterView) metronome.popup;
        ListView meters = ReflectionHelpers.getField(meter, "meterList");
        // The adapter gives the list position of "3/4", and performItemClick selects it as a user
        // tap would.
        int threeFour = ((MeterView.MeterAdapter) meters.getAdapter()).indexOfMeter("3/4");
        meters.performItemClick(null, threeFour, threeFour);
        metronome.findViewById(MetronomeActivity.SUBDIVISION_BUTTON).performClick();
        ListView subdivisions = ReflectionHelpers.getField(metronome.popup, "listView");
        // Position 1 in the subdivision list is subdivision 2, and each choice closes its popup.
        subdivisions.performItemClick(null, 1, 1);
        assertNull(metronome.popup);
        assertEquals(2, prefs.getInt("SETTINGS_METRONOME_SUB_DIVISION_KEY", 0));
        assertEquals("3/4", metronome.buttons[0].getText().toString());

        // A volume of 40 reaches the pool as a left volume of 0.4.
        metronome.volume.setValue(40);
        metronome.findViewById(MetronomeActivity.PLAY_BUTTON).performClick();
        // At 120 BPM and subdivision 2 a tick lasts 250 ms, so 3100 ms holds ticks at 0, 250 …
        // 3000, which is 13 sounds; a 3/4 bar is 3 × 2 = 6 ticks, so the first-beat sound falls on
        // ticks 0, 6 and 12.
        idle(3100);
        List<String> heard = played(metronome);
        String f = "Metronome 24", m = "Metronome 23";
        // A sound every 0.25 s; the first beat every 1.5 s.
        assertEquals(List.of(f, m, m, m, m, m, f, m, m, m, m, m, f), heard);
        SoundPool pool = ReflectionHelpers.getField(metronome.sounds, "soundPool");
        // Playback 12 is the thirteenth and last one played.
        ShadowSoundPool.Playback last = ((List<ShadowSoundPool.Playback>) ReflectionHelpers.getField(shadowOf(pool), "playedSounds")).get(12);
        assertEquals(0.4f, last.leftVolume, 1e-6);

        // A second press stops playback, so two more seconds add no sounds.
        metronome.findViewById(MetronomeActivity.PLAY_BUTTON).performClick();
        idle(2000);
        assertEquals(13, played(metronome).size());
    }

    @Test
    public void firstMainAndSubBeatsEachTakeTheirOwnSound() {
        // The sub beat is set to "No Sound", so with 2 beats of 3 ticks only the first and main
        // beats are heard.
        prefs.edit().putString("SETTINGS_METRONOME_FIRST_BEAT_SOUND_KEY", "Metronome 01")
                .putString("SETTINGS_METRONOME_MAIN_BEAT_SOUND_KEY", "Metronome 02")
                .putString("SETTINGS_METRONOME_SUB_BEAT_SOUND_KEY", "No Sound")
                .putInt("SETTINGS_METRONOME_METER_KEY", 2).putInt("SETTINGS_METRONOME_SUB_DIVISION_KEY", 3).commit();
        MetronomeActivity metronome = open();
        metronome.findViewById(MetronomeActivity.PLAY_BUTTON).performClick();
        // 92 beats a minute of 3 ticks: 2 bars and the next first beat take 6 x 3 ticks.
        idle(Math.round(6 * MetronomeActivity.tickPeriod(92, 3)) + 5);
        assertEquals(List.of("Metronome 01", "Metronome 02", "Metronome 01"), played(metronome));
        // The cases here fit the tick index taken modulo beats × subdivision: 0 is the first beat
        // (0), another multiple of the subdivision is a main beat (1), and anything else is a sub
        // beat (2); with a subdivision of 1, tick 7 of 4 beats is a main beat.
        assertEquals(1, MetronomeActivity.soundOfTick(3, 2, 3));
        assertEquals(2, MetronomeActivity.soundOfTick(4, 2, 3));
        assertEquals(0, MetronomeActivity.soundOfTick(6, 2, 3));
        assertEquals(1, MetronomeActivity.soundOfTick(7, 4, 1));
        // 60000 ms / 120 BPM / 2 ticks = 250 ms.
        assertEquals(250.0, MetronomeActivity.tickPeriod(120, 2), 1e-9);
    }

    @Test
    public void presetsAreSavedLoadedAndDeletedAndSurviveLeaving() {
        MetronomeActivity metronome = open();
        // The settings are stored after opening; saving reads them from the preferences at that
        // moment.
        prefs.edit().putInt("SETTINGS_METRONOME_BPM_KEY", 144).putInt("SETTINGS_METRONOME_METER_KEY", 6)
                .putInt("SETTINGS_METRONOME_SUB_BEAT_KEY", 8).putInt("SETTINGS_METRONOME_SUB_DIVISION_KEY", 3).commit();
        metronome.findViewById(MetronomeActivity.SAVE_BUTTON).performClick();
        // View 1 in the save popup confirms, and the preset is kept as tab-separated name, BPM,
        // meter, sub beat and subdivision.
        metronome.popup.findViewById(1).performClick();
        assertEquals(List.of("My Song 1\t144\t6\t8\t3"), MetronomeActivity.savedPresets);

        prefs.edit().putInt("SETTINGS_METRONOME_BPM_KEY", 100).putInt("SETTINGS_METRONOME_METER_KEY", 4)
                .putInt("SETTINGS_METRONOME_SUB_BEAT_KEY", 4).putInt("SETTINGS_METRONOME_SUB_DIVISION_KEY", 1).commit();
        metronome.findViewById(MetronomeActivity.SAVE_BUTTON).performClick();
        // The suggested name counts on from the presets already saved.
        assertEquals("My Song 2", ((TextView) metronome.popup.findViewById(12)).getText().toString());
        metronome.popup.findViewById(1).performClick();
        // The activity is destroyed, so the next open starts from the stored presets.
        controller.pause().stop().destroy();

        // Back again: load the first preset.
        MetronomeActivity.savedPresets.clear();
        metronome = open();
        // The cleared static list is filled again from storage when the activity opens.
        assertEquals(2, MetronomeActivity.savedPresets.size());
        metronome.findViewById(MetronomeActivity.LOAD_BUTTON).performClick();
        MetronomeLoadDialog load = (MetronomeLoadDialog) metronome.popup;
        ListView list = ReflectionHelpers.getField(load, "presetList");
        list.performItemClick(null, 0, 0);
        // With the first row selected, view 2 in the load dialog applies the preset and closes the
        // dialog.
        metronome.popup.findViewById(2).performClick();
        assertNull(metronome.popup);
        assertEquals("144 BPM", metronome.readout.getText().toString());
        assertEquals("6/8", metronome.buttons[0].getText().toString());
        assertEquals(3, prefs.getInt("SETTINGS_METRONOME_SUB_DIVISION_KEY", 0));
        // Loading also turns the wheel to the angle for 144 BPM, 99 degrees.
        assertEquals(Math.toRadians(99), metronome.wheel.wheelAngle, 1e-4);

        // Delete the second after asking; the deletion is kept.
        metronome.findViewById(MetronomeActivity.LOAD_BUTTON).performClick();
        load = (MetronomeLoadDialog) metronome.popup;
        list = ReflectionHelpers.getField(load, "presetList");
        list.performItemClick(null, 1, 1);
        // View 1 in the load dialog deletes the selected row, but only after the alert's positive
        // button is pressed.
        metronome.popup.findViewById(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(1, MetronomeActivity.savedPresets.size());
        // loadPresets reads storage again, so the check shows the deletion was stored and not only
        // removed from the list.
        MetronomeActivity.loadPresets(metronome);
        assertEquals(List.of("My Song 1\t144\t6\t8\t3"), MetronomeActivity.savedPresets);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyPopupOpensWhollyOnTheScreenFromItsButton() {
        MetronomeActivity metronome = open();
        for (int i = 0; i < 9; i++) {
            // Nine presets give the load list enough rows for the check that a ListView shows at
            // least four.
            MetronomeActivity.savedPresets.add("Song " + i + "\t120\t4\t4\t1");
        }
        View window = metronome.getWindow().getDecorView();
        for (int button : POPUP_BUTTONS) {
            for (View v : openPopup(metronome, button)) {
                int[] at = new int[2];
                // Each view in the popup, the popup included, must lie within the window's decor
                // view bounds.
                v.getLocationInWindow(at);
                String part = button + ": " + v + " " + at[1] + ".." + (at[1] + v.getHeight());
                assertTrue(part, at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= window.getWidth()
                        && at[1] + v.getHeight() <= window.getHeight());
                if (v instanceof ListView) {
                    assertTrue(part, ((ListView) v).getChildCount() >= 4);
                }
            }
            // A down at (1, 1) sent to the popup dismisses it, and the null check makes sure it is
            // gone before the next button.
            metronome.popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            assertNull(metronome.popup);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xhdpi")
    public void popupTextOnADenseScreenTakesItsSizeInPixels() {
        MetronomeActivity metronome = open();
        MetronomeActivity.savedPresets.add("Song\t120\t4\t4\t1");
        List<Float> sizes = new ArrayList<>();
        for (int id : new int[] {R.dimen.ACTION_VIEW_FONT_SIZE, R.dimen.METRONOME_SAVE_LOAD_FONT_SIZE,
                R.dimen.METRONOME_LOAD_MUSIC_NOTATION_FONT_SIZE, R.dimen.METRONOME_LOAD_PRESET_FONT_SIZE,
                R.dimen.METRONOME_LOAD_SAVE_METER_FONT_SIZE}) {
            // getDimension gives pixels at the xhdpi density in the qualifiers, so the sizes
            // compare directly with getTextSize.
            sizes.add(metronome.getResources().getDimension(id));
        }
        // The readout's text is twice the LED screen size, within half a pixel.
        assertEquals(2 * metronome.getResources().getDimension(R.dimen.LED_SCREEN_OUTPUT_FONT_SIZE),
                metronome.readout.getTextSize(), 0.5);
        for (int button : POPUP_BUTTONS) {
            for (View v : openPopup(metronome, button)) {
                if (v instanceof TextView) {
                    // Each TextView in the popups must use exactly one of the collected pixel
                    // sizes.
                    assertTrue(button + ": " + v, sizes.contains(((TextView) v).getTextSize()));
                }
            }
            metronome.popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        }

        // The question before a delete, in the alert dialogs' size.
        metronome.findViewById(MetronomeActivity.LOAD_BUTTON).performClick();
        ((ListView) ReflectionHelpers.getField(metronome.popup, "presetList")).performItemClick(null, 0, 0);
        metronome.popup.findViewById(1).performClick();
        TextView question = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        // The question before a delete uses the alert dialog size.
        assertEquals(metronome.getResources().getDimension(R.dimen.ALERT_DIALOG_FONT_SIZE), question.getTextSize(), 0.5);

        // The keypad for a typed tempo.
        metronome.readout.performClick();
        List<View> keys = new ArrayList<>();
        descendants(metronome.keypad, keys);
        for (View v : keys) {
            if (v instanceof TextView) {
                assertEquals(metronome.getResources().getDimension(R.dimen.NUMPAD_FONT_SIZE), ((TextView) v).getTextSize(), 0.5);
            }
        }
    }

    static final int[] POPUP_BUTTONS = {MetronomeActivity.METER_BUTTON, MetronomeActivity.SUBDIVISION_BUTTON,
            MetronomeActivity.SAVE_BUTTON, MetronomeActivity.LOAD_BUTTON};

    /** Opens a button's popup and lists the popup's views. */
    static List<View> openPopup(MetronomeActivity metronome, int button) {
        metronome.findViewById(button).performClick();
        // idle(0) runs any work the popup posted while opening before its views are listed.
        idle(0);
        List<View> parts = new ArrayList<>();
        descendants(metronome.popup, parts);
        return parts;
    }

    static void descendants(View view, List<View> parts) {
        // A pre-order walk: the view comes first, then each child's subtree in child order.
        parts.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            descendants(((ViewGroup) view).getChildAt(i), parts);
        }
    }

    @Test
    public void changingTheTempoWhilePlayingKeepsOneBeatAtATime() {
        MetronomeActivity metronome = open();
        SoundPool pool = ReflectionHelpers.getField(metronome.sounds, "soundPool");
        // The pool's shadow gives direct access to the play times recorded by CountingSoundPool.
        List<Long> times = ((CountingSoundPool) Shadow.extract(pool)).times;
        // Cleared so the list starts with the first tick of this run.
        times.clear();
        metronome.findViewById(MetronomeActivity.PLAY_BUTTON).performClick();
        idle(2100);
        // drag sends all its events without moving the clock, so the new tempo takes effect at
        // this time.
        long turned = SystemClock.uptimeMillis();
        drag(metronome.wheel, 0, 90);
        int turnedBpm = prefs.getInt("SETTINGS_METRONOME_BPM_KEY", 0);
        // The tempo typed 30 ms after a tick, at 4131 ms.
        idle(2061);
        // The keypad clicks also happen without moving the clock, so 150 BPM takes effect at this
        // time.
        long typed = SystemClock.uptimeMillis();
        metronome.readout.performClick();
        for (String key : new String[] {"1", "5", "0", "Done"}) {
            child(metronome.keypad, key).performClick();
        }
        idle(2000);

        // More than 12 ticks must be heard so that the interval check covers all three tempi.
        assertTrue(times.size() > 12);
        for (int i = 1; i < times.size(); i++) {
            long at = times.get(i);
            // Each tick one period of the tempo in force after the tick before it.
            int bpm = at > typed ? 150 : at > turned ? turnedBpm : 92;
            assertEquals("tick " + i, MetronomeActivity.tickPeriod(bpm, 1), at - times.get(i - 1), 1);
        }
    }

    @Test
    public void theWheelsAnglesAndTempiMatchBothWays() {
        TempoWheelView wheel = open().wheel;
        // Each BPM from 40 to 208 goes to a wheel angle in degrees and comes back to the same
        // stored BPM.
        for (int bpm = 40; bpm <= 208; bpm++) {
            double angle = Math.toRadians(wheel.bpmToAngle(bpm));
            wheel.snapAndSaveBpm(angle);
            assertEquals(bpm, prefs.getInt("SETTINGS_METRONOME_BPM_KEY", 0));
        }
        // The gap between 208 and 40 goes to its nearer end, never to 0.
        wheel.snapAndSaveBpm(Math.toRadians(175));
        // 175 degrees lies in the gap and goes to 208, 186 degrees goes to 40, and a full turn,
        // 2π, gives 92.
        assertEquals(208, prefs.getInt("SETTINGS_METRONOME_BPM_KEY", 0));
        wheel.snapAndSaveBpm(Math.toRadians(186));
        assertEquals(40, prefs.getInt("SETTINGS_METRONOME_BPM_KEY", 0));
        wheel.snapAndSaveBpm(2 * Math.PI);
        assertEquals(92, prefs.getInt("SETTINGS_METRONOME_BPM_KEY", 0));

        // On the centre row: right is a quarter turn, left three quarters.
        int cx = (int) wheel.centerX;
        int cy = (int) wheel.centerY;
        // touchAngle measures in radians clockwise from the top: right of the centre is π/2, below
        // it π, and left of it 3π/2.
        assertEquals(Math.PI / 2, wheel.touchAngle(new Point(cx + 50, cy)), 1e-9);
        assertEquals(3 * Math.PI / 2, wheel.touchAngle(new Point(cx - 50, cy)), 1e-9);
        assertEquals(Math.PI, wheel.touchAngle(new Point(cx, cy + 50)), 1e-9);
    }
}
