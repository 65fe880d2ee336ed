/*
 * Shows one of two bitmaps and, while running, swaps them on each tick of a RepeatTimer that is
 * given this view's run. highlighted picks the bitmap, and each of run, setHighlighted and
 * setBitmaps shows the matching bitmap at once. stop halts the timer and goes back to the first
 * bitmap.
 */
package com.solvevia.multi_measures.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.solvevia.multi_measures.util.RepeatTimer;

public class FlipImageView extends ImageView implements Runnable {
    private Bitmap bitmaps[] = new Bitmap[] { null, null }; /* index0: off, index1: on */
    private boolean highlighted = false;
    private RepeatTimer timer;

    public FlipImageView(Context context) {
        super(context);
    }

    public void stop() {
        if( timer!=null ) {
            timer.stop();
        }
        setHighlighted(false);
    }

    public void start(int interval) {
        // A non-positive interval becomes 100. The timer is created only on the first call, so a
        // later interval is ignored. new Handler() binds to the calling thread's Looper, so call
        // this from a thread that has one.
        if( interval<=0 )
            interval = 100;
        if (timer == null)
            timer = new RepeatTimer(new Handler(), this, interval, false);
        if( !timer.isRunning() ) {
            timer.start();
        }
    }

    public void setBitmaps(Bitmap offBitmap, Bitmap onBitmap) {
        bitmaps[0] = offBitmap;
        bitmaps[1] = onBitmap;
        setImageBitmap( bitmaps[ (highlighted ? 1 : 0) ] );
    }

    @Override
    public void run() {
        highlighted = !highlighted;
        setImageBitmap( bitmaps[ (highlighted ? 1 : 0) ] );
    }

    public void setHidden(boolean hidden) {
        this.setVisibility( (hidden ? View.INVISIBLE : View.VISIBLE) );
    }

    public void setHighlighted( boolean flag ) {
        this.highlighted = flag;
        this.setImageBitmap( bitmaps[ ( this.highlighted ? 1 : 0) ] );
    }
}
