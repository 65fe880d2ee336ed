/*
 * Draws one horizontal ruler 4000 px wide: 21 labelled major ticks every 200 px, 41 medium ticks
 * every 100 px and 201 small ticks every 20 px, so 20 px stand for one unit and each major tick
 * for ten. Labels come from the middle value and from the unit preference read on every draw.
 * setNewIndexWithMiddle changes the middle value and requests a redraw.
 */
package com.solvevia.multi_measures.teslameter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

import com.solvevia.multi_measures.R;

import java.util.Locale;

public class MeterView extends View{

	/**
	 * Leaves both paints null, so only the two-argument constructor gives a view that can draw.
	 */
	@Deprecated
	public MeterView(Context context) {
		super(context);
	}

	
	public MeterView(Context context, int midValue) {
		super(context);

		this.setBackgroundColor(Color.TRANSPARENT);
		
		mMiddleValue	= midValue;
		
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		mPaint.setColor(getResources().getColor(R.color.TESLAMETER_X_COLOR));
		
		mTextPaint = new TextPaint();
		mTextPaint.setSubpixelText(true);		

		mTextPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Eurostile LT Medium.ttf"));
		mTextPaint.setFakeBoldText(false);	
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setAntiAlias(true); 
		mTextPaint.setTextSize(getResources().getDimension(R.dimen.TESLAMETER_METER_INDEX_FONT_SIZE));
		mTextPaint.setColor(getResources().getColor(R.color.TESLAMETER_X_COLOR));
	}
	
	void setNewIndexWithMiddle(int midValue)
	{
		mMiddleValue = midValue;
		invalidate();
	}

	int getMidValue()
	{
		return mMiddleValue;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int startIndex;
		canvas.drawARGB(0, 0, 0, 0);
	
		// dimension big line
		float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    	mPaint.setStrokeWidth(strokeWidth);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());

	   	String sUnit = settings.getString("SETTINGS_TESLAMETER_UNIT_KEY", "0");
		boolean bTesla = sUnit.equalsIgnoreCase("0");
		
		// big ticks with index
		float topLigneBold = getHeight() * 2.0f / 5.0f;
		float bottomLigneBold = getHeight();
		
		
		for (startIndex = 0; startIndex < 21 ; startIndex++) {
			float xPos = startIndex * 200;
			canvas.drawLine(xPos, topLigneBold, xPos,bottomLigneBold,mPaint);

			// Write index
			mPath.reset();

			// A 100 px path centered on the tick and 5 px above it, so the centered label sits
			// over its tick.
			mPath.moveTo(xPos - 50, topLigneBold - 5);
			mPath.lineTo(xPos + 50, topLigneBold - 5);

			// Label is ratio*(mMiddleValue/10 - 10 + index) with integer division; middle 187
			// gives 18-10 = 8, so tesla labels run 80, 90 ... 280 and the other unit 800 ... 2800.
			canvas.drawTextOnPath(String.format(Locale.US,"%d",(((bTesla ? 10 : 100) )*(mMiddleValue /10 -10 + startIndex))) , mPath, 0, 0, mTextPaint);
		}

		
		// medium ticks
		float topLigneSmall = topLigneBold + (getHeight() - topLigneBold) * .4f;
	
		for (startIndex = 0; startIndex < 41 ; startIndex++) 
	    {
			float xPos = startIndex * 100;
			canvas.drawLine(xPos, topLigneSmall, xPos,bottomLigneBold,mPaint);
	    }

		// small ticks
		strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, getResources().getDisplayMetrics());
    	mPaint.setStrokeWidth(strokeWidth);

		float topLigneVertical = topLigneSmall + (getHeight() - topLigneSmall) * .40f;
		for (startIndex = 0; startIndex < 201; startIndex++) 
	    {
			float xPos = startIndex * 20;
			canvas.drawLine(xPos, topLigneVertical, xPos,bottomLigneBold,mPaint);

	    }
		
		setDrawingCacheEnabled(true);
	}
	
	int				mMiddleValue 	= 0;
	Paint 			mPaint			= null;
	private TextPaint mTextPaint 	= null; 
	Path 			mPath 			= new Path();

}
