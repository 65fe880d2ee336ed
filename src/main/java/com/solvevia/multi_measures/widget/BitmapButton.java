/*
 * Gives a plain button a two-state background: one image while pressed and another at all other
 * times. Each setBackground… method gets the pressed image its own way: a second bitmap, the lower
 * half of a strip, or the result of BitmapUtils.flipVertical or BitmapUtils.applyAlpha. It wraps
 * both images as bitmap or nine-patch drawables and passes the list to
 * setBackgroundBackwardCompatible, which picks the call that suits the platform level.
 */
package com.solvevia.multi_measures.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.widget.Button;

import com.solvevia.multi_measures.util.BitmapUtils;

public class BitmapButton  extends Button {
    boolean stateOn = false;

    public BitmapButton(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        setSoundEffectsEnabled(false);
        setPadding(0, 0, 0, 0);
        // A text size of 1 keeps any label nearly invisible by default, so callers that show text,
        // such as the number pad, set their own size afterwards.
        setTextSize(1);
    }

    public void setBackgroundStates(Bitmap offBitmap, Bitmap onBitmap) {
        StateListDrawable sld = new StateListDrawable();

        // Order matters here. StateListDrawable uses the first entry whose states match, and the
        // empty set matches every state, so the pressed entry must be added before this catch-all
        // default.
        sld.addState(new int[] {android.R.attr.state_pressed},
                new BitmapDrawable(getResources(), onBitmap));
        sld.addState(new int[] { },
                new BitmapDrawable(getResources(), offBitmap));

        setBackgroundBackwardCompatible(sld);
    }

    public void setBackgroundAutoFlipBitmap( Bitmap offBitmap ) {
        StateListDrawable sld = new StateListDrawable();

        Bitmap on = BitmapUtils.flipVertical( offBitmap );
        sld.addState(new int[] {android.R.attr.state_pressed},
                new BitmapDrawable(getResources(), on));
        sld.addState(new int[] { },
                new BitmapDrawable(getResources(), offBitmap));

        setBackgroundBackwardCompatible(sld);
    }

    public void setBackgroundAutoFlipNinePatchBitmap( Bitmap offBitmap ) {
        StateListDrawable sld = new StateListDrawable();

        Bitmap on = BitmapUtils.flipVertical( offBitmap );
        sld.addState(new int[] {android.R.attr.state_pressed},
                new NinePatchDrawable(getResources(), on, offBitmap.getNinePatchChunk(), new Rect(), null) );
        sld.addState(new int[] { },
                new NinePatchDrawable(getResources(), offBitmap, offBitmap.getNinePatchChunk(), new Rect(), null) );

        setBackgroundBackwardCompatible(sld);
    }

    public void setBackgroundAutoTransparentBitmap( Bitmap offBitmap ) {
        StateListDrawable sld = new StateListDrawable();

        Bitmap onBitmap = BitmapUtils.applyAlpha(offBitmap, 100);

        sld.addState(new int[] {android.R.attr.state_pressed},
                new BitmapDrawable(getResources(), onBitmap));
        sld.addState(new int[] { },
                new BitmapDrawable(getResources(), offBitmap));

        setBackgroundBackwardCompatible(sld);
    }

    public void setBackgroundAutoTransparentNinePatchBitmap( Bitmap offBitmap ) {
        StateListDrawable sld = new StateListDrawable();

        Bitmap onBm = BitmapUtils.applyAlpha(offBitmap, 100);
        sld.addState(new int[] {android.R.attr.state_pressed},
                new NinePatchDrawable(getResources(), onBm, offBitmap.getNinePatchChunk(), new Rect(), null) );
        Bitmap offBm = BitmapUtils.applyAlpha(offBitmap, 200);
        sld.addState(new int[] { },
                new NinePatchDrawable(getResources(), offBm, offBitmap.getNinePatchChunk(), new Rect(), null) );

        setBackgroundBackwardCompatible(sld);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    protected void setBackgroundBackwardCompatible(StateListDrawable drawable) {
        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable, which the annotations silence.
        if (Build.VERSION.SDK_INT < 16) {
            setBackgroundDrawable(drawable);
        } else {
            setBackground(drawable);
        }
    }

    public void setBackgroundBitmap( Bitmap bm ) {
        // The strip is split in half: the top half is the normal image and the bottom half the
        // pressed one. With an odd height of 81, both halves are 40 rows (offsets 0 and 40), and
        // the last row is dropped.
        Bitmap offBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight()/2);
        Bitmap onBitmap = Bitmap.createBitmap(bm, 0, bm.getHeight()/2, bm.getWidth(), bm.getHeight()/2);
        setBackgroundStates(offBitmap, onBitmap);
    }

    public void setBackgroundBitmapId( int id ) {
        // The resource must resolve to a BitmapDrawable, or the cast throws ClassCastException.
        BitmapDrawable bm = (BitmapDrawable)ContextCompat.getDrawable(this.getContext(), id);
        setBackgroundBitmap( bm.getBitmap() );
    }

    public void setStateOn(boolean on) {
        stateOn = on;
    }
}
