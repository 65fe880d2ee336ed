/*
 * Draws the alarm threshold of the seismometer as a pair of vertical lines mirrored about the
 * view's center, each labelled with the alarm level number. The constructor prepares the line and
 * text paints once. On every draw, onDraw re-reads the shared preferences for whether alarms are
 * on, the alarm level and the scale type, so a change to those settings shows at the next redraw.
 */
package com.solvevia.multi_measures.seismometer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

import com.solvevia.multi_measures.R;

/**
 * The AlarmScaleView draws the scale of the seismometer and the amount of acceleration
 * needed to trigger an alarm.
 */
public class AlarmScaleView extends View
{
    Paint linePaint = null;
    TextPaint textPaint = null;

    /**
     * Bounds of the digit "8" at the index font size, measured once in the constructor; onDraw
     * uses its height to place the labels' baseline.
     */
    Rect    textBounds = new Rect();

    public AlarmScaleView( final Context context )
    {
        super( context );

        linePaint = new Paint();
        linePaint.setStyle( Paint.Style.STROKE );
        linePaint.setStrokeWidth( 2 );
        linePaint.setAntiAlias( true );
        linePaint.setColor( ContextCompat.getColor( getContext(), R.color.SEISMOMETER_ALARM_LINE_COLOR ) );

        textPaint = new TextPaint();
        textPaint.setSubpixelText( true );
        textPaint.setAntiAlias( true );
        textPaint.setColor( ContextCompat.getColor( getContext(), R.color.SEISMOMETER_ALARM_LINE_COLOR) );
        textPaint.setTextAlign( Paint.Align.CENTER );
        textPaint.setTextSize( getResources().getDimension(R.dimen.TESLAMETER_METER_INDEX_FONT_SIZE) );
        textPaint.getTextBounds( "8", 0, 1, textBounds );
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        //  If we've not turned alarms on there's nothing to draw...
        if( ! PreferenceManager.getDefaultSharedPreferences( getContext() ).getBoolean("SETTINGS_SEISMOMETER_ALARM_ENABLED_KEY",true) )
        {
            // The drawing cache is enabled on both exits from onDraw, including this early return
            // where nothing is drawn.
            setDrawingCacheEnabled( true );
            return;
        }

        final int centerX = getWidth() / 2;
        // The level is stored as a string preference and parsed here; a value that isn't an
        // integer throws NumberFormatException.
        final int alarmLevel = Integer.parseInt( PreferenceManager.getDefaultSharedPreferences( getContext() ).getString("SETTINGS_SEISMOMETER_ALARM_LEVEL_KEY", "0" ) );

        //  Horizontal offsets from the center; the left half is negative
        int scales[] = new int[7];

        scales[3] = 0;
        // Each assignment sets a right-hand slot, and its negation fills the mirrored left-hand
        // slot. This gives 0 at index 3, then ±20, ±40 and ±60 dp converted to pixels going
        // outward.
        scales[2] = -( scales[4] = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()) );
        scales[1] = -( scales[5] = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()) );
        scales[0] = -( scales[6] = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()) );

        // Scale type 1, the default, spreads the marks wider to ±40, ±60 and ±80 dp; the graph
        // view reads the same key to choose its logarithmic scale.
        if (Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("SETTINGS_SEISMOMETER_SCALE_TYPE_KEY", "1")) == 1)
        {
            scales[2] = -( scales[4] = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()) );
            scales[1] = -( scales[5] = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()) );
            scales[0] = -( scales[6] = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()) );
        }

        for( int delta = -3; delta <= 3; delta++ )
        {
            // Only the two deltas whose magnitude is alarmLevel + 1 pass this test. Level 0 draws
            // at scales[2] and scales[4] (±20 dp, or ±40 dp with scale type 1), labelled "1". A
            // level outside 0 to 2 draws nothing.
            if( delta == 0 || Math.abs(delta) - 1 != alarmLevel )
            {
                continue;
            }

            final float  lineX = (float) (centerX + scales[delta + 3]);

            //  Draw the line...
            canvas.drawLine( lineX, 0, lineX, getHeight(), linePaint );

            //  Draw the text...
            final String text = String.valueOf( Math.abs(delta) );

            // This alignment overrides the centered one set in the constructor, so the left label
            // ends at its line and the right label starts at it. The baseline sits at twice the
            // digit height below the top.
            textPaint.setTextAlign( delta < 0 ? Paint.Align.RIGHT : Paint.Align.LEFT );
            canvas.drawText( text, 0, text.length(), lineX, textBounds.height() * 2, textPaint );
        }

        setDrawingCacheEnabled( true );
    }
}
