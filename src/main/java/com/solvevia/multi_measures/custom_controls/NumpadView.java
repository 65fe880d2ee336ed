/*
 * Builds an on-screen number pad as a transparent overlay. A dimmed frame between the top and
 * bottom margins holds a grid of SPButton keys, and the listener gets each event as a string. The
 * full constructor sets the frame and paint, then initSubviews lays out keys from a title table.
 * onClick reports a key's label, and onTouch reports "Done" for a press outside the frame.
 * Metronome mode uses a 5-row by 3-column grid and any other mode a 4 by 4 grid.
 */
package com.solvevia.multi_measures.custom_controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.utilities.ImageUtility;
import com.solvevia.multi_measures.utilities.SoundUtility;

public class NumpadView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

    public final static int NUMPAD_MODE_METRONOME   = 0;
    public final static int NUMPAD_MODE_PROTRACTOR  = 1;
    public final static int NUMPAD_MODE_RULER       = 2;

    // Event delegate
    public interface NumpadViewEventListener {
        public void onNumpadEvent(String pressedButton);
    }

    protected int       mBitmapWidth    = 0;
    protected int       mBitmapHeight   = 0;
    Paint               mPaint          = null;
    NumpadViewEventListener mListener   = null;
    int mNumpadMode = NUMPAD_MODE_PROTRACTOR;
    Rect mClientFrame = null;

    @Deprecated public NumpadView(Context context) {
        super(context);
    }

    public NumpadView(Context context, int numpadMode, int width, int height,
                      int topIgnoreHeight, int bottomIgnoreHeight) {
        super(context);
        // A RelativeLayout skips onDraw by default, and this turns it on so the dimmed frame gets
        // painted.
        setWillNotDraw(false);
        setBackgroundColor(Color.TRANSPARENT);
        mNumpadMode     = numpadMode;
        // The frame spans the full width, from topIgnoreHeight down to height minus
        // bottomIgnoreHeight.
        mClientFrame    = new Rect(0, topIgnoreHeight, width, height - bottomIgnoreHeight);

        mPaint      = new Paint();
        // Black at alpha 200 dims whatever lies under the frame.
        mPaint.setARGB(200, 0, 0, 0);
        initSubviews();
        this.setOnTouchListener(this);
    }

    public void setListener(NumpadViewEventListener listener) {
        mListener   = listener;
    }

    protected void initSubviews() {
        BitmapDrawable bgDrawable   = (BitmapDrawable) getResources().getDrawable(R.drawable.button_keyboard_ninepatch);
        Bitmap bmp  = bgDrawable.getBitmap();
        Typeface font   = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Eurostile LT Medium.ttf");

        // One pixel is taken off each side of the source, so a 52x42 source gives 50x40 keys.
        mBitmapWidth    = bmp.getWidth() - 2;
        mBitmapHeight   = bmp.getHeight() - 2;

        int[] rowCount  = {5, 4};
        int[] colCount  = {3, 4};
        // Mode metronome, protractor
        int nIdxMode    = (mNumpadMode == NUMPAD_MODE_METRONOME)
                            ? NUMPAD_MODE_METRONOME : NUMPAD_MODE_PROTRACTOR;
        // Titles are read row by row at index row * colCount + column. An empty title leaves a
        // gap, either an unused cell or the space covered by a tall C or Done key or a wide 0 key.
        String[][] arrTitle = {{"1", "2", "C",      "3", "4", "",   "5", "6", "Done",   "7", "8", "",   "9", "0", "",   ""},
                {"1", "2", "3",      "C", "4", "5",   "6", "", "7", "8", "9",   "Done", "0", "", ".",   ""}};

        // The space left after the keys is split into rowCount + 1 equal gaps. For example, a
        // 500-pixel frame with 80-pixel keys in 5 rows gives (500 - 400) / 6 = 16. The horizontal
        // gap reuses this value so spacing is even both ways.
        int nVSpace                 = (mClientFrame.height() - mBitmapHeight * rowCount[nIdxMode]) / (rowCount[nIdxMode] + 1);
        int nHSpace                 = nVSpace;
        int nW      = mBitmapWidth * colCount[nIdxMode] + (colCount[nIdxMode] - 1) * nHSpace;
        // The grid is centred horizontally, and nTop starts one gap below the frame's top edge.
        int nLeft   = (mClientFrame.width() - nW) / 2;
        int nTop    = mClientFrame.top + nVSpace;

        // Holds one scaled background per key shape: tall (C and Done), wide (0) and normal. Each
        // shape is scaled once and then shared by every key of that shape.
        Bitmap[] stateBitmap    = {null, null, null};

        int x, y, w, h;
        String text;
        Bitmap setBitmap;

        for (int column = 0; column < colCount[nIdxMode]; column++) {
            for (int row = 0; row < rowCount[nIdxMode]; row++) {
                text    = arrTitle[nIdxMode][row * colCount[nIdxMode] + column];
                if (text != "") {
                    x   = nLeft + column * mBitmapWidth + nHSpace * column;
                    y   = nTop + row * mBitmapHeight + nVSpace * row;

                    w = mBitmapWidth;
                    h = mBitmapHeight;

                    if (text.compareTo("C") == 0 || text.compareTo("Done") == 0) {
                        // A tall key spans two rows plus the gap between them, for example 80 + 80
                        // + 16 = 176.
                        h += mBitmapHeight + nVSpace;
                        if (stateBitmap[0] == null)
                            stateBitmap[0]  = ImageUtility.scale9Bitmap(bmp, w, h);
                        setBitmap   = stateBitmap[0];
                    }
                    else if (text.compareTo("0") == 0) {// Nut 0
                        // The wide 0 key spans two columns plus the gap between them.
                        w += mBitmapWidth + nHSpace;
                        if (stateBitmap[1] == null)
                            stateBitmap[1]  = ImageUtility.scale9Bitmap(bmp, w, h);
                        setBitmap   = stateBitmap[1];
                    }
                    else {
                        if (stateBitmap[2] == null)
                            stateBitmap[2]  = ImageUtility.scale9Bitmap(bmp, w, h);
                        setBitmap   = stateBitmap[2];
                    }

                    SPButton btn    = new SPButton(this.getContext());
                    btn.setBackgroundAutoTransparentBitmap(setBitmap);
                    // The id is column * 10 + row, so column 2 row 3 gets 23, and ids stay
                    // distinct because there are fewer than 10 rows.
                    btn.setId(column * 10 + row);
                    btn.setTypeface(font);
                    btn.setText(text);
                    // The pressed state set is listed first and the empty set matches every other
                    // state. Pressed text is white at alpha 100, and normal text white at alpha
                    // 200.
                    btn.setTextColor(new ColorStateList(new int[][] {{android.R.attr.state_pressed}, new int[] { }},
                            new int[] {Color.argb(100, 255, 255, 255), Color.argb(200, 255, 255, 255)}));
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.NUMPAD_FONT_SIZE));
                    btn.setOnClickListener(this);

                    RelativeLayout.LayoutParams params  = new LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    // Each key is placed by top and left margins from the parent's top-left
                    // corner, with its exact width and height.
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.width    = w;
                    params.height   = h;
                    params.setMargins(x, y, 0, 0);
                    btn.setLayoutParams(params);

                    this.addView(btn);
                }
            }
        }
    }

    @Override public void onClick(View view) {
        // Play sound
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true))
            SoundUtility.getInstance().playSound(1, 1.0f);
        if (mListener != null)
            mListener.onNumpadEvent(((SPButton) view).getText().toString());
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Khoang bao chung quanh numpad
        canvas.drawRect(mClientFrame, mPaint);
    }

    /**
     * A press that reaches this handler outside the frame reports "Done". Returning true consumes
     * every touch, inside the frame or out, so views under the overlay never receive it.
     */
    @Override public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (!mClientFrame.contains((int) motionEvent.getX(), (int) motionEvent.getY()))
                if (mListener != null)
                    mListener.onNumpadEvent("Done");
        }
        return true;
    }
}
