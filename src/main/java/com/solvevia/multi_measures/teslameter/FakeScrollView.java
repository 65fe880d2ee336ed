/*
 * Scrolls a tick ruler under the current reading by shifting two 4000 px wide MeterViews through
 * their left margins, at 20 px per unit of TeslameterGraphView.currValue. mViewsArray[0] is the
 * view on screen, and while the reading stays inside mMinLevel..mMaxLevel only its margin moves.
 * When the reading leaves that window, the spare view is recentered on the reading and placed
 * under it, the visible one is pushed off-screen, the two roles swap and the window is rebuilt
 * around the new value.
 */
package com.solvevia.multi_measures.teslameter;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

public class FakeScrollView extends RelativeLayout {

	MeterView					mFirstView;
	MeterView					mSecondView;

	int		mMinLevel = 20;
	int		mMaxLevel = 180;
	
	MeterView[]	mViewsArray = {null,null};

	public FakeScrollView(Context context) 
	{
		super(context);

		this.setBackgroundColor(Color.TRANSPARENT);
		
		initSubviews();

	}

	// Two meter views side by side, swapped while scrolling
	void initSubviews()
	{
		mFirstView = new MeterView(getContext(),100);
	
		FakeScrollView.LayoutParams	fakeLayoutParams1 = new FakeScrollView.LayoutParams(4000,LayoutParams.MATCH_PARENT);
		FakeScrollView.LayoutParams fakeLayoutParams2 = new FakeScrollView.LayoutParams(4000,LayoutParams.MATCH_PARENT);

		fakeLayoutParams1.setMargins(0, 0, 0, 0);
		// The second view starts one full width to the left, out of sight, as the spare.
		fakeLayoutParams2.setMargins(-4000, 0, 0, 0);
		
		mFirstView.setLayoutParams(fakeLayoutParams1);
		
		addView(mFirstView);

		
		// view with center value to display
		mSecondView = new MeterView(getContext(),260);
		mSecondView.setLayoutParams(fakeLayoutParams2);

		addView(mSecondView);		
		
		mViewsArray[0] = mFirstView;
		mViewsArray[1] = mSecondView;
	}		
	

	void onUnitChanged()
	{
		// Setting the same middle values again forces both rulers to redraw with labels for the
		// new unit.
		mFirstView.setNewIndexWithMiddle(mFirstView.getMidValue());
		mSecondView.setNewIndexWithMiddle(mSecondView.getMidValue());
	}
	
	
	
    void danceWithValue()
    {	
    	if ((TeslameterGraphView.currValue <= mMaxLevel) && (TeslameterGraphView.currValue >= mMinLevel))
    	{
    		((LayoutParams)mViewsArray[0].getLayoutParams()).leftMargin = (int) (((mMinLevel -20 - TeslameterGraphView.currValue)*20 + getWidth()/2));
    	}
    	else if (TeslameterGraphView.currValue > mMaxLevel)
    	{
    		mViewsArray[1].setNewIndexWithMiddle((int)TeslameterGraphView.currValue);

    		((LayoutParams)mViewsArray[1].getLayoutParams()).leftMargin = (int) ((mMinLevel - 20 - TeslameterGraphView.prevValue*20  -4000  + getWidth()/2));
    		((LayoutParams)mViewsArray[0].getLayoutParams()).leftMargin = -4100 ; 
    		((LayoutParams)mViewsArray[1].getLayoutParams()).leftMargin = (int) (-1*(TeslameterGraphView.currValue - ((int)(TeslameterGraphView.currValue / 10.0f)*10 - 100) )*20  + getWidth()/2); 
    		
    		if(mViewsArray[0] == mFirstView)
    		{
    			mViewsArray[0] = mSecondView;
    			mViewsArray[1] = mFirstView;
    		}
    		else
    		{
    			mViewsArray[0] = mFirstView;
    			mViewsArray[1] = mSecondView;
    		}
			
    		// The window spans 80 units either side of the tens value, e.g. 100..260 for 187.5,
    		// inside the new ruler's 80..280.
    		mMinLevel = (int)(TeslameterGraphView.currValue / 10.0f)*10 - 80;
    		mMaxLevel = (int)(TeslameterGraphView.currValue / 10.0f)*10 + 80;

    		
    	}
    	else if (TeslameterGraphView.currValue < mMinLevel)
    	{
    		mViewsArray[1].setNewIndexWithMiddle((int)TeslameterGraphView.currValue);

    		((LayoutParams)mViewsArray[1].getLayoutParams()).leftMargin = (int) (mMinLevel - 20 - TeslameterGraphView.prevValue*20 -4000  + getWidth()/2);
    		((LayoutParams)mViewsArray[0].getLayoutParams()).leftMargin = -4100 ; 
    		((LayoutParams)mViewsArray[1].getLayoutParams()).leftMargin = (int) (-1*(TeslameterGraphView.currValue - ((int)(TeslameterGraphView.currValue / 10.0f)*10 - 100) )*20  + getWidth()/2); 
    		
    		if(mViewsArray[0] == mFirstView)
    		{
    			mViewsArray[0] = mSecondView;
    			mViewsArray[1] = mFirstView;
    		}
    		else
    		{
    			mViewsArray[0] = mFirstView;
    			mViewsArray[1] = mSecondView;
    		}
    		

    		mMinLevel = (int)(TeslameterGraphView.currValue / 10.0f)*10 - 80;
    		mMaxLevel = (int)(TeslameterGraphView.currValue / 10.0f)*10 + 80;
    	}
	 
    }


}
