/*
 * Shows a list of action buttons inside a framed panel whose arrow points at a given screen
 * position, and reports which button was tapped. After the constructor, construct stores the
 * margins, arrow point and titles, then calls initSubviews. initSubviews builds a top-anchored
 * BorderView and stacks one button per title inside it. Button taps and touches on the surrounding
 * background both go through onClick. onClick plays a sound when the setting allows and passes an
 * index, recovered from view ids, to the registered listener.
 */
package com.solvevia.multi_measures.custom_controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.utilities.ImageUtility;
import com.solvevia.multi_measures.utilities.SoundUtility;

import java.util.ArrayList;

public class ActionView extends RelativeLayout
    implements View.OnClickListener, View.OnTouchListener
{
    /**
     * Base for ids: this view takes THIS_ID plus the title count, the border THIS_ID - 1, and
     * buttons 1 to n.
     */
    private static final int THIS_ID = 1000;

    int mContentHeight = 0;

	/**
	 * Index 0 is the first title. A touch on the background outside the panel also arrives here,
	 * with the last title's index (see onClick).
	 */
	public interface OnActionViewEventListener
	{
		void onActionViewEvent (ActionView actionview, int index);
	}
	protected OnActionViewEventListener mListener = null;
	
	Point mArrowPosition = null;
	ArrayList<String> mTitleList = null;
	protected BorderView mBorderView = null;

	int mWidth = 0;
	private int mLeftMargin = 0;
	private int mRightMargin = 0;
	
	public ActionView(Context context)
	{
		super(context);
		
		setBackgroundColor(getResources().getColor(R.color.DIALOG_BACKGROUND_COLOR));
		
		setOnTouchListener(this);

		mWidth = this.getResources().getDisplayMetrics().widthPixels;
	}
	/**
	 * Must be called before the view is shown, since the constructor adds no children; titleList
	 * must be non-null.
	 */
	public void construct (int leftMargin, int rightMargin,
			Point arrowPosition, ArrayList<String> titleList, int contentheight)
	{
		// Set ID as an advertisement of number of action button titles
		setId(THIS_ID + titleList.size());

		mLeftMargin = leftMargin;
		mRightMargin = rightMargin;
		mArrowPosition = arrowPosition;
		mContentHeight = contentheight;
		mTitleList = titleList;

		initSubviews();
	}
	protected void initSubviews()
	{
        Bitmap buttonBitmap = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.button_control_ninepatch)).getBitmap();

		int margin = (int) this.getResources().getDimension(R.dimen.ACTION_VIEW_MARGIN);
		
		// Add arrow pointing to root view
	    mBorderView = new BorderView(this.getContext());

	    // The arrow's x is handed to the border as a fraction of the room the arrow moves in: the
	    // width less both corner caps and the arrow. Example: screen 1080, margins 40 each, corner
	    // cap 20 and arrow 20 give 940, and an arrow x of 540 gives (540 - 40 - 20 - 10) / 940
	    // = 0.5.
	    float buttonWidth = mWidth - mLeftMargin - mRightMargin - 2 * mBorderView.getCornerCapSize() - mBorderView.getArrowCapSize();
	    // Half the arrow cap is subtracted, so the arrow's centre rather than its left edge lands
	    // on the arrow x. The halving is integer, so an arrow cap of 21 gives 10. BorderView then
	    // places the arrow at corner cap plus this fraction times the same room.
	    float buttonPercentPos = (mArrowPosition.x - mLeftMargin - mBorderView.getCornerCapSize() - mBorderView.getArrowCapSize() / 2) / buttonWidth;
	    mBorderView.construct(BorderView.ANCHOR_TYPE_TOP, buttonPercentPos);

	    mBorderView.setId(THIS_ID - 1);
	    LayoutParams layoutparams = new LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT,
        		RelativeLayout.LayoutParams.WRAP_CONTENT);
	    layoutparams.addRule(RelativeLayout.CENTER_VERTICAL);
	    layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    // A top margin equal to the arrow's y puts the panel's top edge, which carries the arrow,
	    // at that point.
	    layoutparams.setMargins(mLeftMargin, mArrowPosition.y, mRightMargin, 0);
	    mBorderView.setPadding(0, margin, 0, margin);
        mBorderView.setLayoutParams(layoutparams);
        // Being clickable, the border takes taps that miss a button, so only touches outside the
        // panel reach onTouch.
        mBorderView.setClickable(true);
        this.addView(mBorderView);
       	
        float fontSize = this.getResources().getDimension(R.dimen.ACTION_VIEW_FONT_SIZE);
		
		int verticalspace = (int) this.getResources().getDimension(R.dimen.METRONOME_LOAD_SAVE_SPACE_BTW_BUTTONS_AND_CONTENT);
		
    	// Scale 9-patch button for whatever size to fit
    	buttonWidth = mWidth - mLeftMargin - mRightMargin - 2 * margin;
		buttonBitmap = ImageUtility.scale9Bitmap(buttonBitmap, (int) buttonWidth, buttonBitmap.getHeight() - 2);

    	// Load all buttons
    	for (int i=0; i<mTitleList.size(); i++)
    	{
            SPButton nextButton = new SPButton(getContext());
            // Ids run 1 to n in title order. The BELOW rule names the previous button by id i, and
            // onClick subtracts 1 to get the index back.
            nextButton.setId(i+1);
            nextButton.setOnClickListener(this);

            nextButton.setBackgroundAutoFlipBitmap(buttonBitmap);

            LayoutParams params = new LayoutParams(
            		RelativeLayout.LayoutParams.WRAP_CONTENT,
            		RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (i == 0)
            {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.setMargins(0, 0, 0, 0);
            }
            else
            {
                params.addRule(RelativeLayout.BELOW, i);
                params.setMargins(0, verticalspace, 0, 0);
            }
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            nextButton.setLayoutParams(params);
            nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            nextButton.setText(mTitleList.get(i));

            // The first matching state set wins, so pressed is checked first, disabled buttons
            // share the pressed colour, and the empty set covers every other state.
            int[][] colorstates = new int[][] {new int[] {android.R.attr.state_pressed},
            		                           new int[] {-android.R.attr.state_enabled},
                                               new int[] {}};
            int[] colors = new int[] {getResources().getColor(R.color.CONTROL_BUTTON_PRESSED_STATE_COLOR), 
                                      getResources().getColor(R.color.CONTROL_BUTTON_PRESSED_STATE_COLOR), 
                                      getResources().getColor(R.color.CONTROL_BUTTON_NORMAL_STATE_COLOR)};            
            ColorStateList buttonfontcolor = new ColorStateList(colorstates, colors);                        
            nextButton.setTextColor(buttonfontcolor);            
            nextButton.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);

            // Buttons go into the border, so their ALIGN_PARENT_TOP and BELOW rules resolve inside
            // its padded area.
            mBorderView.addView(nextButton);
    	}
	}
    public void setOnActionViewEventListener(OnActionViewEventListener listener)
    {
    	mListener = listener;
    }
	@Override
	public void onClick(View view)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		
		// A missing key counts as on, so sound plays unless the setting was stored as false.
		if (sp.getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true))
    		SoundUtility.getInstance().playSound(5, 1f);
		
		if (mListener != null)
		{
			int index = 0;
			// This view's own id is THIS_ID plus the title count, so a background touch yields
			// count - 1. With three titles, 1003 - 1000 - 1 = 2, the last button. A button with id
			// 2 yields index 1.
			if (view.equals(this))
				index = view.getId() - THIS_ID - 1;
			else
				index = view.getId() - 1;
				
			mListener.onActionViewEvent (this, index);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent action)
	{
		// Only touches on this view itself are handled. ACTION_DOWN fires the click at once, and
		// every event on this view returns true.
		if (view.equals(this))
		{
			if (action.getAction() == MotionEvent.ACTION_DOWN)
				onClick(this);

			return true;
		}
		
		return false;
	}
}
