/*
 * Shows a non-negative integer as a row of digit images cut from one sprite strip. initImages
 * slices the strip into ten digit bitmaps and a backlit 8. initSubviews stacks a backlit image
 * under a digit image at each position, and setNumber swaps the digit images. The two-argument
 * constructor runs these steps in that order, while the one-argument constructor builds neither
 * the images nor the subviews.
 */
package com.solvevia.multi_measures.decibel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.R;

public class DecibelLEDView extends RelativeLayout {
    final String tag = getClass().getSimpleName();
    private ImageView mLED[] = null;
    private Bitmap mDigit[] = null, mDigit8BacklitBitmap = null;
    private int mNumberOfDigit, mOverlapWidth = 0;
    private String mFile;

    @Deprecated
    public DecibelLEDView(Context context) {
        super(context);
    }

    public DecibelLEDView(Context context, int length, String file) {
        super(context);
        mNumberOfDigit = length;
        mFile = file;
        initImages();
        initSubviews();
    }

    void initImages() {
        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(mFile.equalsIgnoreCase("stopwatch") ? R.drawable.stopwatch_digits : R.drawable.timer_digits)).getBitmap();

        // Splits the strip into equal frames, 15 for the "stopwatch" file and 13 otherwise. Frames
        // 0 to 9 are the digits and frame 10 is the backlit 8.
        int w = bitmap.getWidth() / (mFile.equalsIgnoreCase("stopwatch") ? 15 : 13);
        int h = bitmap.getHeight();

        mDigit = new Bitmap[10];

        for (int i = 0; i < 10; i++) {
            mDigit[i] = Bitmap.createBitmap(bitmap, i * w, 0, w, h);
        }

        mDigit8BacklitBitmap = Bitmap.createBitmap(bitmap, 10 * w, 0, w, h);

        mOverlapWidth = (int) getResources().getDimension(mFile.equalsIgnoreCase("stopwatch") ? R.dimen.STOPWATCH_LED_OVERLAP_SIZE : R.dimen.TIMER_LED_OVERLAP_SIZE);
    }

    void initSubviews() {

        mLED = new ImageView[mNumberOfDigit];

        for (int i = 0; i < mNumberOfDigit; i++) {
            // init 8 lit LED
            ImageView backlitLED = new ImageView(this.getContext());
            backlitLED.setImageBitmap(mDigit8BacklitBitmap);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Each position steps right by one frame width minus the overlap, so 40 px frames with
            // a 6 px overlap sit at 0, 34 and 68 px. The backlit image is added first, so the
            // digit image draws over it.
            params.setMargins((mDigit8BacklitBitmap.getWidth() - mOverlapWidth) * i, 0, 0, 0);
            backlitLED.setLayoutParams(params);
            this.addView(backlitLED);

            // init LED
            mLED[i] = new ImageView(this.getContext());
            mLED[i].setImageBitmap(mDigit[0]);
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.setMargins((mDigit[0].getWidth() - mOverlapWidth) * i, 0, 0, 0);
            mLED[i].setLayoutParams(params);
            this.addView(mLED[i]);
        }
    }

    void setNumber(int number) {
        int val[] = new int[mNumberOfDigit];

        // Negative input is logged and leaves the display as it was.
        if (number < 0) {
            Log.i(tag, "Number must be >0");
            return;
        }

        // Peels the digits off most significant first: three positions and the number 47 give
        // divisors 100, 10 and 1, and digits 0, 4 and 7.
        int divisor = (int) Math.pow(10.0, (double) mNumberOfDigit - 1);
        int i;
        for (i = 0; i < mNumberOfDigit; i++) {
            val[i] = number / divisor;
            number = number % divisor;
            divisor = divisor / 10;
        }

        // A leading zero shows the backlit 8 instead of a 0, as long as no non-zero digit came
        // before it. On three positions, 47 shows backlit, 4, 7, and 0 shows backlit, backlit, 0.
        boolean blur8 = true;
        for (i = 0; i < mNumberOfDigit; i++) {
            if (val[i] != 0) {
                blur8 = false;
            } else if (i == mNumberOfDigit - 1) {
                mLED[i].setImageBitmap(mDigit[0]);
            } else if (blur8) {
                mLED[i].setImageBitmap(mDigit8BacklitBitmap);
                continue;
            }
            mLED[i].setImageBitmap(mDigit[val[i]]);
        }
    }
}
