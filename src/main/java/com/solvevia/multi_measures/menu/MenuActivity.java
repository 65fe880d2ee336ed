package com.solvevia.multi_measures.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.decibel.DecibelActivity;
import com.solvevia.multi_measures.metronome.MetronomeActivity;
import com.solvevia.multi_measures.protractor.ProtractorActivity;
import com.solvevia.multi_measures.ruler.RulerActivity;
import com.solvevia.multi_measures.seismometer.SeismometerActivity;
import com.solvevia.multi_measures.stopwatch.StopwatchActivity;
import com.solvevia.multi_measures.teslameter.TeslameterActivity;
import com.solvevia.multi_measures.timer.TimerActivity;

/**
 * Start screen: the tool wheel under its iris. OK closes the iris and opens the selected tool's
 * screen once it is closed; coming back opens the iris again.
 */
public class MenuActivity extends Activity {

    /**
     * Wheel items 0..13, in the order of IDS_TOOL_NAME_1..14 and of the menu_items columns.
     */
    static final int[] TOOL_NAMES = {
            R.string.IDS_TOOL_NAME_1, R.string.IDS_TOOL_NAME_2, R.string.IDS_TOOL_NAME_3,
            R.string.IDS_TOOL_NAME_4, R.string.IDS_TOOL_NAME_5, R.string.IDS_TOOL_NAME_6,
            R.string.IDS_TOOL_NAME_7, R.string.IDS_TOOL_NAME_8, R.string.IDS_TOOL_NAME_9,
            R.string.IDS_TOOL_NAME_10, R.string.IDS_TOOL_NAME_11, R.string.IDS_TOOL_NAME_12,
            R.string.IDS_TOOL_NAME_13, R.string.IDS_TOOL_NAME_14
    };

    /**
     * The screen of each wheel item; null where this code has no screen for the tool (spirit
     * level, surface level, plumb bob, compass, altimeter, barometer), and OK does nothing there.
     */
    static final Class<?>[] TOOL_SCREENS = {
            TimerActivity.class, // timer
            StopwatchActivity.class, // stopwatch
            MetronomeActivity.class, // metronome
            DecibelActivity.class, // sound level meter
            RulerActivity.class, // ruler
            ProtractorActivity.class, // protractor
            null, // spirit level
            null, // surface level
            null, // plumb bob
            SeismometerActivity.class, // seismometer
            TeslameterActivity.class, // teslameter
            null, // compass
            null, // altimeter
            null  // barometer
    };

    MenuWheelView menuView;
    TextView nameLabel;
    boolean irisOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        RelativeLayout root = new RelativeLayout(this);
        root.setBackgroundColor(Color.BLACK);

        menuView = new MenuWheelView(this);
        root.addView(menuView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        nameLabel = new TextView(this);
        nameLabel.setTextColor(Color.WHITE);
        nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        nameLabel.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.topMargin = (int) getResources().getDimension(R.dimen.VERT_MARGIN_BTW_BUTTON_AND_SCREEN);
        root.addView(nameLabel, lp);

        setContentView(root);
        onItemChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!irisOpen) {
            // The wheel stays locked until the iris has opened.
            menuView.setAnimating(true);
            menuView.shutter.open();
        }
    }

    void onItemChanged() {
        nameLabel.setText(TOOL_NAMES[menuView.getCurrentItem()]);
    }

    void onOkButtonClicked() {
        int item = menuView.getCurrentItem();
        if (!irisOpen || menuView.animating || TOOL_SCREENS[item] == null) {
            return;
        }

        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt("SETTINGS_GENERAL_LAST_USED_TOOL_KEY", item).apply();

        menuView.setAnimating(true);
        menuView.shutter.close();
    }

    void onShutterClosed() {
        irisOpen = false;
        startActivity(new Intent(this, TOOL_SCREENS[menuView.getCurrentItem()]));
    }

    void onShutterOpened() {
        irisOpen = true;
        menuView.setAnimating(false);
    }
}
