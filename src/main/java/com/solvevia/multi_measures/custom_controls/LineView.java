/*
 * Draws one dashed black line through the middle of the view along its longer side: horizontal
 * when the height is no more than the width, vertical otherwise. init builds the paint and path
 * once, and onDraw rebuilds the path from the current size on each draw.
 */
package com.solvevia.multi_measures.custom_controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class LineView extends View {

    private Paint   mPaint;
    private Path    mPath;

    public LineView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        DisplayMetrics displayMetrics   = new DisplayMetrics();
        WindowManager wm                = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        // Stroke width follows screen density, so a density of 2.0 gives a 2.5-pixel line.
        mPaint.setStrokeWidth(displayMetrics.density + 0.5f);
        mPaint.setColor(Color.BLACK);
        mPaint.setAntiAlias(true);
        // Dashes are 20 pixels drawn and 15 skipped, starting at phase 0.
        mPaint.setPathEffect(new DashPathEffect(new float[]{20,15},0));

        mPath = new Path();
    }

    @Override protected void onDraw(Canvas canvas)
    {
        // Without the reset, each draw would add another segment to the path, and an old line
        // would stay after a resize.
        mPath.reset();
        int h = getHeight();
        int w = getWidth();
        // A square view (h == w) takes the horizontal branch.
        if (h <= w) {
            mPath.moveTo(w, h / 2);
            mPath.lineTo(0, h / 2);
            canvas.drawPath(mPath, mPaint);
        } else {
            mPath.moveTo(w / 2, h);
            mPath.lineTo(w / 2, 0);
            canvas.drawPath(mPath, mPaint);
        }

        setDrawingCacheEnabled(true);
    }


}
