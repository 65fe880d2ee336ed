/*
 * Tests MenuActivity and its MenuWheelView under Robolectric by storing a last-used tool index in
 * the default shared preferences, building the activity, and then moving the paused main looper's
 * clock so animations and posted work finish before each assertion. Taps and drags are real
 * MotionEvents sent through dispatchTouchEvent at points on the ring found by ring(), while the
 * last tests call the wheel's sector, angle and item mapping methods directly. Each test reads the
 * resulting item from getCurrentItem() and the name shown in nameLabel.
 */
package com.solvevia.multi_measures.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.solvevia.multi_measures.timer.TimerActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * The preference is committed before the activity is built because the wheel reads it while it
     * is being set up. A second of looper time then lets the first test find the iris open and the
     * wheel still.
     */
    static MenuActivity start(int lastTool) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("SETTINGS_GENERAL_LAST_USED_TOOL_KEY", lastTool).commit();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        idle(1000);
        return menu;
    }

    /**
     * Robolectric's main looper is paused, so nothing posted or delayed runs until this moves its
     * clock forward by ms and runs whatever has come due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A point on the ring, at degrees counter-clockwise from the top. */
    static Point ring(MenuWheelView view, double degrees) {
        // Midway between the inner and outer radius, so the point falls inside the ring whatever
        // its width.
        double r = (view.innerRadius + view.outerRadius) / 2;
        double a = Math.toRadians(degrees);
        // Screen y grows downward, so going counter-clockwise moves x left by r·sin and y up by
        // r·cos; 90 degrees gives (cx − r, cy), the ring's left edge, and −90 gives its right
        // edge.
        return new Point((int) (view.getWidth() / 2 - r * Math.sin(a)), (int) (view.getHeight() / 2 - r * Math.cos(a)));
    }

    static void touch(MenuWheelView view, int action, Point p) {
        // Down time and event time are the same and the meta state is 0, so each call is a single
        // event on the view's normal touch path.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, p.x, p.y, 0));
    }

    @Test
    public void startsAtTheLastToolAndATapOnASectorTurnsTheWheel() {
        MenuActivity menu = start(4);
        MenuWheelView wheel = menu.menuView;
        assertEquals(4, wheel.getCurrentItem());
        assertEquals("Ruler", menu.nameLabel.getText().toString());
        assertTrue(menu.irisOpen);
        assertFalse(wheel.animating);

        // The item one to the left of the top comes to the top, step by step.
        Point p = ring(wheel, 60);
        // A down and an up at the same point with no move make a tap on the sector 60 degrees left
        // of the top.
        touch(wheel, MotionEvent.ACTION_DOWN, p);
        touch(wheel, MotionEvent.ACTION_UP, p);
        idle(1000);
        // One sector to the left advances the index by one, from 4 to 5.
        assertEquals(5, wheel.getCurrentItem());
        assertEquals("Protractor", menu.nameLabel.getText().toString());

        // Two to the right: back past the start.
        p = ring(wheel, -120);
        touch(wheel, MotionEvent.ACTION_DOWN, p);
        touch(wheel, MotionEvent.ACTION_UP, p);
        idle(1000);
        // The tap at −120 degrees is two sectors to the right and takes the index back by two,
        // from 5 to 3.
        assertEquals(3, wheel.getCurrentItem());
        assertEquals("Sound Level Meter", menu.nameLabel.getText().toString());
    }

    @Test
    public void draggingTheRingAcrossTheTopSnapsToAnItem() {
        MenuActivity menu = start(0);
        MenuWheelView wheel = menu.menuView;
        // The drag starts 20 degrees right of the top and moves in 5-degree steps to 40 degrees
        // left, which is one full 60-degree sector.
        touch(wheel, MotionEvent.ACTION_DOWN, ring(wheel, -20));
        for (int deg = -15; deg <= 40; deg += 5) {
            touch(wheel, MotionEvent.ACTION_MOVE, ring(wheel, deg));
        }
        touch(wheel, MotionEvent.ACTION_UP, ring(wheel, 40));
        // The release snaps the wheel, and half a second of looper time lets the snap finish; from
        // item 0 a step backward wraps to 13.
        idle(500);
        // Turned 60 degrees counter-clockwise: the item that stood right of the top is there now.
        assertEquals(13, wheel.getCurrentItem());
        assertEquals("Barometer", menu.nameLabel.getText().toString());
    }

    @Test
    public void okOnTheTimerClosesTheIrisOpensTheTimerAndTheIrisOpensOnReturn() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("SETTINGS_GENERAL_LAST_USED_TOOL_KEY", 0).commit();
        // The controller is kept so that the same activity can later be stopped and restarted as
        // if the user came back from the timer.
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = controller.get();
        idle(1000);
        menu.menuView.okButton.performClick();
        // The launch waits for the iris: just after the click the wheel is animating and nothing
        // has been started.
        assertTrue(menu.menuView.animating);
        assertNull(shadowOf(menu).getNextStartedActivity());
        idle(1000);
        assertFalse(menu.irisOpen);
        assertEquals(TimerActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // Opening a tool also stores its index as the last used tool.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(menu).getInt("SETTINGS_GENERAL_LAST_USED_TOOL_KEY", -1));

        // The full stop and restart runs onRestart, and after a second of looper time the iris is
        // open again and the wheel is still.
        controller.pause().stop().restart().start().resume();
        idle(1000);
        assertTrue(menu.irisOpen);
        assertFalse(menu.menuView.animating);
    }

    @Test
    public void okOnAToolWithoutAScreenDoesNothing() {
        // Tool 6 opens no screen, so OK starts no animation and no activity.
        MenuActivity menu = start(6);
        menu.menuView.okButton.performClick();
        idle(1000);
        assertTrue(menu.irisOpen);
        assertFalse(menu.menuView.animating);
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void sectorsAreCountedFromTheCentre() {
        MenuWheelView wheel = start(0).menuView;
        for (int sector = 0; sector < 6; sector++) {
            // Sectors 0 to 5 are counted counter-clockwise from the top in 60-degree steps, so the
            // bottom point at 180 degrees is sector 3.
            assertEquals(sector, wheel.touchSector(ring(wheel, sector * 60)));
        }
        // The bottom sector and the hub are refused, so nothing turns.
        Point bottom = ring(wheel, 180);
        // touchSector gives the bottom point a number, but onTouchDown still marks the touch
        // invalid, as it does for a point 5 pixels below the centre.
        wheel.onTouchDown(wheel, bottom);
        assertFalse(wheel.touchValid);
        wheel.onTouchDown(wheel, new Point(wheel.getWidth() / 2, wheel.getHeight() / 2 + 5));
        assertFalse(wheel.touchValid);
        wheel.onTouchUp(wheel, bottom);
        // Because the touch down was refused, the up queues no steps.
        assertNull(wheel.pendingSteps);
    }

    @Test
    public void anglesMapToItemsAndTicks() {
        MenuWheelView wheel = start(0).menuView;
        // One item step is 60 degrees in radians.
        double step = Math.PI / 3;
        // Angles wrap around the items: −1 step gives 13, 15 steps (5π) give 1 and 14 steps give
        // 0.
        assertEquals(13, wheel.itemForAngle((float) -step));
        assertEquals(1, wheel.itemForAngle((float) (5 * Math.PI)));
        assertEquals(0, wheel.itemForAngle((float) (14 * step)));
        // Half steps round toward the negative side.
        assertEquals(0, wheel.itemForAngle((float) (step / 2)));
        assertEquals(13, wheel.itemForAngle((float) (-step / 2)));
        // Ticks wrap every six steps: −1 step gives tick 5 and 7 steps give tick 1.
        assertEquals(5, wheel.tickForAngle((float) -step));
        assertEquals(1, wheel.tickForAngle((float) (7 * step)));
        assertEquals(13, wheel.wrapItem(5, 0));
        assertEquals(1, wheel.wrapItem(2, 13));
        // angleOf measures in radians from the top, so the top of the ring is 0 and the bottom is
        // three steps, or π.
        assertEquals(0f, wheel.angleOf(ring(wheel, 0)), 0.05f);
        assertEquals((float) (3 * step), wheel.angleOf(ring(wheel, 180)), 0.05f);
    }
}
