/*
 * Draws a row of equal bars, one per loudness threshold; a bar is fully opaque once the level
 * reaches its threshold and faint otherwise. setLevel stores the level, computes bar width and
 * height from the view's current size and then asks for a redraw. onDraw lays out the bars from
 * those stored sizes, so until setLevel has run on a laid-out view the bars have zero size.
 */
package com.solvevia.multi_measures.decibel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.solvevia.multi_measures.R;

public class BarGraphView extends View {

    private final static int GREEN_COLOR = Color.argb(0xff, 0x80, 0xff, 0x43);
    private final static int YELLOW_COLOR = Color.argb(0xff, 0xff, 0xff, 0x4b);
    private final static int RED_COLOR = Color.argb(0xff, 0xff, 0x4e, 0x3b);

    // bar levels have to match this threshold array
    private final static int LEVEL_THRESHOLDS[] = { 0, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120 };

    private final static String[] LEVEL_LABELS = { "Silent", "Almost Silent", "Very Quiet", "Quiet", "Comfortable", "Moderate", "Loud: Annoyance Possible",
            "Too Loud: Exposure Time Limited", "Very Noisy: Exposure Time < 2h30m", "Very Noisy: Exposure Time < 15min",
            "Extremely Noisy: Exposure Time < 1min", "Intolerable" };

    /**
     * Indexed with the same i as LEVEL_THRESHOLDS, so thresholds 0 to 50 draw green, 60 and 70
     * yellow, and 80 and up red.
     */
    private final static int BAR_COLORS[] = { GREEN_COLOR, GREEN_COLOR, GREEN_COLOR, GREEN_COLOR, GREEN_COLOR, GREEN_COLOR, YELLOW_COLOR, YELLOW_COLOR,
            RED_COLOR, RED_COLOR, RED_COLOR, RED_COLOR, };
    private int barCount = LEVEL_THRESHOLDS.length;

    private double level;
    Paint paint = null;

    private float barSpacing;

    private float barWidth;

    private float barHeight;

    RectF barRect = new RectF();

    public BarGraphView(Context context) {
        super(context);
        // create fill paint
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        barSpacing = getResources().getDimension(R.dimen.DECIBEL_SCALE_CHART_BAR_SPACING);
    }

    public void setLevel(double level) {
        this.level = level;
        // Spacing surrounds every bar, giving barCount + 1 gaps; for example a 500 px wide view
        // with 4 px spacing leaves (500 - 52) / 12, about 37.3 px per bar.
        barWidth = (getWidth() - (barCount + 1) * barSpacing) / barCount;
        barHeight = getHeight();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        for (int i = 0; i < barCount; i++) {
            paint.setColor(BAR_COLORS[i]);
            // A level of 45 lights the first five bars (thresholds 0 to 40), and alpha 0x20 leaves
            // the rest faint.
            if (level >= LEVEL_THRESHOLDS[i]) {
                paint.setAlpha(0xff);
            } else
                paint.setAlpha(0x20);
            barRect.left = barSpacing + i * (barWidth + barSpacing);
            barRect.top = 0;
            barRect.right = barRect.left + barWidth;
            barRect.bottom = barRect.top + barHeight;
            canvas.drawRect(barRect, paint);
        }
    }
}
