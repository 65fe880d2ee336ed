/*
 * Horizontal slider built from a min icon on the left, a max icon on the right and a knob image
 * between them, drawn over a track bitmap in onDraw. The value is held in value and the knob's
 * place in its leftMargin. updateKnobPosition maps the value to a margin, and updateValueFromTouch
 * maps a drag back to a value, both over the track between the icons. trackLength is set in
 * onSizeChanged, so positions mean something only after the first layout. Touches report to a
 * SliderListener on each move while continuousUpdate is true, and always on release.
 */
package com.solvevia.multi_measures.metronome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.util.BitmapUtils;

public class VolumeSlider extends RelativeLayout implements View.OnTouchListener {
    final String className = getClass().getSimpleName();

    private ImageView minImage = null;
    private ImageView maxImage = null;
    private ImageView knobImage = null;
    private Bitmap trackBitmap = null;
    private Bitmap sourceBitmap = null;

    SliderListener listener = null;

    int trackLength = 0;
    boolean continuousUpdate = true;
    Point lastTouch = null;
    /**
     * Starts at 50 within the default range 0 to 100.
     */
    float value = 50.0f;
    float minValue = 0.0f;
    float maxValue = 100.0f;
    float step = 1.0f;

    // ---------------------------------------------------------
    //  Constructors
    // ---------------------------------------------------------
    public VolumeSlider(Context context, Bitmap sourceBitmap) {
        super(context);
        // ViewGroups skip onDraw by default; clearing this flag lets the track bitmap be drawn.
        setWillNotDraw(false);
        this.sourceBitmap = sourceBitmap;

        buildViews();
        setOnTouchListener(this);
    }

    //---------------------------------------------------------
    //  Child views
    //---------------------------------------------------------
    void buildViews() {
        minImage = new ImageView(getContext());

        Bitmap minImageBitmap = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.metronome_volume_min)).getBitmap();
        minImage.setImageBitmap(minImageBitmap);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // The width is set to the bitmap's pixel width instead of WRAP_CONTENT, because
        // trackLength and the margin math read params.width as a real size.
        params.width = minImageBitmap.getWidth();

        minImage.setLayoutParams(params);

        //--
        addView(minImage);

        //---------------
        maxImage = new ImageView(getContext());

        Bitmap maxImageBitmap = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.metronome_volume_max)).getBitmap();
        maxImage.setImageBitmap(maxImageBitmap);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.width = maxImageBitmap.getWidth();

        maxImage.setLayoutParams(params);

        //--
        addView(maxImage);

        //---------------
        knobImage = new ImageView(getContext());

        Bitmap knobImageBitmap = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.metronome_volume_nob)).getBitmap();
        knobImage.setImageBitmap(knobImageBitmap);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.width = knobImageBitmap.getWidth();

        knobImage.setLayoutParams(params);

        //--
        addView(knobImage);
    }

    void updateValueFromTouch(Point point) {
        // Dragging is relative: the knob moves by the finger's change since lastTouch rather than
        // jumping to the touch point. lastTouch must already have been set by ACTION_DOWN.
        int dx = point.x - lastTouch.x;
        // Subtracts the min icon's width so the offset is measured from the start of the track.
        int currentLeftMargin = ((RelativeLayout.LayoutParams)knobImage.getLayoutParams()).leftMargin - minImage.getLayoutParams().width;

        int newLeftMargin = currentLeftMargin + dx;

        if (newLeftMargin < 0) {
            newLeftMargin = 0;
        }
        // Clamps so the knob's right edge never passes the end of the track.
        if (newLeftMargin > trackLength - knobImage.getLayoutParams().width) {
            newLeftMargin = trackLength - knobImage.getLayoutParams().width;
        }

        // Worked example: trackLength 220 and a knob 20 wide give 200 px of travel, so offset 50
        // with min 0 and max 100 gives 25. The result runs from min to max.
        value = ((float) newLeftMargin / (float) (trackLength - knobImage.getLayoutParams().width)) * (maxValue - minValue) + minValue;

        updateKnobPosition();
        // The point is saved after the knob moves, so the next move measures its change from here.
        lastTouch = point;
    }

    protected void onTouchStart(View view, Point point) {
        lastTouch = point;
    }

    void updateKnobPosition() {
        // Inverse of the touch mapping: value 25 in 0 to 100, 200 px of travel and a min icon 30
        // wide give 50 + 30 = 80 px.
        int leftMargin = (int) ((float) (trackLength - knobImage.getLayoutParams().width) * ((value - minValue) / (maxValue - minValue)) + minImage.getLayoutParams().width);

        RelativeLayout.LayoutParams knobImageLayoutParams = (RelativeLayout.LayoutParams)knobImage.getLayoutParams();
        knobImageLayoutParams.leftMargin = leftMargin;

        knobImage.setLayoutParams(knobImageLayoutParams);
    }

    protected void onTouchMove(View view, Point point) {
        updateValueFromTouch(point);

        // Moves notify only while continuousUpdate is true; onTouchEnd always notifies.
        if (listener != null && continuousUpdate) {
            listener.onValueChanged(this, value);
        }
    }

    protected void onTouchEnd(View view, Point point) {
        updateValueFromTouch(point);

        if (listener != null) {
            listener.onValueChanged(this, value);
        }
    }

    //---------------------------------------------------------
    //  Getters / Setters
    //---------------------------------------------------------
    float getStep() {
        return step;
    }

    int getThumbXPosition() {
        // Knob center on the x axis, e.g. margin 80 and knob width 20 give 90.
        return ((RelativeLayout.LayoutParams)knobImage.getLayoutParams()).leftMargin + knobImage.getLayoutParams().width / 2;
    }

    float getValue() {
        return value;
    }

    //---------------------------------------------------------
    //  Overriden Methods
    //---------------------------------------------------------
    @Override
    protected void onDraw(Canvas cnv) {
        if (trackBitmap != null) {
            // Centers the track vertically, e.g. height 60 and a track 20 high give top 20.
            int top = (getHeight() - trackBitmap.getHeight()) / 2;
            cnv.drawBitmap(trackBitmap, 0, top, null);
        }

        setDrawingCacheEnabled(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w != oldw || h != oldh) {
            // The track is rebuilt only on a real size change. trackLength leaves out both icons,
            // and the knob is placed again for the unchanged value.
            trackBitmap = BitmapUtils.scaleNinePatch(sourceBitmap, w, sourceBitmap.getHeight() - 2);
            trackLength = w - minImage.getLayoutParams().width - maxImage.getLayoutParams().width;

            updateKnobPosition();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() ==  MotionEvent.ACTION_DOWN) {
            onTouchStart(view, new Point((int) event.getX(), (int) event.getY()));
        } else if (event.getAction() ==  MotionEvent.ACTION_UP) {
            onTouchEnd(view, new Point((int) event.getX(), (int) event.getY()));
        } else if (event.getAction() ==  MotionEvent.ACTION_MOVE) {
            onTouchMove(view, new Point((int) event.getX(), (int) event.getY()));
        }
        // Always returns true, since consuming ACTION_DOWN is what keeps the MOVE and UP events
        // coming to this listener.
        return true;
    }

    void setContinuousUpdate(boolean continuousUpdate) {
        this.continuousUpdate = continuousUpdate;
    }

    /**
     * Changing the range does not move the knob; call setValue or wait for a resize to place it
     * again.
     */
    void setMaxValue(float value) {
        maxValue = value;
    }

    void setMinValue(float value) {
        minValue = value;
    }

    void setOnSliderEventListener(SliderListener listener) {
        this.listener = listener;
    }

    void setStep(float value) {
        step = value;
    }

    /**
     * Stores the value and moves the knob to it.
     */
    void setValue(float value) {
        this.value = value;
        updateKnobPosition();
    }

    //---------------------------------------------------------
    //  Listener
    //---------------------------------------------------------
    public interface SliderListener {
        public void onValueChanged(VolumeSlider slider, float value);
    }
}
