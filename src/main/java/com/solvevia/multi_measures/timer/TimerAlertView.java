/*
 * Builds the alert card shown over a finished timer cell and handles its entry, touch-to-dismiss
 * and exit. prepareFrame must run first: it loads the frame bitmap, reads its stretch region and
 * inner paddings, trims the marker border and mirrors the frame for even indices. buildLabels and
 * the vertical padding then read those paddings to place the message and dismiss text inside the
 * frame. The view starts at scale 0, and animateShow grows it in. Only after that animation ends
 * does a touch start animateHide, and the listener's onDismiss is called when the hide animation
 * ends.
 */
package com.solvevia.multi_measures.timer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.widget.AutoSizeTextView;
import com.solvevia.multi_measures.util.BitmapUtils;

import java.util.Locale;

public class TimerAlertView extends RelativeLayout implements View.OnTouchListener, Animator.AnimatorListener {

    public interface AlertDismissListener {
        void onDismiss();
    };

    /**
     * Picks the preference key for the message and, by its parity, whether the frame is mirrored.
     */
    int index = 0;
    AutoSizeTextView messageView = null;
    TextView dismissLabel = null;

    /**
     * Becomes true when the show animation ends and false when the hide animation ends, so a touch
     * during the entry animation is ignored.
     */
    boolean dismissable = false;
    AlertDismissListener listener = null;

    //  rendering
    Bitmap frame = null, rendered = null;
    /**
     * Four-entry arrays read as left, top, right, bottom, as the setPadding call and the 0/2 swaps
     * show.
     */
    int stretchRegion[] = null, paddings[] = null;

    //  animation
    AnimatorSet showAnimator = null;
    AnimatorSet hideAnimator = null;

    //
    //  LIFECYCLE
    //
    public TimerAlertView(Context context, int index) {
        super(context);

        // A background, even a transparent one, makes a view group draw itself, so onDraw runs and
        // paints the stretched frame.
        this.setBackgroundColor(Color.TRANSPARENT);
        this.index = index;

        //  base view is a 9-patch
        prepareFrame();

        // buildLabels reads paddings, so prepareFrame must already have run.
        buildLabels();
        // Vertical padding keeps both labels clear of the frame's top and bottom caps; the label
        // margins supply the horizontal insets.
        setPadding(0, paddings[1], 0, paddings[3]);

        setOnTouchListener(this);

        //  start collapsed, animateShow() scales the view in
        ViewHelper.setScaleX(this, 0.f);
        ViewHelper.setScaleY(this, 0.f);
    }

    void prepareFrame() {

        // Stretch and padding data are read before trimming because the nine-patch markers sit in
        // the one-pixel border.
        frame = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.timer_alert_frame_ninepatch)).getBitmap();
        stretchRegion = BitmapUtils.getPadding(frame);
        paddings = BitmapUtils.getInnerPadding(frame);

        //  cut off the 9-patch border
        frame = Bitmap.createBitmap(frame, 1, 1, frame.getWidth() - 2, frame.getHeight() - 2);

        //  even indices get a horizontally flipped frame
        if (index % 2 == 0) {

            frame = BitmapUtils.flipHorizontal(frame);

            //  swap the left and right paddings to match the flipped frame
            int tmp = paddings[0];

            paddings[0] = paddings[2];
            paddings[2] = tmp;

            //  swap stretch region also
            tmp = stretchRegion[0];
            stretchRegion[0] = stretchRegion[2];
            stretchRegion[2] = tmp;
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

        //  nothing to do on animation start
    }


    void buildLabels() {

        String sDismiss = getResources().getString(R.string.IDS_TAP_TO_DISMISS);

        dismissLabel = new TextView(getContext());
        // Fixed ids let the message view's ABOVE rule refer to this label.
        dismissLabel.setId(2);
        dismissLabel.setPaintFlags(dismissLabel.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlParams.addRule(ALIGN_PARENT_BOTTOM);
        rlParams.addRule(CENTER_HORIZONTAL);
        rlParams.setMargins(paddings[0], 0, paddings[2], 0);
        dismissLabel.setLayoutParams(rlParams);
        dismissLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.TIMER_ALERT_DISMISS_COLOR));
        dismissLabel.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
        dismissLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TIMER_ALERT_DISMISS_FONT_SIZE));
        dismissLabel.setText(sDismiss);
        dismissLabel.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addView(dismissLabel);

        //  the message comes from the settings
        //  put it in a text view above the instructions
        String sMessageKey = String.format(Locale.US, "SETTINGS_TIMER_MESSAGE_%d_KEY", index);
        String sDefautMessage = getResources().getString(R.string.IDS_TIMER_DONE);

        //  get the alert message
        String sMessage = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(sMessageKey, sDefautMessage);

        messageView = new AutoSizeTextView(getContext());
        messageView.setId(1);
        messageView.setPaintFlags(messageView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlParams.addRule(ALIGN_PARENT_TOP);
        // The message fills the space from the top down to the dismiss label, which is pinned to
        // the bottom.
        rlParams.addRule(ABOVE, dismissLabel.getId());
        rlParams.addRule(CENTER_HORIZONTAL);
        rlParams.setMargins(paddings[0], 0, paddings[2], 0);
        messageView.setLayoutParams(rlParams);
        messageView.setText(sMessage);
        messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.TIMER_ALERT_MESSAGE_COLOR));
        messageView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.NORMAL);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TIMER_ALERT_MESSAGE_FONT_SIZE));
        messageView.setMinTextSize(1.f);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView);
    }

    @Override
    public void onAnimationEnd(Animator animation) {

        // Both animator sets share this listener, so the finished animation is matched against the
        // stored sets.
        if (animation.equals(hideAnimator)) {

            this.dismissable = false;

            if (listener != null) {

                // The cell uses this call to stop the alarm sound and remove this view from its
                // parent.
                listener.onDismiss();
            }

            hideAnimator = null;

        } else if (animation.equals(showAnimator)) {

            this.dismissable = true;
            showAnimator = null;
        }
    }

    /**
     * showAnimator is assigned before starting so that onAnimationEnd() can recognize it when it ends.
     */
    void animateShow() {

        // Animates from the current scale, which the constructor set to 0, up to full size over
        // 300 ms.
        ObjectAnimator sx = ObjectAnimator.ofFloat(TimerAlertView.this, "scaleX", 1.f);
        ObjectAnimator sy = ObjectAnimator.ofFloat(TimerAlertView.this, "scaleY", 1.f);

        showAnimator = new AnimatorSet();
        showAnimator.addListener(this);
        showAnimator.setDuration(300);
        showAnimator.setStartDelay(0L);
        showAnimator.playTogether(sx, sy);
        showAnimator.start();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

        //  nothing to do on animation repeat
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    void animateHide() {

        // Shrinks back to scale 0. The listener is only told once this ends, so removal happens
        // after the view has vanished.
        ObjectAnimator sx = ObjectAnimator.ofFloat(TimerAlertView.this, "scaleX", 0.f);
        ObjectAnimator sy = ObjectAnimator.ofFloat(TimerAlertView.this, "scaleY", 0.f);

        hideAnimator = new AnimatorSet();
        hideAnimator.addListener(this);
        hideAnimator.setDuration(300);
        hideAnimator.setStartDelay(0L);
        hideAnimator.playTogether(sx, sy);
        hideAnimator.start();
    }

    //
    //  PUBLIC
    //
    int getBottomCapSize() {

        // TimerCellView adds both caps to its own height and pulls the alert up by the top cap so
        // the frame's caps overlap the cell.
        return paddings != null ? paddings[3] : 0;
    }

    int getTopCapSize() {

        return paddings != null ? paddings[1] : 0;
    }

    //
    //  DRAWING
    //
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        //  draw the stretched frame
        if (rendered != null) {

            canvas.drawBitmap(rendered, 0.f, 0.f, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Regenerates the stretched frame only when the size really changes; the horizontal
        // stretch bounds are passed before the vertical ones.
        if (w != oldw || h != oldh) {

            rendered = BitmapUtils.createStretchedBitmap(frame, stretchRegion[0], stretchRegion[2], stretchRegion[1], stretchRegion[3], w, h);
        }
    }

    //
    //  TOUCH
    //
    @Override
    public boolean onTouch(View v, MotionEvent ev) {

        boolean bRet = false;

        // Only a press counts; the result is true only when the press starts the hide animation.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            if (dismissable) {

                animateHide();
                bRet = true;
            }
        }

        return bRet;
    }

    public void setOnTimerAlertListener(AlertDismissListener listener) {

        this.listener = listener;
    }
}
