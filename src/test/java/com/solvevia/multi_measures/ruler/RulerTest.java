/*
 * Tests RulerActivity under Robolectric with native graphics, so RulerView pages draw into real
 * bitmaps. centimetreTicks draws a page, scans one pixel row for runs of dark pixels, and returns
 * the centre of each run. With that, the tests check tick spacing for a stored DPI and for the
 * screen's own PPI, the mirrored scale, the page after a swipe, a redraw after a changed unit, and
 * the PPI worked out from a diagonal.
 */
package com.solvevia.multi_measures.ruler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulerTest {

    /**
     * The application's default preferences, the same store the activity reads.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    static RulerView page(RulerActivity ruler, int position) {
        // Pages are found by their left edge, position × pager width, and not by child order.
        for (int i = 0; i < ruler.pager.getChildCount(); i++) {
            RulerView view = (RulerView) ruler.pager.getChildAt(i);
            if (view.getLeft() == position * ruler.pager.getWidth()) {
                return view;
            }
        }
        throw new AssertionError("no page " + position);
    }

    /** Centres of the centimetre ticks of the top scale: only they reach this far down. */
    static List<Integer> centimetreTicks(RulerView view) {
        // The page is drawn off-screen at its own size into an ARGB bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The row lies 2 pixels above offsetYDelta + h3Delta, and according to the doc comment
        // only the centimetre ticks reach that far down.
        int y = (int) (view.offsetYDelta + view.h3Delta - 2);
        List<Integer> ticks = new ArrayList<>();
        int runStart = -1;
        for (int x = 0; x <= bitmap.getWidth(); x++) {
            // x runs one past the last column, which counts as light, so a run touching the right
            // edge is still closed and added.
            boolean dark = x < bitmap.getWidth() && Color.red(bitmap.getPixel(x, y)) < 80;
            if (dark && runStart < 0) {
                runStart = x;
            } else if (!dark && runStart >= 0) {
                // The centre of a run is its midpoint rounded: a run over 98 to 101 gives 99.5,
                // rounded to 100.
                ticks.add(Math.round((runStart + x - 1) / 2f));
                runStart = -1;
            }
        }
        return ticks;
    }

    static RulerActivity open() {
        RulerActivity ruler = Robolectric.buildActivity(RulerActivity.class).setup().get();
        // Runs the layout and drawing posted while the activity was set up.
        shadowOf(Looper.getMainLooper()).idle();
        return ruler;
    }

    @Test
    public void aCentimetreSpansTheCalibrationAndSwipingShowsTheNextStretch() {
        // 254 pixels per inch over 2.54 cm per inch is 100 pixels per centimetre.
        prefs.edit().putFloat("SETTINGS_RULER_DPI_KEY", 254f).commit();
        RulerActivity ruler = open();
        // 254 pixels per inch: 100 pixels per centimetre, from zero at the left edge.
        assertEquals(List.of(0, 100, 200, 300), centimetreTicks(page(ruler, 0)));

        ruler.pager.beginFakeDrag();
        // A 250-pixel drag to the left and a second of looper time let the pager settle on page 1.
        ruler.pager.fakeDragBy(-250);
        ruler.pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, ruler.pager.getCurrentItem());
        // Page 1 goes on at 36 mm: the 4 cm tick stands 40 pixels in.
        assertEquals(List.of(40, 140, 240, 340), centimetreTicks(page(ruler, 1)));
    }

    @Test
    public void withoutACalibrationTheScreensOwnPpiIsUsedAndFlippingMirrors() {
        prefs.edit().putBoolean("SETTINGS_RULER_HFLIPPED_KEY", true).commit();
        RulerActivity ruler = open();
        // Without a stored DPI, the spacing comes from the screen's default PPI divided by 2.54.
        float perCentimetre = RulerActivity.getDefaultPpi(ruler) / 2.54f;
        List<Integer> ticks = centimetreTicks(page(ruler, 0));
        // Read from the right edge.
        int width = ruler.pager.getWidth();
        // Mirrored, the scale starts at the right edge, so the last tick is zero, the one before
        // is 1 cm in from the right, and the one before that 2 cm, within 1.5 pixels.
        assertEquals(width - perCentimetre, ticks.get(ticks.size() - 2), 1.5);
        assertEquals(width - 2 * perCentimetre, ticks.get(ticks.size() - 3), 1.5);
    }

    @Test
    public void aChangedUnitShowsOnReturn() {
        ActivityController<RulerActivity> controller = Robolectric.buildActivity(RulerActivity.class).setup();
        RulerView view = page(controller.get(), 0);
        prefs.edit().putString("SETTINGS_RULER_PRIMARY_UNIT_KEY", "2").commit();
        // The flag is cleared first so that only an invalidate made on resume makes the check
        // pass.
        shadowOf(view).clearWasInvalidated();
        controller.pause().resume();
        assertTrue(shadowOf(view).wasInvalidated());
    }

    @Test
    public void ppiComesFromTheDiagonal() {
        // The PPI is the diagonal in pixels over the diagonal in inches: √(300² + 400²) = 500, and
        // 500 / 5 = 100; for 1080 × 1920 the diagonal is about 2202.9 pixels, which gives 440.58.
        assertEquals(440.58, RulerActivity.calculatePpi(1080, 1920, 5.0), 0.01);
        assertEquals(100.0, RulerActivity.calculatePpi(300, 400, 5.0), 1e-9);
    }
}
