/*
 * Scrolls a horizontal meter ruler so the value in MeterGraphView.currentValue sits at the centre
 * of this layout, using two 4000-pixel MeterScaleView strips at 20 pixels per value unit.
 * meters[0] is the strip on show and meters[1] the spare. While the value stays inside
 * minIndex..maxIndex, only the shown strip's left margin moves. Once the value leaves that window,
 * the spare is relabelled around the new value and slid into place, the old strip is parked off
 * screen, and the two swap roles.
 */
package com.solvevia.multi_measures.teslameter;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

public class DualMeterLayout extends RelativeLayout {

    MeterScaleView      firstMeter;
    MeterScaleView      secondMeter;
    /**
     * Window of values the shown strip can centre. Each jump rebuilds it as the value rounded down
     * to tens, minus and plus 80, while the strip spans that base minus and plus 100, so the
     * centre stays at least 20 units from either strip end.
     */
    int                 minIndex = 20;
    int                 maxIndex = 180;
    /**
     * Index 0 is the strip on screen and index 1 the spare that is relabelled next; scrollMeters
     * swaps them after each jump.
     */
    MeterScaleView[]    meters = new MeterScaleView[] { null, null };

    public DualMeterLayout(Context context) {

        super(context);

        this.setBackgroundColor(Color.TRANSPARENT);

        setupMeters();
    }

    void setupMeters() {

        // Mid value 100 labels this strip from 0 at its left edge up to 200 at 4000 px, which
        // covers the starting window of 20..180.
        firstMeter = new MeterScaleView(getContext(), 100);

        RelativeLayout.LayoutParams params = new LayoutParams(4000, LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);

        firstMeter.setLayoutParams(params);
        addView(firstMeter);

        secondMeter = new MeterScaleView(getContext(), 260);

        params = new LayoutParams(4000, LayoutParams.MATCH_PARENT);
        // A negative margin equal to the strip width parks the spare wholly left of the layout
        // until a jump brings it in.
        params.setMargins(-4000, 0, 0, 0);

        secondMeter.setLayoutParams(params);
        addView(secondMeter);

        meters[0] = firstMeter;
        meters[1] = secondMeter;
    }

    /**
     * Makes both strips redraw with their current mid values, for example so tick labels pick up a
     * changed unit preference.
     */
    void refreshMeters() {

        firstMeter.setNewIndexWithMiddle(firstMeter.getMidValue());
        secondMeter.setNewIndexWithMiddle(secondMeter.getMidValue());
    }

    void scrollMeters() {

        // minIndex-20 is the value at the shown strip's left edge, so value v lies (v -
        // (minIndex-20))*20 px into the strip, and adding half the width centres it. Example:
        // minIndex 20, v 50, width 1000 gives (0-50)*20+500 = -500, placing strip x 1000 at screen
        // x 500.
        if ((MeterGraphView.currentValue <= maxIndex) && (MeterGraphView.currentValue >= minIndex)) {

            ((RelativeLayout.LayoutParams)meters[0].getLayoutParams()).leftMargin = (int) ( ((minIndex-20) - MeterGraphView.currentValue) * 20 + getWidth() / 2);
        }
        else if (MeterGraphView.currentValue > maxIndex) {

            // Example: v 185 with maxIndex 180 gives the spare mid 185, so its left edge reads 80.
            // The final margin then becomes -(185-80)*20 + width/2, and the old strip is parked at
            // -4100.
            meters[1].setNewIndexWithMiddle( (int)MeterGraphView.currentValue);

            ((RelativeLayout.LayoutParams)meters[1].getLayoutParams()).leftMargin = (int)( (minIndex-20) - (MeterGraphView.currentFraction)*20 - 4000 + getWidth() / 2);

            ((RelativeLayout.LayoutParams)meters[0].getLayoutParams()).leftMargin = -4100;
            ((RelativeLayout.LayoutParams)meters[1].getLayoutParams()).leftMargin = (int) (- ( MeterGraphView.currentValue - ( (int)(MeterGraphView.currentValue/10)*10 - 100)) * 20 + getWidth() / 2);

            // Swap roles so the strip just positioned becomes meters[0], and the other becomes the
            // spare for the next jump.
            if (meters[0] == firstMeter) {

                meters[0] = secondMeter;
                meters[1] = firstMeter;
            } else {

                meters[0] = firstMeter;
                meters[1] = secondMeter;
            }//end of if-else

            // The new window is centred on the same tens-rounded value the spare's labels use. For
            // v 185 the window becomes 100..260, and its minIndex-20 of 80 matches that strip's
            // left-edge value.
            minIndex = ((int)(MeterGraphView.currentValue/10)*10 - 80);
            maxIndex = ((int)(MeterGraphView.currentValue/10)*10 + 80);
        }
        else if (MeterGraphView.currentValue < minIndex) {

            // Same jump as the upward case, for values below the window. For example, v 15 with
            // minIndex 20 relabels the spare so its left edge reads 10-100 = -90.
            meters[1].setNewIndexWithMiddle((int)MeterGraphView.currentValue);

            ((RelativeLayout.LayoutParams)meters[1].getLayoutParams()).leftMargin = (int)((minIndex-20) - (MeterGraphView.currentFraction)*20 - 4000 + getWidth()/2);

            ((RelativeLayout.LayoutParams)meters[0].getLayoutParams()).leftMargin = -4100;
            ((RelativeLayout.LayoutParams)meters[1].getLayoutParams()).leftMargin = (int)(- ( MeterGraphView.currentValue - ( (int)(MeterGraphView.currentValue/10)*10 - 100)) * 20 + getWidth() / 2);

            if (meters[0] == firstMeter) {

                meters[0] = secondMeter;
                meters[1] = firstMeter;
            } else {

                meters[0] = firstMeter;
                meters[1] = secondMeter;
            }//end of if-else

            minIndex = ((int)(MeterGraphView.currentValue/10)*10 - 80);
            maxIndex = ( (int)(MeterGraphView.currentValue/10)*10 + 80);
        }//end of if-else
    }//end of scrollMeters()


}//end of class DualMeterLayout
