package com.solvevia.multi_measures.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.R;

public class DigitDisplayView extends RelativeLayout
{
	// digitViews[hh/mm/ss/hundredths][tens/ones]
	// colonViews[0-2]: ':' ':' '.'
	
	protected ImageView[][] digitViews = {{null,null},{null,null},{null,null},{null,null}};
	protected ImageView[] colonViews = {null,null,null};
	Bitmap[] digitBitmaps = {null,null,null,null,null,null,null,null,null,null};
	
	int displayMode = 0; // 0 - stopwatch, 1 - timer
	
	boolean hidden = false;
	
	Bitmap blankBitmap = null;
	Bitmap[] colonBitmaps = {null,null}; // colon glyphs, indexed by hidden state
	Bitmap[] dotBitmaps =  {null,null}; // dot glyphs, indexed by hidden state
	
	int overlapSize = 0;
	
	public DigitDisplayView(Context context, int mode)
	{
		super(context);
		
        this.setBackgroundColor(Color.TRANSPARENT);
		this.displayMode = mode;
		
		overlapSize = (int)getResources().getDimension(displayMode == 0 ? R.dimen.STOPWATCH_LED_OVERLAP_SIZE : R.dimen.TIMER_LED_OVERLAP_SIZE);
		
		loadBitmaps();
		createDigitViews();
	}
	
	void loadBitmaps()
	{
		Drawable d = getResources().getDrawable(
				displayMode == 0 ? R.drawable.stopwatch_digits : R.drawable.timer_digits);
		Bitmap b = ((BitmapDrawable)d).getBitmap();
		int width = b.getWidth()/(displayMode == 0 ? 15 : 13);
		int height = b.getHeight();
		
		// Load digits
		
		for ( int i = 0; i < 10; i++ )
		{
			digitBitmaps[i] = Bitmap.createBitmap(b, i*width, 0, width, height);
		}
		
		// Blank char
		
		blankBitmap = Bitmap.createBitmap(b, 10*width, 0, width, height);
		
    	// Load colon/"." bitmaps

		if ( displayMode == 0 ) // stopwatch has two variants of each separator glyph
		{
			colonBitmaps[0] = Bitmap.createBitmap(b, 11*width, 0, width, height);
			colonBitmaps[1] = Bitmap.createBitmap(b, 12*width, 0, width, height);
			dotBitmaps[0] = Bitmap.createBitmap(b, 13*width, 0, width, height);
			dotBitmaps[1] = Bitmap.createBitmap(b, 14*width, 0, width, height);
		}
	
		else 
		{
			colonBitmaps[0] = colonBitmaps[1] = Bitmap.createBitmap(b, 11*width, 0, width, height);
			dotBitmaps[0] = dotBitmaps[1] = Bitmap.createBitmap(b, 12*width, 0, width, height);
		}
	}
	
	protected void createDigitViews()
	{
		// Create digits

    	int ids = 113; // ids for the digit and separator views
    	
		for ( int u = 0; u < 4; u++ ) // HH MM SS hh
		{
			for ( int v = 0; v < 2; v++ )
			{
				// Compute the x offset of the digit in the display
				int xOffsetDigit = (int)((blankBitmap.getWidth()*2-1.5*overlapSize)*u + (blankBitmap.getWidth()-overlapSize)*v);

				digitViews[u][v] = new ImageView(this.getContext());
				digitViews[u][v].setId(ids++);
				digitViews[u][v].setImageBitmap(digitBitmaps[0]); // start with '0'
				
				// Lay out the digit
				
				LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				p.addRule(CENTER_VERTICAL);
				p.setMargins(xOffsetDigit, 0, 0, 0);
				digitViews[u][v].setLayoutParams(p);
				
				this.addView(digitViews[u][v]);
			}
		}
		    	
		// Create colons/dots

		Bitmap[] bm = {
			colonBitmaps[hidden?1:0],
			colonBitmaps[hidden?1:0],
			dotBitmaps[hidden?1:0],
			};
		
		for ( int i = 0; i < 3; i++ )
		{		
			// Lay out the colon bitmaps

			colonViews[i] = new ImageView(this.getContext());
			colonViews[i].setId(ids++);
			colonViews[i].setImageBitmap(bm[i]);

			LayoutParams q = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			q.addRule(CENTER_VERTICAL);
			q.addRule(ALIGN_LEFT, digitViews[i][1].getId());
			q.addRule(ALIGN_RIGHT, digitViews[i+1][0].getId());

			colonViews[i].setLayoutParams(q);

			this.addView(colonViews[i]);
		}
	}
	
	public void show()
	{
		for ( int u = 0; u < 4; u++ ) // HH MM SS hh
		{
			for ( int v = 0; v < 2; v++ )
			{
				digitViews[u][v].setVisibility(View.VISIBLE);
			}
		}
		
		for ( int i = 0; i < 3; i++ )
		{
			colonViews[i].setVisibility(View.VISIBLE);
		}
		
		hidden = false;
	}
	
	public void hide()
	{
		for ( int u = 0; u < 4; u++ ) // HH MM SS hh
		{
			for ( int v = 0; v < 2; v++ )
			{
				digitViews[u][v].setVisibility(View.INVISIBLE);
			}
		}
		
		for ( int i = 0; i < 3; i++ )
		{
			colonViews[i].setVisibility(View.INVISIBLE);
		}
		
		hidden = true;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		if ( blankBitmap == null && digitBitmaps[0] == null )
		{
			Log.i(getClass().getName(), "Digit bitmap load failed");
			return;
		}
		
		for ( int u = 0; u < 4; u++ ) // HH MM SS hh
		{
			for ( int v = 0; v < 2; v++ )
			{
				// Compute the x offset of the digit in the display
				int xOffsetDigit = (int)((blankBitmap.getWidth()*2-1.5*overlapSize)*u + (blankBitmap.getWidth()-overlapSize)*v);
				int yOffset = (this.getHeight()-blankBitmap.getHeight())/2;

				// Draw the blank glyph behind each digit
				
				canvas.drawBitmap(blankBitmap, xOffsetDigit, yOffset, null);
			}
		}
		
		// Allow this bitmap for fast repeated drawing
    	
        this.setDrawingCacheEnabled(true);		
	}
	
	public void setTime(double elapsedTime)
	{
		if (elapsedTime > 359999) // caps the display at 99:59:59.99
		{
			elapsedTime = 359999;
		}
		
		if (elapsedTime < 0)
		{
			elapsedTime = 0;
		}
		
		int h = (int)(elapsedTime/60/60);
		int m = (int)(elapsedTime/60 - h*60);
		int s = (int)(elapsedTime - h*60*60 - m*60);
		// The hundredths are cut, not rounded; the small term keeps 0.29, stored as 0.28999..., at 29.
		int t = (int)((elapsedTime - Math.floor(elapsedTime))*100 + 1e-9);

		digitViews[0][0].setImageBitmap(digitBitmaps[h/10]);
		digitViews[0][1].setImageBitmap(digitBitmaps[h%10]);
		digitViews[1][0].setImageBitmap(digitBitmaps[m/10]);
		digitViews[1][1].setImageBitmap(digitBitmaps[m%10]);
		digitViews[2][0].setImageBitmap(digitBitmaps[s/10]);
		digitViews[2][1].setImageBitmap(digitBitmaps[s%10]);
		digitViews[3][0].setImageBitmap(digitBitmaps[t/10]);
		digitViews[3][1].setImageBitmap(digitBitmaps[t%10]);
	}
}
