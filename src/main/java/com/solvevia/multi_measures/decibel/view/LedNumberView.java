package com.solvevia.multi_measures.decibel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.R;

/**
 * Shows a number with one decimal place as LED digit images. The last digit is the tenths, with a
 * dot placed before it.
 */
public class LedNumberView extends RelativeLayout {
    final String tag = getClass().getSimpleName();
    private String colorName;
    private int digitCount;
    private ImageView[] digitViews = null;
    private ImageView dotView = null;

    private Bitmap[] digitBitmaps = null;
    private Bitmap dotBitmap = null;

    private int overlapSize = 0;
    private int dotSpace = 0;

    private int digitWidth = 0;

    /**
     * @param context
     * @param digitCount
     * @param colorName
     *          "decibel_red" or "decibel_blue"
     */
    public LedNumberView(Context context, int digitCount, String colorName) {
        super(context);
        this.digitCount = digitCount;
        this.colorName = colorName;

        loadBitmaps();
        createViews();
    }

    void loadBitmaps() {
        int drawableId = colorName.equalsIgnoreCase("decibel_red") ? R.drawable.decibel_digits_red
                : R.drawable.decibel_digits_blue;
        // read the digits bitmap
        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(drawableId)).getBitmap();

        // The strip holds 15 equal cells: cells 0–9 are the digits and cell 13 is the dot. A 300
        // px strip gives 20 px cells.
        int digitWidth = bitmap.getWidth() / 15;
        int digitHeight = bitmap.getHeight();
        // create digit bitmaps
        digitBitmaps = new Bitmap[10];
        for (int i = 0; i < 10; i++) {
            digitBitmaps[i] = Bitmap.createBitmap(bitmap, i * digitWidth, 0, digitWidth, digitHeight);
        }
        // overlap size
        int resourceID = colorName.equalsIgnoreCase("decibel_red") ? R.dimen.DECIBEL_LED_OVERLAP_SIZE
                : R.dimen.DECIBEL_LED_SMALL_OVERLAP_SIZE;
        overlapSize = (int) getResources().getDimension(resourceID);

        // dot space
        dotSpace = (int) getResources().getDimension(R.dimen.DECIBEL_LED_DOT_SPACE);

        // create dot bitmap
        dotBitmap = Bitmap.createBitmap(bitmap, 13 * digitWidth, 0, digitWidth, digitHeight);

        // The field holds the step between digits, the cell width less the overlap, so
        // neighbouring digits overlap. Locals of the same name shadow it.
        this.digitWidth = digitWidth - overlapSize;
    }

    void createViews() {
        digitViews = new ImageView[digitCount];

        for (int i = 0; i < digitCount; i++) {
            // calculate the digit left margin
            int leftMargin = i * digitWidth;
            // Only the tenths digit is pushed right, by twice dotSpace, to make room for the dot.
            if (i == (digitCount - 1)) {
                leftMargin += 2 * dotSpace; // the last digit leaves much space
                                            // for the dot
            }
            // create digit view
            digitViews[i] = new ImageView(getContext());
            // Every digit starts as "0" until setNumber runs.
            digitViews[i].setImageBitmap(digitBitmaps[0]);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.setMargins(leftMargin, 0, 0, 0);
            digitViews[i].setLayoutParams(lp);
            addView(digitViews[i]);
        }

        // Four digits, step 20, dotSpace 3: the dot sits at 2*20+10+3 = 53, and the tenths digit
        // at 3*20+6 = 66. dotSpace compensates for the space around the dot.
        int dotLeftMargin = (digitCount - 2) * digitWidth + (digitWidth / 2) + dotSpace;

        // create dot view
        dotView = new ImageView(getContext());
        dotView.setImageBitmap(dotBitmap);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.setMargins(dotLeftMargin, 0, 0, 0);
        dotView.setLayoutParams(lp);
        addView(dotView);
    }

    public int getDigitWidth() {
        return digitWidth;
    }

    public void setNumber(double number) {
        // Negative input leaves the previous display unchanged.
        if (number < 0) {
            Log.i(tag, "Number must be >0");
            return;
        }

        int digits[] = new int[digitCount];

        // split into integer and fractional
        int integer = (int) Math.floor(number);
        // Rounds to one decimal place. 3.96 gives 10 tenths, which is carried to 4.0.
        int fractional = (int) Math.round((number - integer) * 10);
        if (fractional >= 10) { // take care of rounding
            integer++;
            fractional = 0;
        }
        // Too large for the digits, such as the analyzer's minimum before a first level.
        if (integer >= Math.pow(10, digitCount - 1)) {
            return;
        }
        int rest = integer;
        digits[digitCount - 1] = fractional;
        // Highest place value of the integer digits, for example 100 for four digits. The integer
        // part fits only when it is below 10^(digitCount-1), so up to 999 for four digits.
        int n = (int) Math.pow(10, digitCount - 2);
        for (int i = 0; i < digitCount - 1; i++) {
            digits[i] = rest / n;
            rest = rest % n;
            n = n / 10;
        }

        // Leading zeros are blanked up to and including the units place, while the tenths always
        // show. With four digits, 0.3 displays as ".3" and 5.0 as "5.0".
        boolean previousWasZero = true;
        for (int i = 0; i < digitCount; i++) {
            if (digits[i] == 0) {
                if (i == digitCount - 1) { // the decimal fraction place must be
                                           // displayed
                    digitViews[i].setImageBitmap(digitBitmaps[0]);
                } else if (previousWasZero)
                {// we dont have yet any significant digit => this digit is
                 // a leading zero => not displayed
                    digitViews[i].setImageBitmap(null);
                    continue;
                }
            } else
                previousWasZero = false; // this is significant digit, remember
                                         // it
            digitViews[i].setImageBitmap(digitBitmaps[digits[i]]);
        }
    }
}
