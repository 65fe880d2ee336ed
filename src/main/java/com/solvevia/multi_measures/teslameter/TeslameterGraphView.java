/*
 * Plots a history of readings as a polyline over a square grid, with value labels at the right
 * edge of every other horizontal line and an optional alert-threshold line taken from preferences.
 * Readings and curve coordinates live in static fields that every instance shares and
 * FakeScrollView reads. Values map to pixels at gridLength px per 10 units, measured up from the
 * bottom edge.
 */
package com.solvevia.multi_measures.teslameter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

import com.solvevia.multi_measures.R;

import java.util.Locale;

public class TeslameterGraphView extends View
{	
	static float currValue = 0.0f;
	static float prevValue = 0.0f;
	
	/**
	 * Parallel point arrays of which the first count entries are drawn; mPointArray holds four
	 * floats per segment, enough for the 299 segments of 300 points.
	 */
	static float[] arrayCoordinateY = new float[300];
	static float[] arrayCoordinateX = new float[300];
	static float[] mPointArray = new float[300 * 4];
	static int count 			= 0;
	static float distancePoint	= 0.0f;
	static int gridLength 		= 16;
	static int startX 			= 16;
	
	double mLength;
	
	public TeslameterGraphView(Context context) {
		super(context);
		
		this.setBackgroundColor(Color.TRANSPARENT);
        
        mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		
		
		mTextPaint = new TextPaint();
		mTextPaint.setSubpixelText(true);

		mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		mTextPaint.setFakeBoldText(true);	
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		mTextPaint.setAntiAlias(true); 
		
		// Grid spacing is 10 dp in pixels, e.g. 30 px at density 3.
		gridLength = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
					
		startX = gridLength;
		
	}
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh )
	{
		if (w != oldw)
		{
			changeSumPoint();
		}
	}
	
	//////////////////////////////////////////////////////////////////
	
	void changeSumPoint(){
		
		int k = gridLength / 2;
		// Integer division throughout: width 1080 with gridLength 30 gives k 15, then 1080/15 = 72
		// and 72/15 = 4.
		distancePoint = getWidth()/15/k;
		
	}
	
	//////////////////////////////////////////////////////////////////
	  
	Paint  mPaint				= null;
	
    TextPaint mTextPaint 		= null; 
    Rect 	mTextBounds 		= new Rect();
    Path 	mPath 				= new Path();
    
	@Override
	protected void onDraw(Canvas canvas) {
		
		int startIndex;	
		
		canvas.drawColor(getResources().getColor(R.color.TESLAMETER_GRAPH_BACKGROUND_COLOR));
		 
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
		
	   	String sUnit = settings.getString("SETTINGS_TESLAMETER_UNIT_KEY", "0");
		
		int nRatio			= sUnit.equalsIgnoreCase("0") ? 10 : 100;
		 
		mPaint.setStrokeWidth(1);
		
		mPaint.setColor(getResources().getColor(R.color.TESLAMETER_GRAPH_GRID_COLOR));
		for (float startLine = startX; startLine <= getWidth(); startLine+= gridLength)
		{
			canvas.drawLine(startLine, 0, startLine, getHeight(), mPaint);
		}

		mTextPaint.setTextSize(getResources().getDimension(R.dimen.TESLAMETER_GRAPH_INDEX_FONT_SIZE));
		
		// Measures the widest label, the top one plus a dot, e.g. "200." for height 600 and
		// gridLength 30; its width is reserved at the right edge and shifts the curve left.
		String sIndex = String.format(Locale.US,"%d.",(int)(nRatio * Math.ceil(getHeight()/(double) gridLength)));
		
		mTextPaint.getTextBounds(sIndex, 0, sIndex.length(), mTextBounds);
	
		
		for (startIndex = 0; startIndex < Math.ceil(getHeight()/(double) gridLength) ; startIndex++)
		{
			int startLine =  getHeight() - gridLength * startIndex;
			
			if ((startIndex % 2 ) == 0) 
			{
				mTextPaint.setColor(getResources().getColor(R.color.TESLAMETER_GRAPH_INDEX_COLOR));
				
				// Line i lies 10*i units above the bottom, so the label nRatio*i shows that value
				// directly, or ten times it for the other unit.
				sIndex = String.format(Locale.US,"%d",(nRatio*startIndex));
				
				mPath.reset();
			
				// A zero-height rectangle whose first edge runs left to right along the line gives
				// drawTextOnPath a baseline at the right edge.
				mPath.addRect(getWidth() - mTextBounds.width(),startLine,getWidth(),startLine,Path.Direction.CW);
			
			    canvas.drawTextOnPath(sIndex, mPath, 0, 0, mTextPaint);
			}
			
			mPaint.setColor(getResources().getColor(R.color.TESLAMETER_GRAPH_GRID_COLOR));

			// Grid horizontal lines
			canvas.drawLine(0.0f, startLine, getWidth(), startLine, mPaint);
			
		}
		
		mPaint.setStrokeWidth(2);
		mPaint.setColor(getResources().getColor(R.color.TESLAMETER_GRAPH_LINE_COLOR));

		
		// draw the value curve
		
		float prevx,prevy;  
		
		int id = 0;
		prevx = arrayCoordinateX[0]  - mTextBounds.width();
		// y = height - value * gridLength/10, e.g. value 100 on a 30 px grid sits 300 px above the
		// bottom.
		prevy = getHeight()  -     arrayCoordinateY[0] * ((float)gridLength / (float)10);
		
		// Each segment repeats the previous end point as its start, so count points give count-1
		// segments and id ends at 4*(count-1); with one point or none nothing is drawn.
		for(int i = 1 ; i < count ; i++)
		{
			mPointArray[id++] = prevx;
			mPointArray[id++] = prevy;

			prevx = arrayCoordinateX[i]  - mTextBounds.width();
			prevy = getHeight()  -     arrayCoordinateY[i] * ((float)gridLength / (float)10);

			mPointArray[id++] = prevx;
			mPointArray[id++] = prevy;
		
			
		}
		
		if (id > 0)
			canvas.drawLines(mPointArray,0,id,mPaint);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		boolean bCheckPref = preferences.getBoolean("SETTINGS_TESLAMETER_ALERT_ENABLED_KEY", true);
		
		if (bCheckPref)
		{
			// Uses the curve's scale, so the default 100 sits ten grid cells up; a non-numeric
			// stored value makes parseInt throw NumberFormatException.
			int nTesla = Integer.parseInt(preferences.getString("SETTINGS_TESLAMETER_ALERT_THRESHOLD_KEY", "100"));

			mPaint.setStrokeWidth(2);
			int nColor = getResources().getColor(R.color.TESLAMETER_GRAPH_THRESHOLD_COLOR) ;
			mPaint.setColor(nColor);
			mTextPaint.setColor(nColor);

			// Changes the shared text size; the next onDraw resets it before measuring labels.
			mTextPaint.setTextSize(getResources().getDimension(R.dimen.TESLAMETER_GRAPH_THRESHOLD_FONT_SIZE));
			int startLine 	=  (int) (getHeight() - nTesla * ((float)gridLength / (float)10));
			canvas.drawLine( 0, startLine, getWidth() - mTextBounds.width() , startLine, mPaint);
			canvas.drawText(getResources().getString(R.string.IDS_ALERT_THRESHOLD), 0, startLine - mTextPaint.descent(), mTextPaint);
		}
	}

	
	

}
