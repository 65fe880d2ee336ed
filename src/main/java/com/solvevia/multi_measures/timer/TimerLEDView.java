/*
 * An LED time display that puts an up arrow above and a down arrow below each of three digit
 * pairs, then moves every LED down under the top arrows. The down arrows are 180-degree rotated
 * copies of the up arrow's lit and unlit bitmaps. startAnimate and stopAnimation act on the two
 * arrows of one unit, and getRightOfUnit reports a unit's colon centre.
 */
package com.solvevia.multi_measures.timer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.custom_controls.LEDView;
import com.solvevia.multi_measures.custom_controls.MyImageView;
import com.solvevia.multi_measures.utilities.MiscUtility;

public class TimerLEDView extends LEDView {

    // Up and down fast arrows
    private Bitmap[][]   mArrowBitmaps;
    /**
     * Indexed as [unit 0–2][0 for the top arrow, 1 for the bottom arrow].
     */
    private MyImageView[][] mArrowViews;

    //----------------------------------------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------------------------------------
    public TimerLEDView(Context context) {
        super(context, 1);
    }

    @Override
    protected void initSubviews() {
        // The superclass builds mLEDView first; this method reads its views and ids afterwards.
        super.
                initSubviews();

        //--------------------------------------------------------------------------------
        // Arrows for UP  and DOWN
        int id = 9981;

        // Indexed as [0 up, 1 down][0 backlit, 1 plain]; each row is passed to
        // MyImageView.setBitmaps.
        mArrowBitmaps = new Bitmap[2][2];
        mArrowBitmaps[0][0] = ((BitmapDrawable) getResources().
                getDrawable(R.drawable.timer_arrow_backlit)).getBitmap();
        mArrowBitmaps[0][1] = ((BitmapDrawable) getResources().
                getDrawable(R.drawable.timer_arrow)).getBitmap();

        Matrix matrix = new Matrix();
        // A 180-degree rotation turns the up bitmaps into down-pointing copies, built with
        // filtering.
        matrix.postRotate(180);
        mArrowBitmaps[1][0] = Bitmap.createBitmap(mArrowBitmaps[0][0],
                0, 0, mArrowBitmaps[0][0].getWidth(), mArrowBitmaps[0][0].getHeight(),
                matrix, true);
        mArrowBitmaps[1][1] = Bitmap.createBitmap(mArrowBitmaps[0][1],
                0, 0, mArrowBitmaps[0][1].getWidth(), mArrowBitmaps[0][1].getHeight(),
                matrix, true);


        //calculate where to place the arrow sides UP and DOWN
        int sidePaddingUpDown =
                (int) (((BitmapDrawable) mLEDView[0][0].getDrawable()).getBitmap().getHeight() *
                        Math.atan(MiscUtility.degree2Radian(8.0f)) / 2.0);

        AnimationDrawable animation;
        animation = new AnimationDrawable();
        animation.addFrame(getResources().getDrawable(R.drawable.timer_arrow_backlit), 100);
        animation.addFrame(getResources().getDrawable(R.drawable.timer_arrow), 100);
        animation.setOneShot(false);        //animation will loop forever

        // Three units by two positions, with consecutive ids 9981 to 9986.
        mArrowViews = new MyImageView[3][2];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 2; j++) {
                mArrowViews[i][j] = new MyImageView(getContext());
                mArrowViews[i][j].setId(id++);
                mArrowViews[i][j].setBitmaps(mArrowBitmaps[j][0], mArrowBitmaps[j][1]);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                // Spans from the left edge of the unit's first LED to the right edge of its
                // second, so each arrow covers one digit pair.
                params.addRule(RelativeLayout.ALIGN_LEFT, mLEDView[i][0].getId());
                params.addRule(RelativeLayout.ALIGN_RIGHT, mLEDView[i][1].getId());

                if (j == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    // Top arrows are padded on the left by sidePaddingUpDown and bottom arrows on
                    // the right by 2.5 times it. For an LED bitmap 100 px tall, 100 * atan(0.1396)
                    // / 2 ≈ 6 px, giving 6 px and 15 px.
                    mArrowViews[i][j].setPadding(sidePaddingUpDown, 0, 0, 0);
                } else {
                    params.addRule(RelativeLayout.BELOW, mLEDView[i][0].getId());
                    mArrowViews[i][j].setPadding(0, 0, (int) (2.5 * sidePaddingUpDown), 0);
                }

                mArrowViews[i][j].setLayoutParams(params);

                this.addView(mArrowViews[i][j]);
            }
        }

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the first LED below the first top arrow; the loop then aligns every other LED to
        // its top so the whole row moves down together.
        params1.addRule(RelativeLayout.BELOW, mArrowViews[0][0].getId());
        mLEDView[0][0].setLayoutParams(params1);

        //re-assign the LEDs to be aligned to mLEDView[0][0];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 2; j++) {
                if (i == 0 && j == 0) continue;

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                        mLEDView[i][j].getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_TOP, mLEDView[0][0].getId());
                // addRule with 0 clears CENTER_VERTICAL, which would otherwise conflict with
                // ALIGN_TOP.
                params.addRule(RelativeLayout.CENTER_VERTICAL, 0);        //remove it
                mLEDView[i][j].setLayoutParams(params);
            }
        }
    }


    //----------------------------------------------------------------------------------------------
    // Display highlighted with color animation
    //----------------------------------------------------------------------------------------------
    public void startAnimate(int unit) {

        // Out-of-range units are clamped: -1 becomes 0 and 5 becomes 2.
        if (unit < 0) unit = 0;             // 0 is ok.  -1 will be forced to 0
        if (unit > 2) unit = 2;

        mArrowViews[unit][0].startAnimation(75);
        mArrowViews[unit][1].startAnimation(75);
    }

    //----------------------------------------------------------------------------------------------
    public void stopAnimation(int unit) {

        // Out-of-range units are ignored here rather than clamped as in startAnimate.
        if (unit >= 0 && unit <= 2) {
            mArrowViews[unit][0].stopAnimation();
            mArrowViews[unit][1].stopAnimation();
        }
    }

    //----------------------------------------------------------------------------------------------
    public int getRightOfUnit(int unit) {

        if (unit >= 0 && unit <= 2) {
            // The horizontal midpoint of the unit's colon view in parent coordinates, e.g. left
            // 200 and right 220 give 210; this is 0 before layout or for an invalid unit.
            return (mColonView[unit].getLeft() + mColonView[unit].getRight()) / 2;
        }
        return 0;
    }

}
