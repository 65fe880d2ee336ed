/*
 * Builds an on-screen number pad: a translucent dark rectangle holding key buttons in a 3-column
 * by 5-row grid for mode 0, or 4 by 4 for any other mode. Each key is a BitmapButton sized from a
 * nine-patch key image. A click plays a sound when the setting allows it and passes the key's
 * label to the OnKeyPressListener. A press outside the rectangle reports "Done", and the layout
 * consumes every touch that reaches it.
 */
package com.solvevia.multi_measures.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.util.BitmapUtils;
import com.solvevia.multi_measures.util.SoundManager;

public class NumPadLayout extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    protected int keyWidth = 0;
    protected int keyHeight = 0;
    int layoutMode = 1;
    Paint overlayPaint = null;
    Rect bounds = null;
    public interface OnKeyPressListener {
        public void onKey(String key);
    }
    OnKeyPressListener listener = null;

    public NumPadLayout(Context context, int mode, int width, int height, int offY, int bottomBarHeight) {
        super(context);
        // ViewGroups skip onDraw by default, so clearing this flag lets the overlay rectangle be
        // painted.
        setWillNotDraw(false);
        setBackgroundColor( Color.TRANSPARENT );

        layoutMode = mode;

        // The rectangle spans the full width from offY down to height minus bottomBarHeight, and
        // it bounds both the overlay and the key grid.
        bounds = new Rect(0, offY, width, height - bottomBarHeight);
        overlayPaint = new Paint();
        overlayPaint.setARGB(200 , 0, 0, 0);
        buildKeys();
        setOnTouchListener(this);
    }

    protected void buildKeys() {
        BitmapDrawable bm = (BitmapDrawable)ContextCompat.getDrawable(this.getContext(), R.drawable.button_keyboard_ninepatch);

        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Eurostile LT Medium.ttf");

        this.keyWidth = bm.getBitmap().getWidth()  - 2;
        this.keyHeight = bm.getBitmap().getHeight() - 2;

        int nRows[] = new int[] {5, 4};
        int nCols[] = new int[] {3, 4};
        int lm = (layoutMode==0 ? 0 : 1);

        // Keys are read at index y * columns + x, where an empty string marks a blank cell or one
        // covered by a larger neighbour. In mode 0, "C" at index 2 spans rows 0–1 of the right
        // column, "Done" at index 8 spans rows 2–3, and "0" at index 13 spans columns 1–2 of the
        // last row.
        String keys[][] = new String [][] {
                {"1",  "2",  "C",     "3",  "4",  "", "5", "6",  "Done","7",  "8", "", "9", "0", "", ""},
                {"1",  "2",  "3",     "C",  "4",  "5", "6",  "", "7", "8", "9",  "Done", "0", "", ".", ""}
        };

        // The leftover height is split evenly into rows+1 gaps, and columns reuse that gap before
        // the grid is centred. For example, a bounds height of 600 with 5 rows of 100 gives
        // 16-pixel gaps, and 3 columns of 100 then span 332 pixels.
        int rowSpace = ((bounds.height() - nRows[lm]*keyHeight ) / (nRows[lm]+1) );
        int colSpace = rowSpace;
        int totalWidth = nCols[lm]*keyWidth+(nCols[lm]-1)*colSpace;

        int xIndent = (bounds.width()-totalWidth)/2;
        int yIndent = bounds.top + rowSpace;

        int kx, ky, kw, kh;

        Bitmap zeroBm = null;
        Bitmap largeBm = null;
        Bitmap smallBm = null;

        for (int x = 0; x < nCols[lm]; ++x) {
            for (int y = 0; y < nRows[lm]; ++y ) {
                String key = keys[lm][ y* nCols[lm] + x ];
                if (key != "") {
                    kx = xIndent + x * keyWidth + x * colSpace;
                    ky =  yIndent + y * keyHeight + y * rowSpace;

                    // Tall keys cover two rows plus the gap between them, and the wide "0" covers
                    // two columns plus a gap. Each scaled bitmap is made once and shared by all
                    // keys of that size.
                    if (key.compareTo("C") == 0 || key.compareTo("Done") == 0) {
                        kw = keyWidth;
                        kh = 2 * keyHeight + rowSpace;
                        if (largeBm == null) largeBm = BitmapUtils.scaleNinePatch(bm.getBitmap(), kw, kh);
                    } else if (key.compareTo("0") == 0) {
                        kw = 2*(keyWidth) + colSpace;
                        kh = keyHeight;
                        if (zeroBm == null) zeroBm = BitmapUtils.scaleNinePatch(bm.getBitmap(), kw, kh);
                    } else {
                        kw = keyWidth;
                        kh = keyHeight;
                        if (smallBm == null) smallBm = BitmapUtils.scaleNinePatch(bm.getBitmap(), kw, kh);
                    }

                    BitmapButton btn = new BitmapButton(getContext());
                    if (key.compareTo("0") == 0) {
                        btn.setBackgroundAutoTransparentBitmap(zeroBm);
                    } else if (key.compareTo("C") == 0 || key.compareTo("Done") == 0) {
                        btn.setBackgroundAutoTransparentBitmap(largeBm);
                    } else {
                        btn.setBackgroundAutoTransparentBitmap(smallBm);
                    }
                    // The id encodes column and row as 10 * x + y, so column 2, row 3 gives 23.
                    btn.setId( 10 * x + y );
                    btn.setTypeface(tf);
                    btn.setText(key);
                    int []colors = {Color.argb(100, 255, 255, 255), Color.argb(200, 255, 255, 255) };
                    // Pressed must come before the empty set, which matches everything. The label
                    // is white at alpha 100 when pressed and 200 otherwise.
                    int [][]states = new int[][]{
                            new int[] { android.R.attr.state_pressed}, // pressed
                            new int[0], // default
                    };
                    ColorStateList cs = new ColorStateList(states,colors);
                    btn.setTextColor(cs);
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.NUMPAD_FONT_SIZE) );
                    btn.setOnClickListener(this);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lp.width = kw;
                    lp.height = kh;
                    lp.setMargins(kx, ky, 0, 0);
                    btn.setLayoutParams(lp);
                    addView(btn);

                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The sound plays when the preference has never been written.
        if( sharedPreferences.getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true) ) {
            SoundManager.getInstance().playSound(1, 1.0f);
        }

        if( listener != null ) {
            // The cast holds because this listener is only set on the buttons built in buildKeys;
            // listeners receive labels such as "7" or "Done".
            BitmapButton btn = (BitmapButton)v;
            listener.onKey(btn.getText().toString());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The overlay is painted over the background, and the child keys are drawn afterwards,
        // above it.
        super.onDraw(canvas);
        canvas.drawRect(bounds, overlayPaint);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if( motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int)motionEvent.getX();
            int y = (int)motionEvent.getY();
            if( !bounds.contains(x,y) ) {
                if( listener != null )
                    listener.onKey("Done");
            }
        }
        // Returning true consumes touches inside the rectangle as well, so views behind the pad
        // never receive them.
        return true;
    }

    public void setListener( OnKeyPressListener listener ) {
        this.listener = listener;
    }
}
