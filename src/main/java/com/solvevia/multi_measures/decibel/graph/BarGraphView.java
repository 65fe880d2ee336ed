/*
 * Draws the spectrum as 27 third-octave bars on a 0 to 120 dB scale, with optional peak-hold
 * markers and the peak frequency printed above its band. setSpectrum power-averages the per-bin
 * levels and peak holds into barLevels and peakLevels, records which band holds the interpolated
 * peak, and invalidates; onDraw then renders those arrays. A tap toggles a shared preference that
 * onDraw reads on every draw to decide whether markers are shown.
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

public class BarGraphView extends View implements View.OnTouchListener {

    /**
     * Nine labels for 27 bands: each label column spans three bars and its label sits at the
     * centre of the middle one.
     */
    private String[] frequencyLabels 			= new String[] {"62", "125", "250", "500", "1K", "2K", "4K", "8K", "16K"};

    /**
     * Level per third-octave band in dB, filled by setSpectrum; peakLevels holds the peak-hold
     * values averaged the same way.
     */
    private double[] barLevels   				= new double[27];
    private double[] peakLevels   				= new double[27];
    /**
     * Band holding the interpolated peak; it keeps its last value until a later setSpectrum call
     * finds a match.
     */
    private int      peakBand;
    private double   peakFrequency;

    Paint gridPaint = null;

    TextPaint labelPaint = null;
    Rect labelBounds = new Rect();

    Rect barRect = new Rect();

    public BarGraphView(Context ctx) {

        super(ctx);

        setBackgroundColor(Color.TRANSPARENT);

        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(ContextCompat.getColor(getContext(), R.color.DECIBEL_GRAPH_GRID_COLOR));

        labelPaint = new TextPaint();
        labelPaint.setSubpixelText(true);

        labelPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Eurostile LT Medium.ttf"));
        labelPaint.setFakeBoldText(true);

        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(getResources().getDimension(R.dimen.DECIBEL_GRAPH_INDEX_FONT_SIZE));
        labelPaint.setColor(ContextCompat.getColor(getContext(), R.color.DECIBEL_GRAPH_TEXT_COLOR));
        labelPaint.getTextBounds("0", 0, 1, labelBounds);

        // set click listener
        setOnTouchListener(this);

    }

    public void setSpectrum(double[] frequencies, double[] levels, double[] peaks, double peakFrequency, double peakIndex) {
        this.peakFrequency = peakFrequency;

        // upper edges of the 27 1/3 octave bands
        // as there might be multiple bins inside, we average values by power sum and then take log
        double[] frequencyBands = new double[] {56.2, 70.8, 89.1, 112, 141, 178, 224, 282, 355, 447, 562, 708, 891, 
                1122, 1413, 1778, 2239, 2818, 3548, 4467, 5623, 7079, 8913, 11220, 14130, 17780, 22390};

        int frequencyBandCount = 0;
        int currentFrequencyIndex = 0;

        double newBarLevel = 0;
        double peakBarLevel = 0;

        // extract bar height
        for (int i=0; i<frequencies.length; i++) {
            // Frequencies must ascend: a bin below the current edge joins the band, otherwise the
            // band is closed and the index moves up by exactly one. With 43 Hz spacing, bins 43,
            // 86 and 129 Hz each close a band, so bands 0, 1 and 2 hold one bin each.
            if (frequencies[i] < frequencyBands[currentFrequencyIndex]) {
                newBarLevel += Math.pow(10, levels[i]/10.0);
                peakBarLevel += Math.pow(10, peaks[i]/10.0);

                frequencyBandCount++;
            }
            else {
                // Power mean, not dB mean: bins at 60 and 70 dB give 10*log10((10^6+10^7)/2),
                // about 67.4 dB.
                barLevels[currentFrequencyIndex] = 10*Math.log10(newBarLevel/frequencyBandCount);
                peakLevels[currentFrequencyIndex] = 10*Math.log10(peakBarLevel/frequencyBandCount);
                currentFrequencyIndex++;

                newBarLevel = Math.pow(10, levels[i]/10.0);
                peakBarLevel = Math.pow(10, peaks[i]/10.0);

                frequencyBandCount = 1;				
            }

            // The last bin never meets a higher edge, so the open band is written here.
            if (i == frequencies.length-1) {
                barLevels[currentFrequencyIndex] = 10*Math.log10(newBarLevel/frequencyBandCount);
                peakLevels[currentFrequencyIndex] = 10*Math.log10(peakBarLevel/frequencyBandCount);
            }

            // peakIndex is a fractional slot index; a value in (i, i+1] marks the band slot i fell
            // into, so 22.25 picks the band of slot 22.
            if (peakIndex > i &&
                    peakIndex <= i+1) {
                peakBand = currentFrequencyIndex;
            }
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // labelOffset is a dB height: the frequency labels are drawn just above the 100 dB line.
        int labelOffset = 100;

        canvas.drawColor(Color.BLACK);

        int w = getWidth();
        int h = getHeight();
        float maximumDb = 120f;
        int minimumDb = 0;

        // Pixels per dB; with h = 600 each 20 dB grid step is 100 px.
        float dbRatio = h/maximumDb;

        boolean showPeaks = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("SETTINGS_DECIBEL_SHOW_PEAKS_KEY", true);

        labelPaint.setColor(ContextCompat.getColor(getContext(), R.color.DECIBEL_GRAPH_TEXT_COLOR));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1f);
        gridPaint.setColor(ContextCompat.getColor(getContext(), R.color.DECIBEL_GRAPH_GRID_COLOR));

        labelPaint.setTextSize(getResources().getDimension(R.dimen.DECIBEL_GRAPH_INDEX_FONT_SIZE));

        for (int db=minimumDb; db<=maximumDb; db += 20) {
            float y = getHeight() - db*dbRatio;
            canvas.drawLine(0, y, getWidth(), y, gridPaint);

            // labelBounds is shared with the peak label below, which re-measures it, so this
            // offset uses whatever text was measured last.
            canvas.drawText(String.format(Locale.US, "%d", db), 10, y + labelBounds.height() + 5, labelPaint);
        }	

        // The width is divided as an int before conversion; with w = 900, barWidth is 100 and each
        // of the 27 bars gets about 33.3 px.
        float barWidth = (w)/frequencyLabels.length;

        float textY = h - labelOffset*dbRatio;
        int n=0;

        for (n=0; n<frequencyLabels.length; n++) {
            float x = n*barWidth + barWidth/2;
            canvas.drawLine(x, 0, x, h, gridPaint);

            canvas.drawText(frequencyLabels[n], x + 5, textY - 5, labelPaint);
        }

        // draw bars
        gridPaint.setStyle(Paint.Style.FILL);
        gridPaint.setColor(ContextCompat.getColor(getContext(), R.color.DECIBEL_GRAPH_BAR_COLOR));		

        int stepSize = 5;

        float thinBarWidth = barWidth/3;
        // Each segment stands for 5 dB, segment n reaching up to (n + 1) * 5 dB on the grid. A 62 dB
        // band draws 12 segments, up to 60 dB. Negative, NaN or -Infinity levels draw none.
        float barHeight = stepSize * dbRatio;
        // The gap is a tenth of a segment, taken from each side of a bar and from each segment's
        // height.
        float barSpacing = barHeight/10;

        for (int i=0; i< barLevels.length; i++) {

            for (n=0; n < (int)(barLevels[i]/stepSize); n++) {

                barRect.left = (int)(i*thinBarWidth + barSpacing);
                barRect.top = (int)(h - (n + 1)*barHeight);
                barRect.right = barRect.left + (int)(thinBarWidth - 2*barSpacing);
                barRect.bottom = barRect.top + (int)(barHeight - barSpacing);

                gridPaint.setColor(ContextCompat.getColor(getContext(), R.color.DECIBEL_GRAPH_SPECTRUM_COLOR));        	

                canvas.drawRect(barRect, gridPaint);  

            }

            if (showPeaks) {
                // The marker is half a segment tall, just above the top segment the peak's level
                // fills. A 62 dB peak uses n = 11 and sits over the 60 dB line.
                n =(int)(peakLevels[i]/stepSize) - 1;

                if (n >= 0) {
                    barRect.left = (int)(i*thinBarWidth + barSpacing);
                    barRect.top = (int)(h - (n + 1)*barHeight - barHeight/2);
                    barRect.right = barRect.left + (int)(thinBarWidth - 2*barSpacing);
                    barRect.bottom = barRect.top + (int)(barHeight/2 - barSpacing);

                    gridPaint.setColor(ContextCompat.getColor(getContext(), R.color.DECIBEL_GRAPH_SPECTRUM_PEAK_COLOR));

                    canvas.drawRect(barRect, gridPaint);
                }
            }

            // draw band frequency if peak
            if (peakBand == i) {
                // The label is centred on the bar and lifted one text height above the bar's
                // level; labelPaint turns white here and gets its text colour back at the start of
                // the next draw.
                String value = String.format(Locale.US, "%d Hz", (int)peakFrequency);

                // get and recalculate label extents
                labelPaint.getTextBounds(value, 0, value.length(), labelBounds);

                labelPaint.setColor(Color.WHITE);

                canvas.drawText(value, (float)(thinBarWidth*(i + 0.5) - labelBounds.width()/2), (float)(h - (barLevels[i]*dbRatio) - labelBounds.height()), labelPaint);            
            }

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only finger-up toggles; returning true for every event keeps the view receiving the rest
        // of the gesture.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean showPeaks = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("SETTINGS_DECIBEL_SHOW_PEAKS_KEY", true);

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            editor.putBoolean("SETTINGS_DECIBEL_SHOW_PEAKS_KEY", !showPeaks);
            // apply updates the in-memory preferences at once, so the onDraw triggered by
            // invalidate already sees the new value.
            editor.apply();

            invalidate();
        }

        return true;
    }	
}
