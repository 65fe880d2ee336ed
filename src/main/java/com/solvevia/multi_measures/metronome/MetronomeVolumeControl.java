package com.solvevia.multi_measures.metronome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.utilities.ImageUtility;

/**
 * A horizontal volume slider made of a min icon, a max icon, and a draggable thumb over a
 * nine-patch-scaled track.
 */
public class MetronomeVolumeControl extends RelativeLayout implements View.OnTouchListener {

    // ============================== Members ===============================

    final String tag = this.getClass().getSimpleName();

    private ImageView mMinView = null;
    private ImageView mMaxView = null;
    private ImageView mNobView = null;

    private Bitmap mBackgroundBitmap = null;

    private Bitmap mSliderBitmap = null;

    OnSliderEventListener mListener = null;

    int mWidth = 0;
    boolean mIsContinuousUpdate = true;

    Point mPrevPoint = null;
    float mCurValue = 50f;
    float mMinValue = 0f;
    float mMaxValue = 100f;
    float mStepValue = 1f;

    // =========================== Constructor =============================

    @Deprecated
    public MetronomeVolumeControl(Context context) {
        super(context);
    }

    public MetronomeVolumeControl(Context context, Bitmap sliderBitmap) {
        super(context);

        // A ViewGroup skips onDraw by default, and the background bitmap is drawn there.
        this.setWillNotDraw(false);
        mSliderBitmap = sliderBitmap;

        initSubviews();

        this.setOnTouchListener(this);
    }

    // --- Creates and initializes all sub-views which comprise the slider view ---
    void initSubviews() {

        // *** Minimum volume icon ***
        mMinView = new ImageView(this.getContext());
        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.metronome_volume_min)).getBitmap();
        mMinView.setImageBitmap(bitmap);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The width is set explicitly because later thumb arithmetic reads layoutParams.width,
        // which would otherwise hold the WRAP_CONTENT constant rather than pixels.
        layoutParams.width = bitmap.getWidth();
        mMinView.setLayoutParams(layoutParams);
        this.addView(mMinView);

        // *** Maximum volume icon ***
        mMaxView = new ImageView(this.getContext());
        bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.metronome_volume_max)).getBitmap();
        mMaxView.setImageBitmap(bitmap);
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.width = bitmap.getWidth();
        mMaxView.setLayoutParams(layoutParams);
        this.addView(mMaxView);

        // *** Thumb, positioned through its left margin ***
        mNobView = new ImageView(this.getContext());
        bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.metronome_volume_nob)).getBitmap();
        mNobView.setImageBitmap(bitmap);
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.width = bitmap.getWidth();
        mNobView.setLayoutParams(layoutParams);
        this.addView(mNobView);
    }

    // ========================= Drawing ===========================

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        // Scale the background bitmap to fit the slider width.
        if ((w != oldw) || (h != oldh)) {
            // This rebuilds only when the size actually changes. The thumb position depends on
            // mWidth, so it is recomputed here, after layout.
            mBackgroundBitmap = ImageUtility.scale9Bitmap(mSliderBitmap, w, mSliderBitmap.getHeight() - 2);
            // Usable track width is the view width minus both icons. For example, w = 300 with
            // 40-pixel icons gives mWidth = 220.
            mWidth = w - mMinView.getLayoutParams().width - mMaxView.getLayoutParams().width;
            updateThumbPosition();
        }
    }

    // --- Updates the position of the thumb ---
    void updateThumbPosition() {
        int nobWidth = mNobView.getLayoutParams().width;
        // The thumb's left edge may travel only sliderLen pixels so that its right edge never
        // passes the max icon. For example, 220 - 20 = 200.
        int sliderLen = mWidth - nobWidth;
        // Position of thumb according to current value
        float pos = (float) (mCurValue - mMinValue) / (mMaxValue - mMinValue);
        // The left margin is measured from the view's left, so the min icon width is added back.
        // For example, value 50 of 0..100 gives pos 0.5, and x = 200 * 0.5 + 40 = 140.
        int x = (int) ((float) sliderLen * pos + mMinView.getLayoutParams().width);
        ((RelativeLayout.LayoutParams) mNobView.getLayoutParams()).leftMargin = x;
        // Reassigning the same params object is what requests a relayout after the margin was
        // changed in place.
        mNobView.setLayoutParams(mNobView.getLayoutParams());
    }

    // --- Draws the view ---
    @Override
    protected void onDraw(Canvas canvas) {

        int height = this.getHeight();

        // *** Background ***
        if (mBackgroundBitmap != null) {
            canvas.drawBitmap(mBackgroundBitmap, 0, (height - mBackgroundBitmap.getHeight()) / 2, null);
        }

        this.setDrawingCacheEnabled(true);
    }

    // ========================= Interaction ===========================

    // --- Interface of an event listener we would like to expose ---
    public interface OnSliderEventListener {
        public void onSliderValueChanged(MetronomeVolumeControl slider, float value);
    }

    // --- Dispatches touch events ---
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            onTouchDown(v, new Point((int) event.getX(), (int) event.getY()));
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            onTouchUp(v, new Point((int) event.getX(), (int) event.getY()));
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            onTouchMove(v, new Point((int) event.getX(), (int) event.getY()));
        }
        // Consuming every event, including ACTION_DOWN, is required to keep receiving the MOVE and
        // UP events of the gesture.
        return true;
    }

    // --- Updates the value of the slider using a new point and moves the thumb ---
    void updateWithNewPoint(Point currentPosition) {
        // Dragging is relative to the previous touch point, so pressing anywhere does not make the
        // thumb jump to the finger. mPrevPoint must already be set by ACTION_DOWN.
        int deltaX = currentPosition.x - mPrevPoint.x;
        // Converts the thumb's margin back into track coordinates, where 0 is the right edge of
        // the min icon.
        int nobLeft = ((RelativeLayout.LayoutParams) mNobView.getLayoutParams()).leftMargin - mMinView.getLayoutParams().width;  // Left of the slider
        int x = nobLeft + deltaX;

        // The thumb is clamped to the range 0..sliderLen, so a drag past either end pins the value
        // at that end.
        if (x < 0) {
            x = 0;
        }

        int nobWidth = mNobView.getLayoutParams().width;
        int sliderLen = mWidth - nobWidth;

        if (x > sliderLen) {
            x = sliderLen;
        }

        float len = (float) x;
        float pos = len / (float) sliderLen;
        mCurValue = (mMaxValue - mMinValue) * pos + mMinValue;

        updateThumbPosition();

        // Keeps each move's delta incremental, so moves never add up to more than the finger
        // travelled.
        mPrevPoint = currentPosition;
    }

    // --- The user pressed the button, save the previous point (used to update delta) ---
    protected void onTouchDown(View source, Point currentPosition) {
        mPrevPoint = currentPosition;
    }

    // --- The user dragged the screen ---
    protected void onTouchMove(View source, Point currentPosition) {

        // Updates the value according to the new point
        updateWithNewPoint(currentPosition);

        // Notify the value update subscriber
        if ((mListener != null) && mIsContinuousUpdate) {
            // Move notifications are suppressed when continuous update is off. Release still
            // notifies, so the listener always receives the final value.
            mListener.onSliderValueChanged(this, mCurValue);
        }
    }

    // --- Took the finger off the screen ---
    protected void onTouchUp(View source, Point currentPosition) {

        // Updates the value according to the new point
        updateWithNewPoint(currentPosition);

        // Notify the value update subscriber
        if (mListener != null) {
            mListener.onSliderValueChanged(this, mCurValue);
        }
    }

    // ========================= Other ===========================

    // --- Assigns an event listener for the value change event ---
    void setOnSliderEventListener(OnSliderEventListener listener) {
        mListener = listener;
    }

    // --- Sets a value indicating whether event listener is notified every time
    // that the slider's value changes ---
    void setContinuousUpdate(boolean continuous) {
        mIsContinuousUpdate = continuous;
    }

    // --- Sets the current value indicated by the view ---
    void setValue(float value) {
        mCurValue = value;
        updateThumbPosition();
    }

    // --- Sets the minimum slider value ---
    void setMinValue(float value) {
        mMinValue = value;
    }

    // --- Sets the maximum slider value ---
    void setMaxValue(float value) {
        mMaxValue = value;
    }

    // --- Sets the value increment for this slider ---
    void setStep(float step) {
        mStepValue = step;
    }

    // --- Gets the current slider value ---
    float getValue() {
        return mCurValue;
    }

    // --- Gets the current value step increment for the slider ---
    float getStep() {
        return mStepValue;
    }

    // --- Gets the center of the slider's thumb ---
    int getThumbXPosition() {
        // This is the thumb centre in this view's coordinates, which include the min icon width.
        return ((RelativeLayout.LayoutParams) mNobView.getLayoutParams()).leftMargin + mNobView.getLayoutParams().width / 2;
    }
}
