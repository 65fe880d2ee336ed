/*
 * Runs the sound level meter screen: SoundRecorder feeds frames to onSamples, which hands them to
 * SoundAnalyzer and a copy to the waveform page. The analyzer calls back onLevels and onSpectrum,
 * which spread the results over the LED numbers, the gauge, the ladder and the pager's history,
 * spectrum and bar pages. onResume applies the weighting, calibration and response time settings,
 * then starts recording once RECORD_AUDIO is granted; onPause stops it. Header button 3 emails the
 * analyzer's report, and a tap on the maximum asks before resetting it.
 */
package com.solvevia.multi_measures.decibel;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.decibel.analysis.LevelListener;
import com.solvevia.multi_measures.decibel.analysis.SoundAnalyzer;
import com.solvevia.multi_measures.decibel.analysis.SpectrumListener;
import com.solvevia.multi_measures.decibel.audio.SampleListener;
import com.solvevia.multi_measures.decibel.audio.SoundRecorder;
import com.solvevia.multi_measures.decibel.graph.DecibelPagerAdapter;
import com.solvevia.multi_measures.decibel.view.BarGraphView;
import com.solvevia.multi_measures.decibel.view.LedNumberView;
import com.solvevia.multi_measures.decibel.view.RangeGaugeView;
import com.solvevia.multi_measures.util.ViewUtils;
import com.solvevia.multi_measures.widget.AdSupportActivity;
import com.solvevia.multi_measures.widget.LedScreenView;

/**
 * The sound level meter: the microphone's frames go to the analyzer and the waveform page; its
 * levels to the LED numbers, the gauge, the level ladder and the history page; its spectrum to the
 * spectrum and third-octave pages. Records only while shown.
 */
public class DecibelActivity extends AdSupportActivity implements SampleListener, LevelListener,
        SpectrumListener, DialogInterface.OnClickListener {

    public SoundAnalyzer soundAnalyzer;
    /**
     * Delivers frames to this activity as its SampleListener; started in onResume or on a granted
     * permission, stopped in onPause.
     */
    SoundRecorder recorder;
    DecibelPagerAdapter pages;
    ViewPager pager;
    LedNumberView currentNumber;
    LedNumberView[] numbers = new LedNumberView[4]; // min, average, max, peak
    TextView unitLabel;
    RangeGaugeView gauge;
    BarGraphView ladder;
    /**
     * True between onResume and onPause; keeps a permission grant that arrives after the screen
     * was left from starting the recorder.
     */
    boolean shown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The analyzer's listeners are wired before the recorder exists, and recording itself only
        // begins in onResume.
        soundAnalyzer = new SoundAnalyzer();
        soundAnalyzer.setLevelListener(this);
        soundAnalyzer.setSpectrumListener(this);
        recorder = new SoundRecorder(this, this);

        buildScreen(true);
        // Button id 3 is the case in onClick that sends the report.
        addHeaderButton(3, R.drawable.icon_send, 2);
        int margin = (int) getResources().getDimension(R.dimen.HORZ_MARGIN_BTW_BUTTON_AND_SCREEN);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Eurostile LT Medium.ttf");

        LedScreenView screen = new LedScreenView(this);
        // Ids 4 to 8 let each block be placed BELOW the one before it in contentContainer; id 6
        // also marks the maximum for onClick.
        screen.setId(4);
        currentNumber = new LedNumberView(this, 4, "decibel_red");
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        screen.addView(currentNumber, lp);
        unitLabel = label(typeface);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(0, 0, 2 * margin, margin);
        screen.addView(unitLabel, lp);
        // The stacked heights derive from headerHeight: screen 3/2, gauge 2, ladder 1/3, with the
        // pager taking the rest; with headerHeight 120 that gives 180, 240 and 40 pixels, the
        // screen starting 120 below the top.
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 3 * headerHeight / 2);
        lp.setMargins(margin, headerHeight, margin, 0);
        contentContainer.addView(screen, lp);

        LinearLayout row = new LinearLayout(this);
        row.setId(5);
        int[] names = {R.string.IDS_MIN, R.string.IDS_AVERAGE, R.string.IDS_MAX, R.string.IDS_PEAK};
        // Cell i holds names[i] above numbers[i], so both arrays follow the order min, average,
        // max, peak in which onLevels fills them.
        for (int i = 0; i < 4; i++) {
            LinearLayout cell = new LinearLayout(this);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            TextView name = label(typeface);
            name.setTextColor(ContextCompat.getColor(this, R.color.TIMER_NAME_LABEL_COLOR));
            name.setText(names[i]);
            cell.addView(name);
            numbers[i] = new LedNumberView(this, 4, "decibel_blue");
            cell.addView(numbers[i]);
            // Zero width with weight 1 gives the four cells equal shares of the row.
            row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        // The maximum is reset by a tap on it, after asking.
        numbers[2].setOnClickListener(this);
        numbers[2].setId(6);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, screen.getId());
        lp.setMargins(margin, margin, margin, 0);
        contentContainer.addView(row, lp);

        gauge = new RangeGaugeView(this);
        gauge.setId(7);
        gauge.setBackgroundColor(Color.BLACK);
        // The arc's radius is half the height, with MIN and MAX outside it and their values inside.
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2 * headerHeight);
        lp.addRule(RelativeLayout.BELOW, row.getId());
        lp.setMargins(margin, margin, margin, 0);
        contentContainer.addView(gauge, lp);

        ladder = new BarGraphView(this);
        ladder.setId(8);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight / 3);
        lp.addRule(RelativeLayout.BELOW, gauge.getId());
        lp.setMargins(margin, margin, margin, 0);
        contentContainer.addView(ladder, lp);

        // The adapter holds the history, waveform, spectrum and bar views that the callbacks below
        // feed directly.
        pages = new DecibelPagerAdapter(this);
        pager = new ViewPager(this);
        pager.setAdapter(pages);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, ladder.getId());
        lp.setMargins(margin, margin, margin, margin);
        contentContainer.addView(pager, lp);
    }

    /**
     * Shared by the unit label and the four name labels; the size is a pixel dimension, hence
     * COMPLEX_UNIT_PX so it is not scaled again.
     */
    TextView label(Typeface typeface) {
        TextView label = new TextView(this);
        label.setTypeface(typeface);
        label.setTextColor(ContextCompat.getColor(this, R.color.DECIBEL_GRAPH_TEXT_COLOR));
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.LED_SCREEN_OUTPUT_FONT_SIZE));
        return label;
    }

    /**
     * Weighting (default Z, index 3), calibration trim and response time from the settings.
     */
    void applySettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The settings are stored as strings, hence the parsing; the defaults give Z weighting, no
        // calibration trim and the slower 0.5 response.
        int weighting = Integer.parseInt(prefs.getString("SETTINGS_DECIBEL_FREQUENCY_FILTER_KEY2", "3"));
        soundAnalyzer.setWeighting(weighting);
        soundAnalyzer.setCalibration(Integer.parseInt(prefs.getString("SETTINGS_DECIBEL_CALIBRATION_VALUE_KEY2", "0")));
        // Only the value 1 selects 0.2; anything else, including the default 0, gives 0.5.
        soundAnalyzer.setResponseTime(prefs.getString("SETTINGS_DECIBEL_RESPONSE_TIME_KEY2", "0").equals("1") ? 0.2f : 0.5f);
        // The index is clamped to 0..3 before the letter is picked, so 0 gives dB A, 3 gives dB Z,
        // and an out-of-range 7 also gives dB Z.
        unitLabel.setText("dB " + "ABCZ".charAt(Math.max(0, Math.min(3, weighting))));
        pages.histogramView.invalidate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        shown = true;
        // Applied before recording starts, so the first frames are analyzed with the current
        // settings.
        applySettings();

        // Without the permission nothing records here; recording starts in
        // onRequestPermissionsResult once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            recorder.start();
        } else {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, as RECORD_AUDIO is the only permission requested.
        if (shown && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recorder.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        shown = false;
        // Paired with the start in onResume, so the recorder runs only while the screen is
        // resumed.
        recorder.stop();
    }

    /**
     * On the recorder's thread, with its one reused buffer.
     */
    @Override
    public void onSamples(short[] samples) {
        // The analyzer is handed the buffer itself and the waveform page a copy, because the
        // recorder refills the same buffer with the next frame.
        soundAnalyzer.processSamples(samples);
        pages.waveView.setSamples(samples.clone());
    }

    @Override
    public void onLevels(float responseTime, double current, double minimum, double maximum, double average, double peak) {
        // Each level set updates every display: the history with its response time, the big
        // number, the four statistics in the order of numbers, the gauge and the ladder.
        pages.histogramView.addSample(responseTime, current);
        currentNumber.setNumber(current);
        numbers[0].setNumber(minimum);
        numbers[1].setNumber(average);
        numbers[2].setNumber(maximum);
        numbers[3].setNumber(peak);
        gauge.setRange(current, minimum, maximum);
        ladder.setLevel(current);
    }

    @Override
    public void onSpectrum(double[] frequencies, double[] levels, double[] peakHold, double peakFrequency, double peakBinIndex) {
        // Both spectrum pages get the same arrays: levels, peak-hold levels, and the peak's
        // frequency and bin index.
        pages.fftView.setData(frequencies, levels, peakHold, peakFrequency, peakBinIndex);
        pages.barView.setSpectrum(frequencies, levels, peakHold, peakFrequency, peakBinIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 3: // send the report
                // Emails the analyzer's summary report with no recipient filled in.
                ViewUtils.sendEmail(this, "mailto:", getString(R.string.IDS_SUMMARY_REPORT), soundAnalyzer.getReport(), null);
                break;
            case 6: // the maximum
                // Yes is routed to onClick(DialogInterface, int) below; No only closes the dialog.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.IDS_CONFIRMATION)
                        .setMessage(R.string.IDS_RESET_MAX_VALUE_ASKING)
                        .setPositiveButton(android.R.string.yes, this)
                        .setNegativeButton(android.R.string.no, null)
                        .show();
                // Called after show, once the dialog's views have been created.
                ViewUtils.setDialogTextSize(this, dialog);
                break;
            default: // menu and settings buttons
                // Any other id is left to AdSupportActivity's handling.
                super.onClick(v);
                break;
        }
    }

    /**
     * Yes to resetting the maximum.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button is wired here, so which needs no check; the shown maximum is
        // zeroed at once rather than on the next level update.
        soundAnalyzer.resetMax();
        numbers[2].setNumber(0);
    }
}
