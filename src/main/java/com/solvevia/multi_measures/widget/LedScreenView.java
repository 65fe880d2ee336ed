/*
 * Builds an LED-style screen from stacked layers: a dot-tiled backing panel, a faint grey tint
 * over its upper half, and a border drawn from a nine-patch hole bitmap laid over everything. The
 * backing panel is inset by the hole bitmap's inner padding so the dots sit inside the frame.
 * Because ledHoleView is added last, it is drawn above the panel.
 */
package com.solvevia.multi_measures.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.util.BitmapUtils;

public class LedScreenView extends RelativeLayout
{
	// These are added on top of each other
	
	LinearLayout screenLayout = null; // dot-tiled screen background
	LinearLayout highlightLayout = null; // translucent highlight over the upper half
	TiledBorderView ledHoleView = null;

	public LedScreenView(Context context)
	{
		super(context);
        this.setBackgroundColor(Color.TRANSPARENT);
        
        buildLayout();
	}
	
	void buildLayout()
	{
		// The first value of this padding array is used as the margin on all four sides of the
		// backing panel.
		int[] insets = BitmapUtils.getInnerPadding(((BitmapDrawable)ContextCompat.getDrawable(getContext(), R.drawable.led_screen_hole_ninepatch)).getBitmap());
		
		screenLayout = new LinearLayout(getContext()); // backlight layer
		screenLayout.setOrientation(LinearLayout.VERTICAL);
		// A weight sum of 2, with two children of weight 1 each, splits the panel height in half.
		screenLayout.setWeightSum(2);
		
		Bitmap b = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.tile_dot)).getBitmap();
		BitmapDrawable bd = new BitmapDrawable(this.getResources(), b);
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		
		// setBackground exists only from API 16, so older devices use setBackgroundDrawable
		// instead.
		if ( Build.VERSION.SDK_INT < 16 )
		{
			screenLayout.setBackgroundDrawable(bd);
		}
		
		else
		{
			screenLayout.setBackground(bd);
		}
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		lp.setMargins(insets[0], insets[0], insets[0], insets[0]);
		screenLayout.setLayoutParams(lp);		
		this.addView(screenLayout);
		
		highlightLayout = new LinearLayout(getContext()); // top screen layer
		// An alpha of 24 out of 255 leaves the grey at about 9 percent opacity, so the dots stay
		// visible through it.
		highlightLayout.setBackgroundColor(Color.argb(24, 128, 128, 128));
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		highlightLayout.setLayoutParams(lp);
		screenLayout.addView(highlightLayout);
		
		// This empty half takes the other unit of weight, which is what stops the tint at the
		// middle.
		LinearLayout lowerLayout = new LinearLayout(getContext()); // lower half, left empty
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		lowerLayout.setLayoutParams(lp);
		screenLayout.addView(lowerLayout);
		
		Bitmap holeBitmap = ((BitmapDrawable)ContextCompat.getDrawable(getContext(), R.drawable.led_screen_hole_ninepatch)).getBitmap();
		ledHoleView = new TiledBorderView(getContext());
		ledHoleView.setBitmap(holeBitmap);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		ledHoleView.setLayoutParams(lp);
		this.addView(ledHoleView);
	}
}
