/*
 * Draws a half-circle protractor whose centre is the bottom-centre of the view, with angle 0 at
 * the left and angles rising counterclockwise over the top to 180 degrees at the right. onDraw
 * paints the background bitmap, then reads two preference values that pick the inner scale (inside
 * the bitmap's rim) and the outer scale (around a fixed radius) from degrees, radians, grads or
 * fractions of pi. onSizeChanged records the view size that every scale uses as its centre, and
 * the constructor loads tick lengths, radii, font and colours from resources. Each labelled tick
 * gets its text drawn along a 20-degree arc centred on that tick, reusing the shared arcPath and
 * arcBounds fields.
 */
package com.solvevia.multi_measures.protractor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.util.ViewUtils;

import java.util.Locale;

/**
 * Each draw*Scale method maps step i to an angle theta and draws a tick along the ray (viewWidth/2
 * - r*cos(theta), viewHeight - r*sin(theta)); inner scales grow ticks inward from the rim and
 * outer scales grow them outward.
 */
public class ProtractorView extends View {
    final String tag = getClass().getSimpleName();

    Bitmap background = null;
    Paint linePaint = null;

    int viewWidth;
    int viewHeight;

    /**
     * Default lengths in pixels, replaced in the constructor by the dimension resources.
     */
    int minorTickLength = 13;
    int majorTickLength = 27;
    int outerRadius = 80;
    int textOffset = 3;

    /**
     * Scratch text and bounds reused by the pi scales for each numerator and denominator, so they
     * hold no meaning between calls.
     */
    String valueText = new String();
    TextPaint textPaint = null;
    Rect textBounds = null;
    Rect valueBounds = new Rect();
    Path arcPath = new Path();
    RectF arcBounds = new RectF();

    /**
     * Extra length added to every second tick of the outer radian scale.
     */
    private int secondaryTickLength = 20;

    public ProtractorView(Context context) {
        super(context);
        minorTickLength = (int) getResources().getDimension(R.dimen.PROTRACTOR_R_R1_DELTA);
        majorTickLength = (int) getResources().getDimension(R.dimen.PROTRACTOR_R1_R2_DELTA);
        secondaryTickLength = (int) getResources().getDimension(R.dimen.PROTRACTOR_SECONDARY_RADIAN_R1_R2_DELTA);
        outerRadius = (int) getResources().getDimension(R.dimen.PROTRACTOR_O_R1_DELTA);
        textOffset = (int) getResources().getDimension(R.dimen.PROTRACTOR_LINE_TEXT_DELTA);
        background = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.protractor_background)).getBitmap();
        linePaint = new Paint();
        linePaint.setColor(ContextCompat.getColor(getContext(), R.color.RULER_PROTRACTOR_LINE_COLOR));
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        android.view.Display display = windowManager.getDefaultDisplay();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        // Stroke grows with screen density, e.g. density 2.0 gives a 2.5 px line.
        linePaint.setStrokeWidth(density + 0.5f);
        textPaint = new TextPaint();
        textPaint.setSubpixelText(true);
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.RULER_PROTRACTOR_NUMBER_COLOR));
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/Eurostile LT Medium.ttf");
        textPaint.setTypeface(typeface);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimension(R.dimen.PROTRACTOR_FONT_SIZE));
        textBounds = new Rect();
        // Measuring every digit plus the slash gives one label height large enough for any label;
        // all scales use it to step labels clear of the ticks, even after drawPiScale shrinks the
        // font.
        textPaint.getTextBounds("0123456789/", 0, 11, textBounds);
    }

    /**
     * Greatest common divisor by repeated subtraction: gcd(48, 288) turns 288 into 240, 192, 144,
     * 96, 48 and returns 48. If either value is zero it returns the other, so gcd(0, 0) is 0.
     */
    int gcd(int m, int n) {
        int a = Math.abs(m);
        int b = Math.abs(n);

        if (a == 0 || b == 0) {
            return a + b;
        }

        while (a != b) {
            if (a > b) {
                a = a - b;
            }
            else {
                b = b - a;
            }
        }

        return a;
    }

    /**
     * Degree scale. The inner branch steps 1 degree from 0 to 180, and the outer branch steps 2.5
     * degrees over 72 steps. Only the inner branch reads the bitmap, to size its rim.
     */
    void drawDegreeScale(Canvas canvas, boolean isInsideOutside, Bitmap background) {
        if (isInsideOutside) {
            float minorR_R1 = minorTickLength;
            // Ticks start one minor tick inside the bitmap's edge. Every tick reaches at least r1,
            // and 10-degree and 5-degree ticks reach further inward by the major and minor
            // lengths.
            float r = background.getWidth()/2 - minorR_R1;
            float majorR1_R2 = majorTickLength;
            float r1 = r - majorR1_R2;
            for (int i = 0; i <= 180; i += 1) {
                float rDelta = 0;
                if (i % 10 == 0) {
                    rDelta = majorR1_R2;
                }
                else if (i % 5 == 0) {
                    rDelta = minorR_R1;
                }
                float theta = ViewUtils.toRadians(i);
                float rO_1x = (float) (viewWidth/2 - (r * Math.cos(theta)));
                float rO_1y = (float) (viewHeight - (r * Math.sin(theta)));
                float endX = (float) (viewWidth/2 - ((r1 - rDelta) * Math.cos(theta)));
                float endY = (float) (viewHeight - ((r1 - rDelta) * Math.sin(theta)));
                canvas.drawLine(rO_1x, rO_1y, endX, endY, linePaint);

                // Labels 10 to 170 only; the end values 0 and 180 sit on the baseline and get no
                // label.
                if (i % 10 == 0 && i != 0 && i != 180) {
                    // The label circle lies inside the tick's inner end by the text height plus
                    // textOffset, so the text clears the longest ticks.
                    float r_5delta = r1 - rDelta - textBounds.height() - textOffset;
                    arcBounds.set(viewWidth/2 - r_5delta, viewHeight - r_5delta, viewWidth/2 + r_5delta, viewHeight + r_5delta);
                    arcPath.reset();
                    // Android arc angles run clockwise from the positive x axis, so tick angle i
                    // maps to i-180. Starting 10 degrees earlier and sweeping 20 centres the path
                    // on the tick.
                    arcPath.addArc(arcBounds, i-180-10, 20);
                    canvas.drawTextOnPath(String.format(Locale.US, "%d", i), arcPath, 0, 0, textPaint);
                }
            }
        }
        else {
            float r1 = outerRadius;
            float r2 = r1 - majorTickLength;
            for (int i = 0; i <= 72; i += 1) {
                float rDelta = 0;
                // Even steps (every 5 degrees) get the major length, then i%4==2 overrides the odd
                // multiples of 5 to minor. The net result is long ticks every 10 degrees, medium
                // ticks at 5, 15 and so on, and short ticks at 2.5-degree steps.
                if (i % 2 == 0) {
                    rDelta = majorTickLength;
                }
                if (i % 4 == 2) {
                    rDelta = minorTickLength;
                }
                float theta = ViewUtils.toRadians(i*2.5f);
                float rO_1x = (float)(viewWidth/2 - ((r1 + rDelta) * Math.cos(theta)));
                float rO_1y = (float)(viewHeight - ((r1 + rDelta) * Math.sin(theta)));
                float endX = (float)(viewWidth/2 - (r2 * Math.cos(theta)));
                float endY = (float)(viewHeight - (r2 * Math.sin(theta)));
                canvas.drawLine(rO_1x, rO_1y, endX, endY, linePaint);

                // Every 8 steps is every 20 degrees, labelled 20 to 160.
                if (i % 8 == 0 && i != 0 && i != 72) {
                    // The outer label circle lies outside the tick's outer end; subtracting the
                    // font descent pulls the baseline back toward the ticks.
                    float r_5delta = r1 + rDelta + textBounds.height() - textPaint.descent();
                    arcBounds.set(viewWidth/2 - r_5delta, viewHeight - r_5delta, viewWidth/2 + r_5delta, viewHeight + r_5delta);
                    arcPath.reset();
                    arcPath.addArc(arcBounds, i*2.5f - 180 - 10, 20);
                    canvas.drawTextOnPath(String.format(Locale.US, "%.0f", i*2.5), arcPath, 0, 0, textPaint);
                }
            }
        }
    }

    /**
     * Divides both entries of the two-element array in place by their gcd. The zero check skips
     * {0, 0}, which would otherwise divide by zero.
     */
    void reduceFraction(int[] fraction) {
        int gcd = gcd(fraction[0], fraction[1]);

        if (gcd != 0) {
            fraction[0] /= gcd;
            fraction[1] /= gcd;
        }
    }

    /**
     * Radian scale. The inner branch steps 0.02 rad up to 157 steps (3.14 rad), and the outer
     * branch steps 0.05 rad.
     */
    void drawRadianScale(Canvas canvas, boolean isInsideOutside, Bitmap background) {
        if (isInsideOutside) {
            float minorR_R1 = minorTickLength;
            float r = background.getWidth()/2 - minorR_R1;
            float majorR1_R2 = majorTickLength;
            float r1 = r - majorR1_R2;
            for (int i = 0; i <= 157; i += 1) {
                float rDelta = 0;
                if (i % 10 == 0) {
                    rDelta = majorR1_R2;
                }
                else if (i % 5 == 0) {
                    rDelta = minorR_R1;
                }
                float theta = (float) (i*0.02);
                float rO_1x = (float) (viewWidth/2 - (r * Math.cos(theta)));
                float rO_1y = (float) (viewHeight - (r * Math.sin(theta)));
                float endX = (float) (viewWidth/2 - ((r1 - rDelta) * Math.cos(theta)));
                float endY = (float) (viewHeight - ((r1 - rDelta) * Math.sin(theta)));
                canvas.drawLine(rO_1x, rO_1y, endX, endY, linePaint);

                // Every 10 steps is 0.2 rad, so labels read 0.2, 0.4 … 3.0.
                if (i % 10 == 0 && i != 0 && i != 157) {
                    float r_5delta = r1 - rDelta - textBounds.height() - textOffset;
                    arcBounds.set(viewWidth/2 - r_5delta, viewHeight - r_5delta, viewWidth/2 + r_5delta, viewHeight + r_5delta);
                    arcPath.reset();
                    // Converts theta to degrees for addArc, with the same -180 shift used in
                    // drawDegreeScale.
                    float degreeAngle = ViewUtils.toDegrees(theta) - 180;
                    arcPath.addArc(arcBounds, degreeAngle - 10, 20);
                    canvas.drawTextOnPath(String.format(Locale.US, "%.1f", i*0.02), arcPath, 0, 0, textPaint);
                }
            }
        }
        else {
            float r1 = outerRadius;
            float r2 = r1 - majorTickLength;
            // i is an int, so the last step is 62, giving theta = 3.1 rad.
            for (int i = 0; i <= 62.8; i += 1) {
                float rDelta = 0;
                if (i % 2 == 0) {
                    rDelta = secondaryTickLength;
                }
                float theta = (float) (i*0.05);
                float rO_1x = (float)(viewWidth/2 - ((r1 + rDelta) * Math.cos(theta)));
                float rO_1y = (float)(viewHeight - ((r1 + rDelta) * Math.sin(theta)));
                float endX = (float)(viewWidth/2 - (r2 * Math.cos(theta)));
                float endY = (float)(viewHeight - (r2 * Math.sin(theta)));
                canvas.drawLine(rO_1x, rO_1y, endX, endY, linePaint);

                // i%8==4 selects steps 4, 12 … 60, labelled 0.2, 0.6 … 3.0.
                if (i % 8 == 4 && i != 0 && i != 62.8) {
                    float r_5delta = r1 + rDelta + textBounds.height() - textPaint.descent();
                    arcBounds.set(viewWidth/2 - r_5delta, viewHeight - r_5delta, viewWidth/2 + r_5delta, viewHeight + r_5delta);
                    arcPath.reset();
                    float degreeAngle = ViewUtils.toDegrees(theta) - 180;
                    arcPath.addArc(arcBounds, degreeAngle - 10, 20);
                    canvas.drawTextOnPath(String.format(Locale.US, "%.1f", i*0.05), arcPath, 0, 0, textPaint);
                }
            }
        }
    }

    /**
     * Grad scale, where 200 grads make the half circle. The inner branch steps 1 grad and the
     * outer branch steps 2.5 grads over 80 steps.
     */
    void drawGradScale(Canvas canvas, boolean isInsideOutside, Bitmap background) {
        if (isInsideOutside) {
            float minorR_R1 = minorTickLength;
            float r = background.getWidth()/2 - minorR_R1;
            float majorR1_R2 = majorTickLength;
            float r1 = r - majorR1_R2;
            for (int i = 0; i <= 200; i += 1) {
                float rDelta = 0;
                if (i % 10 == 0) {
                    rDelta = majorR1_R2;
                }
                else if (i % 5 == 0) {
                    rDelta = minorR_R1;
                }
                // ViewUtils converts grads to radians, and toDegrees later turns the same theta
                // back into an arc angle.
                float theta = ViewUtils.gradiansToRadians(i);
                float rO_1x = (float) (viewWidth/2 - (r * Math.cos(theta)));
                float rO_1y = (float) (viewHeight - (r * Math.sin(theta)));
                float endX = (float) (viewWidth/2 - ((r1 - rDelta) * Math.cos(theta)));
                float endY = (float) (viewHeight - ((r1 - rDelta) * Math.sin(theta)));
                canvas.drawLine(rO_1x, rO_1y, endX, endY, linePaint);

                // i%20==10 labels 10, 30 … 190, which sit midway between the 20-grad marks.
                if (i % 20 == 10 && i != 0 && i != 200) {
                    float r_5delta = r1 - rDelta - textBounds.height() - textOffset;
                    arcBounds.set(viewWidth/2 - r_5delta, viewHeight - r_5delta, viewWidth/2 + r_5delta, viewHeight + r_5delta);
                    arcPath.reset();
                    float degreeAngle = ViewUtils.toDegrees(theta) - 180;
                    arcPath.addArc(arcBounds, degreeAngle - 10, 20);
                    canvas.drawTextOnPath(String.format(Locale.US, "%d", i), arcPath, 0, 0, textPaint);
                }
            }
        }
        else {
            float r1 = outerRadius;
            float r2 = r1 - majorTickLength;
            for (int i = 0; i <= 80; i += 1) {
                float rDelta = 0;
                // Same override pattern as the outer degree scale: long ticks every 10 grads,
                // medium ticks at odd multiples of 5, short ticks at 2.5-grad steps.
                if (i % 2 == 0) {
                    rDelta = majorTickLength;
                }
                if (i % 4 == 2) {
                    rDelta = minorTickLength;
                }
                float theta = ViewUtils.gradiansToRadians(i*2.5f);
                float rO_1x = (float)(viewWidth/2 - ((r1 + rDelta) * Math.cos(theta)));
                float rO_1y = (float)(viewHeight - ((r1 + rDelta) * Math.sin(theta)));
                float endX = (float)(viewWidth/2 - (r2 * Math.cos(theta)));
                float endY = (float)(viewHeight - (r2 * Math.sin(theta)));
                canvas.drawLine(rO_1x, rO_1y, endX, endY, linePaint);

                // Every 8 steps is every 20 grads, labelled 20 to 180.
                if (i % 8 == 0 && i != 0 && i != 80) {
                    float r_5delta = r1 + rDelta + textBounds.height() - textPaint.descent();
                    arcBounds.set(viewWidth/2 - r_5delta, viewHeight - r_5delta, viewWidth/2 + r_5delta, viewHeight + r_5delta);
                    arcPath.reset();
                    float degreeAngle = ViewUtils.toDegrees(theta) - 180;
                    arcPath.addArc(arcBounds, degreeAngle - 10, 20);
                    canvas.drawTextOnPath(String.format(Locale.US, "%.0f", i*2.5), arcPath, 0, 0, textPaint);
                }
            }
        }
    }

    /**
     * Pi scale. 144 steps span 0 to pi, and each label is a reduced fraction i/288, which equals
     * theta as a fraction of a full turn. For example, i=48 gives theta = pi/3 and the label 1/6.
     */
    void drawPiScale(Canvas canvas, boolean isInsideOutside, Bitmap background) {
        if (isInsideOutside) {
            // The inner stacked fractions use a font 2 units smaller, restored at the end of this
            // branch so the outer scale and later draws use the normal size.
            textPaint.setTextSize(getResources().getDimension(R.dimen.PROTRACTOR_FONT_SIZE) - 2);
            float minorR_R1 = minorTickLength;
            float r = background.getWidth()/2 - minorR_R1;
            float majorR1_R2 = majorTickLength;
            float r1 = r - majorR1_R2;
            for (int i = 0; i <= 144; i += 1) {
                float rDelta = 0;
                // Major ticks every 8 steps (pi/18) and minor ticks every 4 steps.
                if (i % 8 == 0) {
                    rDelta = majorR1_R2;
                }
                else if (i % 4 == 0) {
                    rDelta = minorR_R1;
                }
                float theta = (float) (i * Math.PI / 144.0);
                float rO_1x = (float)(viewWidth/2 -(r * Math.cos(theta)));
                float rO_1y = (float) (viewHeight - (r * Math.sin(theta)));
                float endX = (float)(viewWidth/2 - ((r1 - rDelta) * Math.cos(theta)));
                float endY = (float) (viewHeight - ((r1 - rDelta) * Math.sin(theta)));
                canvas.drawLine(rO_1x, rO_1y, endX, endY, linePaint);

                if (i % 8 == 0 && i != 0 && i != 144) {
                    float r_5delta = r1 - rDelta - textBounds.height() - textOffset;
                    arcBounds.set(viewWidth/2 - r_5delta, viewHeight - r_5delta, viewWidth/2 + r_5delta, viewHeight + r_5delta);
                    arcPath.reset();
                    float degreeAngle = ViewUtils.toDegrees(theta) - 180;
                    arcPath.addArc(arcBounds, degreeAngle - 10, 20);
                    // The slash sits centred on the tick, and the numerator and denominator are
                    // offset around it.
                    canvas.drawTextOnPath("/", arcPath, 0, 0, textPaint);

                    int[] fraction = {i, 288};
                    reduceFraction(fraction);
                    valueText = String.format(Locale.US, "%d", fraction[0]);
                    textPaint.getTextBounds(valueText, 0, valueText.length(), valueBounds);
                    // The numerator shifts left by its width (two-thirds of it when it has two or
                    // more digits) and up by half the ascent, because ascent is negative.
                    canvas.drawTextOnPath(valueText, arcPath, (float) (fraction[0] < 10? -valueBounds.width() : -valueBounds.width()*2/3), (float) (textPaint.ascent()/2.0), textPaint);
                    valueText = String.format(Locale.US, "%d", fraction[1]);
                    textPaint.getTextBounds(valueText, 0, valueText.length(), valueBounds);
                    // The denominator mirrors the numerator, shifting right and down.
                    canvas.drawTextOnPath(valueText, arcPath, (float) (fraction[1] < 10? valueBounds.width() : valueBounds.width()*2/3), (float) (-textPaint.ascent()/2.0), textPaint);
                }
            }
            // Restores the font size changed at the top of this branch.
            textPaint.setTextSize(getResources().getDimension(R.dimen.PROTRACTOR_FONT_SIZE));
        }
        else {
            float r1 = outerRadius;
            float r2 = r1 - majorTickLength;
            // Odd steps are skipped by continue, so outer ticks fall every pi/72, lengthening at
            // every 4th and 8th step.
            for (int i = 0; i <= 144; i += 1) {
                float rDelta = 0;
                if (i % 8 == 0) {
                    rDelta = majorTickLength;
                }
                else if (i % 4 == 0) {
                    rDelta = minorTickLength;
                }
                else if (i % 4 == 2) {
                    rDelta = 0;
                }
                else {
                    continue;
                }
                float theta = (float) (i*Math.PI/144.0);
                float rO_1x = (float)(viewWidth/2 - ((r1 + rDelta) * Math.cos(theta)));
                float rO_1y = (float)(viewHeight - ((r1 + rDelta) * Math.sin(theta)));
                float endX = (float)(viewWidth/2 - (r2 * Math.cos(theta)));
                float endY = (float)(viewHeight - (r2 * Math.sin(theta)));
                canvas.drawLine(rO_1x, rO_1y, endX, endY, linePaint);

                // Every 16 steps is pi/9, so labels read 1/18 up to 4/9 (i=128), each with the
                // same stacked layout as the inner scale.
                if (i % 16 == 0 && i != 0 && i != 144) {
                    float r_5delta = r1 + rDelta + textBounds.height() - textPaint.descent();
                    arcBounds.set(viewWidth/2 - r_5delta, viewHeight - r_5delta, viewWidth/2 + r_5delta, viewHeight + r_5delta);
                    arcPath.reset();
                    float degreeAngle = ViewUtils.toDegrees(theta) - 180;
                    arcPath.addArc(arcBounds, degreeAngle - 10, 20);
                    canvas.drawTextOnPath("/", arcPath, 0, 0, textPaint);

                    int[] fraction = {i, 288};
                    reduceFraction(fraction);
                    valueText = String.format(Locale.US, "%d", fraction[0]);
                    textPaint.getTextBounds(valueText, 0, valueText.length(), valueBounds);
                    canvas.drawTextOnPath(valueText, arcPath, (float) (fraction[0] < 10? -valueBounds.width() : -valueBounds.width()*2/3), (float) (textPaint.ascent()/2.0), textPaint);
                    valueText = String.format(Locale.US, "%d", fraction[1]);
                    textPaint.getTextBounds(valueText, 0, valueText.length(), valueBounds);
                    canvas.drawTextOnPath(valueText, arcPath, (float) (fraction[1] < 10? valueBounds.width() : valueBounds.width()*2/3), (float) (-textPaint.ascent()/2.0), textPaint);
                }
            }
        }
    }

    /**
     * Height of the background bitmap, which onDraw places flush with the bottom of the view.
     */
    public int getProtractorHeight() {
        return background.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        // Centres the bitmap horizontally and aligns its bottom with the canvas bottom, matching
        // the viewHeight centre the scales use.
        canvas.drawBitmap(background, (canvas.getWidth()-background.getWidth())/2, (canvas.getHeight()-background.getHeight())/1, linePaint);
        SharedPreferences protractorPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Units are stored as numeric strings: 0 degrees, 1 radians, 2 grads, 3 pi. A non-numeric
        // value makes parseInt throw, and a number outside 0 to 3 draws no scale for that slot.
        int primaryUnit = Integer.parseInt(protractorPreferences.getString("SETTINGS_PROTRACTOR_PRIMARY_UNIT_KEY", "0"));
        int secondaryUnit = Integer.parseInt(protractorPreferences.getString("SETTINGS_PROTRACTOR_SECONDARY_UNIT_KEY", "1"));

        // The primary unit picks the inner scale, and the bitmap is passed so its width fixes the
        // rim radius.
        switch (primaryUnit) {
            case 0: {
                drawDegreeScale(canvas, true, background);
                break;
            }
            case 1: {
                drawRadianScale(canvas, true, background);
                break;
            }
            case 2: {
                drawGradScale(canvas, true, background);
                break;
            }
            case 3: {
                drawPiScale(canvas, true, background);
                break;
            }
        }

        // The secondary unit picks the outer scale. Its branches use only outerRadius, so null is
        // passed for the bitmap.
        switch (secondaryUnit) {
            case 0: {
                drawDegreeScale(canvas, false, null);
                break;
            }
            case 1: {
                drawRadianScale(canvas, false, null);
                break;
            }
            case 2: {
                drawGradScale(canvas, false, null);
                break;
            }
            case 3: {
                drawPiScale(canvas, false, null);
                break;
            }
        }

        setDrawingCacheEnabled(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            this.viewWidth = w;
            this.viewHeight = h;
        }
    }
}
