/*
 * Displays a time as eight LED-style digits in four pairs (hours, minutes, seconds, hundredths),
 * separated by two colons and a dot. The two-argument constructor cuts digit, backlit and
 * separator frames from one horizontal strip image. It then lays out eight digit ImageViews and
 * three separator views. setTime clamps a seconds value and swaps in digit frames, and turnOn and
 * turnOff show or hide the views. onDraw paints a backlit 8 behind each digit slot.
 */
package com.solvevia.multi_measures.custom_controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.R;

public class LEDView extends RelativeLayout
{
    public class LEDType
    {
    	public static final int LED_TYPE_STOPWATCH = 0;
    	public static final int LED_TYPE_TIMER = 1;
    }
	
	/**
	 * Row and column indexes into mLEDView: rows 0 to 3 are hours, minutes, seconds and
	 * hundredths; column 0 is the tens digit and column 1 the ones.
	 */
	protected class LEDIndex
	{
		public static final int FS1 = 0;
		public static final int FS2 = 1;
		public static final int FS = 3;
		public static final int S1 = 0;
		public static final int S2 = 1;
		public static final int S = 2;
		public static final int M1 = 0;
		public static final int M2 = 1;
		public static final int M = 1;
		public static final int H1 = 0;
		public static final int H2 = 1;
		public static final int H = 0;
	};
	protected ImageView[][] mLEDView = {{null, null}, {null, null}, {null, null}, {null,null}};
	protected ImageView[] mColonView = {null, null, null};
	
	Bitmap[] mDigit = {null, null, null, null, null, null, null, null, null, null};
	int mLEDType = LEDType.LED_TYPE_STOPWATCH;
	boolean mIsLapView = false;

    Bitmap mDigit8BacklitBitmap = null;
    Bitmap[] mColonBitmap = {null, null};
    Bitmap[] mDotBitmap = {null, null};
	
	int mOverlapWidth = 0;

	@Deprecated
	public LEDView(Context context)
	{
		super(context);
	}
	public LEDView(Context context, int ledtype)
	{
		super(context);
		
		setBackgroundColor(Color.TRANSPARENT);
		
		mLEDType = ledtype;
		
		mOverlapWidth = (int) this.getResources().getDimension(
				(mLEDType == LEDType.LED_TYPE_STOPWATCH) ? R.dimen.STOPWATCH_LED_OVERLAP_SIZE : R.dimen.TIMER_LED_OVERLAP_SIZE); 
		
		initImages();
		initSubviews();
	}
	void initImages()
	{
		Bitmap digitbitmap = ((BitmapDrawable) this.getResources().getDrawable(
				(mLEDType == LEDType.LED_TYPE_STOPWATCH) ? R.drawable.stopwatch_digits : R.drawable.timer_digits)).getBitmap();

        // The strip holds 15 equal frames for the stopwatch and 13 for the timer: digits 0 to 9,
        // the backlit 8 at frame 10, then separators.
        int w = digitbitmap.getWidth() / ((mLEDType == LEDType.LED_TYPE_STOPWATCH) ? 15 : 13);
        int h = digitbitmap.getHeight();
        for (int i=0; i<10; i++)
        	mDigit[i] = Bitmap.createBitmap(digitbitmap, i * w, 0, w, h);

        mDigit8BacklitBitmap = Bitmap.createBitmap(digitbitmap, w * 10, 0, w, h);
        
        if (mLEDType == LEDType.LED_TYPE_STOPWATCH)
        {
            // Stopwatch frames 11 and 12 are two colon variants and 13 and 14 two dot variants,
            // selected by mIsLapView.
            mColonBitmap[0] = Bitmap.createBitmap(digitbitmap, w * 11, 0, w, h);
            mColonBitmap[1] = Bitmap.createBitmap(digitbitmap, w * 12, 0, w, h);
            mDotBitmap[0] = Bitmap.createBitmap(digitbitmap, w * 13, 0, w, h);
            mDotBitmap[1] = Bitmap.createBitmap(digitbitmap, w * 14, 0, w, h);
        }
        else
        {
            // The timer strip has one colon and one dot, so both variants share a frame.
            mColonBitmap[0] = Bitmap.createBitmap(digitbitmap, w * 11, 0, w, h);
            mColonBitmap[1] = mColonBitmap[0];
            mDotBitmap[0] = Bitmap.createBitmap(digitbitmap, w * 12, 0, w, h);
            mDotBitmap[1] = mDotBitmap[0];
        }
	}
	protected void initSubviews()
	{
		// Ids count up without gaps, eight digits then three separators, so the separators' ALIGN
		// rules can name digit views.
		int index = 113;
		for (int i=0; i<4; i++)
			for (int j=0; j<2; j++)
			{
				// Pairs step by 2W - 1.5 overlap, and digits within a pair by W - overlap.
				// Example: W 40 and overlap 4 give x values 0, 36, 74, 110, 148, 184, 222 and 258.
				int xPos = (int)((mDigit8BacklitBitmap.getWidth() * 2 - 1.5 * mOverlapWidth) * i + (mDigit8BacklitBitmap.getWidth() - mOverlapWidth) * j);
				
				mLEDView[i][j] = new ImageView(getContext());
				mLEDView[i][j].setId(index++);
				mLEDView[i][j].setImageBitmap(mDigit[0]);				
			    
			    LayoutParams params = new LayoutParams(
		        		RelativeLayout.LayoutParams.WRAP_CONTENT,
		        		RelativeLayout.LayoutParams.WRAP_CONTENT);
			    params.addRule(RelativeLayout.CENTER_VERTICAL);
			    params.setMargins(xPos, 0, 0, 0);
			    mLEDView[i][j].setLayoutParams(params);
				
				this.addView(mLEDView[i][j]);
			}
		
		// Two colons then a dot, chosen by mIsLapView's value when the views are built.
		Bitmap[] colonbitmap = {mColonBitmap[mIsLapView ? 1 : 0], mColonBitmap[mIsLapView ? 1 : 0], mDotBitmap[mIsLapView ? 1 : 0]};
		
		for (int i=0; i<3; i++)
		{
			mColonView[i] = new ImageView(getContext());
			mColonView[i].setId(index++);
			mColonView[i].setImageBitmap(colonbitmap[i]);
			
		    LayoutParams params = new LayoutParams(
	        		RelativeLayout.LayoutParams.WRAP_CONTENT,
	        		RelativeLayout.LayoutParams.WRAP_CONTENT);
		    params.addRule(RelativeLayout.CENTER_VERTICAL);
		    // Aligning left to the pair's second digit and right to the next pair's first makes
		    // the separator span both; in the example above that is 36 to 114.
		    params.addRule(RelativeLayout.ALIGN_LEFT, mLEDView[i][1].getId());
		    params.addRule(RelativeLayout.ALIGN_RIGHT, mLEDView[i+1][0].getId());
		    mColonView[i].setLayoutParams(params);

			this.addView(mColonView[i]);
		}
	}
	public void setTime (double time)
	{
		// Clamped to 0 through 99:59:59, so hours stay at two digits and every index into mDigit
		// is 0 to 9.
		if (time > 359999.0)
			time = 359999.0;
		if (time < 0)
			time = 0;
		
		// Example: 3725.5 gives h 1, m 2, s 5 and fs 50, shown as 01 02 05 50. The fraction is
		// truncated to hundredths, not rounded.
		int h = (int) (time / 60.0 / 60.0);
		int m = (int) (time / 60.0 - h * 60);
		int s = (int) (time - h * 60 * 60 - m * 60);
		int fs = (int) ((time - Math.floor(time)) * 100.0);
		
		mLEDView[LEDIndex.H][LEDIndex.H1].setImageBitmap(mDigit[h / 10]);
		mLEDView[LEDIndex.H][LEDIndex.H2].setImageBitmap(mDigit[h % 10]);
		mLEDView[LEDIndex.M][LEDIndex.M1].setImageBitmap(mDigit[m / 10]);
		mLEDView[LEDIndex.M][LEDIndex.M2].setImageBitmap(mDigit[m % 10]);
		mLEDView[LEDIndex.S][LEDIndex.S1].setImageBitmap(mDigit[s / 10]);
		mLEDView[LEDIndex.S][LEDIndex.S2].setImageBitmap(mDigit[s % 10]);
		mLEDView[LEDIndex.FS][LEDIndex.FS1].setImageBitmap(mDigit[fs / 10]);
		mLEDView[LEDIndex.FS][LEDIndex.FS2].setImageBitmap(mDigit[fs % 10]);
	}
	public void turnOn()
	{
		for (int i=0; i<4; i++)
			for (int j=0; j<2; j++)
				mLEDView[i][j].setVisibility(View.VISIBLE);

		for (int i=0; i<3; i++)
			mColonView[i].setVisibility(View.VISIBLE);

		mIsLapView = false;
	}
	public void turnOff()
	{
		// INVISIBLE keeps the layout, and onDraw still paints the backlit 8s, so only the lit
		// digits disappear.
		for (int i=0; i<4; i++)
			for (int j=0; j<2; j++)
				mLEDView[i][j].setVisibility(View.INVISIBLE);

		for (int i=0; i<3; i++)
			mColonView[i].setVisibility(View.INVISIBLE);

		mIsLapView = true;
	}
	@Override
    protected void onDraw(Canvas canvas)
    {
		super.onDraw(canvas);
		
		// Returns only when both bitmaps are missing.
		if ((mDigit8BacklitBitmap == null) && (mDigit[0] == null))
		{
			Log.i(this.getClass().getName(), "Digit bitmap load failed");
			return;
		}
		
		// Draw to create a grid of 88888888 backlits for LED digits
		for (int i=0; i<4; i++)
	        for (int j=0; j<2; j++)
	        {
	            // Uses the same x positions as the digit views and centres vertically, so each
	            // backlit 8 lies behind its digit; onDraw runs before the children are drawn.
	            int x = (int)((mDigit8BacklitBitmap.getWidth() * 2 - 1.5 * mOverlapWidth) * i + (mDigit8BacklitBitmap.getWidth() - mOverlapWidth) * j);
	            int y = (getHeight() - mDigit8BacklitBitmap.getHeight()) / 2; 
        		canvas.drawBitmap(mDigit8BacklitBitmap, x, y, null);
	        }
		
	    setDrawingCacheEnabled(true);
    }
}
