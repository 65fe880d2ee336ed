/*
 * Turns a vertical sprite sheet into a button that cycles through its frames. setFrames or
 * setBackgroundFromResource cuts the sheet into frameCount equal slices; each press moves to the
 * next slice and wraps to the first, while setState jumps straight to one. All these paths share
 * frameIndex and frames, and updateBackground shows the slice at frameIndex or logs when the index
 * is out of range.
 */
package com.solvevia.multi_measures.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;

import java.util.ArrayList;

public class FrameButton extends Button {
    final String tag = getClass().getSimpleName();
    private int frameCount = 2;
    private int frameIndex = 0;
    ArrayList<BitmapDrawable> frames = new ArrayList<BitmapDrawable>();

    public FrameButton(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        setSoundEffectsEnabled(false);
        setPadding(0, 0, 0, getPaddingBottom() );
        setTextSize(1);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    void updateBackground() {
        if( frameIndex >= 0 && frameIndex<frames.size() ) {
            BitmapDrawable drawable = frames.get(frameIndex);
            if( drawable == null ) {
                Log.i(tag, "Background bitmap is null");
                return;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                setBackgroundDrawable(drawable);
            } else {
                setBackground(drawable);
            }
        } else {
            Log.i(tag, "Invalid state, must be in range [0, " + (frames.size() - 1) + "]");
        }
    }

    public void setBackgroundFromResource( int id, int frameCount ) {
        BitmapDrawable bitmapDrawable = (BitmapDrawable)ContextCompat.getDrawable(this.getContext(), id);
        setFrames( bitmapDrawable.getBitmap(), frameCount );
    }

    void splitFrames( Bitmap sheet ) {
        int w = sheet.getWidth();
        // Each frame gets the full width and sheet height / frameCount rows, so a 90-row sheet
        // with 3 frames gives slices at y 0, 30 and 60. Rows left over from uneven division are
        // ignored, and a count of zero throws ArithmeticException here.
        int h = sheet.getHeight()/frameCount;
        frames.clear();
        for(int i=0; i<frameCount; ++i ) {
            Bitmap frameBitmap = Bitmap.createBitmap(sheet, 0, i*h, w, h);
            BitmapDrawable dr = new BitmapDrawable(getResources(), frameBitmap );
            dr.setGravity(Gravity.CENTER);
            frames.add( dr );
        }
    }

    public void setFrames( Bitmap sheet, int count ) {
        // frameCount must be set before splitting, because splitFrames reads the field rather than
        // a parameter.
        frameCount = count;
        splitFrames( sheet );
        updateBackground();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if( event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN advances, so there is one step per press, and this happens before
            // super so clicks still fire. After setState(5) with 2 frames, the next press goes to
            // 6, which wraps to 0.
            frameIndex++;
            if( frameIndex >= frameCount ) frameIndex = 0 ;
            updateBackground();
        }
        return super.onTouchEvent(event);
    }

    public void setState( int index ) {
        // An out-of-range index is stored anyway; the background then stays as it was and a
        // message is logged.
        frameIndex = index;
        updateBackground();
    }
}
