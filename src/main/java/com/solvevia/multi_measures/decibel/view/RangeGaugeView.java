/*
 * Draws a thick arc on a circle centred at the bottom middle of the view, running from the minimum
 * to the maximum value, and writes a MIN and a MAX caption with each value along the arc. setRange
 * stores the values and requests a redraw. onDraw rebuilds its paths on every call and maps each
 * value to an angle at one degree per unit, measured from the top of the circle.
 */
package com.solvevia.multi_measures.decibel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.view.View;

import com.solvevia.multi_measures.R;

import java.util.Locale;

public class RangeGaugeView extends View {
    final float dashWidth = 12;
    /**
     * Doubled when stroked, so the arc band is 12 px wide, 6 px on either side of the circle.
     */
    final float arcWidth = 6;

    private double level;

    private double minValue;
    private double maxValue;

    String label;

    Paint strokePaint = null;
    TextPaint textPaint = null;

    private Path minPath = new Path();
    private Path minLabelPath = new Path();
    private Path maxLabelPath = new Path();
    private Path arcPath = new Path();
    RectF arcBounds = new RectF();
    Rect textBounds = new Rect();

    private final static int ARC_COLOR = Color.argb(96, 0x6D, 0xA0, 0xE2);
    private final static int ARC_COLOR_ALT = Color.argb(96, 0x6D, 0xA0, 0xE2);

    public RangeGaugeView(Context context) {
        super(context);

        // create stroke paint
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);

        // create text paint
        textPaint = new TextPaint();
        textPaint.setSubpixelText(true);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Eurostile LT Medium.ttf");
        textPaint.setTypeface(typeface);
        textPaint.setFakeBoldText(true);

        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);

        textPaint.setTextSize(getResources().getDimension(R.dimen.DECIBEL_GRAPH_INDEX_FONT_SIZE));
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.DECIBEL_GRAPH_TEXT_COLOR));
    }

    public void setRange(double level, double levelmin, double levelmax) {
        this.level = level;
        this.minValue = levelmin;
        this.maxValue = levelmax;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // clear area
        canvas.drawColor(Color.TRANSPARENT);

        // A span below 20, including a maximum below the minimum, leaves only the cleared
        // background.
        if ((maxValue - minValue) < 20) {
            return;
        }

        // calculate the arc angles in degrees
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // A value of 75 maps to straight up; for example min 40 and max 90 give -35 and 15
        // degrees, a 50 degree sweep drawn from canvas angle -125 to -75.
        float minAngle = (float) (minValue - 75);
        float maxAngle = (float) (maxValue - 75);
        float sweepAngle = maxAngle - minAngle;

        float x0 = viewWidth / 2;
        float y0 = viewHeight;
        // With the centre on the bottom edge and the radius half the height, the top of the circle
        // lies at mid-height.
        float r = viewHeight / 2;

        // addArc appends to a path, so each path is cleared first or arcs from earlier draws would
        // pile up.
        minPath.reset();
        minLabelPath.reset();
        maxLabelPath.reset();
        arcPath.reset();

        arcBounds.set(x0 - r, y0 - r, x0 + r, y0 + r);
        minPath.addArc(arcBounds, -90 + minAngle, sweepAngle);

        // draw base arc
        strokePaint.setStrokeWidth(arcWidth * 2);
        strokePaint.setColor(ARC_COLOR);
        canvas.drawArc(arcBounds, -90 + minAngle, sweepAngle, false, strokePaint);

        // calculate label paths

        // min text
        label = "MIN";
        textPaint.getTextBounds(label, 0, label.length(), textBounds);
        // The label path starts 5 degrees before the minimum angle. The negative vertical offset
        // puts the caption outside the arc, and the positive one puts the value inside, pushed in
        // by its own height.
        minLabelPath.addArc(arcBounds, -90 + minAngle + -5, sweepAngle);
        canvas.drawTextOnPath(label, minLabelPath, 0, -dashWidth / 2 - 10, textPaint);
        // Locale.US keeps the decimal separator a dot whatever the device locale.
        label = String.format(Locale.US, "%.1f", minValue);
        textPaint.getTextBounds(label, 0, label.length(), textBounds);
        canvas.drawTextOnPath(label, minLabelPath, 0, textBounds.height() + dashWidth / 2 + 10, textPaint);

        // max text
        maxLabelPath.addArc(arcBounds, -90 + maxAngle + -5, sweepAngle);
        label = "MAX";
        textPaint.getTextBounds(label, 0, label.length(), textBounds);
        canvas.drawTextOnPath(label, maxLabelPath, 0, -dashWidth / 2 - 10, textPaint);
        label = String.format(Locale.US, "%.1f", maxValue);
        textPaint.getTextBounds(label, 0, label.length(), textBounds);
        canvas.drawTextOnPath(label, maxLabelPath, 0, textBounds.height() + dashWidth / 2 + 10, textPaint);
    }
}
