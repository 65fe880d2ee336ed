/*
 * Draws a frequency spectrum on a black grid from 0 to 120 dB, with nine labelled band columns
 * spread evenly across the width. setData copies frequency, level and peak arrays plus a marker
 * position into fixed 2048-entry buffers and invalidates the view. onDraw then maps each frequency
 * piecewise-linearly into its band column and joins successive points with lines. The peak trace
 * is drawn only while the show-peaks preference is on, and onTouch flips that preference on each
 * finger lift, so the two methods share that state through the default SharedPreferences rather
 * than through a field.
 */
package com.solvevia.multi_measures.decibel.graph;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import com.solvevia.multi_measures.R;

import java.util.Locale;

public class SpectrumView extends View implements View.OnTouchListener {

    final String className = getClass().getSimpleName();

    private String[] bandLabels = new String[] {"62","125","250","500","1K","2K","4K","8K","16K"};
    /**
     * This has one more entry than bandLabels: each entry is the upper edge of a band, and 22050
     * closes the last one.
     */
    private int[] bandFrequencies = new int[] {62,125,250,500,1000,2000,4000,8000,16000,22050};
    /**
     * Pixels per Hz for each band, recomputed on every draw from the current width.
     */
    private double[] bandScales = new double[bandFrequencies.length];

    /**
     * Stays 0 until the first accepted setData, and onDraw draws only the grid while it is 0.
     */
    private int sampleCount = 0;
    /**
     * frequencies holds each bin's frequency in Hz, which onDraw compares with bandFrequencies.
     * levels and peaks hold the values plotted on y. Only the first sampleCount entries are read.
     */
    private double[] frequencies = new double[2048];
    private double[] levels = new double[2048];
    private double[] peaks = new double[2048];

    /**
     * The marker's frequency in Hz, drawn as a text label.
     */
    private double markerFrequency;
    /**
     * A fractional position on the sample index, which onDraw uses to pick the segment that
     * carries the marker label.
     */
    private double markerBin;

    Paint gridPaint = null;
    TextPaint textPaint = null;
    /**
     * Reused for text measurement, so it holds whatever was measured last.
     */
    Rect textBounds = new Rect();

    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    public SpectrumView(Context context) {
        super(context);

        setBackgroundColor(Color.TRANSPARENT);

        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(ContextCompat.getColor(getContext(), R.color.DECIBEL_GRAPH_GRID_COLOR));

        textPaint = new TextPaint();
        textPaint.setSubpixelText(true);
        textPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Eurostile LT Medium.ttf"));
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimension(R.dimen.DECIBEL_GRAPH_INDEX_FONT_SIZE));
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.DECIBEL_GRAPH_TEXT_COLOR));
        // The height of "0" is measured once and gives the vertical offset of the dB grid labels.
        textPaint.getTextBounds("0",0,1,textBounds);

        setOnTouchListener(this);
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas) {
        //.........................................................
        // paint background
        //.........................................................
        canvas.drawColor(Color.BLACK);

        //.........................................................
        // init variables
        //.........................................................
        float span = 120.0f;
        int width = getWidth();
        int height = getHeight();
        // Pixels per dB, so a span of 120 dB fills the full height; for example, a height of 600
        // gives 5 px per dB.
        float vRatio = height / span;
        // This is read on every draw, so a toggle made in onTouch shows on the very next frame.
        boolean showPeaks = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("SETTINGS_DECIBEL_SHOW_PEAKS_KEY", true);

        //.........................................................
        // draw grid
        //.........................................................

        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.DECIBEL_GRAPH_TEXT_COLOR));
        gridPaint.setStrokeWidth(1.0f);
        gridPaint.setColor(ContextCompat.getColor(getContext(), R.color.DECIBEL_GRAPH_GRID_COLOR));

        // Seven horizontal lines at 0, 20, ... 120 dB, each labelled just below the line.
        for (int i=0; i<=span; i+=20) {
            float y = getHeight() - (i*vRatio);
            canvas.drawLine(0, y, getWidth(), y, gridPaint);
            canvas.drawText(String.format(Locale.US, "%d", i), 10, y+textBounds.height()+5, textPaint);
        }

        // width / bandLabels.length is integer division before it becomes a float, so a width of
        // 1000 gives 111, not 111.1.
        float hBandSpacing = width / bandLabels.length;
        // This is the y of the 100 dB line, and the band labels sit just above it.
        float bandOffset = (height - (100*vRatio));

        for (int i=0; i<bandLabels.length; i++) {
            // Vertical lines run through the centre of each column, not along its edge.
            float f = (i*hBandSpacing) + (hBandSpacing/2);
            canvas.drawLine(f, 0, f, height, gridPaint);
            canvas.drawText(bandLabels[i],f+5,bandOffset-5, textPaint);
        }

        //.........................................................
        // draw data
        //.........................................................

        if (sampleCount == 0)
            return;

        gridPaint.setStrokeWidth(3.0f);

        // Band 0 (0–62 Hz) and the last band (16000–22050 Hz) each get half a column, and every
        // other band spans one full column between two centre lines. With hBandSpacing 100:
        // scale[0] = 50/62 ≈ 0.81, scale[1] = 100/63 ≈ 1.59 and scale[9] = 50/6050 ≈ 0.008 px/Hz.
        for (int i=0; i<bandFrequencies.length; i++) {
            if (i == 0)
                bandScales[i] = ((hBandSpacing*0.5)/bandFrequencies[i]);
            else if (i == bandFrequencies.length-1)
                bandScales[i] = ((hBandSpacing*0.5)/(bandFrequencies[i] - bandFrequencies[i-1]));
            else
                bandScales[i] = (hBandSpacing/(bandFrequencies[i] - bandFrequencies[i-1]));
        }

        float lastX = 0;
        float lastY = 0;
        float lastPeakY = 0;

        for (int i=0; i<sampleCount-1; i++) {

            float currentX;
            float currentY;
            float currentPeakY;

            // band counts how many edges lie strictly below the frequency; for any frequency up to
            // 22050 Hz it falls between 0 and 9 and so indexes bandScales.
            int band = 0;
            for (int j=0; j<bandFrequencies.length; j++) {
                band = frequencies[i] > bandFrequencies[j] ? band+1 : band;
            }

            // Example with hBandSpacing 100 and 300 Hz: band 3, bandX = 50 + 200 = 250, bandFreq =
            // 300 − 250 = 50, scale 100/250 = 0.4, so x = 270.
            float bandX = band == 0 ? 0 : (float)(hBandSpacing*0.5 + (hBandSpacing*(band-1)));
            double bandFreq = band == 0 ? frequencies[i] : frequencies[i] - bandFrequencies[band-1];
            currentX = (float)(bandX + (bandScales[band]*bandFreq));
            // Levels outside 0..120 dB plot above the top or below the bottom of the view.
            currentY = (float)(height - (vRatio*levels[i]));
            currentPeakY = (float)(height - (vRatio*peaks[i]));

            // The first sample draws nothing and only seeds the start point, with x forced to the
            // left edge.
            if (i == 0) {
                lastX = 0;
                lastY = currentY;
                lastPeakY = currentPeakY;
                continue;
            }

            //.....................................................
            // draw spectrum line
            //.....................................................
            gridPaint.setColor(ContextCompat.getColor(getContext(), R.color.DECIBEL_GRAPH_SPECTRUM_COLOR));
            // The colour is set again on each pass because the peak line below changes gridPaint's
            // colour.
            canvas.drawLine(lastX,lastY,currentX,currentY, gridPaint);

            //.....................................................
            // draw peak line
            //.....................................................
            if (showPeaks) {
                gridPaint.setColor(ContextCompat.getColor(getContext(), R.color.DECIBEL_GRAPH_SPECTRUM_PEAK_COLOR));
                canvas.drawLine(lastX,lastPeakY,currentX,currentPeakY, gridPaint);
            }

            //.....................................................
            // draw marker
            //.....................................................
            if (markerBin > i && markerBin <= i+1) {
                // Removing the current sample's offset recovers the band's starting x, and the
                // marker's own offset within that band is added next, using the same band scale.
                float markerX = (float)(currentX - (bandScales[band]*bandFreq));
                double markerFreq = band == 0 ? markerFrequency : markerFrequency - bandFrequencies[band-1];
                markerX = (float)(markerFreq * bandScales[band] + markerX);
                String label = String.format(Locale.US,"%d Hz", (int)markerFrequency);
                textPaint.getTextBounds(label,0,label.length(),textBounds);
                // White is used only for the marker; the text colour is reset at the start of the
                // next onDraw.
                textPaint.setColor(Color.WHITE);
                // The label is placed one text height above the previous point's level.
                canvas.drawText(label, markerX-(textBounds.width()/2), (float)(height - (vRatio*levels[i])-textBounds.height()), textPaint);
            }

            //.....................................................
            // save last points
            //.....................................................
            lastX = currentX;
            lastY = currentY;
            lastPeakY = currentPeakY;
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    public void setData(double[] frequencies, double[] levels, double[] peaks, double peakFrequency, double peakBin) {

        //...........................................................
        // Safety check. Suppress invalid data, keeping the count of the data shown
        //...........................................................
        if (frequencies.length > this.frequencies.length)
            return;

        //...........................................................
        // Init variables
        //...........................................................
        sampleCount = frequencies.length;

        //...........................................................
        // Store the frequencies, levels, peaks and marker info
        //...........................................................
        System.arraycopy(frequencies, 0, this.frequencies, 0, frequencies.length);
        // Only the length of frequencies is checked. levels or peaks longer than 2048 make
        // arraycopy throw. All three are copied, so the caller may reuse its arrays.
        System.arraycopy(levels, 0, this.levels, 0, levels.length);
        System.arraycopy(peaks, 0, this.peaks, 0, peaks.length);
        // Both marker values are only stored here and are read on the next onDraw.
        markerFrequency = peakFrequency;
        markerBin = peakBin;

        //...........................................................
        // Redraw the whole screen
        //...........................................................
        invalidate();
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a finger lift toggles the preference, so a drag or a long press still counts as a
        // single toggle.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean showPeaks = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("SETTINGS_DECIBEL_SHOW_PEAKS_KEY", true);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            // apply() writes in the background, but the editor's in-memory value is updated at
            // once, so the invalidate that follows already sees the new setting.
            editor.putBoolean("SETTINGS_DECIBEL_SHOW_PEAKS_KEY", !showPeaks).apply();
            invalidate();
        }
        // All events are consumed so that ACTION_UP reaches this listener.
        return true;
    }
}
