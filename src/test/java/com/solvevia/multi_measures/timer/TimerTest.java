package com.solvevia.multi_measures.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvevia.multi_measures.R;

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
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Every asset plays for two seconds.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static ActivityController<TimerActivity> open() {
        ActivityController<TimerActivity> controller = Robolectric.buildActivity(TimerActivity.class).setup();
        idle(100);
        return controller;
    }

    /** The hh:mm:ss that a cell's dial shows. */
    static String dial(TimerCellView cell) {
        ImageView[][] views = ReflectionHelpers.getField(cell.dial, "digitViews");
        Bitmap[] glyphs = ReflectionHelpers.getField(cell.dial, "digitBitmaps");
        StringBuilder shown = new StringBuilder();
        for (int u = 0; u < 3; u++) {
            for (int v = 0; v < 2; v++) {
                Bitmap b = ((BitmapDrawable) views[u][v].getDrawable()).getBitmap();
                for (int d = 0; d < 10; d++) {
                    if (glyphs[d] == b) {
                        shown.append(d);
                    }
                }
            }
            shown.append(u < 2 ? ":" : "");
        }
        return shown.toString();
    }

    static TextView led(TimerActivity timer) {
        return ReflectionHelpers.getField(timer, "ledLabel");
    }

    static TextView[] names(TimerActivity timer) {
        return ReflectionHelpers.getField(timer, "nameLabels");
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void theButtonStartsPausesAndResumesACountDownFromTheDefault() {
        TimerActivity timer = open().get();
        TimerCellView cell = timer.timerCells[2];
        assertEquals("00:00:15", dial(cell));

        cell.button.performClick();
        assertTrue(cell.model.isRunning());
        idle(4050);
        assertEquals("00:00:10", dial(cell));

        cell.button.performClick();
        assertTrue(cell.model.isPaused());
        idle(5000);
        assertEquals("00:00:10", dial(cell));

        cell.button.performClick();
        idle(3000);
        assertTrue(cell.model.isRunning());
        assertEquals("00:00:07", dial(cell));
    }

    @Test
    public void draggingAUnitTapPickerBackAndSwipe() {
        TimerActivity timer = open().get();
        TimerCellView cell = timer.timerCells[0];
        float minutes = (cell.dial.centerX(0) + cell.dial.centerX(1)) / 2f + cell.dial.getLeft();
        float y = cell.getHeight() / 2f;

        // Up by 50 px over the minutes: five minutes more.
        touch(cell, MotionEvent.ACTION_DOWN, minutes, y);
        for (int dy = 10; dy <= 50; dy += 10) {
            touch(cell, MotionEvent.ACTION_MOVE, minutes, y - dy);
        }
        touch(cell, MotionEvent.ACTION_UP, minutes, y - 50);
        assertEquals("00:05:05", dial(cell));
        assertEquals(305.0, cell.model.getDuration(), 0);

        // A tap opens the picker; Back closes it.
        touch(cell, MotionEvent.ACTION_DOWN, minutes, y);
        touch(cell, MotionEvent.ACTION_UP, minutes, y);
        assertNotNull(cell.picker);
        timer.onBackPressed();
        assertNull(cell.picker);
        assertFalse(timer.isFinishing());

        // The picked duration becomes the default and resets the cell.
        touch(cell, MotionEvent.ACTION_DOWN, minutes, y);
        touch(cell, MotionEvent.ACTION_UP, minutes, y);
        ListView list = ReflectionHelpers.getField(cell.picker, "listView");
        list.performItemClick(null, 7, 7);
        assertNull(cell.picker);
        assertEquals("120", prefs.getString("SETTINGS_TIMER_DEFAULT_DURATION_1_KEY", null));
        assertEquals("00:02:00", dial(cell));

        // Drag minutes down, then swipe sideways: back to the default.
        touch(cell, MotionEvent.ACTION_DOWN, minutes, y);
        touch(cell, MotionEvent.ACTION_MOVE, minutes, y + 40);
        touch(cell, MotionEvent.ACTION_UP, minutes, y + 40);
        assertEquals("00:58:00", dial(cell));
        touch(cell, MotionEvent.ACTION_DOWN, 20, y);
        touch(cell, MotionEvent.ACTION_MOVE, 100, y + 5);
        touch(cell, MotionEvent.ACTION_UP, cell.getWidth() - 20, y + 10);
        assertEquals("00:02:00", dial(cell));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xhdpi")
    public void onADenseScreenTheLabelAndPickerRowsTakeTheirSizeInPixels() {
        TimerActivity timer = open().get();
        assertEquals(timer.getResources().getDimension(R.dimen.LED_SCREEN_OUTPUT_FONT_SIZE), led(timer).getTextSize(), 0.5);
        TimerCellView cell = timer.timerCells[0];
        float minutes = (cell.dial.centerX(0) + cell.dial.centerX(1)) / 2f + cell.dial.getLeft();
        touch(cell, MotionEvent.ACTION_DOWN, minutes, cell.getHeight() / 2f);
        touch(cell, MotionEvent.ACTION_UP, minutes, cell.getHeight() / 2f);
        idle(10);
        ListView list = ReflectionHelpers.getField(cell.picker, "listView");
        TextView row = ((ViewGroup) list.getChildAt(0)).findViewById(1);
        assertEquals(timer.getResources().getDimension(R.dimen.TIMER_DURATION_PICKER_FONT_SIZE), row.getTextSize(), 0.5);
    }

    @Test
    public void atZeroTheAlarmPlaysAndTheAlertShowsUntilTouched() {
        prefs.edit().putString("SETTINGS_TIMER_MESSAGE_2_KEY", "Tea is ready").commit();
        ActivityController<TimerActivity> controller = open();
        TimerActivity timer = controller.get();
        TimerCellView cell = timer.timerCells[1];
        cell.button.performClick();
        idle(10500);

        assertTrue(cell.model.isStopped());
        assertNotNull(cell.alert);
        // The frame's caps stand out above and below the cell.
        assertEquals(cell.getTop(), cell.alert.getTop() + cell.alert.getPaddingTop());
        assertEquals(cell.getBottom(), cell.alert.getBottom() - cell.alert.getPaddingBottom());
        assertEquals("Tea is ready", cell.alert.messageView.getText().toString());
        assertTrue(cell.player.isPlaying());
        assertEquals("Timer alarm 2.mp3", cell.sound);

        idle(500);
        touch(cell.alert, MotionEvent.ACTION_DOWN, 10, 10);
        idle(500);
        assertNull(cell.alert);
        assertFalse(cell.player.isPlaying());

        // Leaving and coming back after a dismissed alarm starts nothing.
        shadowOf(cell.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        controller.pause().resume();
        assertFalse(cell.player.isPlaying());
    }

    @Test
    public void withRepeatOnTheTimerStartsAgainAtZero() {
        prefs.edit().putBoolean("SETTINGS_TIMER_REPEAT_ENABLED_1_KEY", true)
                .putString("SETTINGS_TIMER_ALARM_SOUND_1_KEY", "Timer alarm 4").commit();
        TimerCellView cell = open().get().timerCells[0];
        cell.button.performClick();
        idle(5500);
        assertTrue(cell.model.isRunning());
        assertNotNull(cell.alert);
        assertEquals("Timer alarm 4.mp3", cell.sound);
        idle(1400);
        assertEquals("00:00:03", dial(cell));
    }

    @Test
    public void theLedLabelTogglesTheCountModeForAllCellsAndKeepsIt() {
        TimerActivity timer = open().get();
        timer.findViewById(4).performClick();
        assertEquals("COUNT UP", led(timer).getText().toString());
        assertFalse(prefs.getBoolean("SETTINGS_TIMER_COUNT_DOWN_MODE_KEY", true));
        for (TimerCellView cell : timer.timerCells) {
            assertFalse(cell.model.isCountDownMode());
        }
        timer.timerCells[3].button.performClick();
        idle(2050);
        assertEquals("00:00:02", dial(timer.timerCells[3]));

        // Reopened, label and cells agree.
        TimerActivity again = open().get();
        assertEquals("COUNT UP", led(again).getText().toString());
        for (TimerCellView cell : again.timerCells) {
            assertFalse(cell.model.isCountDownMode());
        }
    }

    @Test
    public void resetAsksThenResetsAllCells() {
        TimerActivity timer = open().get();
        timer.timerCells[0].button.performClick();
        timer.timerCells[4].button.performClick();
        idle(3000);

        timer.findViewById(3).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertTrue(timer.timerCells[4].model.isRunning());

        timer.findViewById(3).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        for (TimerCellView cell : timer.timerCells) {
            assertTrue(cell.model.isStopped());
        }
        assertEquals("00:00:25", dial(timer.timerCells[4]));
    }

    @Test
    public void namesRefreshOnReturnAndTheMenuButtonGoesBack() {
        ActivityController<TimerActivity> controller = open();
        TimerActivity timer = controller.get();
        assertEquals("Timer 2", names(timer)[1].getText().toString());
        prefs.edit().putString("SETTINGS_TIMER_NAME_2_KEY", "Eggs").commit();
        controller.pause().resume();
        assertEquals("Eggs", names(timer)[1].getText().toString());

        timer.findViewById(1).performClick();
        assertTrue(timer.isFinishing());
    }

    @Test
    public void retainedCellsSurviveLeavingTheScreen() {
        ActivityController<TimerActivity> controller = open();
        TimerActivity timer = controller.get();
        timer.timerCells[4].button.performClick();
        timer.timerCells[2].button.performClick();
        idle(3000);
        timer.timerCells[2].button.performClick();
        controller.pause().stop().destroy();
        idle(2000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(timer.timerCells[2].player).getState());

        TimerActivity again = open().get();
        assertTrue(again.timerCells[4].model.isRunning());
        assertEquals("00:00:19", dial(again.timerCells[4]));
        assertTrue(again.timerCells[2].model.isPaused());
        assertEquals("00:00:12", dial(again.timerCells[2]));

        // With retain off, the defaults come back.
        prefs.edit().putBoolean("SETTINGS_TIMER_RETAIN_ENABLED_KEY", false).commit();
        TimerActivity fresh = open().get();
        assertTrue(fresh.timerCells[4].model.isStopped());
        assertEquals("00:00:25", dial(fresh.timerCells[4]));
    }
}
