/*
 * Drives StopwatchActivity and Stopwatch on Robolectric's paused main looper. Elapsed times are
 * expected to follow the looper clock that idle(ms) advances. clock() reads the LED display back
 * by matching each digit view's bitmap against the digit glyphs. seconds() turns the last
 * hh:mm:ss.cc in a string into seconds, and assertRow checks a row's name and time. Tests cover
 * start and pause, laps and splits, reset, state kept when the activity is rebuilt, row layout,
 * and Stopwatch's arithmetic and formatting called directly.
 */
package com.solvevia.multi_measures.stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvevia.multi_measures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StopwatchTest {

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static ActivityController<StopwatchActivity> open() {
        ActivityController<StopwatchActivity> controller = Robolectric.buildActivity(StopwatchActivity.class).setup();
        idle(0);
        return controller;
    }

    /** hh:mm:ss.cc as the LED clock shows it. */
    static String clock(StopwatchActivity activity) {
        // digitViews has four groups of two digits, and digitBitmaps holds ten glyphs where index
        // d draws digit d.
        ImageView[][] views = ReflectionHelpers.getField(activity.clock, "digitViews");
        Bitmap[] glyphs = ReflectionHelpers.getField(activity.clock, "digitBitmaps");
        StringBuilder shown = new StringBuilder();
        for (int u = 0; u < 4; u++) {
            for (int v = 0; v < 2; v++) {
                Bitmap b = ((BitmapDrawable) views[u][v].getDrawable()).getBitmap();
                for (int d = 0; d < 10; d++) {
                    // Glyphs are compared by identity, so this only works if the clock sets the
                    // very Bitmap objects it holds. A view matching no glyph adds nothing, and the
                    // string comes out short.
                    if (glyphs[d] == b) {
                        shown.append(d);
                    }
                }
            }
            // Separators follow groups 0 and 1 (":") and group 2 ("."), with none after the last,
            // giving for example 00:00:02.50.
            shown.append(u < 2 ? ":" : u == 2 ? "." : "");
        }
        return shown.toString();
    }

    /** Seconds in the text's last hh:mm:ss.cc, to a tick or two of the looper's clock. */
    static double seconds(String text) {
        // Takes the last 11 characters and splits them on ":" or ".". For "Lap 1    00:00:01.20"
        // that gives 00, 00, 01, 20, which is 1.2 s.
        String[] parts = text.substring(text.length() - 11).split("[:.]");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2])
                + Integer.parseInt(parts[3]) / 100.0;
    }

    static void assertRow(String name, double expected, String row) {
        // Rows start with the name followed by four spaces. The row is the failure message, so a
        // mismatch prints it.
        assertTrue(row, row.startsWith(name + "    "));
        assertEquals(expected, seconds(row), 0.1);
    }

    static void tap(StopwatchActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void startRunsPauseFreezesStartResumes() {
        StopwatchActivity watch = open().get();
        tap(watch, StopwatchActivity.START_BUTTON);
        idle(2500);
        assertEquals(2.50, seconds(clock(watch)), 0.1);
        // Once running, the start button reads PAUSE. A second tap freezes the time for the 3 s
        // idle, and a third tap resumes it: 2.5 + 1 = 3.5 s.
        assertEquals("PAUSE", watch.startButton.getText().toString());
        tap(watch, StopwatchActivity.START_BUTTON);
        idle(3000);
        assertEquals(2.50, seconds(clock(watch)), 0.1);
        tap(watch, StopwatchActivity.START_BUTTON);
        idle(1000);
        assertEquals(3.50, seconds(clock(watch)), 0.1);
    }

    @Test
    public void lapsAndSplitsGoOnTopOfTheList() {
        StopwatchActivity watch = open().get();
        tap(watch, StopwatchActivity.LAP_BUTTON);
        // A lap before starting adds no row, so the top row stays empty.
        assertEquals("", watch.adapter.getText(0));
        tap(watch, StopwatchActivity.START_BUTTON);
        idle(1000);
        tap(watch, StopwatchActivity.LAP_BUTTON);
        idle(1500);
        tap(watch, StopwatchActivity.LAP_BUTTON);
        // Laps taken at 1.0 s and 2.5 s give 1.0 and 1.5. The newest is on top.
        assertRow("Lap 2", 1.50, watch.adapter.getText(0));
        assertRow("Lap 1", 1.00, watch.adapter.getText(1));

        tap(watch, StopwatchActivity.MODE_BUTTON);
        assertEquals("Split mode", watch.modeButton.getText().toString());
        idle(500);
        tap(watch, StopwatchActivity.LAP_BUTTON);
        // In split mode the row shows total time: 1.0 + 1.5 + 0.5 = 3.0 s.
        assertRow("Split 1", 3.00, watch.adapter.getText(0));
        tap(watch, StopwatchActivity.MODE_BUTTON);
        // Switching the mode back shows the lap list again, with lap 2 on top.
        assertRow("Lap 2", 1.50, watch.adapter.getText(0));
    }

    @Test
    public void resetAsksThenClearsEverything() {
        StopwatchActivity watch = open().get();
        tap(watch, StopwatchActivity.START_BUTTON);
        idle(1000);
        tap(watch, StopwatchActivity.LAP_BUTTON);
        // The view with id 3 asks for confirmation. A negative answer leaves the watch running.
        tap(watch, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(watch.stopwatch.isRunning());
        tap(watch, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        // After a positive answer, the clock, the list and the start button's label all return to
        // their start state.
        assertTrue(watch.stopwatch.isReset());
        assertEquals("00:00:00.00", clock(watch));
        assertEquals("", watch.adapter.getText(0));
        assertEquals("START", watch.startButton.getText().toString());
    }

    @Test
    public void leavingAndComingBackKeepsTheState() {
        ActivityController<StopwatchActivity> controller = open();
        StopwatchActivity watch = controller.get();
        tap(watch, StopwatchActivity.START_BUTTON);
        idle(1200);
        tap(watch, StopwatchActivity.LAP_BUTTON);
        // The activity is destroyed 1.2 s in, and the new one is opened 0.8 s later. The time
        // carries on: 1.2 + 0.8 + 0.01 ≈ 2.01 s.
        controller.pause().stop().destroy();
        idle(800);

        ActivityController<StopwatchActivity> againController = open();
        StopwatchActivity again = againController.get();
        assertTrue(again.stopwatch.isRunning());
        idle(10);
        assertEquals(2.01, seconds(clock(again)), 0.1);
        assertRow("Lap 1", 1.20, again.adapter.getText(0));

        // Paused, it shows its paused time however long it was away.
        tap(again, StopwatchActivity.START_BUTTON);
        againController.pause();
        // Paused at about 2.01 s, the watch still shows 2.01 after 5 s away.
        idle(5000);
        StopwatchActivity paused = open().get();
        assertTrue(paused.stopwatch.isPaused());
        assertEquals(2.01, seconds(clock(paused)), 0.1);
        assertRow("Lap 1", 1.20, paused.adapter.getText(0));
    }

    @Test
    public void theRowsShowAsSoonAsTheScreenOpens() {
        StopwatchActivity watch = open().get();
        // Right after opening, the adapter and the list both hold 12 rows, without any further
        // looper time.
        assertEquals(12, watch.adapter.getCount());
        assertEquals(12, watch.list.getChildCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xhdpi")
    public void onADenseScreenTheRowsAndButtonsTakeTheirTextSizeInPixels() {
        StopwatchActivity watch = open().get();
        TextView row = (TextView) ((ViewGroup) watch.list.getChildAt(0)).getChildAt(0);
        // getDimension returns pixels at this density, as getTextSize does, so equal values mean
        // the dimension was applied as pixels.
        assertEquals(watch.getResources().getDimension(R.dimen.STOPWATCH_TABLELAYOUT_FONT_SIZE), row.getTextSize(), 0.5);
        assertEquals(watch.getResources().getDimension(R.dimen.ACTION_VIEW_FONT_SIZE), watch.startButton.getTextSize(), 0.5);
    }

    @Test
    public void theMenuButtonGoesBack() {
        StopwatchActivity watch = open().get();
        // Clicking the view with id 1 must finish the activity.
        tap(watch, 1);
        assertTrue(watch.isFinishing());
    }

    @Test
    public void lapsSplitsAndPausesAreMeasuredFromTheRightMarks() {
        Stopwatch watch = new Stopwatch();
        watch.initialize();
        watch.start();
        idle(2000);
        watch.addLap();
        watch.pause();
        idle(4000);
        // This lap is taken while paused and adds nothing: the count stays at two, the 2 s lap and
        // the 1 s lap.
        watch.addLap();
        watch.resume();
        idle(1000);
        watch.addSplit();
        watch.addLap();
        assertEquals(2, watch.getLapCount());
        assertEquals(2.0, watch.getLapSeconds(0), 0.001);
        assertEquals(1.0, watch.getLapSeconds(1), 0.001);
        // The split is 3.0 s of running time, which leaves out the 4 s pause.
        assertEquals(3.0, watch.getSplitSeconds(0), 0.001);

        watch.save(RuntimeEnvironment.getApplication());
        Stopwatch loaded = new Stopwatch();
        loaded.initialize();
        // Saving and loading through the application context must bring back the running state,
        // the laps, the splits and baseTime.
        loaded.load(RuntimeEnvironment.getApplication());
        assertTrue(loaded.isRunning());
        assertEquals(watch.getLaps(), loaded.getLaps());
        assertEquals(watch.getSplits(), loaded.getSplits());
        assertEquals(watch.baseTime, loaded.baseTime);
    }

    @Test
    public void formatTimeCarriesRoundedHundredths() {
        // 5.996 rounds to 6.00, and the carry moves into the seconds.
        assertEquals("00:00:06.00", Stopwatch.formatTime(5.996, ":"));
        assertEquals("00:00:05.99", Stopwatch.formatTime(5.994, ":"));
        // 3599.999 rounds up and carries through the seconds and minutes into the hours.
        assertEquals("01:00:00.00", Stopwatch.formatTime(3599.999, ":"));
        // 3725.456 s is 1 h 2 min 5.456 s, which rounds to .46. The separator replaces only the
        // ":" marks, and "." stays before the hundredths.
        assertEquals("01-02-05.46", Stopwatch.formatTime(3725.456, "-"));
        assertEquals("00:00:00.00", Stopwatch.formatTime(0, ":"));
        // Rounding 59.995 must carry into the next second rather than print 100 hundredths.
        assertFalse(Stopwatch.formatTime(59.995, ":").contains(".100"));
    }
}
