/*
 * Runs a metronome screen that builds an LED-style readout, two rows of three buttons, a tempo
 * wheel and a volume slider, then plays clicks on a Handler from the stored settings. Tempo, meter
 * and subdivision live in the default SharedPreferences. The popups, the keypad and the wheel
 * report changes there, and showSettings and retime reread them after each one. play() sets an
 * anchor time and tick and runs the ticker, which plays a sound, may flash the screen and reposts
 * itself for the next tick. retime moves the anchor when the period changes, stop removes the
 * pending callbacks, and presets are kept as lines of a file through a static list.
 */
package com.solvevia.multi_measures.metronome;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.util.BitmapUtils;
import com.solvevia.multi_measures.util.ViewUtils;
import com.solvevia.multi_measures.widget.AdSupportActivity;
import com.solvevia.multi_measures.widget.BitmapButton;
import com.solvevia.multi_measures.widget.NumPadLayout;
import com.solvevia.multi_measures.widget.PopupDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The metronome: the tempo wheel and its readout (a tap types a tempo on the keypad), time
 * signature, subdivision, play, lock, save and load, and the volume. Playing, each bar has METER
 * beats of SUB_DIVISION ticks; ticks are scheduled against the clock from the start of the run,
 * and from the last tick played once the tempo changes.
 */
public class MetronomeActivity extends AdSupportActivity implements
        SoundPool.OnLoadCompleteListener, TempoWheelView.OnWheelViewEventListener, NumPadLayout.OnKeyPressListener,
        PopupDialog.OnPopupDialogEventListener, VolumeSlider.SliderListener {

    /**
     * View ids of the six buttons; onClick switches on them, and addRowButton below gives button
     * index n the id METER_BUTTON + n, so buttons[0] is meter and buttons[5] is load.
     */
    static final int METER_BUTTON = 10;
    static final int SUBDIVISION_BUTTON = 11;
    static final int PLAY_BUTTON = 12;
    static final int LOCK_BUTTON = 13;
    static final int SAVE_BUTTON = 14;
    static final int LOAD_BUTTON = 15;
    static final String PRESETS_FILE = "metronome_presets.txt";

    /**
     * Static, so the flag outlives this activity instance; only the lock button here flips it.
     */
    public static boolean isWheelLocked = false;
    /**
     * The saved presets, one line each as SavePresetView writes it.
     */
    public static ArrayList<String> savedPresets = new ArrayList<>();

    /**
     * Created on the main thread, so ticks, flash ends and retimed ticks all run there, in order
     * with the click handlers that change the state they read.
     */
    final Handler handler = new Handler();
    TempoWheelView wheel;
    TextView readout;
    VolumeSlider volume;
    View flash;
    NumPadLayout keypad = null;
    /**
     * The digits typed on the keypad so far, at most three; cleared when the keypad opens and on
     * "C".
     */
    String typed = "";
    View popup = null;
    /**
     * Indexed 0 to 5 in the same order as the ids METER_BUTTON to LOAD_BUTTON.
     */
    BitmapButton[] buttons = new BitmapButton[6];

    SoundManager sounds;
    /**
     * Sound names without ".mp3"; soundOfTick's result indexes this array, and "No Sound" makes
     * the ticker skip playing.
     */
    String[] beatSounds = new String[3]; // first beat, main beat, sub beat
    boolean playing = false;
    /**
     * Index of the next tick to play, counted from 0 at play(); the ticker increments it after
     * playing.
     */
    int tick;
    /**
     * anchorTick and anchorTime pair a tick index with its uptime, and tick n is due at anchorTime
     * + round((n - anchorTick) * period).
     */
    int anchorTick;
    long anchorTime;
    /**
     * Milliseconds per tick, fixed until retime recomputes it, while meter and subdivision are
     * reread at every tick.
     */
    double period;

    public static void savePresets(Context context) {
        ViewUtils.writeLines(context, PRESETS_FILE, savedPresets);
    }

    static void loadPresets(Context context) {
        // Cleared first so reloading on a new onCreate does not append the file's lines a second
        // time.
        savedPresets.clear();
        savedPresets.addAll(ViewUtils.readLinesFromFile(context, PRESETS_FILE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPresets(this);
        sounds = SoundManager.getInstance(this);

        buildScreen(true);
        int margin = (int) getResources().getDimension(R.dimen.HORZ_MARGIN_BTW_BUTTON_AND_SCREEN);
        int width = getResources().getDisplayMetrics().widthPixels;

        readout = new TextView(this);
        readout.setId(3);
        readout.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/My-LED-Digital.ttf"));
        readout.setTextColor(ContextCompat.getColor(this, R.color.LED_BLUE));
        readout.setBackgroundColor(Color.BLACK);
        readout.setGravity(Gravity.CENTER);
        readout.setTextSize(TypedValue.COMPLEX_UNIT_PX, 2 * getResources().getDimension(R.dimen.LED_SCREEN_OUTPUT_FONT_SIZE));
        readout.setOnClickListener(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight);
        lp.setMargins(margin, headerHeight, margin, 0);
        contentContainer.addView(readout, lp);

        Bitmap key = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.button_control_ninepatch)).getBitmap();
        int buttonHeight = key.getHeight() - 2;
        // Three buttons share a row with four margins across it: one at each edge and one between
        // each pair.
        Bitmap face = BitmapUtils.scaleNinePatch(key, (width - 4 * margin) / 3, buttonHeight);
        // The buttons sit under the readout, so that their popups open downward over the wheel.
        int rowAbove = readout.getId();
        for (int row = 0; row < 2; row++) {
            LinearLayout line = new LinearLayout(this);
            // Ids 5 and 6 let the second row and the wheel use RelativeLayout.BELOW against the
            // row above.
            line.setId(5 + row);
            line.setPadding(0, 0, margin, 0);
            for (int i = 0; i < 3; i++) {
                buttons[3 * row + i] = addRowButton(line, METER_BUTTON + 3 * row + i, face);
            }
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, buttonHeight);
            lp.addRule(RelativeLayout.BELOW, rowAbove);
            lp.topMargin = margin;
            contentContainer.addView(line, lp);
            rowAbove = line.getId();
        }
        buttons[4].setText(R.string.IDS_SAVE);
        buttons[5].setText(R.string.IDS_LOAD);

        wheel = new TempoWheelView(this);
        wheel.setId(4);
        wheel.setOnWheelViewEventListener(this);
        wheel.setBackgroundColor(Color.BLACK);
        Bitmap image = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.metronome_tempo_wheel)).getBitmap();
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, image.getHeight() + 2 * headerHeight);
        lp.addRule(RelativeLayout.BELOW, rowAbove);
        contentContainer.addView(wheel, lp);

        Bitmap track = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.metronome_volume_track_ninepatch)).getBitmap();
        volume = new VolumeSlider(this, track);
        volume.setOnSliderEventListener(this);
        // Full volume by default; the ticker divides by 100, so 100 plays at 1.0.
        volume.setValue(100);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight / 2);
        lp.addRule(RelativeLayout.BELOW, wheel.getId());
        lp.setMargins(margin, margin, margin, 0);
        contentContainer.addView(volume, lp);

        flash = new View(this);
        // A translucent white overlay over the whole ad container, shown for 80 ms on flashed
        // beats.
        flash.setBackgroundColor(Color.argb(96, 255, 255, 255));
        flash.setVisibility(View.INVISIBLE);
        adContainer.addView(flash, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Runs after all views exist, because it writes to the readout and to buttons 0 to 3.
        showSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Beat sounds from the settings, with the settings page's own defaults.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String[] files = new String[0];
        try {
            files = getAssets().list("sounds/metronome");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stored names win; without one, the default is the name of an entry of the
        // sounds/metronome asset listing picked by its place in that list.
        beatSounds[0] = prefs.getString("SETTINGS_METRONOME_FIRST_BEAT_SOUND_KEY", files[23].replace(".mp3", ""));
        beatSounds[1] = prefs.getString("SETTINGS_METRONOME_MAIN_BEAT_SOUND_KEY", files[22].replace(".mp3", ""));
        beatSounds[2] = prefs.getString("SETTINGS_METRONOME_SUB_BEAT_SOUND_KEY", files[22].replace(".mp3", ""));
        // Reloaded at every resume, so sounds changed in the settings page take effect on return.
        sounds.attach(this);
        sounds.loadSounds(beatSounds);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the ticks and the flash so nothing plays while the screen is hidden; playing must
        // be started again.
        stop();
    }

    /**
     * The readout and the button labels from the stored tempo, meter, subdivision and lock.
     */
    void showSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        readout.setText(String.format(Locale.US, "%d BPM", prefs.getInt("SETTINGS_METRONOME_BPM_KEY", 92)));
        // Shows the meter key over the sub-beat key, both from the settings, e.g. "3/4" with the
        // defaults.
        buttons[0].setText(prefs.getInt("SETTINGS_METRONOME_METER_KEY", 3) + "/" + prefs.getInt("SETTINGS_METRONOME_SUB_BEAT_KEY", 4));
        buttons[1].setText(getString(R.string.IDS_SUBDIVISION) + " " + prefs.getInt("SETTINGS_METRONOME_SUB_DIVISION_KEY", 1));
        // Reads playing, so the PLAY_BUTTON case must change it before calling here.
        buttons[2].setText(playing ? R.string.IDS_STOP : R.string.IDS_START);
        buttons[3].setText(isWheelLocked ? R.string.IDS_LOCKED : R.string.IDS_LOCK);
    }

    /**
     * The sound of tick t of a run: 0 first beat, 1 main beat, 2 sub beat, for meter beats of
     * subdivision ticks each.
     */
    static int soundOfTick(int t, int meter, int subdivision) {
        // Position within a bar of meter * subdivision ticks; e.g. meter 3, subdivision 2 gives a
        // 6-tick bar, so t = 6 gives 0 again.
        int inBar = t % (meter * subdivision);
        // Continuing meter 3, subdivision 2: t = 0 is 0 (first beat), t = 2 and t = 4 are 1 (main
        // beats), and odd t are 2 (sub beats); with subdivision 1 there are no sub beats.
        return inBar == 0 ? 0 : inBar % subdivision == 0 ? 1 : 2;
    }

    /**
     * Milliseconds between ticks at bpm beats a minute of subdivision ticks.
     */
    static double tickPeriod(int bpm, int subdivision) {
        // E.g. 120 bpm with subdivision 2 gives 60000 / 240 = 250 ms; the defaults 92 and 1 give
        // about 652.2 ms.
        return 60000.0 / (bpm * subdivision);
    }

    final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MetronomeActivity.this);
            // Read again on every tick, so a new meter or subdivision changes the accent pattern
            // from the next tick on.
            int meter = prefs.getInt("SETTINGS_METRONOME_METER_KEY", 3);
            int subdivision = prefs.getInt("SETTINGS_METRONOME_SUB_DIVISION_KEY", 1);
            int sound = soundOfTick(tick, meter, subdivision);

            if (!beatSounds[sound].equalsIgnoreCase("No Sound")) {
                sounds.playSound(beatSounds[sound], volume.getValue() / 100f);
            }
            // Only beats flash, never sub beats: the first beat whenever flashing is on, and main
            // beats too only when the flash type is "0".
            if (sound < 2 && prefs.getBoolean("SETTINGS_METRONOME_FLASH_ENABLED_KEY", true)
                    && (sound == 0 || prefs.getString("SETTINGS_METRONOME_FLASH_TYPE_KEY", "0").equals("0"))) {
                flash.setVisibility(View.VISIBLE);
                handler.postDelayed(endFlash, 80);
            }

            // The next tick's time counts from the anchor, so delays don't add up.
            tick++;
            // postAtTime works on SystemClock.uptimeMillis, the same clock anchorTime was taken
            // from, so the due time is absolute, and a late run does not push the later ticks
            // back.
            handler.postAtTime(this, anchorTime + Math.round((tick - anchorTick) * period));
        }
    };

    final Runnable endFlash = new Runnable() {
        @Override
        public void run() {
            flash.setVisibility(View.INVISIBLE);
        }
    };

    void play() {
        playing = true;
        tick = 0;
        anchorTick = 0;
        // Anchors tick 0 at now; the direct run below plays it at once.
        anchorTime = SystemClock.uptimeMillis();
        period = currentPeriod();
        // Plays tick 0 and schedules tick 1, leaving tick at 1, so retime can rely on tick - 1
        // being at least 0 while playing.
        ticker.run();
    }

    void stop() {
        playing = false;
        // Removing both callbacks ends the loop, since the ticker only continues by reposting
        // itself.
        handler.removeCallbacks(ticker);
        handler.removeCallbacks(endFlash);
        flash.setVisibility(View.INVISIBLE);
    }

    double currentPeriod() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return tickPeriod(prefs.getInt("SETTINGS_METRONOME_BPM_KEY", 92), prefs.getInt("SETTINGS_METRONOME_SUB_DIVISION_KEY", 1));
    }

    /**
     * The tempo changed: the next ticks count from the last one played, at the new period.
     */
    void retime() {
        if (playing) {
            // Moves the anchor to the last tick played. E.g. at 500 ms with anchorTick 0 and tick
            // 5, ticks 0 to 4 are done, so anchorTime gains 4 * 500 = 2000 and anchorTick becomes
            // 4.
            anchorTime += Math.round((tick - 1 - anchorTick) * period);
            anchorTick = tick - 1;
            period = currentPeriod();
            // The already posted tick was timed at the old period, so it is replaced. With a new
            // period of 250, tick 5 runs 250 ms after tick 4, and the ticker then goes on from the
            // new anchor.
            handler.removeCallbacks(ticker);
            handler.postAtTime(ticker, anchorTime + Math.round(period));
        }
    }

    void showPopup(View view) {
        // Only the latest popup is tracked; closePopup removes that one view from the ad
        // container.
        popup = view;
        adContainer.addView(view, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    void closePopup() {
        adContainer.removeView(popup);
        popup = null;
        // Every popup close goes through here, so the readout and labels are refreshed and a
        // subdivision change also retimes the ticks.
        wheel.restoreDefaultAngle();
        showSettings();
        retime();
    }

    Point below(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The window point at the bottom centre of a button, where its popup is placed.
        return new Point(at[0] + view.getWidth() / 2, at[1] + view.getHeight());
    }

    @Override
    public void onClick(View v) {
        int margin = (int) getResources().getDimension(R.dimen.HORZ_MARGIN_BTW_BUTTON_AND_SCREEN);
        switch (v.getId()) {
            // The keypad is laid over the whole ad container; its keys arrive in onKey.
            case 3: // the readout: type a tempo
                typed = "";
                keypad = new NumPadLayout(this, 0, getResources().getDisplayMetrics().widthPixels,
                        fullHeight, wheel.getTop(), fullHeight - wheel.getBottom());
                keypad.setListener(this);
                adContainer.addView(keypad, new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                break;
            case METER_BUTTON:
                MeterView meter = new MeterView(this);
                meter.setOnMeterViewEventListener(new MeterView.OnMeterEventListener() {
                    @Override
                    public void onSelectionChanged(boolean selectionChanged) {
                        closePopup();
                    }
                });
                showPopup(meter);
                meter.show(margin, margin, below(v));
                break;
            case SUBDIVISION_BUTTON:
                SubdivisionPopup subdivision = new SubdivisionPopup(this);
                subdivision.setOnSubdivisionViewEventListener(new SubdivisionPopup.SubdivisionListener() {
                    @Override
                    public void onSelectionChanged(boolean selectionChanged) {
                        closePopup();
                    }
                });
                showPopup(subdivision);
                subdivision.show(below(v));
                break;
            case PLAY_BUTTON:
                // The play state flips before showSettings so the button shows Stop while playing
                // and Start otherwise.
                if (playing) {
                    stop();
                } else {
                    play();
                }
                showSettings();
                break;
            case LOCK_BUTTON:
                isWheelLocked = !isWheelLocked;
                // The click sound only plays when the general sound effects setting is on, which
                // defaults to true.
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true)) {
                    com.solvevia.multi_measures.util.SoundManager.getInstance().playSound(2, 1.0F);
                }
                showSettings();
                break;
            case SAVE_BUTTON:
                SavePresetView save = new SavePresetView(this);
                save.setOnPopupDialogEventListener(this);
                showPopup(save);
                save.showSaveDialog(margin, margin, below(v));
                break;
            case LOAD_BUTTON:
                MetronomeLoadDialog load = new MetronomeLoadDialog(this);
                load.setOnPopupDialogEventListener(this);
                showPopup(load);
                load.showActionMenu(margin, margin, below(v));
                break;
            default: // menu and settings buttons
                super.onClick(v);
                break;
        }
    }

    /**
     * Save and load have done their work before they tell which button closed them.
     */
    @Override
    public void onPopupDialogEvent(PopupDialog dialog, int index) {
        // Any button index closes the dialog the same way.
        closePopup();
    }

    @Override
    public void onKey(String key) {
        if (key.equals("Done")) {
            adContainer.removeView(keypad);
            keypad = null;
            if (typed.length() > 0) {
                // Clamped to 40 to 208 bpm; e.g. typing "7" gives 40 and "999" gives 208.
                int bpm = Math.max(40, Math.min(208, Integer.parseInt(typed)));
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("SETTINGS_METRONOME_BPM_KEY", bpm).apply();
                // The wheel is reset so it matches the new tempo, and retime applies the new
                // period if the metronome is playing.
                wheel.restoreDefaultAngle();
                retime();
            }
            // Replaces the typed digits on the readout with the stored tempo, also when Done came
            // with nothing typed.
            showSettings();
            return;
        }

        // Keeps the last three characters. E.g. typed "123" plus "4" makes "1234", cut from index
        // 1 to "234"; with "12" plus "3" nothing is cut.
        typed = key.equals("C") ? "" : (typed + key).substring(Math.max(0, typed.length() - 2));
        // A dash stands in for an empty entry, after "C" or when the keypad is first used.
        readout.setText(typed.length() > 0 ? typed : "-");
    }

    @Override
    public void onWheelChanged() {
        // The wheel has already changed the tempo; this only shows it and, while playing, retimes
        // from the last tick.
        showSettings();
        retime();
    }

    @Override
    public void onWheelReleased() {
    }

    @Override
    public void onValueChanged(VolumeSlider slider, float value) {
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Only logged; playing does not wait for this callback.
        Log.i("MetronomeActivity", "Sound " + sampleId + " loaded: " + status);
    }
}
