/*
 * Draws the history graph behind the meter: a grid with value labels down the right edge, the
 * recorded samples joined as line segments, and an optional alert threshold line. The current
 * value and sample data live in static fields that other code fills and DualMeterLayout reads, so
 * all instances share them. Vertically, gridSpacing pixels stand for 10 value units counted up
 * from the bottom edge. The same mapping places grid labels, samples and the threshold, so they
 * line up.
 */
package com.solvevia.multi_measures.teslameter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

import com.solvevia.multi_measures.R;

import java.util.Locale;

public class MeterGraphView extends View {

    /**
     * Value the meter centres on; DualMeterLayout.scrollMeters reads it on each call.
     */
    static float        currentValue = 0;
    static float        currentFraction = 0;
    /**
     * Parallel arrays: sampleValues[i] is plotted at x = sampleXs[i], and only the first
     * sampleCount entries are drawn.
     */
    static float[]      sampleValues = new float[300];
    static float[]      sampleXs = new float[300];
    /**
     * Buffer for drawLines holding four floats per segment. 300 samples give 299 segments, which
     * is 1196 floats and fits in 1200.
     */
    static float[]      linePoints = new float[1200];
    static int          sampleCount = 0;

    static float        pixelsPerUnit = 0;
    /**
     * The constructor replaces both with 10 dp in pixels; because they are static, the last view
     * constructed sets them for all views.
     */
    static int          gridSpacing = 16;
    static int          gridOrigin = 16;

    Paint               gridPaint = null;
    TextPaint           labelPaint = null;
    Rect                labelBounds = new Rect();
    Path                labelPath = new Path();

    public MeterGraphView(Context context) {

        super(context);

        this.setBackgroundColor(Color.TRANSPARENT);

        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAntiAlias(true);

        labelPaint = new TextPaint();
        labelPaint.setSubpixelText(true);
        labelPaint.setTypeface( Typeface.defaultFromStyle(Typeface.NORMAL));
        labelPaint.setFakeBoldText(true);
        labelPaint.setTextAlign( Paint.Align.LEFT );
        labelPaint.setAntiAlias( true );

        gridOrigin = gridSpacing = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    }//end MeterGraphView()

    void updateScale() {

        // Uses integer arithmetic throughout. Width 1080 and gridSpacing 30 give (1080/15)/(30>>1)
        // = 72/15 = 4, with the remainder dropped.
        pixelsPerUnit = (getWidth() / 15) / (gridSpacing >> 1);
    }//end of updateScale()

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawColor(ContextCompat.getColor(getContext(), R.color.TESLAMETER_GRAPH_BACKGROUND_COLOR));

        int labelStep = 0;

        //choose the label step for the selected unit
        if ( PreferenceManager.getDefaultSharedPreferences(this.getContext()).getString("SETTINGS_TESLAMETER_UNIT_KEY", "0").equalsIgnoreCase("0")) {
            // The default unit preference "0" labels rows in tens; any other setting labels them
            // in hundreds, the same factor of ten the scale view applies.
            labelStep = 10;
        }//end of if ()
        else {
            labelStep = 100;
        }//end of if-else

        gridPaint.setStrokeWidth(1);
        gridPaint.setColor(ContextCompat.getColor(getContext(), R.color.TESLAMETER_GRAPH_GRID_COLOR));

        //vertical grid lines
        for (float x = gridOrigin; !(x > getWidth()); x += gridSpacing) {

            // Lines start at gridOrigin and step by gridSpacing up to and including the right
            // edge.
            canvas.drawLine(x, 0, x, getHeight(), gridPaint);
        }//end of for()

        labelPaint.setTextSize(getResources().getDimension(R.dimen.TESLAMETER_GRAPH_INDEX_FONT_SIZE));
        // Measures the largest label, the one for the top row, with a trailing dot as padding. Its
        // width sets the label column at the right edge, which also shifts samples left and
        // shortens the threshold line. Example: height 600 and spacing 30 give ceil(20) rows and a
        // metric label of "200.".
        labelPaint.getTextBounds( String.format(Locale.US, "%d.", (int) (( labelStep ) * Math.ceil(getHeight() / (double) gridSpacing)) ), 0, String.format(Locale.US, "%d.", (int) (( labelStep ) * Math.ceil(getHeight() / (double) gridSpacing)) ).length(), labelBounds);

        //horizontal grid lines
        for (int i=0; i<Math.ceil(getHeight() / (double) gridSpacing); i++) {

            // Rows count up from the bottom edge one gridSpacing apart, so row i marks value 10*i
            // and is labelled labelStep*i.
            float y = getHeight() - i * gridSpacing;

            // Only even rows get a label, so labels sit two grid steps apart.
            if ((i & 1) == 0) {

                labelPaint.setColor(ContextCompat.getColor( getContext(), R.color.TESLAMETER_GRAPH_INDEX_COLOR) );

                labelPath.reset();
                // A zero-height rectangle gives a path running along y from the label column's
                // left edge, so drawTextOnPath sets the text baseline on the grid line.
                labelPath.addRect(getWidth() - labelBounds.width(), y, getWidth(), y, Path.Direction.CW);
                canvas.drawTextOnPath( String.format(Locale.US, "%d", ( labelStep ) * i), labelPath, 0, 0, labelPaint);
            }//end of if()

            gridPaint.setColor( ContextCompat.getColor( getContext(), R.color.TESLAMETER_GRAPH_GRID_COLOR) );
            canvas.drawLine(0, y, getWidth() , y, gridPaint);
        }//end of for()

        //draw sample lines
        gridPaint.setStrokeWidth(2);
        gridPaint.setColor( ContextCompat.getColor( getContext(), R.color.TESLAMETER_GRAPH_LINE_COLOR) );

        // A sample value of 10 sits one gridSpacing above the bottom, and every x is moved left by
        // the label column width.
        float x1 = sampleXs[0] - labelBounds.width();
        float y1 = getHeight() - (sampleValues[0] * (gridSpacing / 10.0f));
        int idx = 0;

        // Each pass stores the previous point and the current one as one segment. With fewer than
        // two samples nothing is stored, idx stays 0, and no lines are drawn.
        for (int i=1; i<sampleCount; i++) {

            linePoints[idx++] = x1;
            linePoints[idx++] = y1;

            x1 = sampleXs[i] - labelBounds.width();
            y1 = getHeight() - (sampleValues[i] * (gridSpacing / 10.0f));

            linePoints[idx++] = x1;
            linePoints[idx++] = y1;
        }

        if (idx > 0) {

            canvas.drawLines(linePoints, 0, idx, gridPaint);
        }//end of if()

        //display alert threshold
        if ( PreferenceManager.getDefaultSharedPreferences(this.getContext()).getBoolean("SETTINGS_TESLAMETER_ALERT_ENABLED_KEY", true) ) {

            // The threshold is stored as a string; a string Integer.parseInt cannot read throws
            // NumberFormatException out of onDraw.
            int alert_threshold = Integer.parseInt( PreferenceManager.getDefaultSharedPreferences(this.getContext()).getString("SETTINGS_TESLAMETER_ALERT_THRESHOLD_KEY", "100") );

            gridPaint.setStrokeWidth(2);

            int threshold_color = ContextCompat.getColor( getContext(), R.color.TESLAMETER_GRAPH_THRESHOLD_COLOR);
            gridPaint.setColor(threshold_color);
            labelPaint.setColor(threshold_color);
            labelPaint.setTextSize(getResources().getDimension(R.dimen.TESLAMETER_GRAPH_THRESHOLD_FONT_SIZE));

            int x = 0;
            // Uses the same mapping as the samples: threshold 100 with gridSpacing 30 sits 300 px
            // above the bottom.
            int y = (int)(getHeight() - alert_threshold*(gridSpacing/10.0f));

            canvas.drawLine(x, y, getWidth()-labelBounds.width(), y, gridPaint);
            // The caption starts at the left edge and is raised by the descent so its lowest glyph
            // parts stay above the line.
            canvas.drawText(getResources().getString(R.string.IDS_ALERT_THRESHOLD), x, y-labelPaint.descent(), labelPaint);
        }
    }//end of onDraw(Canvas)

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Only the width feeds pixelsPerUnit, so a change in height alone skips the recompute.
        if (w != oldw) {

            updateScale();
        }//end of if()
    }//end of onSizeChanged()

}//end of class MeterGraphView
