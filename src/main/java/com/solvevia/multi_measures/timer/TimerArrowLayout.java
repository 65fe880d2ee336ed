/*
 * Extends the digit display with an up arrow above and a down arrow below each of the first three
 * digit pairs, and moves the digits down beneath the top arrows. The arrow bitmaps and views are
 * created in createDigitViews alongside the inherited digit views. dimArrows and resetArrows start
 * and stop the flip animation of one pair's two arrows. centerX reports the horizontal center of a
 * colon view so other views can be placed against it.
 */
package com.solvevia.multi_measures.timer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.util.ViewUtils;
import com.solvevia.multi_measures.widget.DigitDisplayView;
import com.solvevia.multi_measures.widget.FlipImageView;

public class TimerArrowLayout extends DigitDisplayView {
    // not initialized here: the super constructor may already have built the views
    private Bitmap[][] arrowBitmaps;
    private FlipImageView[][] arrows;

    public TimerArrowLayout(Context context) {
        super(context, 1);
    }

    /**
     * Out-of-range indexes are clamped to the nearest pair, so 5 animates pair 2, unlike
     * resetArrows, which ignores them.
     */
    public void dimArrows(int i) {
        if (i < 0) i = 0;
        if (i > 2) i = 2;

        arrows[i][0].start(75);
        arrows[i][1].start(75);
    }

    @Override
    protected void createDigitViews() {
        super.createDigitViews();

        // load arrow images
        arrowBitmaps = new Bitmap[2][2];
        arrowBitmaps[0][0] = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.timer_arrow_backlit)).getBitmap();
        arrowBitmaps[0][1] = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.timer_arrow)).getBitmap();
        Matrix matrix = new Matrix();
        matrix.postRotate(180);
        arrowBitmaps[1][0] = Bitmap.createBitmap(arrowBitmaps[0][0], 0, 0, arrowBitmaps[0][0].getWidth(), arrowBitmaps[0][0].getHeight(), matrix, true);
        arrowBitmaps[1][1] = Bitmap.createBitmap(arrowBitmaps[0][1], 0, 0, arrowBitmaps[0][1].getWidth(), arrowBitmaps[0][1].getHeight(), matrix, true);

        // Horizontal offset scaled from half the height of the first digit image. Top arrows get
        // it as left padding and bottom arrows get 2.5 times it as right padding, so an offset of
        // 6 gives a right padding of 15.
        int horzMargins = (int) (Math.atan(ViewUtils.toRadians(8.0f)) * ((BitmapDrawable) digitViews[0][0].getDrawable()).getBitmap().getHeight() / 2);

        AnimationDrawable dimmingAnimation = new AnimationDrawable();
        dimmingAnimation.addFrame(ContextCompat.getDrawable(getContext(), R.drawable.timer_arrow_backlit), 100);
        dimmingAnimation.addFrame(ContextCompat.getDrawable(getContext(), R.drawable.timer_arrow), 100);
        dimmingAnimation.setOneShot(false);

        // create simple arrows
        arrows = new FlipImageView[3][2];
        // Six consecutive ids start here, 9981 to 9986, and the layout rules below refer to the
        // arrows by them, so other children must not reuse them.
        int arrowId = 9981;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 2; j++) {
                arrows[i][j] = new FlipImageView(getContext());
                arrows[i][j].setId(arrowId++);

                arrows[i][j].setBitmaps(arrowBitmaps[j][0], arrowBitmaps[j][1]);

                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Each arrow spans the width of digit pair i.
                rlp.addRule(RelativeLayout.ALIGN_LEFT, digitViews[i][0].getId());
                rlp.addRule(RelativeLayout.ALIGN_RIGHT, digitViews[i][1].getId());
                if (j == 0) {
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    arrows[i][j].setPadding(horzMargins, 0, 0, 0);
                } else {
                    rlp.addRule(RelativeLayout.BELOW, digitViews[i][0].getId());
                    arrows[i][j].setPadding(0, 0, (int) (2.5 * horzMargins), 0);
                }
                arrows[i][j].setLayoutParams(rlp);

                this.addView(arrows[i][j]);
            }
        }

        // re-position digital leds
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The first digit now sits below the top arrow, and every other digit of the four pairs
        // aligns its top to it. CENTER_VERTICAL is cleared by passing 0 so it does not conflict,
        // which moves the whole row of digits down.
        rlp.addRule(RelativeLayout.BELOW, arrows[0][0].getId());
        digitViews[0][0].setLayoutParams(rlp);
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 2; j++) {
                if (i != 0 || j != 0) {
                    rlp = (RelativeLayout.LayoutParams) digitViews[i][j].getLayoutParams();
                    rlp.addRule(RelativeLayout.ALIGN_TOP, digitViews[0][0].getId());
                    rlp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    digitViews[i][j].setLayoutParams(rlp);
                }
            }
        }
    }

    /**
     * Returns 0 for indexes outside 0 to 2. The result is in parent coordinates and is meaningful
     * only after layout.
     */
    public int centerX(int i) {
        if (i < 0 || i > 2)
            return 0;

        return (colonViews[i].getLeft() + colonViews[i].getRight()) / 2;
    } // end of centerX

    /**
     * Unlike dimArrows, an out-of-range index is ignored.
     */
    public void resetArrows(int i) {
        if (i < 0 || i > 2)
            return;

        arrows[i][0].stop();
        arrows[i][1].stop();
    }
} // end of class TimerArrowLayout
