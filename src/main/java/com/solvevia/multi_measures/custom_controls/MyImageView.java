/*
 * Shows one of two bitmaps and can flip between them to blink. Index 0 is the normal image and
 * index 1 the highlighted one. setBitmaps, setHighlighted and run all choose the shown bitmap from
 * mIsHighlighted. startAnimation hands this view, as the Runnable, to one SPTimer, and
 * stopAnimation stops that timer and returns to the normal image.
 */
package com.solvevia.multi_measures.custom_controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.solvevia.multi_measures.utilities.SPTimer;

// ImageView này có thêm chức năng highlight theo lịch trình (chu kì nhấp nháy), và hiển thị hình khác nhau

public class MyImageView extends ImageView implements Runnable {

    private Bitmap[]    mBitmaps        = {null, null};
    private boolean     mIsHighlighted  = false;
    private SPTimer     mAnimationTimer;

    public MyImageView(Context context) {
        super(context);
    }

    public void setBitmaps(Bitmap bitmap1, Bitmap bitmap2) {
        mBitmaps[0]     = bitmap1;
        mBitmaps[1]     = bitmap2;
        // The current highlight state is kept, so new bitmaps appear in the same state as before.
        setImageBitmap(mBitmaps[mIsHighlighted ? 1 : 0]);
    }

    public void setHighlighted(boolean isHighlighted) {
        mIsHighlighted  = isHighlighted;
        setImageBitmap(mBitmaps[mIsHighlighted ? 1 : 0]);
    }

    public void setHidden(boolean isHidden) {
        int visibility  = isHidden ? View.INVISIBLE : View.VISIBLE;
        setVisibility(visibility);
    }

    public void startAnimation(int intervalInMs) {
        // A zero or negative interval falls back to 100 ms.
        if (intervalInMs <= 0)
            intervalInMs = 100;
        // The timer is created only on the first call, so an interval passed on a later call does
        // not change it.
        if (mAnimationTimer == null)
            mAnimationTimer = new SPTimer(new Handler(), this, intervalInMs, false);
        if (!mAnimationTimer.isEnabled())
            mAnimationTimer.start();
    }

    public void stopAnimation() {
        if (mAnimationTimer != null)
            mAnimationTimer.stop();
        setHighlighted(false);
    }

    @Override public void run() {
        // Each call flips the flag, so repeated calls alternate between the two bitmaps.
        mIsHighlighted  = !mIsHighlighted;
        setImageBitmap(mBitmaps[mIsHighlighted ? 1 : 0]);
    }

}
