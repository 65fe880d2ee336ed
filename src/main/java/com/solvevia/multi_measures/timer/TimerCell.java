/*
 * Builds one timer row on Android: a nine-patch background, an LED readout and a start/stop button
 * over a CTimer, and turns touches on the row into timer edits. The constructor restores the last
 * session or a per-tag default duration from shared preferences, then builds the subviews and
 * refreshes them. A tap opens a duration picker in the grandparent layout, a vertical drag over an
 * LED unit rewrites the duration from the value captured at touch-down, and a long horizontal
 * swipe resets it; all three are ignored while the timer runs. CTimer callbacks drive the LED, and
 * the done callback plays an asset alarm, may restart the timer and shows an alert in the parent
 * layout. onDestroy saves the session and releases the MediaPlayer.
 */
package com.solvevia.multi_measures.timer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.custom_controls.SPButton;
import com.solvevia.multi_measures.custom_controls.SPScale9ImageView;
import com.solvevia.multi_measures.utilities.ImageUtility;
import com.solvevia.multi_measures.utilities.SoundUtility;

import java.util.Locale;
import java.util.Timer;

public class TimerCell extends RelativeLayout
        implements View.OnClickListener, View.OnTouchListener,
        CTimer.OnTimerEventListener, TimerAlertView.OnTimerAlertListener,
        TimerDurationPicker.OnDurationPickerEventListener{

    final String tag = getClass().getSimpleName();
    /**
     * View ids given to the subviews; onClick matches BUTTON_START_STOP, and BACKGROUND_VIEW is
     * the anchor that the button's ALIGN_RIGHT rule points at.
     */
    public class Define {
        public static final int BUTTON_START_STOP           = 1;
        public static final int LED_VIEW                    = 2;
        public static final int BACKGROUND_VIEW             = 3;
    }

    /**
     * Which LED field a drag edits; the values 0 to 2 double as the unit index passed to the LED
     * view, and NONE means the touch landed right of every unit.
     */
    public class TimeUnit {
        public static final int TIMER_UNIT_NONE             = -1;
        public static final int TIMER_UNIT_HOUR             = 0;
        public static final int TIMER_UNIT_MINUTE           = 1;
        public static final int TIMER_UNIT_SECOND           = 2;
    }

    /**
     * Set once a touch travels past the system touch slop; onTouchUp uses it to tell a tap, which
     * opens the picker, from a swipe.
     */
    boolean mIsMoved            = false;
    TimerLEDView mLEDView       = null;
    SPButton mStartStopButton   = null;
    CTimer mTimer               = null;
    Point mDownPoint            = null;
    Timer mTimerSlide           = null;
    private SPScale9ImageView mBackgroundView;
    private boolean mSlideDisabled = false;
    /**
     * Duration captured at touch-down; every move step is computed from it rather than from the
     * current value, so a drag sets an absolute change, not a cumulative one.
     */
    private double  mOriginInterval = 0;
    TimerDurationPicker mDurationPicker = null;
    int mEditUnit               = TimeUnit.TIMER_UNIT_NONE;
    TimerAlertView mAlertView   = null;
    int mTag                    = 0;
    MediaPlayer mAlarmPlayer;
    /**
     * Asset name currently set on mAlarmPlayer; it stays empty until the first alarm, and the
     * sound helpers use that to skip calls on a player with no data source.
     */
    String mLoadedFile;

    @Deprecated
    public TimerCell(Context context) {
        super(context);
        // Not meant to be used; call TimerCell(Context, int) instead.
    }

    /**
     * timer_tag selects this cell's saved session and every per-tag preference key, and sets the
     * fallback duration of five times the tag.
     */
    public TimerCell(Context context, int timer_tag) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        setOnTouchListener(this);

        mTag = timer_tag;
        mAlarmPlayer = new MediaPlayer();
        mLoadedFile  = "";

        mTimer = new CTimer();
        mTimer.init();
        mTimer.setTimerEventListener(this);
        boolean bLoaded = false;
        // Retaining the last session defaults to on; when it is off or nothing is loaded, the
        // per-tag default duration is used.
        boolean bRetainEnabled = PreferenceManager.getDefaultSharedPreferences(getContext()).
                getBoolean("SETTINGS_TIMER_RETAIN_ENABLED_KEY", true);
        if (bRetainEnabled)
            bLoaded = mTimer.loadLastSessionWithID(getContext(), mTag);
        if (!bLoaded) {
            mTimer.setTimeInterval(getDefaultDuration());
        }

        // Subviews must exist before updateLED, which writes to mLEDView; a restored running timer
        // is resumed only after the LED view is built.
        initSubviews();
        updateLED();

        if (mTimer.isRunning()) {
            mTimer.resume();
        }

    }

    void initSubviews() {
        // Background View
        Resources res = getResources();
        // The background view is two pixels shorter than the bitmap, and getContentCapSizes gives
        // the content insets that later become the LED's side margins.
        BitmapDrawable bgDrawable = (BitmapDrawable) res.getDrawable(R.drawable.timer_cell_background_ninepatch);
        Bitmap bgBmp = bgDrawable.getBitmap();
        int[] margins = ImageUtility.getContentCapSizes(bgBmp);
        int hMargin = (int) res.getDimension(R.dimen.TIMER_CELL_HMARGIN);

        mBackgroundView = new SPScale9ImageView(getContext());
        mBackgroundView.setId(Define.BACKGROUND_VIEW);
        mBackgroundView.setBitmap(bgBmp);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bgBmp.getHeight() - 2);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(hMargin, 0, hMargin, 0);
        mBackgroundView.setLayoutParams(params);
        addView(mBackgroundView);

        // Start/Stop Button
        mStartStopButton = new SPButton(getContext());
        mStartStopButton.setId(Define.BUTTON_START_STOP);
        mStartStopButton.setOnClickListener(this);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_RIGHT, mBackgroundView.getId());
        params.setMargins(0, 0, 0, 0);
        mStartStopButton.setLayoutParams(params);
        addView(mStartStopButton);
        updateStartStopButtonState();

        // LED View
        mLEDView = new TimerLEDView(getContext());
        mLEDView.setId(Define.LED_VIEW);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The LED spans the cell but is inset by the left cap and by the right cap less hMargin,
        // keeping it inside the background's content area.
        params.setMargins(margins[0], 0, margins[2] - hMargin, 0);
        mLEDView.setLayoutParams(params);
        addView(mLEDView);
    }


    //////////////////////////////////////////////
    // Private functions
    //////////////////////////////////////////////
    void updateLED() {
        // In countdown mode the display shows what is left, interval minus elapsed; otherwise it
        // shows elapsed time.
        if (mTimer.isCountdownMode()) {
            mLEDView.setTime(mTimer.getTimeInterval() - mTimer.lastElapsedSeconds());
        }
        else
            mLEDView.setTime(mTimer.lastElapsedSeconds());
    }

    void updateStartStopButtonState() {
        int mode = mTimer.getState();
        int resId = 0;
        // State 0 shows the pause image; any other state shows the countdown or count-up image for
        // the current mode.
        if (mode == 0)
            resId = R.drawable.timer_button_pause;
        else if (mTimer.isCountdownMode())
            resId = R.drawable.timer_button_countdown;
        else
            resId = R.drawable.timer_button_countup;

        Resources res = getResources();
        BitmapDrawable drawable = (BitmapDrawable) res.getDrawable(resId);
        Bitmap bmp = drawable.getBitmap();

        mStartStopButton.setBackgroundBitmap(bmp);

    }

    void onStartStop() {
        boolean bSoundEnabled = PreferenceManager.getDefaultSharedPreferences(getContext()).
                getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true);
        if (bSoundEnabled)
            SoundUtility.getInstance().playSound(1, 1.0f);

        // Only an interval above zero lets the button change state: running pauses, paused
        // resumes, stopped starts, and the image is then refreshed.
        if (mTimer.getTimeInterval() <= 0) {

        } else {
            if (mTimer.isRunning()) {
                mTimer.pause();
            } else if (mTimer.isPaused()) {
                mTimer.resume();
            } else if (mTimer.isStopped()) {
                mTimer.start();
            }
            updateStartStopButtonState();
        }
    }

    /**
     * Clears the timer and reloads the per-tag default, so a reset discards any duration set by
     * dragging.
     */
    void reset() {
        mTimer.reset();
        mTimer.setTimeInterval(getDefaultDuration());
        mLEDView.setTime(mTimer.getTimeInterval());
        updateStartStopButtonState();
    }

    int getDefaultDuration() {
        // Reads the value as a string; a missing key gives five times the tag, and an unparsable
        // one keeps that same fallback. For example, tag 3 with no stored value yields 15.
        String sKey = String.format(Locale.US, "SETTINGS_TIMER_DEFAULT_DURATION_%d_KEY", mTag);
        String sValue = PreferenceManager.getDefaultSharedPreferences(getContext()).
                getString(sKey, String.valueOf(mTag * 5));
        int duration = mTag * 5;
        try {
            duration = Integer.parseInt(sValue);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return duration;
    }

    void switchTimerMode() {
        mTimer.setCountdownMode(!mTimer.isCountdownMode());
        updateLED();
        updateStartStopButtonState();
    }

    /**
     * Only one alert exists at a time; a second done event while one is showing leaves it as is.
     */
    void showAlertWithIndex(int index) {
        if (null == mAlertView) {
            mAlertView = new TimerAlertView(getContext(), index);
            // The alert is taller than the cell by both caps and shifted up by the top cap, so its
            // border overhangs the cell; it is aligned to this cell by id inside the parent, which
            // must be a RelativeLayout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getHeight() + mAlertView.getTopCapSize() + mAlertView.getBottomCapSize());
            params.addRule(RelativeLayout.ALIGN_LEFT, getId());
            params.addRule(RelativeLayout.ALIGN_TOP, getId());
            params.setMargins(0, -mAlertView.getTopCapSize(), 0, 0);
            mAlertView.setLayoutParams(params);
            mAlertView.setOnTimerAlertListener(this);

            ((RelativeLayout)getParent()).addView(mAlertView);
            mAlertView.showMe();
        }
    }

    void onDestroy() {
        // The session is saved before a running timer is stopped, so the stored state still
        // reflects the running timer; the player is released last and can't be used afterward.
        stopSoundAlarm();
        mTimer.saveLastSessionWithID(getContext(), mTag);
        if (mTimer.isRunning())
            mTimer.stop();
        mAlarmPlayer.release();
    }

    //////////////////////////////////////////////
    // CTimerEvent Listener
    //////////////////////////////////////////////
    @Override
    public void onTimerRemained(double remain) {
        mLEDView.setTime(remain);
    }

    @Override
    public void onTimerElapsed(double elapsed) {
        mLEDView.setTime(elapsed);
    }

    @Override
    public void onTimerDone(CTimer sender) {
        // Shows the full interval, then looks up the per-tag alarm name (default "Timer alarm "
        // plus the tag) and plays it from assets with .wav appended, looping unless that
        // preference is off.
        mLEDView.setTime(sender.getTimeInterval());

        // Play sound effect
        String sKeySound = String.format(Locale.US, "SETTINGS_TIMER_ALARM_SOUND_%d_KEY", mTag);
        String sKeyLooping = String.format(Locale.US, "SETTINGS_TIMER_ALARM_SOUND_LOOP_%d_KEY", mTag);
        String sDefaultSound = String.format(Locale.US, "Timer alarm %d", mTag);
        String sSound = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(sKeySound, sDefaultSound);
        boolean bLoop =  PreferenceManager.getDefaultSharedPreferences(getContext()).
                getBoolean(sKeyLooping, true);
        playSoundAlarm(sSound + ".wav", bLoop);

        // Repeat if available
        String sKey = String.format(Locale.US, "SETTINGS_TIMER_REPEAT_ENABLED_%d_KEY", mTag);
        // Repeat is off by default; when it is on, the same timer is started again before the
        // button image is refreshed, so the image matches the restarted state.
        boolean bRepeat = PreferenceManager.getDefaultSharedPreferences(getContext()).
                getBoolean(sKey, false);
        if (bRepeat) {
            sender.start();
        }

        // Update UI
        updateStartStopButtonState();
        // Show alert view
        showAlertWithIndex(mTag);
    }

    /**
     * Opens the asset under sounds/timer. The player is configured only on the first alarm or when
     * the file name changes, and in the second case it is stopped and reset first. Asking for the
     * same file again keeps the earlier looping setting and only starts the player if it is idle.
     */
    void playSoundAlarm(String fileName, boolean willLoop) {
        try {
            AssetFileDescriptor descriptor = getContext().getAssets().openFd("sounds/timer/" + fileName);
            if (mLoadedFile.length() == 0) {
                mAlarmPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                mAlarmPlayer.prepare();
                mAlarmPlayer.setLooping(willLoop);
                mAlarmPlayer.setVolume(1.0f, 1.0f);
            } else if (!mLoadedFile.equals(fileName)) {
                stopSoundAlarm();
                mAlarmPlayer.reset();
                mAlarmPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                mAlarmPlayer.prepare();
                mAlarmPlayer.setLooping(willLoop);
                mAlarmPlayer.setVolume(1.0f, 1.0f);
            }

            // The descriptor is closed after prepare has read from it; any failure, such as a
            // missing asset, is printed and the alarm stays silent.
            descriptor.close();
            if (!mAlarmPlayer.isPlaying())
                mAlarmPlayer.start();

            mLoadedFile = fileName;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like resume and stop below, this returns early until some alarm file has been loaded, since
     * the player has no data source before that.
     */
    void pauseSoundAlarm() {
        if (mLoadedFile.length() == 0)
            return;
        if (mAlarmPlayer.isPlaying())
            mAlarmPlayer.pause();
    }

    void resumeSoundAlarm() {
        if (mLoadedFile.length() == 0)
            return;
        if (!mAlarmPlayer.isPlaying())
            mAlarmPlayer.start();
    }

    void stopSoundAlarm() {
        if (mLoadedFile.length() == 0)
            return;
        if (mAlarmPlayer.isPlaying())
            mAlarmPlayer.stop();
    }

    //////////////////////////////////////////////
    // Listener
    //////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        switch (viewID) {
            case Define.BUTTON_START_STOP:
                onStartStop();
                break;
        }
    }

    @Override
    public void onTimerAlertDismiss() {
        stopSoundAlarm();
        ((RelativeLayout)getParent()).removeView(mAlertView);
        mAlertView = null;
    }

    //////////////////////////////////////////////
    // Touch Handling
    //////////////////////////////////////////////
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event is consumed by returning true, so the row keeps receiving MOVE and UP after
        // DOWN; other actions such as cancel are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            onTouchDown(v, new Point((int)event.getX(), (int)event.getY()));
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            onTouchUp(v, new Point((int)event.getX(), (int)event.getY()));
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            onTouchMove(v, new Point((int)event.getX(), (int)event.getY()));
        }
        return true;

    }

    protected void onTouchDown(View downView, Point downPoint) {
        // Edits are blocked while the timer runs, here and in the up and move handlers.
        if (mTimer.isRunning()) {
            return;
        }

        mIsMoved = false;
        mSlideDisabled = false;
        mDownPoint = downPoint;
        mOriginInterval = mTimer.getTimeInterval();

        // Find the LED unit (hour / minute / second) under the touch point
        mEditUnit = TimeUnit.TIMER_UNIT_NONE;
        // Units are scanned left to right, with i and unit advancing together. The first unit
        // whose right edge, shifted into this cell by the LED's left, lies beyond the touch x is
        // chosen; a touch right of the seconds field leaves NONE.
        int end = 0;
        int startUnit = TimeUnit.TIMER_UNIT_HOUR;
        int endUnit = TimeUnit.TIMER_UNIT_SECOND;
        for (int i = 0, unit = startUnit; unit <= endUnit; unit++, i++) {
            end = mLEDView.getRightOfUnit(i + startUnit);
            end += mLEDView.getLeft();
            if (mDownPoint.x < end) {
                mEditUnit = i + startUnit;
                break;
            }
        }

        // The press clears mSlideDisabled, and 100 ms later disableSlide sets it.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                TimerCell.this.disableSlide();
            }
        }, 100);
    }

    void disableSlide() {
        mSlideDisabled = true;
    }



    protected void onTouchUp(View upView, Point upPoint) {
        if (mTimer.isRunning()) {
            return;
        }

        // Stops any edit animation started in onTouchMove.
        mLEDView.stopAnimation(mEditUnit);

        if (mIsMoved) {
            // Here the angle is measured from horizontal. Example: width 900, a 320 px swipe with
            // 100 px of vertical drift gives about 17 degrees and passes both the width/3 (300)
            // and 30 degree tests, so the timer resets.
            double xGap = Math.abs(upPoint.x - mDownPoint.x);
            double yGap = Math.abs(upPoint.y - mDownPoint.y);
            double angle = Math.atan2(yGap, xGap);
            // A long, mostly horizontal swipe resets the timer
            if (xGap >= getWidth() / 3 && angle <= Math.PI / 6) {
                reset();
            }
        } else {
            // A touch that never passed the slop is a tap; it opens the picker unless one is
            // already open.
            if (null == mDurationPicker) {
                openDurationPicker();
            }
        }
    }

    void openDurationPicker() {
        int[] location = {0, 0};
        getLocationInWindow(location);
        mDurationPicker = new TimerDurationPicker(getContext(), mTag);
        mDurationPicker.setId(Define.LED_VIEW + 4);
        // The picker is anchored in window coordinates one third across and half down this cell;
        // it fills the grandparent, which must be a RelativeLayout.
        mDurationPicker.construct(new Point(location[0] + getWidth() / 3, location[1] + getHeight() / 2));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mDurationPicker.setLayoutParams(params);
        mDurationPicker.setOnDurationPickerEventListener(this);

        ((RelativeLayout)getParent().getParent()).addView(mDurationPicker);
    }

    boolean closeDurationPicker() {
        // Returns true only when a picker was open and has been removed.
        boolean bRet = false;
        if (null != mDurationPicker) {
            ((RelativeLayout)getParent().getParent()).removeView(mDurationPicker);
            mDurationPicker = null;
            bRet = true;
        }
        return bRet;
    }

    protected void onTouchMove(View moveView, Point movePoint) {
        if (mTimer.isRunning()) {
            return;
        }

        if (!mIsMoved) {
            // Until the finger leaves the slop radius nothing is edited; once past it, mIsMoved
            // stays set for the rest of the gesture.
            ViewConfiguration vc = ViewConfiguration.get(getContext());
            int slop = vc.getScaledTouchSlop();
            double distance = Math.sqrt((mDownPoint.x - movePoint.x) * (mDownPoint.x - movePoint.x)
                    + (mDownPoint.y - movePoint.y) * (mDownPoint.y - movePoint.y));
            if (distance > slop) {
                mIsMoved = true;
            } else {
                return;
            }
        }

        mIsMoved = true;
        if (mEditUnit != TimeUnit.TIMER_UNIT_NONE) {
            double xGap = Math.abs(movePoint.x - mDownPoint.x);
            double yGap = Math.abs(movePoint.y - mDownPoint.y);
            // The arguments are swapped compared with onTouchUp, so the angle is measured from
            // vertical. For example, 30 px sideways and 60 px down gives about 27 degrees and
            // edits, while 60 px sideways and 30 px down does not.
            double angle = Math.atan2(xGap, yGap);
            // Only mostly vertical drags edit the duration
            if (angle <= Math.PI / 4) {
                mLEDView.startAnimate(mEditUnit);
                onMovePoint(movePoint);
            }
        }

    }

    void onMovePoint(Point movePoint) {

        // update new duration
        int durValue = Math.abs(movePoint.y - mDownPoint.y) / 10;
        double dInterval = 0;

        if (movePoint.y < mDownPoint.y) {
            // Add time
            dInterval = addTimeDuration(durValue, mEditUnit, mOriginInterval);
        } else {
            // Sub time
            dInterval = subTimeDuration(durValue, mEditUnit, mOriginInterval);
        }
        // The timer is reset so elapsed time starts over from the new interval, and the LED shows
        // that interval directly.
        mTimer.reset();
        mTimer.setTimeInterval(dInterval);
        mLEDView.setTime(dInterval);
    }

    double addTimeDuration(int duration, int mEditUnit, double iniInterval) {
        // Splits a seconds interval into fields; for example, 3725 gives 1 h, 2 min, 5 s. Only the
        // edited field changes, and it wraps without carrying into the next field.
        int hour = (int)((iniInterval/60)/60);
        int min = (int)((iniInterval / 60) - (hour * 60));
        int sec = (int)(iniInterval - (hour * 60 * 60) - (min * 60));
        if (mEditUnit == TimeUnit.TIMER_UNIT_HOUR) {
            hour += duration;
            while (hour > 99) {
                // Hours wrap past 99 back toward 0, as often as it takes. For example, 95 + 7 = 102
                // becomes 2. Minutes and seconds wrap the same way past 59.
                hour = hour - 99 - 1;
            }
        } else if (mEditUnit == TimeUnit.TIMER_UNIT_MINUTE) {
            min += duration;
            while (min > 59) {
                min = min - 59 - 1;
            }
        } else if (mEditUnit  == TimeUnit.TIMER_UNIT_SECOND) {
            sec += duration;
            while (sec > 59) {
                sec = sec - 59 - 1;
            }
        }
        return CTimeData.getTimeInterval(hour, min, sec);
    }

    /**
     * Overload that starts from the timer's current interval instead of a captured origin.
     */
    double addTimeDuration(int duration, int mEditUnit) {
        double iniInterval = mTimer.getTimeInterval();
        return addTimeDuration(duration, mEditUnit, iniInterval);
    }

    double subTimeDuration(int duration, int mEditUnit, double iniInterval) {
        // Same split as addTimeDuration; the edited field is lowered and wrapped, and the other
        // fields stay as they were.
        int hour = (int)((iniInterval/60)/60);
        int min = (int)((iniInterval / 60) - (hour * 60));
        int sec = (int)(iniInterval - (hour * 60 * 60) - (min * 60));
        if (mEditUnit == TimeUnit.TIMER_UNIT_HOUR) {
            hour -= duration;
            while (hour < 0) {
                // A negative count wraps up by 100, as often as it takes. For example, 3 − 5 = −2
                // becomes 98. Minutes and seconds add 60 instead.
                hour = hour + 99 + 1;
            }
        } else if (mEditUnit == TimeUnit.TIMER_UNIT_MINUTE) {
            min -= duration;
            while (min < 0) {
                min = min + 59 + 1;
            }
        } else if (mEditUnit  == TimeUnit.TIMER_UNIT_SECOND) {
            sec -= duration;
            while (sec < 0) {
                sec = sec + 59 + 1;
            }
        }
        return CTimeData.getTimeInterval(hour, min, sec);
    }

    /**
     * Subtracts from the timer's current interval instead of a captured origin.
     */
    double subTimeDuration(int duration, int mEditUnit) {
        double iniInterval = mTimer.getTimeInterval();
        return subTimeDuration(duration, mEditUnit, iniInterval);
    }

    @Override
    public void onDurationSelected(boolean bSelected) {
        // A confirmed selection reloads the per-tag default through reset; either way the picker
        // closes.
        if (bSelected)
            reset();
        closeDurationPicker();
    }

    public void relayoutDurationPicker() {
        // Registers a one-shot layout listener. On its first call it removes itself, using the
        // newer method from Jelly Bean on, then re-anchors an open picker at the same point
        // openDurationPicker uses.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        if (null != mDurationPicker) {
                            int[] location = {0, 0};
                            getLocationInWindow(location);
                            mDurationPicker.relayoutBorder(new Point(location[0] + getWidth() / 3, location[1] + getHeight() / 2));
                        }
                    }
                });
    }

}
