/*
 * Gives an image button a two-state background, pressed and normal, built the same ways as
 * BitmapButton: from two bitmaps, from the halves of one strip, or from one bitmap plus a pressed
 * version made by BitmapUtils.flipVertical or BitmapUtils.applyAlpha. Plain-bitmap states are
 * drawn centered at their own size, while the nine-patch variants stretch to the view.
 * setIconBitmapId sets the foreground image drawn over that background.
 */
package com.solvevia.multi_measures.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.ImageButton;

import com.solvevia.multi_measures.util.BitmapUtils;

public class BitmapImageButton  extends ImageButton {
    boolean stateOn = false;

    public BitmapImageButton(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        setSoundEffectsEnabled(false);
        setPadding(0, 0, 0, 0);
    }

    public void setBackgroundStates(Bitmap offBitmap, Bitmap onBitmap) {
        StateListDrawable sld = new StateListDrawable();

        BitmapDrawable dr;
        dr = new BitmapDrawable(getResources(), onBitmap);
        // With Gravity.CENTER, BitmapDrawable draws the bitmap at its natural size in the middle
        // of the bounds rather than scaling it to fill them.
        dr.setGravity(Gravity.CENTER);
        // The pressed entry must come first, because the empty state set added after it matches
        // any state and serves as the default.
        sld.addState(new int[] {android.R.attr.state_pressed}, dr );
        dr = new BitmapDrawable(getResources(), offBitmap);
        dr.setGravity(Gravity.CENTER);
        sld.addState(new int[] { }, dr );

        setBackgroundBackwardCompatible(sld);
    }

    public boolean isStateOn() {
        return stateOn;
    }

    public void setBackgroundAutoFlipBitmap( Bitmap offBitmap ) {
        StateListDrawable sld = new StateListDrawable();

        Bitmap on = BitmapUtils.flipVertical( offBitmap );
        BitmapDrawable dr;
        dr = new BitmapDrawable(getResources(), on);
        dr.setGravity(Gravity.CENTER);
        sld.addState(new int[] {android.R.attr.state_pressed}, dr);
        dr = new BitmapDrawable(getResources(), offBitmap);
        dr.setGravity(Gravity.CENTER);
        sld.addState(new int[] { }, dr);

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

        BitmapDrawable dr;
        dr = new BitmapDrawable(getResources(), onBitmap);
        dr.setGravity(Gravity.CENTER);
        sld.addState(new int[] {android.R.attr.state_pressed}, dr);
        dr = new BitmapDrawable(getResources(), offBitmap);
        dr.setGravity(Gravity.CENTER);
        sld.addState(new int[] { }, dr);

        setBackgroundBackwardCompatible(sld);
    }

    public void setBackgroundAutoTransparentNinePatchBitmap( Bitmap offBitmap ) {
        StateListDrawable sld = new StateListDrawable();

        Bitmap onBm = BitmapUtils.applyAlpha(offBitmap, 100);
        sld.addState(new int[] {android.R.attr.state_pressed},
                new NinePatchDrawable(getResources(), onBm, offBitmap.getNinePatchChunk(), new Rect(), null) );
        // Unlike the plain-bitmap variant, the normal state here also goes through applyAlpha,
        // with 200, so neither state shows offBitmap itself.
        Bitmap offBm = BitmapUtils.applyAlpha(offBitmap, 200);
        sld.addState(new int[] { },
                new NinePatchDrawable(getResources(), offBm, offBitmap.getNinePatchChunk(), new Rect(), null) );

        setBackgroundBackwardCompatible(sld);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    protected void setBackgroundBackwardCompatible(StateListDrawable drawable) {
        // setBackground was added in API 16, so earlier versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            setBackgroundDrawable(drawable);
        } else {
            setBackground(drawable);
        }
    }

    public void setBackgroundBitmap( Bitmap bm ) {
        // The top half becomes the normal image and the bottom half the pressed one. Integer
        // halving drops the last row of an odd-height strip, so 61 rows gives two 30-row halves.
        Bitmap offBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight()/2);
        Bitmap onBitmap = Bitmap.createBitmap(bm, 0, bm.getHeight()/2, bm.getWidth(), bm.getHeight()/2);
        setBackgroundStates(offBitmap, onBitmap);
    }

    public void setBackgroundBitmapId( int id ) {
        // The resource must resolve to a BitmapDrawable, otherwise the cast throws
        // ClassCastException.
        BitmapDrawable bm = (BitmapDrawable)ContextCompat.getDrawable(this.getContext(), id);
        setBackgroundBitmap( bm.getBitmap() );
    }

    public void setIconBitmapId( int id ) {
        // Any drawable type is accepted here, unlike setBackgroundBitmapId, and it becomes the
        // button's content, drawn above the background states.
        Drawable drawable = ContextCompat.getDrawable(this.getContext(), id);
        setImageDrawable( drawable );
    }

    public void setStateOn(boolean on) {
        stateOn = on;
    }
}
