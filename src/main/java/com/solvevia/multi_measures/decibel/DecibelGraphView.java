/*
 * Draws a line graph of decibel readings over a grid whose horizontal lines carry value labels.
 * The point coordinates, the point count and the grid spacing are static fields, so every instance
 * shares them, and the last view constructed sets the grid spacing for all. The constructor sizes
 * the grid to 10 dp, and onSizeChanged recomputes the point spacing from the width. onDraw paints
 * the background and the grid first, then the labels, then the line through the first count
 * points.
 */
package com.solvevia.multi_measures.decibel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

import com.solvevia.multi_measures.R;

import java.util.Locale;

public class DecibelGraphView extends View{
    final String tag = getClass().getSimpleName();

    static float currValue = 0f, prevValue = 0f;
    static float arrayCoordinateY[] = new float[300];
    static float arrayCoordinateX[] = new float[300];
    /**
     * Holds four floats per segment, so the 299 segments joining 300 points fit in these 1200
     * slots.
     */
    static float mPointArray[] = new float[1200];
    static int count=0;
    static float distancePoint=0;
    static int gridLength = 16;
    static int startX = 16;
    double mLength;
    Paint mPaint = null;
    TextPaint mTextPaint = null;
    Rect mTextBounds = new Rect();
    Path mPath = new Path();

    public DecibelGraphView(Context context) {
        super(context);

        setBackgroundColor(Color.TRANSPARENT);

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);

        mTextPaint = new TextPaint();
        mTextPaint.setSubpixelText(true);
        mTextPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Eurostile LT Medium.ttf"));
        mTextPaint.setFakeBoldText(true);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setAntiAlias(true);

        // Converts 10 dp to pixels, e.g. 30 px on a 3.0-density screen; because both fields are
        // static, this resets them for every instance.
        startX = gridLength = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the width feeds the point spacing, so a change in height alone skips the recompute.
        if (w != oldw) {
            changeSumPoint();
        }
    }

    void changeSumPoint() {

        int halfGrid = gridLength / 2;
        // Both divisions are integer divisions, done before the float store: a width of 1080 with
        // a 30 px grid gives 1080/15 = 72, then 72/15 = 4.
        distancePoint = getWidth() / 15 / halfGrid;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawColor(getResources().getColor(R.color.TESLAMETER_GRAPH_BACKGROUND_COLOR));

        int scale = 10;

        mPaint.setStrokeWidth(1);
        mPaint.setColor(getResources().getColor(R.color.TESLAMETER_GRAPH_GRID_COLOR));
       
        for (float l = startX; !(l > getWidth()); l += (float) gridLength) {
            canvas.drawLine(l, 0, l, (float) getHeight(), mPaint);
        }
     
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.TESLAMETER_GRAPH_INDEX_FONT_SIZE));
        // Measures the widest label, the top line's value plus a period. Its width reserves the
        // label column at the right edge and also shifts every plotted x to the left.
        String sIndex = String.format(Locale.US, "%d.", (int) (scale * Math.ceil(getHeight() / (double) gridLength)));
        mTextPaint.getTextBounds(sIndex, 0, sIndex.length(), mTextBounds);

        for (int i = 0; i < Math.ceil(getHeight() / (double) gridLength); i++) {
           
            // Row i sits i grid steps above the bottom. Even rows get a label worth 10 per step,
            // so the labels read 0, 20, 40.
            int y = getHeight() - (gridLength * i);
          
            if (i % 2 == 0) { 
                mTextPaint.setColor(getResources().getColor(R.color.TESLAMETER_GRAPH_INDEX_COLOR));
                sIndex = String.format(Locale.US, "%d", scale * i);
                mPath.reset();
                // A zero-height rectangle at the row's height, right-aligned to the reserved label
                // width, gives drawTextOnPath a baseline lying on the grid line.
                mPath.addRect(getWidth() - mTextBounds.width(), y, getWidth(), y, Path.Direction.CW);
                canvas.drawTextOnPath(sIndex, mPath, 0, 0, mTextPaint);
            }

            mPaint.setColor(getResources().getColor(R.color.TESLAMETER_GRAPH_GRID_COLOR));
            canvas.drawLine(0, (float) y, getWidth(), (float) y, mPaint);
        }

        mPaint.setStrokeWidth(2);
        mPaint.setColor(getResources().getColor(R.color.TESLAMETER_GRAPH_LINE_COLOR));
        int id = 0;
        float prevx = arrayCoordinateX[0] - mTextBounds.width();
        // A reading maps to the height minus value times gridLength/10, so 10 dB rises one grid
        // step. With a 30 px grid, 50 dB sits 150 px above the bottom on row 5, between the rows
        // labelled 40 and 60.
        float prevy = (float)getHeight() - arrayCoordinateY[0] * (gridLength / 10.f);

        // Each pair of neighbouring points becomes one four-float segment; with a count below 2 no
        // segment is built and nothing is drawn.
        for (int i = 1; i < count; i++) {
            mPointArray[id++] = prevx;
            mPointArray[id++] = prevy;
            prevx =  arrayCoordinateX[i]- mTextBounds.width();
            mPointArray[id++] = prevx;
            prevy = (float)getHeight() - arrayCoordinateY[i] * (gridLength / 10.f);
            mPointArray[id++] = prevy;
        }

        if (id > 0) {
            canvas.drawLines(mPointArray, 0, id, mPaint);
        }
    }
}
