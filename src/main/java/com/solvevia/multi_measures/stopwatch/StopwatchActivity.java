/*
 * Runs the stopwatch screen: onCreate builds the clock on an LED screen, a row of three buttons
 * and a lap list, then restores mode and timing from storage. Every click and the reset dialog
 * change the Stopwatch and then call showState, which redraws labels and rebuilds the list from
 * the stopwatch's laps or splits. While running, the clock is driven by onTick; when stopped,
 * showState sets it from the paused total. The split/lap mode is kept in shared preferences, and
 * the timing is saved in onPause.
 */
package com.solvevia.multi_measures.stopwatch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.util.BitmapUtils;
import com.solvevia.multi_measures.util.SoundManager;
import com.solvevia.multi_measures.util.ViewUtils;
import com.solvevia.multi_measures.widget.AdSupportActivity;
import com.solvevia.multi_measures.widget.BitmapButton;
import com.solvevia.multi_measures.widget.DigitDisplayView;
import com.solvevia.multi_measures.widget.LedScreenView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The stopwatch: the LED clock, start/pause, lap or split, the lap/split mode and the list of
 * laps or splits, newest first. Its state is saved on leaving and loaded on return.
 */
public class StopwatchActivity extends AdSupportActivity implements Stopwatch.TickListener,
        DialogInterface.OnClickListener {

    static final int START_BUTTON = 10;
    static final int LAP_BUTTON = 11;
    static final int MODE_BUTTON = 12;

    Stopwatch stopwatch;
    DigitDisplayView clock;
    BitmapButton startButton;
    BitmapButton lapButton;
    BitmapButton modeButton;
    ListView list;
    LapAdapter adapter;
    boolean splitMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listener is set before load and resume so that a stopwatch restored as running ticks
        // straight into the clock.
        stopwatch = new Stopwatch();
        stopwatch.initialize();
        stopwatch.setListener(this);

        // No settings button; the reset button (id 3) sits left of the menu button (id 1) in the
        // header.
        buildScreen(false);
        addHeaderButton(3, R.drawable.icon_reset, 1);
        int margin = (int) getResources().getDimension(R.dimen.STOPWATCH_HORZ_MARGIN_BTW_LEDSCREEN_AND_SCREEN);
        int gap = (int) getResources().getDimension(R.dimen.STOPWATCH_VERT_MARGIN_BTW_DOTLEDSCREEN_AND_HEADER);

        LedScreenView screen = new LedScreenView(this);
        screen.setId(4);
        clock = new DigitDisplayView(this, 0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        screen.addView(clock, lp);
        Bitmap digits = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.stopwatch_digits)).getBitmap();
        // The screen is as tall as the digit strip plus four vertical gaps.
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, digits.getHeight() + 4 * gap);
        lp.setMargins(margin, headerHeight, margin, 0);
        contentContainer.addView(screen, lp);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setId(5);
        buttons.setPadding(0, 0, margin, 0);
        Bitmap key = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.button_control_ninepatch)).getBitmap();
        int buttonHeight = key.getHeight() - 2;
        // Three buttons share the width left after four margins, e.g. 1080 px wide with 30 px
        // margins gives (1080 - 120) / 3 = 320 px per face.
        int buttonWidth = (getResources().getDisplayMetrics().widthPixels - 4 * margin) / 3;
        Bitmap face = BitmapUtils.scaleNinePatch(key, buttonWidth, buttonHeight);
        startButton = addRowButton(buttons, START_BUTTON, face);
        lapButton = addRowButton(buttons, LAP_BUTTON, face);
        modeButton = addRowButton(buttons, MODE_BUTTON, face);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, buttonHeight);
        lp.addRule(RelativeLayout.BELOW, screen.getId());
        lp.setMargins(0, gap, 0, gap);
        contentContainer.addView(buttons, lp);

        adapter = new LapAdapter(this);
        list = new ListView(this);
        list.setAdapter(adapter);
        list.setDividerHeight(0);
        list.setBackgroundColor(Color.BLACK);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, buttons.getId());
        lp.setMargins(margin, 0, margin, margin);
        contentContainer.addView(list, lp);
        list.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom - top != oldBottom - oldTop) {
                    // Handed on after this layout, which would drop the new rows' request for another.
                    final int height = bottom - top;
                    list.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setViewHeight(height);
                        }
                    });
                }
            }
        });

        // The mode must be read before showState, which picks labels and list source from it.
        splitMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SETTINGS_STOPWATCH_SPLIT_MODE_KEY", false);
        stopwatch.load(this);
        if (stopwatch.isRunning()) {
            // Resumes ticking from the loaded start.
            stopwatch.resume();
        }
        showState();
    }

    /**
     * Clock, button labels and list as the stopwatch holds them.
     */
    void showState() {
        // While running the clock is left to onTick, so only a stopped watch is set here.
        if (!stopwatch.isRunning()) {
            clock.setTime(stopwatch.getPausedTotalSeconds());
        }
        startButton.setText(stopwatch.isRunning() ? R.string.IDS_PAUSE : R.string.IDS_START);
        lapButton.setText(splitMode ? R.string.IDS_SPLIT : R.string.IDS_LAP);
        modeButton.setText(splitMode ? R.string.IDS_SPLIT_MODE : R.string.IDS_LAP_MODE);

        // Rows are added without notifying, and the adapter is told once after the whole list is
        // rebuilt.
        adapter.clearItems(false);
        ArrayList<Long> times = splitMode ? stopwatch.getSplits() : stopwatch.getLaps();
        for (int i = 0; i < times.size(); i++) {
            adapter.addItem(row(i), false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * One list row: the lap or split word, its 1-based number and the time, e.g. index 2 in lap
     * mode gives the lap word, "3", four spaces, then the formatted time; Locale.US keeps the
     * number in ASCII digits.
     */
    String row(int index) {
        double seconds = splitMode ? stopwatch.getSplitSeconds(index) : stopwatch.getLapSeconds(index);
        return String.format(Locale.US, "%s %d    %s", getString(splitMode ? R.string.IDS_SPLIT : R.string.IDS_LAP),
                index + 1, Stopwatch.formatTime(seconds, ":"));
    }

    @Override
    public void onTick(double totalSeconds, double lapSeconds) {
        clock.setTime(totalSeconds);
    }

    void playSound(int sound) {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true)) {
            SoundManager.getInstance().playSound(sound, 1.0F);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Returns without showState; the view only changes if the dialog's yes button calls
            // back.
            case 3: // reset button
                playSound(4);
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.IDS_CONFIRMATION)
                        .setMessage(R.string.IDS_RESET_ALL_ASKING)
                        .setIcon(R.drawable.icon_about)
                        .setPositiveButton(android.R.string.yes, this)
                        .setNegativeButton(android.R.string.no, null)
                        .show();
                ViewUtils.setDialogTextSize(this, dialog);
                return;
            case START_BUTTON:
                playSound(1);
                // Start cycles three ways: running pauses, paused resumes, never started starts.
                if (stopwatch.isRunning()) {
                    stopwatch.pause();
                } else if (stopwatch.isPaused()) {
                    stopwatch.resume();
                } else {
                    stopwatch.start();
                }
                break;
            case LAP_BUTTON:
                // Lap and split are ignored, and silent, while the watch isn't running.
                if (!stopwatch.isRunning()) {
                    return;
                }
                playSound(5);
                if (splitMode) {
                    stopwatch.addSplit();
                } else {
                    stopwatch.addLap();
                }
                break;
            case MODE_BUTTON:
                playSound(5);
                // The new mode is stored at once so it is the one read back in the next onCreate.
                splitMode = !splitMode;
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean("SETTINGS_STOPWATCH_SPLIT_MODE_KEY", splitMode).apply();
                break;
            default: // menu button
                // Ids 1 and 2 belong to the base class; returning skips showState.
                super.onClick(v);
                return;
        }
        showState();
    }

    /**
     * Yes in the reset dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the yes button has this listener, so which is not checked.
        stopwatch.reset();
        showState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause, so state survives leaving the screen and is reloaded in onCreate.
        stopwatch.save(this);
    }

    @Override
    protected void onDestroy() {
        stopwatch.reset();
        super.onDestroy();
    }
}
