package com.solvevia.multi_measures.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text shrinks to fit its box: setTextSize sets the largest size and
 * setMinTextSize (in dip) the smallest.
 */
public class AutoSizeTextView extends TextView {

    float maxTextSize;
    float minTextSize;
    boolean fitting = false;

    public AutoSizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    }

    @Override
    public void setTextSize(int unit, float size) {
        maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        super.setTextSize(unit, size);
        fitText(getWidth(), getHeight());
    }

    public void setMinTextSize(float size) {
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
        fitText(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w, h);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth(), getHeight());
    }

    /**
     * The largest size from maxTextSize down, one pixel at a time, at which the wrapped text fits
     * the box inside the padding; never below minTextSize.
     */
    void fitText(int w, int h) {
        int width = w - getPaddingLeft() - getPaddingRight();
        int height = h - getPaddingTop() - getPaddingBottom();
        if (fitting || width <= 0 || height <= 0) {
            return;
        }

        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        while (size > minTextSize) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), false);
            if (layout.getHeight() <= height && fitsWidth(layout, width)) {
                break;
            }
            size -= 1;
        }

        fitting = true;
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minTextSize));
        fitting = false;
    }

    static boolean fitsWidth(StaticLayout layout, int width) {
        for (int i = 0; i < layout.getLineCount(); i++) {
            // A word wider than the box is broken inside: that doesn't fit either.
            if (layout.getLineWidth(i) > width || (i > 0 && layout.getLineStart(i) > 0
                    && !Character.isWhitespace(layout.getText().charAt(layout.getLineStart(i) - 1)))) {
                return false;
            }
        }
        return true;
    }
}
