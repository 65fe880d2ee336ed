package com.solvevia.multi_measures.timer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.widget.BitmapImageButton;
import com.solvevia.multi_measures.widget.TiledBorderView;
import com.solvevia.multi_measures.util.BitmapUtils;
import com.solvevia.multi_measures.util.SoundManager;

import java.util.Locale;
import java.util.Timer;

/**
 * One timer row. A vertical drag over a unit adjusts the duration, a long horizontal swipe resets
 * it, and a tap opens the picker. The alert goes into the parent and the picker into the
 * grandparent, so both must be RelativeLayouts.
 */
public class TimerCellView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener, CountTimer.Listener, TimerAlertView.AlertDismissListener, DurationPicker.OnDurationPickerEventListener {

    final String tag = this.getClass().getSimpleName();

    //  state
    boolean moved = false;

    //  subviews
    private TiledBorderView background;
    TimerArrowLayout dial = null;
    BitmapImageButton button = null;

    //  model
    CountTimer model = null;

    Point touchStart = null;
    Timer ticker = null;
    DurationPicker picker = null;
    int index, unitIndex = -1;

    //  alert shown when the timer finishes
    TimerAlertView alert = null;

    MediaPlayer player = null;
    String sound;

    //
    //  LIFECYCLE
    //
    public TimerCellView(Context context, int index) {
        super(context);

        this.setBackgroundColor(Color.TRANSPARENT);
        this.setOnTouchListener(this);

        this.index = index;

        player = new MediaPlayer();
        // An empty name means the player has never been given a data source.
        sound = "";

        model = new CountTimer();
        model.initialize();
        model.setListener(this);
        model.setCountDownMode(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("SETTINGS_TIMER_COUNT_DOWN_MODE_KEY", true));

        boolean bLoaded = false;

        //  check whether the saved state should be retained - default is true
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("SETTINGS_TIMER_RETAIN_ENABLED_KEY", true)) {

            //  load saved state
            bLoaded = model.loadFromFile(getContext(), index);
        }

        // The default is used when retention is off or nothing was loaded.
        if (!bLoaded) {

            //  use the default
            model.setDuration(getDefaultDuration());
        }

        //  model ready, build the views
        buildViews();

        //  reflect duration on display
        updateDisplay();

        // Runs after buildViews because the model's callbacks write to dial.
        if (model.isRunning()) {

            //  start ticking again
            model.resume();
        }
    }

    /**
     * Treats duration as whole seconds, e.g. 3725 gives 1 h 2 m 5 s. Overflow wraps once: 98 h + 3
     * gives 1, 58 min + 5 gives 3. Fractions of a second are dropped.
     */
    double increaseTime(int increment, int unitIndex, double duration) {

        int hours = (int) ((duration / 60) / 60);
        int minutes = (int) ((duration / 60) - (hours * 60));
        int seconds = (int) duration - (hours * 60 * 60) - (minutes * 60);

        //  will 'roll over'
        if (unitIndex == 0) {

            hours += increment;

            if (hours > 99) {

                hours -= 99;
                --hours;
            }

        } else if (unitIndex == 1) {

            minutes += increment;

            if (minutes > 59) {

                minutes -= 59;
                --minutes;
            }

        } else if (unitIndex == 2) {

            seconds += increment;

            if (seconds > 59) {

                seconds -= 59;
                --seconds;
            }
        }

        return TimeConverter.toSeconds(hours, minutes, seconds);
    }

    /**
     * Underflow wraps once: 2 min - 5 gives 57, 1 h - 3 gives 98.
     */
    double decreaseTime(int decrement, int unitIndex, double duration) {

        int hours = (int) ((duration / 60) / 60);
        int minutes = (int) ((duration / 60) - (hours * 60));
        int seconds = (int) duration  - (hours * 60 * 60) - (minutes * 60);

        //  will 'roll over' in reverse
        if (unitIndex == 0) {

            hours -= decrement;

            if (hours < 0) {

                hours += 99;
                ++hours;
            }

        } else if (unitIndex == 1) {

            minutes -= decrement;

            if (minutes < 0) {

                minutes += 59;
                ++minutes;
            }

        } else if (unitIndex == 2) {

            seconds -= decrement;

            if (seconds < 0) {

                seconds += 59;
                ++seconds;
            }
        }

        return TimeConverter.toSeconds(hours, minutes, seconds);
    }

    //
    //  PRIVATE
    //
    void buildViews() {

        //  pre-LOLIPOP support
        Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.timer_cell_background_ninepatch);

        Bitmap bkgBitmap = ((BitmapDrawable) d).getBitmap();

        //  inner padding of the 9-patch, used for the dial margins
        int paddings[] = BitmapUtils.getInnerPadding(bkgBitmap);

        //  a physical margin
        int dp8 = (int) getResources().getDimension(R.dimen.TIMER_CELL_HMARGIN);

        //  background - a tiled border view
        background = new TiledBorderView(getContext());
        background.setId(3);
        background.setBitmap(bkgBitmap);
        // The height excludes the 2 border pixels of the 9-patch, e.g. a 102 px bitmap gives 100.
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (bkgBitmap.getHeight() - 2));    //  cut off the 9-patch alignment area
        rlParams.addRule(CENTER_VERTICAL);
        rlParams.setMargins(dp8, 0, dp8, 0);
        background.setLayoutParams(rlParams);
        addView(background);

        //  button - expects the bitmaps to be correct size in drawable
        button = new BitmapImageButton(getContext());
        // This id must match case 1 in onClick.
        button.setId(1);
        button.setOnClickListener(this);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(CENTER_VERTICAL);
        // Aligns to the background's id, so the background must have its id and be added first.
        rlp.addRule(ALIGN_RIGHT, background.getId());
        rlp.setMargins(0, 0, 0, 0);
        button.setLayoutParams(rlp);
        addView(button);

        // Needs button to exist already.
        updateButtonIcon();

        //  dial
        dial = new TimerArrowLayout(getContext());
        dial.setId(2);
        rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(CENTER_VERTICAL);
        rlp.addRule(ALIGN_PARENT_LEFT);
        rlp.addRule(ALIGN_PARENT_RIGHT);
        rlp.setMargins(paddings[0], 0, paddings[2] - dp8, 0);
        dial.setLayoutParams(rlp);
        addView(dial);
    }

    void updateDisplay() {

        //  dial
        if (model.isCountDownMode()) {

            // Count down shows the remainder, e.g. 300 - 45 = 255.
            dial.setTime(model.getDuration() - model.getPausedSeconds());

        } else {

            dial.setTime(model.getPausedSeconds());
        }
    }

    void updateButtonIcon() {

        //  set the drawable
        int rid = 0;

        //  state 0 is running
        if (model.getState() == 0) {

            rid = R.drawable.timer_button_pause;

        } else if (model.isCountDownMode()) {

            rid = R.drawable.timer_button_countdown;

        } else {

            rid = R.drawable.timer_button_countup;
        }

        Bitmap bm = ((BitmapDrawable)getResources().getDrawable(rid)).getBitmap();

        button.setBackgroundBitmap(bm);
    }

    void toggleTimer() {

        //  if sound fx enabled, play the 'pop'
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true)) {

            // The pop plays even when the zero-duration check below returns.
            SoundManager.getInstance().playSound(1, 1.f);
        }

        //  if the duration is zero, don't touch the model
        if (model.getDuration() <= 0.0) {

            return;
        }

        // If the model is in none of these states, only the icon is refreshed.
        if (model.isRunning()) {

            model.pause();

        } else if (model.isPaused()) {

            model.resume();

        } else if (model.isStopped()) {

            model.start();
        }

        updateButtonIcon();
    }

    void resetTimer() {
        model.reset();
        model.setDuration(getDefaultDuration());
        dial.setTime(model.getDuration());
        updateButtonIcon();
    }

    void toggleDirection() {

        model.setCountDownMode(!model.isCountDownMode());

        updateDisplay();
        updateButtonIcon();
    }

    void saveAndStop() {
        stopSound();

        //  save current state for next time
        model.saveToFile(getContext(), index);

        //  stop
        if (model.isRunning()) {

            model.stop();
        }
    }

    void pauseSound() {

        if (sound.length() != 0 && player.isPlaying()) {

            player.pause();
        }
    }

    void resumeSound() {

        if (sound.length() != 0 && !player.isPlaying()) {

            player.start();
        }
    }

    void playSound(String sound, boolean isLooping) {

        try {

            // openFd needs an uncompressed asset. A missing file throws and is caught below,
            // leaving the old name in sound.
            AssetFileDescriptor afd = getContext().getAssets().openFd("sounds/timer/" + sound );

            //   check whether  a sound is already playing
            if (this.sound.length() == 0) {

                //  no sound currently playing, set data source and prepare
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                player.prepare();

                //  make it loop
                player.setLooping(isLooping);

                //  at full volume
                player.setVolume(1, 1);

            } else if (!this.sound.equals(sound)) {

                //  another sound is already playing. Stop it first then set the data source
                stopSound();

                // Returns the player to idle; setDataSource is rejected on a player that already
                // has a source.
                player.reset();

                //  set data source and prepare
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                player.prepare();

                //  make it loop
                player.setLooping(isLooping);

                //  at full volume
                player.setVolume(1, 1);
            }

            // must close the afd now
            afd.close();

            if (!player.isPlaying()) {

                player.start();
            }

            // Recorded only once everything above has succeeded.
            this.sound = sound;

        } catch (Exception any) {

            any.printStackTrace();
        }
    }

    void stopSound() {

        if (sound.length() != 0 && player.isPlaying()) {

            player.stop();
        }

        //  a stopped player can't start again: back to idle, ready for the next alarm
        player.reset();
        sound = "";
    }

    //
    //  TOUCH
    //
    private boolean longPressFired = false;
    private double pressedTime = 0;

    protected void onTouchDown(View v, Point location) {

        // Move and up also return early while running, so touchStart may still hold an earlier
        // touch.
        if (model.isRunning()) {

            //  no adjustments while running
            return;
        }

        moved = false;
        longPressFired = false;

        //  save the touch location
        touchStart = location;
        pressedTime = model.getDuration();
        unitIndex = -1;

        for (int i = 0; i < 3; i++) {

            // centerX is in dial coordinates; adding getLeft converts it to this view's
            // coordinates. A touch right of the third center leaves unitIndex at -1.
            int pos = dial.centerX(i) + dial.getLeft();

            if (touchStart.x < pos) {

                //  this is the selected index
                unitIndex = i;
                break;
            }
        }

        //  flag a long press after 100 ms
        postDelayed(new Runnable() {
            @Override
            public void run() {
            onLongPress();
            }
        }, 100);
    }

    protected void onTouchMove(View v, Point location) {

        //  not valid when running
        if (model.isRunning()) {

            return;
        }

        //  if not moved since touch down, check the touch slop
        if (! moved) {

            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

            //  only a move beyond the touch slop counts as a scroll, scale, drag etc.
            if (!(Math.sqrt((touchStart.x - location.x) * (touchStart.x - location.x) + (touchStart.y - location.y) * (touchStart.y - location.y)) > slop)) {

                return;
            }

        }

        moved = true;

        if (unitIndex != -1) {

            //  calculate the angle from the y axis
            double deltaX = Math.abs(location.x - touchStart.x);
            double deltaY = Math.abs(location.y - touchStart.y);

            // atan2(dx, dy) is the angle from the y axis, e.g. dx 10 and dy 20 give about 26.6
            // degrees, so adjustment is allowed.
            if (Math.atan2(deltaX, deltaY) <= Math.PI / 4) {

                //  user has moved within 45 degrees of the y axis. Allow adjustment
                //  first, update the arrows for the selected unit
                dial.dimArrows(unitIndex);

                // Measured from the touch-down position and pressedTime, so the total drag decides
                // the result, not each small step.
                adjustTime(location); //  change the actual duration based on the diff of touch down / move results
            }
        }
    }

    protected void onTouchUp(View v, Point location) {

        if (model.isRunning()) {

            //  the button will handle the stop
            return;
        }

        dial.resetArrows(unitIndex);

        //  a horizontal swipe resets, a tap shows the picker
        if (moved) {

            //  release position needs to be at least a third of the width away and
            //  release position needs to be within 30 degrees of the x axis

            if (Math.abs(location.x - touchStart.x) >= getWidth() / 3) {

                //  calculate the angle from the x axis
                double deltaX = Math.abs(location.x - touchStart.x);
                double deltaY = Math.abs(location.y - touchStart.y);

                // 30 degrees means dy/dx up to about 0.577, e.g. dx 300 and dy 150 give 26.6
                // degrees, so the timer resets.
                if (Math.atan2(deltaY, deltaX) <= Math.PI / 6) {

                    //  first, clear out the current model and state
                    resetTimer();

                } else if (longPressFired) {

                    //  long press: nothing to do
                }
            }

        } else {

            // A second tap does nothing while a picker is open.
            if (picker == null) {

                //  show the duration picker
                showPicker();
            }
        }
    }

    void onLongPress() {

        longPressFired = true;
    }

    //
    //  PICKER
    //
    void showPicker() {

        int[] pos = {0, 0};

        getLocationInWindow(pos);

        //  create and show the picker
        picker = new DurationPicker(getContext(), index);
        picker.setId(6);
        // The anchor is in window coordinates, at a third of the width and half the height. The
        // same formula is used in observeLayout.
        picker.show(new Point(pos[0] + (getWidth() / 3), pos[1] + getHeight() / 2));
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        picker.setLayoutParams(rlParams);
        picker.setOnDurationPickerEventListener(this);
        ((RelativeLayout) getParent().getParent()).addView(picker);
    }

    boolean hidePicker() {

        boolean bPicker = false;

        if (picker != null) {

            ((RelativeLayout) getParent().getParent()).removeView(picker);
            picker = null;
            bPicker = true;
        }

        return bPicker;
    }

    public void observeLayout() {

        // The listener is one-shot, removed on the first layout; older APIs only have the
        // deprecated removal name.
        ViewTreeObserver vto = getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    getViewTreeObserver().removeOnGlobalLayoutListener(this);

                } else {

                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                if (picker != null) {

                    int[] pos = {0, 0};

                    //  move the anchor as the host view must have moved
                    getLocationInWindow(pos);

                    picker.moveAnchor(new Point(pos[0] + (getWidth() / 3), pos[1] + getHeight() / 2));
                }
            }
        });
    }

    //
    //  BUTTONS
    //
    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {

        case 1:

            toggleTimer();
            break;

        default:
        }
    }

    //
    //  TIMER DELEGATE
    //
    @Override
    public void onDismiss() {

        stopSound();

        //  clean up
        ((RelativeLayout) getParent()).removeView(alert);
        // Clearing the field lets showAlert create a new alert next time.
        alert = null;
    }

    @Override
    public void onRemainingChanged(double remaining) {

        //  reflect on the timer dial
        dial.setTime(remaining);
    }

    @Override
    public void onElapsedChanged(double elapsed) {

        //  reflect on the timer dial
        dial.setTime(elapsed);
    }

    @Override
    public void onTimerFinished(CountTimer timer) {

        //  reflect on the timer dial
        dial.setTime(timer.getDuration());

        //  play the alarm sound chosen in the settings
        String sSoundKey = String.format(Locale.US, "SETTINGS_TIMER_ALARM_SOUND_%d_KEY", index);
        String sLoopKey = String.format(Locale.US, "SETTINGS_TIMER_ALARM_SOUND_LOOP_%d_KEY", index);
        // Default sound per cell, e.g. index 2 plays "sounds/timer/Timer alarm 2.mp3". Looping
        // defaults to on, repeat to off.
        String sDefaultSound = String.format(Locale.US, "Timer alarm %d", index);

        playSound(PreferenceManager.getDefaultSharedPreferences(getContext()).getString(sSoundKey, sDefaultSound) + ".mp3",
                PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(sLoopKey, true));

        //  start again if repeat is enabled
        String sRepeatKey = String.format(Locale.US, "SETTINGS_TIMER_REPEAT_ENABLED_%d_KEY", index);

        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(sRepeatKey, false)) {

            timer.start();
        }

        updateButtonIcon();
        // Does nothing if an alert is already showing.
        showAlert(index);
    }

    @Override
    public void onPicked(boolean accepted) {

        if (accepted) {

            //  cancel alert and start as new
            resetTimer();
        }

        // Runs whether or not the pick was accepted.
        hidePicker(); //  dismisses the picker
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {

        if (e.getAction() == MotionEvent.ACTION_DOWN) {

            onTouchDown(v, new Point((int) e.getX(), (int) e.getY()));

        } else if (e.getAction() == MotionEvent.ACTION_UP) {

            onTouchUp(v, new Point((int) e.getX(), (int) e.getY()));

        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {

            onTouchMove(v, new Point((int) e.getX(), (int) e.getY()));
        }

        // Consuming the press is needed to receive the move and up events that follow.
        return true;
    }

    void adjustTime(Point location) {

        //  adjust time based on y move amount
        int delta = Math.abs(location.y - touchStart.y) / 10 ; // points per unit step

        //  up adds, down subtracts
        double duration;

        if (location.y < touchStart.y) {

            duration = increaseTime(delta, unitIndex, pressedTime);

        } else {

            duration = decreaseTime(delta, unitIndex, pressedTime);
        }

        //  set in model and dial
        model.reset();
        model.setDuration(duration);
        dial.setTime(duration);
    }

    int getDefaultDuration() {

        String sDefaultKey = String.format(Locale.US, "SETTINGS_TIMER_DEFAULT_DURATION_%d_KEY", index);

        //  default to index * 5
        String sdef = String.valueOf(index * 5);

        String sVal = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(sDefaultKey, sdef);

        // An unparsable value keeps index * 5, e.g. 15 for index 3.
        int def = index * 5;

        try {

            def = Integer.parseInt(sVal);

        } catch (NumberFormatException e) {

            e.printStackTrace();
        }

        return def;
    }

    void showAlert(int index) {

        //  create and add the view
        if (alert == null) {

            alert = new TimerAlertView(getContext(), index);

            // Tall enough for the cell plus both caps of the frame. The rules align to this cell's
            // id, so its owner must give it one.
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (getHeight() + alert.getTopCapSize() + alert.getBottomCapSize()));
            rlParams.addRule(ALIGN_LEFT, getId());
            rlParams.addRule(ALIGN_TOP, getId());
            rlParams.setMargins(0, -alert.getTopCapSize(), 0, 0);    //  pull the alert up by its top cap
            alert.setLayoutParams(rlParams);

            alert.setOnTimerAlertListener(this);
            ((RelativeLayout) getParent()).addView(alert);

            //  animate in
            alert.animateShow();
        }
    }
}
