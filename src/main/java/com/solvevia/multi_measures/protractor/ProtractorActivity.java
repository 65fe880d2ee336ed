package com.solvevia.multi_measures.protractor;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.widget.AdSupportActivity;

/**
 * The protractor: ProtractorView under the header, its centre at the bottom of the screen.
 */
public class ProtractorActivity extends AdSupportActivity implements View.OnClickListener {

    ProtractorView protractorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        buildScreen();
        addHeaderButton(1, R.drawable.icon_menu, 0, this);
        addHeaderButton(2, R.drawable.icon_settings, 1, this);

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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 1: // menu button
                exitWithSound();
                break;
            case 2: // settings button
                openSettings();
                break;
        }
    }
}
