/*
 * Draws a nine-slice frame from the tooltip_background drawable, with an optional arrow cut into
 * one edge, behind the children the layout holds. The constructor reads marker pixels along the
 * image's top row to find the corner size and the arrow's place and width, then crops the
 * one-pixel marker border away. construct picks the arrow's edge and its position along that edge.
 * onDraw paints four corners, four stretched edges and a stretched centre from the cropped image.
 * getCornerCapSize and getArrowCapSize expose the scanned sizes so a caller can aim the arrow.
 */
package com.solvevia.multi_measures.custom_controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.utilities.MiscUtility;

public class BorderView extends RelativeLayout
{
	/**
	 * Selects the edge that carries the arrow; NONE, or any value matching no edge, draws a plain
	 * frame.
	 */
	public static final int ANCHOR_TYPE_NONE = 0;
	public static final int ANCHOR_TYPE_LEFT = 1;
	public static final int ANCHOR_TYPE_TOP = 2;
	public static final int ANCHOR_TYPE_RIGHT = 3;
	public static final int ANCHOR_TYPE_BOTTOM = 4;

	protected Bitmap mFrameBitmap = null;
	protected Rect mSrcRect = new Rect();
	protected Rect mDstRect = new Rect();

	protected int mAnchorType;
	/**
	 * Arrow position along its edge as a fraction of the free room: 0 puts the arrow right after
	 * the first corner, 1 right before the far corner.
	 */
	protected double mAnchorPos;

	/**
	 * Four x positions, in cropped-image coordinates, where the top row switches between zero and
	 * non-zero pixels; entries stay 0 if the scan finds fewer switches.
	 */
	private int[] mCapPoints = null;
	
	public BorderView(Context context)
	{
		super(context);
		
		// Need to call this, otherwise onDraw() will never be called
		setWillNotDraw(false);
		
        Bitmap allFrameBitmap = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.tooltip_background)).getBitmap();

        // Scan the top row for the cap boundaries
        int pxcolor = 0;
        mCapPoints = new int[4];
        int capindex = 0;
        // Starting at x = 1 skips the marker column. Example: markers at x 21 to 30 and 51 to 60,
        // zero elsewhere, give 20, 30, 50 and 60 after the i - 1 shift into the cropped image.
        // That means a corner of 20, a stretchable run 10 wide, and an arrow 20 wide starting at
        // 30.
        for (int i=1; i<allFrameBitmap.getWidth(); i++)
        {
        	pxcolor = allFrameBitmap.getPixel(i, 0);
        	
        	// The four tests fire in turn: first non-zero pixel, next zero, next non-zero, next
        	// zero. A pixel counts as zero only if all four channels are zero.
        	if ((capindex == 0) && ((Color.alpha(pxcolor) != 0) || (Color.red(pxcolor) != 0) || (Color.green(pxcolor) != 0) || (Color.blue(pxcolor) != 0)))
        	{
        		mCapPoints[capindex] = i-1;
        		capindex++;
        	}
        	if ((capindex == 1) && (Color.alpha(pxcolor) == 0) && (Color.red(pxcolor) == 0) && (Color.green(pxcolor) == 0) && (Color.blue(pxcolor) == 0))
        	{
        		mCapPoints[capindex] = i-1;
        		capindex++;
        	}
        	if ((capindex == 2) && ((Color.alpha(pxcolor) != 0) || (Color.red(pxcolor) != 0) || (Color.green(pxcolor) != 0) || (Color.blue(pxcolor) != 0)))
        	{
        		mCapPoints[capindex] = i-1;
        		capindex++;
        	}
        	if ((capindex == 3) && (Color.alpha(pxcolor) == 0) && (Color.red(pxcolor) == 0) && (Color.green(pxcolor) == 0) && (Color.blue(pxcolor) == 0))
        	{
        		mCapPoints[capindex] = i-1;
        		capindex++;
        		break;
        	}
        }
	      
        // Shave off boundary first
        mFrameBitmap = Bitmap.createBitmap(allFrameBitmap, 1, 1, allFrameBitmap.getWidth()-2, allFrameBitmap.getHeight()-2);
	}
	public void construct(int anchortype, double anchorpos)
	{
		mAnchorType = anchortype;
		mAnchorPos = anchorpos;
				
		// Only schedules a repaint; onDraw reads the view's size afresh each time.
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas)
	{
	    if (mFrameBitmap != null)
	    {	    	
	    	// Nothing is drawn until layout params are assigned.
	    	LayoutParams params = (LayoutParams) getLayoutParams();
	    	if (params == null)
	    		return;
	    	
	    	int capa = mCapPoints[0];
	    	int capb = mCapPoints[1] - mCapPoints[0];
	    	int capc = mCapPoints[1];
	    	int capd = mCapPoints[2] - mCapPoints[1];	    	
	    	int dw = getWidth();
	    	int dh = getHeight();
	    	int sw = mFrameBitmap.getWidth();
	    	int sh = mFrameBitmap.getHeight();
	    	
	    	// Room for the arrow's offset along an edge: the edge length less both corners and the
	    	// arrow. The side edges reuse the top row's sizes, so the image's left and right
	    	// columns must follow the same layout as its top row.
	    	int remdw = dw - capa * 2 - capd;
	    	int remdh = dh - capa * 2 - capd;
	    	
	    	// Top left
	    	MiscUtility.setRect(mDstRect, 0, 0, capa, capa);
	    	// Corners copy capa-square pieces from the image's corners without scaling.
	    	MiscUtility.setRect(mSrcRect, 0, 0, capa, capa);
			canvas.drawBitmap(mFrameBitmap, mSrcRect, mDstRect, null);

			// Top right
	    	MiscUtility.setRect(mDstRect, dw - capa, 0, capa, capa);
	    	MiscUtility.setRect(mSrcRect, sw - capa, 0, capa, capa);
			canvas.drawBitmap(mFrameBitmap, mSrcRect, mDstRect, null);

			// Bottom left
	    	MiscUtility.setRect(mDstRect, 0, dh - capa, capa, capa);
	    	MiscUtility.setRect(mSrcRect, 0, sh - capa, capa, capa);
			canvas.drawBitmap(mFrameBitmap, mSrcRect, mDstRect, null);

			// Bottom right
	    	MiscUtility.setRect(mDstRect, dw - capa, dh - capa, capa, capa);
	    	MiscUtility.setRect(mSrcRect, sw - capa, sh - capa, capa, capa);
			canvas.drawBitmap(mFrameBitmap, mSrcRect, mDstRect, null);

			// Top
	    	if (mAnchorType != ANCHOR_TYPE_TOP)
	    	{
	    		// Without an arrow, the first marked run, capb wide, is stretched across the whole
	    		// edge between the corners.
	    		MiscUtility.setRect(mDstRect, capa, 0, dw - capa * 2, capa);
		    	MiscUtility.setRect(mSrcRect, capa, 0, capb, capa);
				canvas.drawBitmap(mFrameBitmap, mSrcRect, mDstRect, null);	    		
	    	}
	    	else	// Arrow orientation top
	    	{
		       	// Example: width 1000, corners 20 and arrow 20 give room 940. A fraction of 0.5
		       	// gives 470, so the arrow covers 490 to 510. The edge pieces cover 20 to 490 and
		       	// 510 to 980, and the right corner covers 980 to 1000.
		       	int arrowpos = (int) Math.round(mAnchorPos * remdw);

				MiscUtility.setRect(mDstRect, capa + arrowpos, 0, capd, capa);
		    	MiscUtility.setRect(mSrcRect, capc, 0, capd, capa);
				canvas.drawBitmap(mFrameBitmap, mSrcRect, mDstRect, null);

				MiscUtility.setRect(mDstRect, capa, 0, arrowpos, capa);
		    	MiscUtility.setRect(mSrcRect, capa, 0, capb, capa);
				canvas.drawBitmap(mFrameBitmap, mSrcRect, mDstRect, null);

				MiscUtility.setRect(mDstRect, capa + arrowpos + capd, 0, remdw - arrowpos, capa);
		    	MiscUtility.setRect(mSrcRect, capa, 0, capb, capa);
				canvas.drawBitmap(mFrameBitmap, mSrcRect, mDstRect, null);
	    	}
			
			// Bottom
	    	if (mAnchorType != ANCHOR_TYPE_BOTTOM)
	    	{
		    	MiscUtility.setRect(mDstRect, capa, dh - capa, dw - capa * 2, capa);
		    	MiscUtility.setRect(mSrcRect, capa, sh - capa, capb, capa);
				canvas.drawBitmap(mFrameBitmap, mSrcRect, mDstRect, null);		    		
	    	}
	    	else	// Arrow orientation bottom
	    	{
		       	// Same three-piece split as the top edge, taken from the image's bottom row.
		       	int arrowpos = (int) Math.round(mAnchorPos * remdw);

		    	MiscUtility.setRect(mDstRect, capa + arrowpos, dh - capa, capd, capa);
		    	MiscUtility.setRect(mSrcRect, capc, sh - capa, capd, capa);
				canvas.drawBitmap(mFrameBitmap, mSrcRect, mDstRect, null);

		    	MiscUtility.setRect(mDstRect, capa, dh - capa, arrowpos, capa);
		    	MiscUtility.setRect(mSrcRect, capa, sh - capa, capb, capa);
				canvas.drawBitmap(mFrameBitmap, mSrcRect, mDstRect, null);		        

				MiscUtility.setRect(mDstRect, capa + arrowpos + capd, dh - capa, remdw - arrowpos, capa);
		    	MiscUtility.setRect(mSrcRect, capa, sh - capa, capb, capa);
				canvas.drawBitmap(mFrameBitmap, mSrcRect, mDstRect, null);		        
	    	}

			// Left
	    	if (mAnchorType != ANCHOR_TYPE_LEFT)
	    	{
		    	MiscUtility.setRect(mDstRect, 0, capa, capa, dh - capa * 2);
		    	MiscUtility.setRect(mSrcRect, 0, capa, capa, capb);
				canvas.drawBitmap(mFrameBitmap, mSrcRect, mDstRect, null);
	    	}
	    	else	// Arrow orientation left
	    	{
		       	// Same split run vertically over room remdh, with the arrow piece read from the
		       	// left column at the top row's arrow offset.
		       	int arrowpos = (int) Math.round(mAnchorPos * remdh);

				MiscUtility.setRect(mDstRect, 0, capa + arrowpos, capa, capd);
		    	MiscUtility.setRect(mSrcRect, 0, capc, capa, capd);
				canvas.drawBitmap(mFrameBitmap, mSrcRect, mDstRect, null);

				MiscUtility.setRect(mDstRect, 0, capa, capa, arrowpos);
		    	MiscUtility.setRect(mSrcRect, 0, capa, capa, capb);
				canvas.drawBitmap(mFrameBitmap, mSrcRect, mDstRect, null);

				MiscUtility.setRect(mDstRect, 0, capa + arrowpos + capd, capa, remdh - arrowpos);
		    	MiscUtility.setRect(mSrcRect, 0, capa, capa, capb);
				canvas.drawBitmap(mFrameBitmap, mSrcRect, mDstRect, null);
	    	}

	    	// Right
	    	if (mAnchorType != ANCHOR_TYPE_RIGHT)
	    	{
		    	MiscUtility.setRect(mDstRect, dw - capa, capa, capa, dh - capa * 2);
		    	MiscUtility.setRect(mSrcRect, sw - capa, capa, capa, capb);
				canvas.drawBitmap(mFrameBitmap, mSrcRect, mDstRect, null);
	    	}
	    	else	// Arrow orientation right
	    	{
		       	int arrowpos = (int) Math.round(mAnchorPos * remdh);

		    	MiscUtility.setRect(mDstRect, dw - capa, capa + arrowpos, capa, capd);
		    	MiscUtility.setRect(mSrcRect, sw - capa, capc, capa, capd);
				canvas.drawBitmap(mFrameBitmap, mSrcRect, mDstRect, null);

		    	MiscUtility.setRect(mDstRect, dw - capa, capa, capa, arrowpos);
		    	MiscUtility.setRect(mSrcRect, sw - capa, capa, capa, capb);
				canvas.drawBitmap(mFrameBitmap, mSrcRect, mDstRect, null);

				MiscUtility.setRect(mDstRect, dw - capa, capa + arrowpos + capd, capa, remdh - arrowpos);
		    	MiscUtility.setRect(mSrcRect, sw - capa, capa, capa, capb);
				canvas.drawBitmap(mFrameBitmap, mSrcRect, mDstRect, null);
	    	}
	    	
	    	// Middle, full scaling
	    	MiscUtility.setRect(mDstRect, capa, capa, dw - capa * 2, dh - capa * 2);
	    	// The centre is a capa-square piece just inside the top-left corner, stretched over
	    	// the whole interior.
	    	MiscUtility.setRect(mSrcRect, capa, capa, capa, capa);
			canvas.drawBitmap(mFrameBitmap, mSrcRect, mDstRect, null);
						
		    setDrawingCacheEnabled(true);
	    }
	}
	public int getCornerCapSize()
	{
		// Corner size: the unmarked run before the first marker.
		return mCapPoints[0];
	}
	public int getArrowCapSize()
	{
		// Arrow width: the gap between the two marker runs.
		return mCapPoints[2] - mCapPoints[1];
	}
	public int getAnchorType()
	{
		return mAnchorType;
	}
	public double getAnchorPos()
	{
		return mAnchorPos;
	}
}
