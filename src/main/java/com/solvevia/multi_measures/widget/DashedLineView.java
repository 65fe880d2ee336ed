/*
 * Draws one dashed black line through the middle of the view: horizontal when the view is at least
 * as wide as it is tall, vertical otherwise. The paint and path are built once in the constructor
 * and reused on every draw.
 */
package com.solvevia.multi_measures.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class DashedLineView extends View {
    private Paint paint;
    private Path path;

    public DashedLineView(Context context) {
        super(context);
        initPaint(context);
    }

    private void initPaint(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(metrics);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // The stroke follows screen density, so a density of 2.0 gives 2.5 pixels. The dashes are
        // 20 pixels drawn and 15 skipped.
        paint.setStrokeWidth(metrics.density + 0.5f);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        float[] intervals = new float[] {20, 15};
        paint.setPathEffect(new DashPathEffect(intervals, 0));
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shared path must be reset, or each redraw would add another segment. A 300×10 view
        // gets a line at y 5, and a square view takes the horizontal branch.
        path.reset();
        int h = this.getHeight();
        int w = this.getWidth();
        if( h <= w ) {
            path.moveTo(w, h/2);
            path.lineTo(0, h/2);
            canvas.drawPath(path, paint);
        } else {
            path.moveTo(w/2, h);
            path.lineTo(w/2, 0);
            canvas.drawPath(path, paint);
        }
        setDrawingCacheEnabled(true);
    }
}
