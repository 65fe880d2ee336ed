/*
 * Draws a scrolling trace of raw audio samples over a faint dB grid, keeping the last few traces
 * and fading the older ones. setSamples reduces each sample buffer to one line segment per pixel
 * column and appends it to a history of at most six float arrays, reusing the oldest array once
 * the history is full. onDraw draws the history oldest first, raising the alpha for each newer
 * entry. onSizeChanged sets the width, height and vertical centre that buildLines depends on and
 * empties the history, because the stored arrays are sized for the old width.
 */
package com.solvevia.multi_measures.decibel.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.view.View;

import com.solvevia.multi_measures.R;

import java.util.LinkedList;

public class WaveformView extends View {

    private Paint linePaint;
    private Paint fillPaint;
    private Paint peakPaint;
    private int alpha;
    /**
     * With six history entries the alphas run 36, 72, ... 216, so the newest trace is the most
     * opaque.
     */
    private int alphaStep = 36;

    private int width;
    private int height;
    private float scale;
    private float yCenter;

    /**
     * setSamples builds a new list and swaps this reference in, and onDraw reads it once into a
     * local, so each draw works from one list.
     */
    private LinkedList<float[]> history;
    private short[] samples;
    private int channels;
    private int sampleRate;
    private int durationMs;

    Paint gridPaint = null;
    TextPaint textPaint = null;
    Rect textBounds = new Rect();

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------

    public WaveformView(Context context) {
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
        textPaint.getTextBounds("0",0,1,textBounds);

        int colorWave = ContextCompat.getColor(getContext(), R.color.DECIBEL_GRAPH_BAR_COLOR);
        int colorPeak = ContextCompat.getColor(getContext(), R.color.DECIBEL_GRAPH_BAR_PEAK_COLOR);
        int colorPeakLine = ContextCompat.getColor(getContext(), R.color.DECIBEL_GRAPH_BAR_PEAK_COLOR);

        linePaint = new Paint();
        linePaint.setColor(colorWave);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2.0f);
        linePaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(colorPeak);

        peakPaint = new Paint();
        peakPaint.setStyle(Paint.Style.STROKE);
        peakPaint.setStrokeWidth(0.0f);
        peakPaint.setAntiAlias(true);
        peakPaint.setColor(colorPeakLine);
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------

    private int computeDuration(int sampleSize, int sampleRate, int channels) {
        // Samples are split across channels before converting to milliseconds, with integer
        // truncation; for example, 4410 samples, 1 channel and 44100 Hz give 4410*1000/44100 = 100
        // ms.
        return ((sampleSize/channels)*1000 / sampleRate);
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------

    private void updateDuration() {
        // This guard keeps computeDuration from dividing by zero before the rate and channel count
        // are known.
        if (samples == null || sampleRate == 0 || channels == 0)
            return;
        durationMs = computeDuration(samples.length, sampleRate, channels);
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------

    public void setSamples(short[] aSamples) {
        samples = aSamples;
        updateDuration();
        if (history == null)
            history = new LinkedList<>();
        LinkedList<float[]> newHistory = new LinkedList<>(history);
        float[] lines;
        // Once six entries exist, the oldest array is taken out and overwritten instead of
        // allocating a new one.
        if (newHistory.size() == 6) {
            lines = newHistory.removeFirst();
        } else {
            // Four floats per segment (two points) per column; only width−1 segments are written,
            // so the last four floats keep their prior contents. Before the first onSizeChanged,
            // width is 0 and this array is empty.
            lines = new float[width * 2 * 2];
        }
        buildLines(samples, lines);
        newHistory.addLast(lines);
        history = newHistory;
        postInvalidate();
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------

    void buildLines(short[] bytes, float[] out) {
        float lastX = -1;
        float lastY = -1;
        int idx = 0;
        for (int i = 0; i < width; i += 1) {
            // Maps pixel column i to a proportional sample index and reads that one sample; for
            // example, a width of 500 and 4410 samples give index 2205 at i = 250.
            float xi = (i * 1f / width) * bytes.length;
            short max = bytes[(int) xi];
            // A sample of 0 sits on the centre line, 682 reaches the top and −682 reaches the
            // bottom; larger magnitudes fall outside the view, and 341 lands halfway up.
            float y = yCenter - max / 682f * yCenter;
            float x = i;
            // −1 marks the first column, which has no previous point, so segments start from the
            // second column.
            if (lastX != -1) {
                out[idx++] = lastX;
                out[idx++] = lastY;
                out[idx++] = x;
                out[idx++] = y;
            }
            lastX = x;
            lastY = y;
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //.........................................................
        // paint background
        //.........................................................
        canvas.drawColor(Color.BLACK);

        //.........................................................
        // init variables
        //.........................................................
        float span = 120.0f;
        // This uses the height field set in onSizeChanged, while the grid loop below reads
        // getHeight() directly.
        float vRatio = height / span;

        //.........................................................
        // draw grid
        //.........................................................

        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.DECIBEL_GRAPH_TEXT_COLOR));
        gridPaint.setStrokeWidth(1.0f);
        gridPaint.setColor(ContextCompat.getColor(getContext(), R.color.DECIBEL_GRAPH_GRID_COLOR));

        // Seven unlabelled grid lines at 20 dB steps, matching SpectrumView's grid.
        for (int i=0; i<=span; i+=20) {
            float y = getHeight() - (i*vRatio);
            canvas.drawLine(0, y, getWidth(), y, gridPaint);
        }

        LinkedList<float[]> history = this.history;
        if (history != null) {
            // alpha restarts on every draw, so the fade depends only on each entry's position in
            // the history.
            alpha = alphaStep;
            for (float[] lines : history) {
                linePaint.setAlpha(alpha);
                canvas.drawLines(lines, linePaint);
                alpha += alphaStep;
            }
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The measured size is stored because buildLines and onDraw read these fields rather than
        // the view's getters.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        scale = width / (durationMs * 1f);
        // The midline is the zero level for samples in buildLines.
        yCenter = height / 2f;
        // The arrays already in the history are sized for the old width, so clearing it makes
        // setSamples allocate arrays of the new size.
        if (history != null)
            history.clear();
    }
}
