package com.solvevia.multi_measures.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.solvevia.multi_measures.util.BitmapUtils;

/**
 * Fills its whole size with a marker-bordered bitmap: the corners are kept as they are and the
 * edges and centre are tiled (BitmapUtils.scaleNinePatch).
 */
public class TiledBorderView extends View {

    Bitmap bitmap = null;
    Bitmap rendered = null;

    public TiledBorderView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        rendered = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }

        // Rebuilt only when the size changes; null when the corners don't fit the size.
        if (rendered == null || rendered.getWidth() != getWidth() || rendered.getHeight() != getHeight()) {
            rendered = BitmapUtils.scaleNinePatch(bitmap, getWidth(), getHeight());
        }

        if (rendered != null) {
            canvas.drawBitmap(rendered, 0, 0, null);
        }
    }
}
