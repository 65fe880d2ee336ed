/*
 * Draws a tooltip background with an arrow by cutting one bitmap into corner, edge, arrow and fill
 * pieces and stretching them to the view's size. The constructor reads cap boundaries from marked
 * pixels in the bitmap's top row and keeps a copy with its one-pixel border cropped off. onDraw
 * maps pieces of that copy onto the view. setAnchor picks which side gets the arrow (1 left, 2
 * top, 3 right, 4 bottom) and how far along that side it sits. srcRect and dstRect are reused for
 * every piece, so drawing allocates no rectangles.
 */
package com.solvevia.multi_measures.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.util.ViewUtils;

public class TooltipView extends RelativeLayout
{
	/**
	 * Any value other than 1 to 4 draws all four edges plain, with no arrow.
	 */
	protected int anchorType;
	protected double anchorPos; // 0 to 1.0 of the relative offset of the anchor along the drawable
	/**
	 * Holds the tooltip drawable without its outer border; every source rectangle in onDraw uses
	 * its coordinates.
	 */
	protected Bitmap cornerBitmap = null;
	
	protected Rect srcRect = new Rect();
	protected Rect dstRect = new Rect();
	
	/**
	 * Four x positions in the cropped bitmap: the start and end of the first marked run, then the
	 * start and end of the second. Any boundary the scan never finds stays 0.
	 */
	private int[] capSizes = null;

	public TooltipView(Context context)
	{
		super(context);
		// A RelativeLayout is a ViewGroup, which skips onDraw unless this flag is cleared.
		setWillNotDraw(false); // we draw our own background, not the view
		
		// Find the cap boundaries marked in the drawable's top row
		Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.tooltip_background);
		Bitmap b = ((BitmapDrawable)d).getBitmap();
		capSizes = new int[4];
		// Counts the boundaries found so far and also indexes the next capSizes slot.
		int state = 0;
		
		// The scan starts at x 1 because column 0 is border, and each x-1 converts to
		// cropped-bitmap coordinates. For marks at x 5 to 8 and 12 to 15, the loop records 4 at x
		// 5, 8 at the transparent x 9, 11 at x 12 and 15 at x 16, then stops.
		for ( int x = 1; x < b.getWidth(); x++ )
		{
			int p = b.getPixel(x, 0);
			
			// Start of first marked region
			
			if ( state == 0 && p != Color.TRANSPARENT )
			{
				capSizes[state++] = x-1;
			}
			
			// First pixel after marked region
			
			if ( state == 1 && p == Color.TRANSPARENT )
			{
				capSizes[state++] = x-1;
			}
			
			// Start of second marked region
			
			if ( state == 2 && p != Color.TRANSPARENT )
			{
				capSizes[state++] = x-1;
			}
			
			// First pixel after second marked region
			
			if ( state == 3 && p == Color.TRANSPARENT )
			{
				capSizes[state++] = x-1;
				break;
			}
			
		}
		
		// Cropping one pixel from every side removes the marked top row and the border on the
		// other sides, so neither is ever drawn.
		cornerBitmap = Bitmap.createBitmap(b,  
				1, // Skip over border
				1, // Skip over border
				b.getWidth()-2,
				b.getHeight()-2);
	}
	
	/**
	 * Set the anchor on the tooltip
	 * 
	 * @param type The anchor type (the side of the tooltip)
	 * @param pos 0 to 1, specifies the relative position along the tooltip
	 */
	public void setAnchor(int type, double pos)
	{
		anchorType = type;
		anchorPos = pos;
		// Redraws so the arrow moves at once.
		invalidate();
	}
	
	public double getAnchorPos()
	{
		return anchorPos;
	}
	
	public int getAnchorType()
	{
		return anchorType;
	}
	
	public int getArrowCapSize()
	{
		// Width of the arrow piece, which is the gap between the end of the first marked run and
		// the start of the second.
		return capSizes[2] - capSizes[1];
	}
	
	public int getCornerCapSize()
	{
		// Thickness of the corners and of the plain edges, equal to the unmarked width before the
		// first run.
		return capSizes[0];
	}
	
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if ( cornerBitmap == null ) return;
		
		LayoutParams params = (LayoutParams)getLayoutParams();
		
		// Nothing is painted until the view has layout parameters.
		if ( params == null ) return;
		
		// Draw the background
		
		int cornerCapLength = capSizes[0];
		// The first marked run is the stretchable edge piece, and the gap after it is the arrow
		// piece. The left and right edges reuse the same offsets vertically, so the bitmap's
		// columns must follow the same layout as its top row.
		int cornerCapSrcPos = capSizes[0];
		int cornerCapSrcSize = capSizes[1] - capSizes[0];
		
		int arrowCapLength = capSizes[2] - capSizes[1];
		int arrowCapSrcPos = capSizes[1];
		int arrowCapSrcSize = capSizes[2] - capSizes[1];
		
		int myWidth = getWidth();
        int myHeight = getHeight();
        int bitmapWidth = cornerBitmap.getWidth(); 
        int bitmapHeight = cornerBitmap.getHeight();
        
        // Space along each edge over which the arrow can be placed
        
        int middleAreaWidth = myWidth-cornerCapLength*2-arrowCapSrcSize; 
        // Each middle area is the edge length left after both corners and one arrow, so anchorPos
        // 0 puts the arrow against one corner and 1 against the other. For a width of 200, corners
        // of 10 and an arrow of 20, the area is 160, and anchorPos 0.5 gives an offset of 80. The
        // arrow then spans x 90 to 110, and the two plain pieces cover 10 to 90 and 110 to 190.
        int middleAreaHeight = myHeight-cornerCapLength*2-arrowCapSrcSize;
        
        // Draw corner caps
        
        // Upper left corner
        ViewUtils.setRect(dstRect,
        		0,
        		0,
        		cornerCapLength,
        		cornerCapLength);
        ViewUtils.setRect(srcRect,
        		0,
        		0,
        		cornerCapLength,
        		cornerCapLength);
        // Corners are copied unscaled from the matching corner of the source bitmap.
        canvas.drawBitmap(cornerBitmap, srcRect, dstRect, null);

        // Upper right corner
        ViewUtils.setRect(dstRect,
        		myWidth-cornerCapLength,
        		0,
        		cornerCapLength,
        		cornerCapLength);
        ViewUtils.setRect(srcRect,
        		bitmapWidth-cornerCapLength,
        		0,
        		cornerCapLength,
        		cornerCapLength);
        canvas.drawBitmap(cornerBitmap, srcRect, dstRect, null);

        // Bottom left corner
        ViewUtils.setRect(dstRect,
        		0,
        		myHeight-cornerCapLength,
        		cornerCapLength,
        		cornerCapLength);
        ViewUtils.setRect(srcRect,
        		0,
        		bitmapHeight-cornerCapLength,
        		cornerCapLength,
        		cornerCapLength);
        canvas.drawBitmap(cornerBitmap, srcRect, dstRect, null);

        // Bottom right corner
        ViewUtils.setRect(dstRect,
        		myWidth-cornerCapLength,
        		myHeight-cornerCapLength,
        		cornerCapLength,
        		cornerCapLength);
        ViewUtils.setRect(srcRect,
        		bitmapWidth-cornerCapLength,
        		bitmapHeight-cornerCapLength,
        		cornerCapLength,
        		cornerCapLength);
        canvas.drawBitmap(cornerBitmap, srcRect, dstRect, null);
        
        
		
		// Draw the top (anchor type 2 puts the arrow here)
		if ( anchorType != 2 ) // draw normally
		{
	        ViewUtils.setRect(dstRect,
	        		cornerCapLength,
	        		0,	        		
	        		myWidth-cornerCapLength*2,
	        		cornerCapLength);
	        ViewUtils.setRect(srcRect,
	        		cornerCapSrcPos,
	        		0,
	        		cornerCapSrcSize,
	        		cornerCapLength);
        	// The edge piece is stretched across the whole span between the corners.
        	canvas.drawBitmap(cornerBitmap, srcRect, dstRect, null);
		}
		
		else // divide to leave room for arrow
		{
			// Calculate arrow offset
	        
	        int offset = (int)Math.round(anchorPos*middleAreaWidth);
	        
	        // Arrow 
	        
	        ViewUtils.setRect(dstRect,
	        		cornerCapLength+offset,
	        		0,
	        		arrowCapLength,
	        		cornerCapLength);
	        ViewUtils.setRect(srcRect,
	        		arrowCapSrcPos,
	        		0,
	        		arrowCapSrcSize,
	        		cornerCapLength);
        	// The arrow is drawn at its source width, while the pieces on either side stretch the
        	// same edge piece to fill the rest of the span.
        	canvas.drawBitmap(cornerBitmap, srcRect, dstRect, null);
	        
        	// Left of arrow
	        ViewUtils.setRect(dstRect,
	        		cornerCapLength,
	        		0,
	        		offset,
	        		cornerCapLength);
	        ViewUtils.setRect(srcRect,
	        		cornerCapSrcPos,
	        		0,
	        		cornerCapSrcSize,
	        		cornerCapLength);
        	canvas.drawBitmap(cornerBitmap, srcRect, dstRect, null);
	        
        	// Right of arrow
	        ViewUtils.setRect(dstRect,
	        		cornerCapLength+offset+arrowCapLength,
	        		0,
	        		middleAreaWidth-offset,
	        		cornerCapLength);
	        ViewUtils.setRect(srcRect,
	        		cornerCapSrcPos,
	        		0,
	        		cornerCapSrcSize,
	        		cornerCapLength);
        	canvas.drawBitmap(cornerBitmap, srcRect, dstRect, null);		
		}
		
        // Draw the bottom (anchor type 4 puts the arrow here)
        
		if ( anchorType != 4 ) // draw normally
		{
	        ViewUtils.setRect(dstRect,
	        		cornerCapLength,
	        		myHeight-cornerCapLength,
	        		myWidth-cornerCapLength*2,
	        		cornerCapLength);
	        ViewUtils.setRect(srcRect,
	        		cornerCapSrcPos,
	        		bitmapHeight-cornerCapLength,
	        		cornerCapSrcSize,
	        		cornerCapLength);
        	canvas.drawBitmap(cornerBitmap, srcRect, dstRect, null);        
		}
		
		else // divide to leave room for arrow
		{
			// Calculate arrow offset
	        
	        int offset = (int)Math.round(anchorPos*middleAreaWidth);
	        
	        // Arrow 
	        
	        ViewUtils.setRect(dstRect,
	        		cornerCapLength+offset,
	        		myHeight-cornerCapLength,
	        		arrowCapLength,
	        		cornerCapLength);
	        ViewUtils.setRect(srcRect,
	        		arrowCapSrcPos,
	        		bitmapHeight-cornerCapLength,
	        		arrowCapSrcSize,
	        		cornerCapLength);
        	// The bottom edge takes its arrow and edge pieces from the last cornerCapLength rows
        	// of the bitmap, not from the top rows.
        	canvas.drawBitmap(cornerBitmap, srcRect, dstRect, null);
	        
        	// Left of arrow
	        ViewUtils.setRect(dstRect,
	        		cornerCapLength,
	        		myHeight-cornerCapLength,
	        		offset,
	        		cornerCapLength);
	        ViewUtils.setRect(srcRect,
	        		cornerCapSrcPos,
	        		bitmapHeight-cornerCapLength,
	        		cornerCapSrcSize,
	        		cornerCapLength);
        	canvas.drawBitmap(cornerBitmap, srcRect, dstRect, null);
	        
        	// Right of arrow
	        ViewUtils.setRect(dstRect,
	        		cornerCapLength+offset+arrowCapLength,
	        		myHeight-cornerCapLength,
	        		middleAreaWidth-offset,
	        		cornerCapLength);
	        ViewUtils.setRect(srcRect,
	        		cornerCapSrcPos,
	        		bitmapHeight-cornerCapLength,
	        		cornerCapSrcSize,
	        		cornerCapLength);
        	canvas.drawBitmap(cornerBitmap, srcRect, dstRect, null);		
		}
			
		// Draw the left (anchor type 1 puts the arrow here)
		if ( anchorType != 1 ) 
		{
	        ViewUtils.setRect(dstRect,
	        		0,
	        		cornerCapLength,
	        		cornerCapLength,
	        		myHeight-cornerCapLength*2);
	        ViewUtils.setRect(srcRect,
	        		0,
	        		cornerCapSrcPos,
	        		cornerCapLength,
	        		cornerCapSrcSize);
        	canvas.drawBitmap(cornerBitmap, srcRect, dstRect, null);
		}
		
		else // divide to leave room for arrow
		{
			// Calculate arrow offset
	        
	        int offset = (int)Math.round(anchorPos*middleAreaHeight);
	        
	        // Arrow 
	        
	        ViewUtils.setRect(dstRect,
	        		0,
	        		cornerCapLength+offset,
	        		cornerCapLength,
	        		arrowCapLength);
	        ViewUtils.setRect(srcRect,
	        		0,
	        		arrowCapSrcPos,
	        		cornerCapLength,
	        		arrowCapSrcSize);
        	// On the left edge the same offsets are read down the first columns of the cropped
        	// bitmap, with middleAreaHeight in place of the width.
        	canvas.drawBitmap(cornerBitmap, srcRect, dstRect, null);
	        
        	// Above arrow
	        ViewUtils.setRect(dstRect,
	        		0,
	        		cornerCapLength,
	        		cornerCapLength,
	        		offset);
	        ViewUtils.setRect(srcRect,
	        		0,
	        		cornerCapSrcPos,
	        		cornerCapLength,
	        		cornerCapSrcSize);
        	canvas.drawBitmap(cornerBitmap, srcRect, dstRect, null);
	        
        	// Below arrow
	        ViewUtils.setRect(dstRect,
	        		0,
	        		cornerCapLength+offset+arrowCapLength,
	        		cornerCapLength,
	        		middleAreaHeight-offset);
	        ViewUtils.setRect(srcRect,
	        		0,
	        		cornerCapSrcPos,
	        		cornerCapLength,
	        		cornerCapSrcSize);
        	canvas.drawBitmap(cornerBitmap, srcRect, dstRect, null);		
		}	
		
        
		// Draw the right (anchor type 3 puts the arrow here)
		if ( anchorType != 3 ) 
		{
	        ViewUtils.setRect(dstRect,
	        		myWidth-cornerCapLength,
	        		cornerCapLength,
	        		cornerCapLength,
	        		myHeight-cornerCapLength*2);
	        // The right edge reads its source at cornerCapLength, which equals cornerCapSrcPos
	        // because both come from capSizes[0].
	        ViewUtils.setRect(srcRect,
	        		bitmapWidth-cornerCapLength,
	        		cornerCapLength,
	        		cornerCapLength,
	        		cornerCapSrcSize);
        	canvas.drawBitmap(cornerBitmap, srcRect, dstRect, null);		        
		}
		
		else // divide to leave room for arrow
		{
			// Calculate arrow offset
	        
	        int offset = (int)Math.round(anchorPos*middleAreaHeight);
	        
	        // Arrow 
	        
	        ViewUtils.setRect(dstRect,
	        		myWidth-cornerCapLength,
	        		cornerCapLength+offset,
	        		cornerCapLength,
	        		arrowCapLength);
	        ViewUtils.setRect(srcRect,
	        		bitmapWidth-cornerCapLength,
	        		arrowCapSrcPos,
	        		cornerCapLength,
	        		arrowCapSrcSize);
        	canvas.drawBitmap(cornerBitmap, srcRect, dstRect, null);
	        
        	// Top of arrow
	        ViewUtils.setRect(dstRect,
	        		myWidth-cornerCapLength,
	        		cornerCapLength,
	        		cornerCapLength,
	        		offset);
	        ViewUtils.setRect(srcRect,
	        		bitmapWidth-cornerCapLength,
	        		cornerCapLength,
	        		cornerCapLength,
	        		cornerCapSrcSize);
        	canvas.drawBitmap(cornerBitmap, srcRect, dstRect, null);
	        
        	// Bottom of arrow
	        ViewUtils.setRect(dstRect,
	        		myWidth-cornerCapLength,
	        		cornerCapLength+offset+arrowCapLength,
	        		cornerCapLength,
	        		middleAreaHeight-offset);
	        ViewUtils.setRect(srcRect,
	        		bitmapWidth-cornerCapLength,
	        		cornerCapLength,
	        		cornerCapLength,
	        		cornerCapSrcSize);
        	canvas.drawBitmap(cornerBitmap, srcRect, dstRect, null);		
		}
		
        // Middle fill
        ViewUtils.setRect(dstRect,
        		cornerCapLength,
        		cornerCapLength,
        		myWidth-cornerCapLength*2,
        		myHeight-cornerCapLength*2);
        // The fill source is a corner-sized square just inside the top-left corner, stretched over
        // the whole interior.
        ViewUtils.setRect(srcRect,
        		cornerCapLength,
        		cornerCapLength,
        		cornerCapLength,
        		cornerCapLength);
        canvas.drawBitmap(cornerBitmap, srcRect, dstRect, null);		
        
        setDrawingCacheEnabled(true);
	}	
}
