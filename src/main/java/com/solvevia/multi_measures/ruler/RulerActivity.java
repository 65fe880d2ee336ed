package com.solvevia.multi_measures.ruler;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.widget.AdSupportActivity;

/**
 * The ruler: RulerView pages across the screen's width under the header; swiping shows the next
 * or previous stretch. Page 0 starts at zero.
 */
public class RulerActivity extends AdSupportActivity {

    static final int PAGE_COUNT = 1000;

    ViewPager pager;

    /**
     * The screen's physical pixels per inch along the ruler, used until a calibration is stored
     * in SETTINGS_RULER_DPI_KEY.
     */
    public static float getDefaultPpi(Context context) {
        return context.getResources().getDisplayMetrics().xdpi;
    }

    /**
     * Pixels per inch of a screen from its size in pixels and its diagonal in inches.
     */
    public static double calculatePpi(int widthPx, int heightPx, double diagonalInches) {
        return Math.sqrt((double) widthPx * widthPx + (double) heightPx * heightPx) / diagonalInches;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buildScreen(true);

        pager = new ViewPager(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.topMargin = headerHeight;
        pager.setLayoutParams(lp);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGE_COUNT;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                RulerView page = new RulerView(RulerActivity.this);
                page.setRulerPage(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        contentContainer.addView(pager);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Units, flip and calibration are read while drawing: redraw with what the settings hold.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).invalidate();
        }
    }

}
