package com.solvevia.multi_measures.protractor;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.widget.AdSupportActivity;

/**
 * The protractor: ProtractorView under the header, its centre at the bottom of the screen.
 */
public class ProtractorActivity extends AdSupportActivity {

    ProtractorView protractorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buildScreen(true);

        protractorView = new ProtractorView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.topMargin = headerHeight;
        protractorView.setLayoutParams(lp);
        contentContainer.addView(protractorView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The units are read while drawing: redraw with what the settings hold.
        protractorView.invalidate();
    }

}
