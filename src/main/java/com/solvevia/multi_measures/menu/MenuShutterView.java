/*
 * Animates a six-bladed iris over a menu background, opening or closing it. buildViews places six
 * blade images in a ring around the background's centre, then adds the background and a hidden rim
 * image above them. onMeasure sizes the view to the background bitmap, and onLayout places every
 * child by hand. open and close each start one 500 ms rotation per blade. Both onAnimationEnd
 * overloads count into the same finishedCount, so the hosting MenuActivity, which must be the
 * context, is called once after the sixth blade ends.
 */
package com.solvevia.multi_measures.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.util.SoundManager;
import com.solvevia.multi_measures.util.ViewUtils;

public class MenuShutterView extends ViewGroup implements Animation.AnimationListener, Animator.AnimatorListener
{

    final String simpleName = getClass().getSimpleName();

    /**
     * Blade i sits at i × 60° clockwise from straight above the background centre; every loop here
     * assumes exactly six blades.
     */
    ImageView spokes[] = {null, null, null, null, null, null};
    ImageView fakeRimImage = null;
    ImageView backgroundImage = null;
    /**
     * Background bitmap size, which onMeasure reports as the view's own size; zero until
     * buildViews has run.
     */
    int backgroundWidth = 0;
    int backgroundHeight = 0;
    /**
     * Blade animations finished since the last open or close; it is reset when it reaches six.
     */
    int finishedCount = 0;
    /**
     * Chooses which MenuActivity callback runs when the sixth blade finishes.
     */
    boolean opening = false;

    public MenuShutterView(Context context)
    {
        super(context);

        // A ViewGroup skips its own drawing by default; clearing that flag lets this view draw.
        setWillNotDraw(false);
        buildViews();
    }

    void buildViews() {
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.menu_shutter_iris);
        Bitmap bitmap_spoke = ((BitmapDrawable)drawable).getBitmap();
        drawable = ContextCompat.getDrawable(getContext(), R.drawable.menu_background);
        Bitmap bitmap_background = ((BitmapDrawable)drawable).getBitmap();

        backgroundWidth = bitmap_background.getWidth();
        backgroundHeight = bitmap_background.getHeight();

        // Integer division happens before the cast, so an odd width such as 101 gives a centre of
        // 50.0.
        float background_center_x = (float)(backgroundWidth / 2);
        float background_center_y = (float)(backgroundHeight / 2);
        float radius = bitmap_spoke.getHeight();

        //Circle
        for(int i = 0; i < 6; i++) {
            float radians = (float)((i * Math.PI) / 3.00D);

            int x = (int)(background_center_x + radius * Math.sin(radians));
            // Screen y grows downward, hence the minus: i = 0 lands directly above at (cx, cy −
            // r), and i = 1 at about (cx + 0.87r, cy − 0.5r).
            int y = (int)(background_center_y - radius * Math.cos(radians));
            spokes[i] = new ImageView(getContext());
            spokes[i].setImageBitmap(bitmap_spoke);

            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The margins carry the blade's top-left corner, and onLayout reads them back, since
            // this ViewGroup does not apply RelativeLayout rules.
            lp1.setMargins(x, y, 0, 0);
            lp1.width = bitmap_spoke.getWidth();
            lp1.height = bitmap_spoke.getHeight();
            spokes[i].setLayoutParams(lp1);

            addView(spokes[i]);
            // The starting tilt of i × 60° is the same angle close() ends on.
            ViewUtils.rotateView(spokes[i], ViewUtils.toDegrees((float)(i * (Math.PI / 3))), 0.0F, 0.0F);
        }

        backgroundImage = new ImageView(getContext());
        backgroundImage.setImageBitmap(bitmap_background);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // CENTER_IN_PARENT is a RelativeLayout rule; the actual centring of this image happens in
        // onLayout.
        lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp2.width = bitmap_background.getWidth();
        lp2.height = bitmap_background.getHeight();
        backgroundImage.setLayoutParams(lp2);
        addView(backgroundImage);

        drawable = ContextCompat.getDrawable(getContext(), R.drawable.menu_fake_rim);
        Bitmap bitmapFake = ((BitmapDrawable)drawable).getBitmap();
        fakeRimImage = new ImageView(getContext());
        fakeRimImage.setImageBitmap(bitmapFake);

        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp3.width = bitmapFake.getWidth();
        lp3.height = bitmapFake.getHeight();
        fakeRimImage.setLayoutParams(lp3);
        addView(fakeRimImage);
        hideFakeRim();
    }

    @Override
    public void onAnimationStart(Animator animator) {}

    void hideFakeRim() {
        fakeRimImage.setVisibility(INVISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Counts the same way as the Animation overload, for animators that report to this view.
        finishedCount += 1;
        int NUMBER_OF_SPOKES = 6;
        if (finishedCount == NUMBER_OF_SPOKES) {
            finishedCount = 0;
            if (opening) {
                ((MenuActivity)getContext()).onShutterOpened();
            } else {
                ((MenuActivity)getContext()).onShutterClosed();
            }
        }

    }

    @Override
    public void onAnimationRepeat(Animator animator) {}

    @Override
    public void onAnimationCancel(Animator animator) {}

    void close() {
        // Sound defaults to on when the preference was never written.
        if(PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true)) {
            SoundManager.getInstance().playSound(7, 1.0F);
        }

        // Resetting here keeps an unfinished earlier run from adding to the new count of six.
        finishedCount = 0;
        opening = false;

        for(int i = 0; i < 6; i++) {
            // Each blade turns by +60°; for example, blade 1 goes from 0° to 60°.
            float fromDegrees = ViewUtils.toDegrees((float)(i * (Math.PI / 3) - Math.PI / 3));
            float toDegrees = ViewUtils.toDegrees((float)(i * (Math.PI / 3)));
            // Pivot 0,0 is in pixels from the blade's top-left, so each blade swings about that
            // corner.
            RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, 0.0F, 0.0F);
            rotateAnimation.setDuration(500L);
            // The fill flags apply the start angle before the run and hold the end angle
            // afterwards; only the drawn transform changes, not the blade's layout.
            rotateAnimation.setFillEnabled(true);
            rotateAnimation.setFillBefore(true);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setAnimationListener(this);
            spokes[i].startAnimation(rotateAnimation);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        finishedCount++;
        int NUMBER_OF_SPOKES = 6;
        if (finishedCount == NUMBER_OF_SPOKES) {
            finishedCount = 0;
            if (opening) {
                ((MenuActivity)getContext()).onShutterOpened();
            } else {
                ((MenuActivity)getContext()).onShutterClosed();
            }
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    void open() {
        if(PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true)) {
            SoundManager.getInstance().playSound(7, 1.0F);
        }

        finishedCount = 0;
        opening = true;
        for(int i = 0; i < 6; i++) {
            // Opening is close() reversed: blade 1 turns from 60° to 0°.
            float fromDegrees = ViewUtils.toDegrees((float)(i * (Math.PI / 3)));
            float toDegrees = ViewUtils.toDegrees((float)(i * (Math.PI / 3) -
                    Math.PI / 3));
            RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, 0.0F, 0.0F);
            rotateAnimation.setDuration(500L);
            rotateAnimation.setFillEnabled(true);
            rotateAnimation.setFillBefore(true);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setAnimationListener(this);
            spokes[i].startAnimation(rotateAnimation);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int w1 = backgroundImage.getLayoutParams().width;
        int h1 = backgroundImage.getLayoutParams().height;
        // Centres the background: a 400 px wide view with a 300 px image gives l = 50.
        int l = (width - w1) / 2;
        int t = (height - h1) / 2;
        backgroundImage.layout(l, t, w1 + l, h1 + t);

        int w2 = fakeRimImage.getLayoutParams().width;
        int h2 = fakeRimImage.getLayoutParams().height;
        int l2 = (width - w2) / 2;
        int t2 = (height - h2) / 2;
        fakeRimImage.layout(l2, t2, w2 + l2, h2 + t2);

        // Blades use the absolute coordinates from buildViews; with the size asked for in
        // onMeasure, l and t are zero and those coordinates line up with the background.
        for(int i = 0; i < 6; i++) {
            int left1 = ((RelativeLayout.LayoutParams)spokes[i].getLayoutParams()).leftMargin;
            int top1 = ((RelativeLayout.LayoutParams)spokes[i].getLayoutParams()).topMargin;
            spokes[i].layout(left1,	top1, left1 + spokes[i].getLayoutParams().width,
                    top1 + spokes[i].getLayoutParams().height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and always asks for exactly the background bitmap's
        // size.
        setMeasuredDimension(backgroundWidth, backgroundHeight);
    }

}
