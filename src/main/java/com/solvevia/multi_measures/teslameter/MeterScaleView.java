/*
 * Draws one 4000-pixel strip of the meter ruler: labelled major ticks every 200 px, half ticks
 * every 100 px and minor ticks every 20 px, so one value unit spans 20 px. midValue affects only
 * the labels, never the tick positions. setNewIndexWithMiddle changes the labels by storing a new
 * midValue and requesting a redraw, while DualMeterLayout positions the strip.
 */
package com.solvevia.multi_measures.teslameter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

import com.solvevia.multi_measures.R;

import java.util.Locale;

public class MeterScaleView extends View {

    /**
     * Only its tens count, because midValue/10 drops the last digit before labels are computed.
     */
    int                 midValue = 0;
    Paint               linePaint = null;
    private TextPaint   textPaint = null;
    Path                textPath = new Path();

    public MeterScaleView(Context context, int midValue) {

        super(context);

        this.setBackgroundColor(Color.TRANSPARENT);

        this.midValue = midValue;

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(ContextCompat.getColor(getContext(), R.color.TESLAMETER_X_COLOR));

        //set up the font settings
        textPaint = new TextPaint();
        textPaint.setSubpixelText(true);
        textPaint.setTypeface( Typeface.createFromAsset(getContext().getAssets(), "fonts/Eurostile LT Medium.ttf"));
        textPaint.setFakeBoldText(false);
        textPaint.setTextAlign( Paint.Align.CENTER );
        textPaint.setAntiAlias( true );
        textPaint.setTextSize(getResources().getDimension(R.dimen.TESLAMETER_METER_INDEX_FONT_SIZE));
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.TESLAMETER_X_COLOR));
    }//end MeterScaleView()

    int getMidValue() { return midValue; }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawARGB(0, 0, 0, 0);

        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        linePaint.setStrokeWidth(pixels);

        //read the selected unit
        String unit = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getString("SETTINGS_TESLAMETER_UNIT_KEY", "0");

        //use default metric unit
        boolean usesMetricUnit = unit.equalsIgnoreCase("0");

        //draw labelled major ticks
        int pointUnit;

        // Ticks rise from the bottom edge, and major ticks take the lower three fifths of the
        // height.
        float lineTop1 = 2.0f*getHeight()/5.0f;
        float lineBottom1 = getHeight();

        for (int i=0; i<=20; i++) {

            canvas.drawLine(i*200, lineTop1, i*200, lineBottom1, linePaint);

            textPath.reset();
            // Builds a 100-px path centred on the tick and 5 px above its top; with centred
            // alignment the label sits centred over the tick.
            textPath.moveTo(i*200 - 50, lineTop1 - 5);
            textPath.lineTo(i*200 + 50, lineTop1 - 5);

            pointUnit = usesMetricUnit ? 10 : 100;

            // The label for tick i is pointUnit*(midValue/10 - 10 + i). In metric, midValue 185
            // gives 80 at x 0 up to 280 at x 4000; the other unit shows ten times those numbers.
            canvas.drawTextOnPath( String.format(Locale.US, "%d", pointUnit * (midValue/10 - 10 + i)), textPath, 0, 0, textPaint);
        }//end drawing points


        //draw half ticks
        float lineTop2 = lineTop1 + (getHeight() - lineTop1) * 2/5;
        // Each tier keeps the lower three fifths of the space below the previous top, so height
        // 100 gives tops at 40, 64 and 78.4.
        float lineBottom2 = getHeight();

        for (int i=0; i<=40; i++) {

            // Every 200-px major position also gets a half tick, since 200 is a multiple of 100.
            canvas.drawLine(i*100, lineTop2, i*100, lineBottom2, linePaint);
        }//end of drawing half ticks


        //adjust pen size to draw small points
        pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, getResources().getDisplayMetrics());
        linePaint.setStrokeWidth(pixels);

        //draw minor ticks
        float lineTop3 = lineTop2 + (getHeight() - lineTop2) * 2/5;
        float lineBottom3 = getHeight();

        // 201 minor ticks cover 0 to 4000 px, one for each value unit.
        for (int i=0; i<=200; i++) {

            canvas.drawLine(i*20, lineTop3, i*20, lineBottom3, linePaint);
        }//end of drawing minor ticks

        setDrawingCacheEnabled(true);
    }//end of onDraw

    void setNewIndexWithMiddle(int mid) {

        midValue = mid;

        // Only schedules a redraw, which reads the new midValue then; the strip's position on
        // screen does not change.
        invalidate();
    }//end of setNewIndexWithMiddle(mid)

}//end of class MeterScaleView
