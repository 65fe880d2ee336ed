package com.solvevia.multi_measures.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountTimerTest {

    final List<String> heard = new ArrayList<>();

    CountTimer timer(double seconds, boolean countDown) {
        CountTimer timer = new CountTimer();
        timer.initialize();
        timer.setDuration(seconds);
        timer.setCountDownMode(countDown);
        timer.setListener(new CountTimer.Listener() {
            public void onRemainingChanged(double left) { heard.add("left " + Math.round(left * 10) / 10.0); }
            public void onTimerFinished(CountTimer counter) { heard.add("finished"); }
            public void onElapsedChanged(double elapsed) { heard.add("elapsed " + Math.round(elapsed * 10) / 10.0); }
        });
        return timer;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    String last() {
        return heard.get(heard.size() - 1);
    }

    @Test
    public void countsDownPausesResumesAndFinishesOnce() {
        CountTimer timer = timer(3, true);
        timer.start();
        idle(1000);
        assertEquals("left 2.0", last());
        timer.pause();
        assertTrue(timer.isPaused());
        assertEquals(1.0, timer.getPausedSeconds(), 0.001);
        idle(5000);
        assertEquals("left 2.0", last());
        timer.resume();
        idle(1990);
        assertTrue(timer.isRunning());
        idle(100);
        assertTrue(timer.isStopped());
        assertEquals("finished", last());
        assertEquals(1, heard.stream().filter("finished"::equals).count());
        assertEquals("left 0.0", heard.get(heard.size() - 2));
    }

    @Test
    public void countsUpToTheDurationAndStops() {
        CountTimer timer = timer(2, false);
        timer.start();
        idle(1500);
        assertEquals("elapsed 1.5", last());
        idle(600);
        assertEquals("finished", last());
        assertFalse(timer.isRunning());
    }

    @Test
    public void savesAndLoadsItsState() {
        CountTimer timer = timer(90, true);
        timer.start();
        idle(4000);
        timer.pause();
        timer.saveToFile(RuntimeEnvironment.getApplication(), 3);

        CountTimer loaded = timer(0, true);
        assertTrue(loaded.loadFromFile(RuntimeEnvironment.getApplication(), 3));
        assertTrue(loaded.isPaused());
        assertEquals(90.0, loaded.getDuration(), 0);
        assertEquals(4.0, loaded.getPausedSeconds(), 0.001);
        assertFalse(loaded.loadFromFile(RuntimeEnvironment.getApplication(), 4));
    }

    @Test
    public void draggingAUnitRollsOverWithinItsRange() {
        TimerCellView cell = new TimerCellView(RuntimeEnvironment.getApplication(), 1);
        double d = TimeConverter.toSeconds(1, 58, 30);
        assertEquals(TimeConverter.toSeconds(4, 58, 30), cell.increaseTime(3, 0, d), 0);
        assertEquals(TimeConverter.toSeconds(1, 1, 30), cell.increaseTime(3, 1, d), 0);
        assertEquals(TimeConverter.toSeconds(1, 58, 10), cell.increaseTime(40, 2, d), 0);
        assertEquals(TimeConverter.toSeconds(98, 58, 30), cell.decreaseTime(3, 0, d), 0);
        assertEquals(TimeConverter.toSeconds(1, 55, 30), cell.decreaseTime(3, 1, d), 0);
        assertEquals(TimeConverter.toSeconds(1, 58, 50), cell.decreaseTime(40, 2, d), 0);
    }
}
