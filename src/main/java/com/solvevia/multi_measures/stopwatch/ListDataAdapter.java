/*
 * Feeds a list view with text rows, newest entry on top, each row a fixed-height strip with a
 * tiled background and an indented label in an asset font. The list is kept filled to the visible
 * area with empty-string placeholder rows. setListViewHeight fixes how many rows fit, and every
 * addItem, clear or height change passes through updateDummyItems, which adds or trims that
 * padding. getView builds each row layout once and reuses it through a holder tag. Until
 * setListViewHeight runs, the visible count is zero and no padding is added.
 */
package com.solvevia.multi_measures.stopwatch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvevia.multi_measures.R;

import java.util.ArrayList;

public class ListDataAdapter extends BaseAdapter {

	public  ListDataAdapter(Context ctx)
	{
		mContext	= ctx; 
	    mData 		= new ArrayList<String>();

	    mFont		= Typeface.createFromAsset(mContext.getAssets(), "fonts/Eurostile LT Demi.ttf");
		
	    mFontSize		= mContext.getResources().getDimension(R.dimen.STOPWATCH_TABLELAYOUT_FONT_SIZE);
	    mColor			= mContext.getResources().getColor(R.color.LED_BLUE);
	    	
		BitmapDrawable	img = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.tile_caro);
		Bitmap			tileBitmap = img.getBitmap();
		
		// Two tiles per row, so a 24 px tile gives 48 px rows; both getView and setListViewHeight
		// use this value.
		mRowHeight		= tileBitmap.getHeight() * 2; 
		
		mLeftMargin	= (int)mContext.getResources().getDimension(R.dimen.STOPWATCH_LIST_VIEW_LEFT_MARGIN);
		
		// A new drawable over the same bitmap is set to repeat in both directions so it tiles
		// across the full row, and this one instance becomes the background of every row.
		mTileBackground = new BitmapDrawable(mContext.getResources(),tileBitmap);
		mTileBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

	}
	
	public int	getRowHeight()
	{
		return mRowHeight;
	}
	
	private	Context	mContext = null;

	// The listview height will give us our number of objects in the view
	public void  setListViewHeight(int height)
	{
		// Rounds to the nearest whole row, e.g. a 500 px list with 48 px rows gives 10.42, so 10
		// visible rows.
		mMaxVisibleItemCount =  (int)Math.round((double)height/(double)getRowHeight());
		
		updateDummyItems();
		
		notifyDataSetChanged();
	}
	
	// Pads with empty rows up to the visible count, or trims trailing empty rows beyond it
	private void updateDummyItems()
	{
		// Padding case: with 10 visible rows and 3 items, 7 empty strings are appended after the
		// real items.
		if (mData.size() < mMaxVisibleItemCount)
		{
			int nbDummy =  mMaxVisibleItemCount - mData.size();
			for(int i = 0 ; i < nbDummy  ; i++)
				mData.add("");
		}
		
		// Surplus case, e.g. after addItem pushes a new entry on top; removals come off the tail
		// and each one is gated on an empty-string entry.
		if (mData.size() > mMaxVisibleItemCount)
		{
			int nbDummy =  mData.size() - mMaxVisibleItemCount;
			
			for(int i = 0 ; i < nbDummy  ; i++)
				if (mData.get(mData.size() - i -1) == "")
					mData.remove(mData.size() - 1);
		}

		
	}
	
	public void addItem(final String sItem, boolean instantNotify) 
	{
		// we want to insert at 0 
		mData.add(0,sItem);		
		
        // Inserting at index 0 can push the row count above the visible count, which this call
        // trims back.
        updateDummyItems();
        
		// Passing false lets a caller add several rows and notify the list once.
		if (instantNotify)
			notifyDataSetChanged();
	}

	public void clear(boolean instantNotify) 
	{
		mData.clear();
		
        // Refills the list with empty rows, so after a clear getCount still equals the visible row
        // count.
        updateDummyItems();
        
		if (instantNotify)
			notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public String getItem(int position) {
	    return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
	    public TextView tv;
	}

    @SuppressLint("NewApi")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layoutList = (LinearLayout) convertView;
		ListDataAdapter.ViewHolder holder;
		
		if (layoutList == null) 
        {

			layoutList = new LinearLayout(mContext);

			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					mRowHeight);
			
			layoutList.setLayoutParams(lp);

			// setBackground exists only from API 16, so older devices take the deprecated
			// setBackgroundDrawable; the SuppressLint covers this branch.
			if(Build.VERSION.SDK_INT < 16)
				layoutList.setBackgroundDrawable(mTileBackground);
			else
				layoutList.setBackground(mTileBackground);

			//
			// Create the row layout only the first time
			//
			
			TextView tv = new TextView(mContext);
			tv.setTypeface(mFont);

			tv.setPaintFlags(tv.getPaintFlags()| Paint.SUBPIXEL_TEXT_FLAG);

			// getDimension already returns pixels, so the size is applied in px and is not scaled
			// a second time.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,mFontSize);

			tv.setTextColor(mColor);

			// fill the layout
        	LinearLayout.LayoutParams paramsView =new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
        	
            paramsView.leftMargin = mLeftMargin; 
            tv.setLayoutParams(paramsView);

        	layoutList.addView(tv);

            holder = new ListDataAdapter.ViewHolder();
            holder.tv = tv;

            layoutList.setTag(holder);
	    } 
	    else 
	    {
	        holder = (ListDataAdapter.ViewHolder) layoutList.getTag();
	    }

        String str = getItem(position);
        holder.tv.setText(str);

        return layoutList;
    }


	private int							mMaxVisibleItemCount	= 0;
	private ArrayList<String>			mData 				= null;
	private int							mRowHeight			= 0;
	private Typeface					mFont 				= null;
	private float						mFontSize			= 0;
	private int							mColor				= Color.WHITE;
	private int							mLeftMargin		= 0;
	private BitmapDrawable 				mTileBackground;
}
