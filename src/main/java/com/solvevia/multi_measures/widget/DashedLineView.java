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
    private Paint pnt;
    private Path pth;

    public DashedLineView(Context context) {
        super(context);
        initPaint(context);
    }

    private void initPaint(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(metrics);
        pnt = new Paint();
        pnt.setStyle(Paint.Style.STROKE);
        // Stroke width scales with screen density; at density 2.0 it is 2.5 px.
        pnt.setStrokeWidth(metrics.density + 0.5f);
        pnt.setColor(Color.BLACK);
        pnt.setAntiAlias(true);
        float[] intervalos = new float[] {20, 15};
        pnt.setPathEffect(new DashPathEffect(intervalos, 0));
        pth = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is reused on every draw, so it must be cleared first or old segments would be
        // drawn again.
        pth.reset();
        int h = this.getHeight();
        int w = this.getWidth();
        // Draws along the longer side: a view at least as wide as tall gets a horizontal line
        // through its vertical centre, otherwise a vertical line through its horizontal centre.
        if( h <= w ) {
            pth.moveTo(w, h/2);
            pth.lineTo(0, h/2);
            canvas.drawPath(pth, pnt);
        } else {
            pth.moveTo(w/2, h);
            pth.lineTo(w/2, 0);
            canvas.drawPath(pth, pnt);
        }
        setDrawingCacheEnabled(true);
    }
}
