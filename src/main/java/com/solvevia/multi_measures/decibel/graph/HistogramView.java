/*
 * Plots the recent sound level as a line against a 0 to 120 dB grid covering 60 seconds, newest at
 * the right edge. addSample appends a level with the time span it covers and trims the list;
 * onDraw lays the samples out right to left, each stepping left by its own span. Tapping toggles
 * between FAST and SLOW response: it writes the choice to shared preferences and sets the response
 * time on the activity's analyzer directly, while onDraw reads the same preference to label the
 * current mode.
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
import com.solvevia.multi_measures.decibel.DecibelActivity;

import java.util.ArrayList;
import java.util.Locale;

public class HistogramView extends View implements View.OnTouchListener {

    final String tag = getClass().getSimpleName();

    /**
     * time is the span in seconds a sample covers, used as its horizontal width, not a timestamp.
     */
    class Sample {
        float time;
        float level;

        public Sample(float time, float level) {
            this.time = time;
            this.level = level;
        }
    }

    Paint gridPaint = null;

    TextPaint labelPaint = null;
    Rect	  labelBounds = new Rect();

    private ArrayList<Sample> samples = new ArrayList<Sample>();

    public HistogramView(Context ctx) {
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

    public void clearSamples() {
        samples.clear();
        invalidate();
    }

    public void addSample(float time, double level) {
        // The size check runs before the add, so the list settles at 301 samples: at 301 one is
        // dropped and one added.
        int maxHistoryLength = 300;

        // trim array size to our liking
        if (samples.size() > maxHistoryLength) {
            samples.remove(0);
        }

        samples.add(new Sample(time, (float) level));

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int labelOffset = 100;

        canvas.drawColor(Color.BLACK);

        int w = getWidth();
        int h = getHeight();
        float maximumDb = 120f;
        int minimumDb = 0;
        float minimumTimeSec = 0f;
        float maximumTimeSec = 60f;

        float dbRatio = h/maximumDb;
        // Pixels per second: with w = 600 this is 10, so a 0.5 s sample spans 5 px and 120 of them
        // fill the width.
        float timeRatio = w/maximumTimeSec;

        // grid
        gridPaint.setStrokeWidth(1f);
        gridPaint.setColor(ContextCompat.getColor(getContext(), R.color.DECIBEL_GRAPH_GRID_COLOR));

        for (int db=minimumDb; db<=maximumDb; db += 20) {		
            float y = getHeight() - db*dbRatio;
            canvas.drawLine(0, y, getWidth(), y, gridPaint);

            canvas.drawText(String.format(Locale.US, "%d", db), 10, y + labelBounds.height() + 5, labelPaint);
        }	

        int timeSpacing = 10;

        float textY = h - labelOffset*dbRatio;

        // Lines at 0, 10, ... 50 s back from the right edge, labelled -0s to -50s; 60 is excluded
        // by the < test.
        for (int n=(int)minimumTimeSec; n<maximumTimeSec; n+=timeSpacing) {
            float x = w-n*timeRatio;
            canvas.drawLine(x, 0, x, getHeight(), gridPaint);

            canvas.drawText(String.format(Locale.US, "-%.0fs", (float)n), x + 5, textY - 5, labelPaint);
        }

        String value;

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());	    
        // Default "0" means SLOW; only "1" is FAST, matching what onTouch writes.
        String responseTimePref = sharedPrefs.getString("SETTINGS_DECIBEL_RESPONSE_TIME_KEY2", "0");

        if (responseTimePref.equals("1")) {
            value = String.format(Locale.US, "FAST - %s", getResources().getString(R.string.IDS_TAP_TO_CHANGE));
        }
        else {
            value = String.format(Locale.US, "SLOW - %s", getResources().getString(R.string.IDS_TAP_TO_CHANGE));
        }

        // get and recalculate label extents
        labelPaint.getTextBounds(value, 0, value.length(), labelBounds);
        int margin = (int) getResources().getDimension(R.dimen.DECIBEL_GRAPH_NAME_RIGHT_MARGIN);

        canvas.drawText(value, w - labelBounds.width() - margin, h - labelBounds.height(), labelPaint);

        // The mode label is drawn even with no samples; only the curve needs data.
        if (samples.size() == 0)
            return;

        gridPaint.setStrokeWidth(4f);
        gridPaint.setColor(ContextCompat.getColor(getContext(), R.color.DECIBEL_GRAPH_HISTOGRAM_COLOR));

        // curve, drawn from the newest sample at the right edge backwards in time
        float x1 = w;
        float x2;
        float y1 = h - samples.get(samples.size()-1).level*dbRatio;						
        float y2;

        for (int n = 1; n<samples.size(); n++ ) {
            // Each step uses the older sample's own time, so samples taken under different
            // response times keep their own widths.
            x2 = x1 - samples.get(samples.size()-n-1).time*timeRatio;
            y2 = h - samples.get(samples.size()-n-1).level*dbRatio;

            canvas.drawLine(x1, y1, x2, y2, gridPaint);

            x1 = x2;
            y1 = y2;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());	    
            String responseTimePref = sharedPrefs.getString("SETTINGS_DECIBEL_RESPONSE_TIME_KEY2", "0");

            float time;

            // FAST ("1") switches to SLOW at 0.5 s; any other value switches to FAST at 0.2 s.
            if (responseTimePref.equals("1")) {
                responseTimePref = "0";
                time = 0.5f;
            }
            else {
                responseTimePref = "1";
                time = 0.2f;
            }

            ((DecibelActivity) getContext()).soundAnalyzer.setResponseTime(time);

            // The cast above requires the view's context to be a DecibelActivity, otherwise it
            // throws ClassCastException; the analyzer changes at once, while the preference is
            // saved for onDraw and later reads.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            editor.putString("SETTINGS_DECIBEL_RESPONSE_TIME_KEY2", responseTimePref);
            editor.apply();

            invalidate();
        }

        // Returning true consumes every touch so the view also receives the finger-up event.
        return true;
    }	
}
