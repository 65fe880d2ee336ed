/*
 * Tests ProtractorActivity under Robolectric: its view must fit its outer scale and labels and sit
 * on the parent's bottom edge, a changed unit preference must redraw the view after a pause and
 * resume, and reduceFraction must reduce in place, including zero numerators.
 */
package com.solvevia.multi_measures.protractor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProtractorTest {

    @Test
    public void theProtractorShowsWholeAndAChangedUnitShowsOnReturn() {
        ActivityController<ProtractorActivity> controller = Robolectric.buildActivity(ProtractorActivity.class).setup();
        ProtractorActivity protractor = controller.get();
        ProtractorView view = protractor.protractorView;
        // Centred at the bottom: the outer scale's labels fit above it and beside it.
        int reach = view.outerRadius + view.majorTickLength + view.textBounds.height();
        // The reach is the outer radius plus a major tick plus the height of a label; the view's
        // half width and full height must each be at least that.
        assertTrue(view.getWidth() / 2 >= reach);
        assertTrue(view.getHeight() >= reach);
        // The view's bottom equals the parent's height, so it sits on the parent's bottom edge.
        assertEquals(((android.view.View) view.getParent()).getHeight(), view.getBottom());

        PreferenceManager.getDefaultSharedPreferences(protractor).edit()
                .putString("SETTINGS_PROTRACTOR_PRIMARY_UNIT_KEY", "2").commit();
        // The flag is cleared first so that only an invalidate made on resume makes the check
        // pass.
        shadowOf(view).clearWasInvalidated();
        controller.pause().resume();
        assertTrue(shadowOf(view).wasInvalidated());
    }

    @Test
    public void fractionsAreReducedByTheirGreatestCommonDivisor() {
        ProtractorView view = Robolectric.buildActivity(ProtractorActivity.class).setup().get().protractorView;
        int[] f = {16, 288};
        view.reduceFraction(f);
        // The array is changed in place: 16/288 divided by 16 gives 1/18.
        assertArrayEquals(new int[] {1, 18}, f);
        f = new int[] {-6, 4};
        view.reduceFraction(f);
        // The sign stays on the numerator: −6/4 becomes −3/2.
        assertArrayEquals(new int[] {-3, 2}, f);
        f = new int[] {0, 0};
        view.reduceFraction(f);
        // 0/0 is left as it is, and 0/5 becomes 0/1.
        assertArrayEquals(new int[] {0, 0}, f);
        f = new int[] {0, 5};
        view.reduceFraction(f);
        assertArrayEquals(new int[] {0, 1}, f);
    }
}
