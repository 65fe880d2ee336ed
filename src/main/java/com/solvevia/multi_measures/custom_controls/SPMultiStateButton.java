/*
 * A button whose background shows one frame of a vertical strip of equal-height frames, advancing
 * to the next frame on each press. setBackgroundBitmap and setBackgroundBitmapId cut the strip
 * into mStateCount drawables, and updateState applies the one at mState. setState jumps straight
 * to a frame, while onTouchEvent advances and wraps before passing the event on.
 */
package com.solvevia.multi_measures.custom_controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;

import java.util.ArrayList;

public class SPMultiStateButton extends Button {

    final String TAG   = this.getClass().getSimpleName();

    private int                         mStateCount     = 2;
    private int                         mState          = 0;
    ArrayList<BitmapDrawable>           mStateDrawableArray = new ArrayList<>();

    public SPMultiStateButton(Context context) {
        super(context);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setSoundEffectsEnabled (false);
        // Clears left, top and right padding but keeps the existing bottom padding.
        this.setPadding(0, 0, 0, getPaddingBottom());
        this.setTextSize(1.0f);
    }

    void separateBackgroundBitmap(Bitmap bgBitmap) {
        int bmW = bgBitmap.getWidth();
        // Frame height uses integer division, so a 91-pixel strip with 2 states gives 45-pixel
        // frames and drops the last row.
        int bmH = bgBitmap.getHeight() / mStateCount;
        mStateDrawableArray.clear();
        for (int i = 0; i < mStateCount; i++) {
            Bitmap bitmap       = Bitmap.createBitmap(bgBitmap, 0, i * bmH, bmW, bmH);
            BitmapDrawable bd   = new BitmapDrawable(getResources(), bitmap);
            // Centre gravity draws each frame at its own size in the middle of the button instead
            // of stretching it.
            bd.setGravity(Gravity.CENTER);
            mStateDrawableArray.add(bd);
        }
    }

    @SuppressLint("NewApi") void updateState() {
        // An out-of-range state only logs and leaves the current background as it was.
        if (mState < 0 || mState >= mStateDrawableArray.size())
            Log.i(TAG, "Invalid state, must be in range [0, " + (mStateDrawableArray.size() - 1) + "]");
        else {
            BitmapDrawable drawable = mStateDrawableArray.get(mState);
            if (drawable == null)
                Log.i(TAG, "Background bitmap is null");
            else {
                // setBackground exists only from API 16, so older versions use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < 16)
                    setBackgroundDrawable (drawable);
                else
                    setBackground(drawable);
            }
        }
    }

    public void setBackgroundBitmapId(int bitmapId, int stateCount) {
        // access resource folder
        BitmapDrawable bgDrawable   = (BitmapDrawable) getResources().getDrawable(bitmapId);
        Bitmap bgBitmap             = bgDrawable.getBitmap();
        setBackgroundBitmap(bgBitmap, stateCount);
    }

    /**
     * stateCount is the number of frames. mState is not reset, so it may be out of range for the
     * new count.
     */
    public void setBackgroundBitmap(Bitmap bitmap, int stateCount) {
        mStateCount     = stateCount;
        separateBackgroundBitmap(bitmap);
        updateState();
    }

    public void setState(int state) {
        mState   = state;
        updateState();
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN advances the frame, so each press moves once; with 3 states the
            // frames go 0, 1, 2, 0.
            mState++;
            if (mState >= mStateCount)
                mState  = 0;
            updateState();
        }
        // The event still goes to Button, so click handling works as usual.
        return super.onTouchEvent(event);
    }
}
