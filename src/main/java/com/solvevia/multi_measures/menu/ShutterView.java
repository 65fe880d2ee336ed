/*
 * Draws a camera-style shutter: six iris blades set at 60-degree steps around the centre of the
 * menu background, the background image above them, and a rim image that starts hidden. The view
 * sizes itself to the menu background bitmap and places its children by hand in onLayout, using
 * the margins and sizes stored in their RelativeLayout.LayoutParams. openShutter and closeShutter
 * each play a sound when the setting allows it, reset a shared end counter and start one 500 ms
 * rotation per blade. The animation-end callbacks count to six and then tell the hosting
 * MenuActivity that the shutter has opened or closed, depending on mIsOpenShutter.
 */
package com.solvevia.multi_measures.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.utilities.MiscUtility;
import com.solvevia.multi_measures.utilities.SoundUtility;

/**
 * A view class for displaying shutter image.
 */
public class ShutterView extends ViewGroup
    implements Animation.AnimationListener, Animator.AnimatorListener {
    
    final String        tag = getClass().getSimpleName();

    /**
     * Six blades, one for each 60-degree step; every loop in this class assumes exactly six.
     */
    ImageView []        mIris = new ImageView[6];
    ImageView           mFakeRim = null;
    ImageView           mBackgroundView = null;

    /**
     * Taken from the menu background bitmap in initSubviews and reported unchanged from onMeasure,
     * so the view's size ignores its parent's constraints.
     */
    int                 mWidth = 0;
    int                 mHeight = 0;

    /**
     * Counts finished blade animations in the current open or close run; it is reset at the start
     * of each run and again when it reaches six.
     */
    int                 mShutterAnimationCount = 0;
    /**
     * Direction of the current run; it is read when the sixth animation ends to choose which
     * MenuActivity callback fires.
     */
    boolean             mIsOpenShutter = false;
    
    public ShutterView(Context context) {
        super(context);
        
        // Lets this ViewGroup run its own draw pass instead of skipping it.
        setWillNotDraw(false);
        
        initSubviews();
    }
    

    //
    // Initialization
    //
    
    void initSubviews() {
        // Only the sizes of these bitmaps drive the geometry below: the background sets the view
        // size and the centre, and the blade height sets the circle radius.
        Bitmap irisImage = ((BitmapDrawable)getResources().getDrawable(R.drawable.menu_shutter_iris)).getBitmap();       
        Bitmap backgroundImage = ((BitmapDrawable)getResources().getDrawable(R.drawable.menu_background)).getBitmap();
        
        mWidth = backgroundImage.getWidth();
        mHeight = backgroundImage.getHeight();

        // The circle's centre is the middle of the background; mWidth/2 is integer division before
        // widening, so an odd width loses the half pixel.
        float left = mWidth/2;
        float top = mHeight/2;
        // Blades sit on a circle whose radius equals the blade image height.
        float radius = irisImage.getHeight();
        for(int i=0; i<6; i++) {
            float angle = (float)(i*Math.PI/3);    // 2PI/6 (as there are six items)
            // Example: i = 0 gives angle 0, so x = left and y = top - radius, straight above the
            // centre; i = 1 gives 60 degrees, so x = left + 0.866*radius and y = top - 0.5*radius.
            int x = (int)(left+radius*Math.sin(angle));
            int y = (int)(top-radius*Math.cos(angle));
            mIris[i] = new ImageView(getContext());
            mIris[i].setImageBitmap(irisImage);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Only the left and top margins matter: onLayout reads them back as the blade's
            // top-left corner, because this ViewGroup applies no RelativeLayout rules itself.
            lp.setMargins(x, y, 0, 0);
            lp.width = irisImage.getWidth();
            lp.height = irisImage.getHeight();
            mIris[i].setLayoutParams(lp);
            addView(mIris[i]);
            
            float deltaAngle = (float)(i*(Math.PI/3));    // 2PI/6 (as there are six items)
            // Turns each blade by the same 60-degree step used to place it, pivoting on its
            // top-left corner; this is also the pose closeShutter ends in.
            MiscUtility.rotateView(mIris[i], MiscUtility.radian2Degree(deltaAngle), 0, 0);
        }
        
        // Added after the blades, so with the default child drawing order the background is drawn
        // over them.
        mBackgroundView = new ImageView(getContext());
        mBackgroundView.setImageBitmap(backgroundImage);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // onLayout centres this view with its own arithmetic from the stored width and height; it
        // does not read this rule.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.width = backgroundImage.getWidth();
        lp.height = backgroundImage.getHeight();
        mBackgroundView.setLayoutParams(lp);
        addView(mBackgroundView);

        Bitmap fakeRimImage = ((BitmapDrawable)getResources().getDrawable(R.drawable.menu_fake_rim)).getBitmap();
        mFakeRim = new ImageView(getContext());
        mFakeRim.setImageBitmap(fakeRimImage);
        RelativeLayout.LayoutParams rimlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rimlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rimlp.width = fakeRimImage.getWidth();
        rimlp.height = fakeRimImage.getHeight();
        mFakeRim.setLayoutParams(rimlp);
        addView(mFakeRim);
        // The rim starts hidden; showFakeRim makes it visible.
        hideFakeRim();
    }
    
    
    //
    // Override methods
    //
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int viewWidth = r - l;
        int viewHeight = b - t;
        
        int margin_h = 0;
        int margin_v = 0;
        
        // background image
        margin_h = (viewWidth-mBackgroundView.getLayoutParams().width)/2;
        margin_v = (viewHeight-mBackgroundView.getLayoutParams().height)/2;
        // Centres the child. For example, a view width of 400 and an image width of 300 give
        // margin_h = 50 and a span from 50 to 350; an image larger than the view gives a negative
        // margin and overhangs both sides.
        mBackgroundView.layout(margin_h, margin_v, mBackgroundView.getLayoutParams().width+margin_h, mBackgroundView.getLayoutParams().height+margin_v);
        
        // rim image
        margin_h = (viewWidth-mFakeRim.getLayoutParams().width)/2;
        margin_v = (viewHeight-mFakeRim.getLayoutParams().height)/2;
        mFakeRim.layout(margin_h, margin_v, mFakeRim.getLayoutParams().width+margin_h, mFakeRim.getLayoutParams().height+margin_v);
        
        // shutter iris images
        for(int i=0; i<6; i++) {
            // Blades use the margins computed in initSubviews from the background bitmap, not the
            // actual view size, so they line up with the centred background only when the view is
            // laid out at its measured size.
            margin_h = ((RelativeLayout.LayoutParams)mIris[i].getLayoutParams()).leftMargin;
            margin_v = ((RelativeLayout.LayoutParams)mIris[i].getLayoutParams()).topMargin;
            mIris[i].layout(margin_h, margin_v, mIris[i].getLayoutParams().width+margin_h, mIris[i].getLayoutParams().height+margin_v);
        }
    }
    
    
    //
    // Handle menu item selection
    //

    void showIrises() {
        for(int i=0; i<6; i++) {
            mIris[i].setVisibility(View.VISIBLE);
        }
    }

    void hideIrises() {
        for(int i=0; i<6; i++) {
            mIris[i].setVisibility(View.INVISIBLE);
        }
    }
    
    void showFakeRim() {
        mFakeRim.setVisibility(View.VISIBLE);
    }

    void hideFakeRim() {
        mFakeRim.setVisibility(View.INVISIBLE);
    }
    
    void openShutter() {
        // Sound stays on unless the setting has been stored as false; the default is true.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());        // instantiate SharedPreferences to read settings
        boolean did_general_soundfx = pref.getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true);
        if(did_general_soundfx) {
            SoundUtility.getInstance().playSound(7, 1.0f);
        }
        
        // Resetting the counter here makes the next six end callbacks count toward this run.
        mShutterAnimationCount = 0;
        mIsOpenShutter = true;
        for(int i=0; i<6; i++) {
            float start_radian_angle = (float)(i * (Math.PI/3));
            // Each blade turns back 60 degrees, from its placed angle i*60 to (i-1)*60; blade 0
            // goes from 0 to -60.
            float end_radian_angle = (float)(i * (Math.PI/3) - (Math.PI/3));
            float start_view_angle = MiscUtility.radian2Degree(start_radian_angle);
            float end_view_angle = MiscUtility.radian2Degree(end_radian_angle);
            // Pivot 0,0 is the blade's own top-left corner, the same pivot used when it was
            // placed.
            RotateAnimation animation = new RotateAnimation(start_view_angle, end_view_angle, 0, 0);
            animation.setDuration(500L);
            // Fill before and after hold the blade at the start angle until the run begins and at
            // the end angle once it finishes, because the animation does not change the view's
            // stored transform.
            animation.setFillEnabled(true);
            animation.setFillBefore(true);
            animation.setFillAfter(true);
            // All six animations report to this one listener, which is why onAnimationEnd counts
            // to six.
            animation.setAnimationListener(this);
            
            mIris[i].startAnimation(animation);
        }
    }
    
    void closeShutter() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());        // instantiate SharedPreferences to read settings
        boolean did_general_soundfx = pref.getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true);
        if(did_general_soundfx) {
            SoundUtility.getInstance().playSound(7, 1.0f);
        }
        
        mShutterAnimationCount = 0;
        mIsOpenShutter = false;
        for(int i=0; i<6; i++) {
            // The reverse of openShutter: each blade turns from (i-1)*60 back to its placed angle
            // i*60.
            float start_radian_angle = (float)(i * (Math.PI/3) - (Math.PI/3));
            float end_radian_angle = (float)(i * (Math.PI/3));
            float start_view_angle = MiscUtility.radian2Degree(start_radian_angle);
            float end_view_angle = MiscUtility.radian2Degree(end_radian_angle);
            RotateAnimation animation = new RotateAnimation(start_view_angle, end_view_angle, 0, 0);
            animation.setDuration(500L);
            animation.setFillEnabled(true);
            animation.setFillBefore(true);
            animation.setFillAfter(true);
            animation.setAnimationListener(this);
            
            mIris[i].startAnimation(animation);
        }
    }


    //
    // Animation listener methods
    //
    
    @Override
    public void onAnimationStart(Animation animation) {
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        // notify the activity once all six iris animations are done
        mShutterAnimationCount++;
        // Fires once per run, after the sixth end callback; the context must be a MenuActivity or
        // the cast throws ClassCastException.
        if(mShutterAnimationCount == 6) {
            mShutterAnimationCount = 0;
            if(mIsOpenShutter) {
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
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // notify the activity once all six iris animations are done
        mShutterAnimationCount++;
        // Uses the same counter as the Animation callback above, so ends from both listener kinds
        // add to one total.
        if(mShutterAnimationCount == 6) {
            mShutterAnimationCount = 0;
            if(mIsOpenShutter) {
                ((MenuActivity)getContext()).onShutterOpened();
            } else {
                ((MenuActivity)getContext()).onShutterClosed();
            }
        }
    }
        
    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
