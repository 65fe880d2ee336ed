/*
 * Shows lap strings newest first in fixed-height rows, padded with blank rows so the list fills
 * the visible height. setViewHeight turns the view height into a row count, and syncItemCount pads
 * or trims blank rows to match it; addItem and clearItems resync after every change. Each row is a
 * LinearLayout with a tiled background and one styled TextView, built once and reused through a
 * RowHolder tag.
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
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvevia.multi_measures.R;

import java.util.ArrayList;

public class LapAdapter extends BaseAdapter {
    /**
     * Index 0 holds the most recent lap, and trailing "" entries are blank filler rows.
     */
    private ArrayList<String> items = null;
    private int rowHeight = 0;
    private Typeface typeface = null;
    private float textSize = 0.0f;
    private int textColor = Color.WHITE;
    private int leftMargin = 0;
    private Context context = null;
    /**
     * The number of rows that fit the view; it stays 0 until setViewHeight is called, so no
     * padding happens before then.
     */
    private int itemCount = 0;
    private BitmapDrawable tileBackground = null;

    /**
     * Pads with blanks up to itemCount, and when the list is longer, removes entries only from the
     * end and only while the last one is blank, so real laps are never dropped and the list may
     * stay longer than itemCount. For example, with itemCount 5 and three laps it pads to 5;
     * adding a lap makes 6, and the trailing blank is removed to get back to 5.
     */
    private void syncItemCount() {
        if (items.size() < itemCount) {
            int diff = itemCount - items.size();
            for (int index = 0; index < diff; index++) {
                items.add("");
            }
        }

        if (items.size() > itemCount) {
            int diff = items.size() - itemCount;
            for (int index = 0; index < diff; index++) {
                // Checks the current last entry on each pass; once a lap text is last, the
                // remaining passes remove nothing.
                if (items.get(items.size() - 1) == "") {
                    items.remove(items.size() - 1);
                }
            }
        }
    }

    /* Public Methods of Life-Cycle */

    public LapAdapter(Context context) {
        super();

        this.context = context;

        items = new ArrayList<String>();

        // The font is loaded once per adapter and shared by every row.
        typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Eurostile LT Demi.ttf");

        textSize = this.context.getResources().getDimension(R.dimen.STOPWATCH_TABLELAYOUT_FONT_SIZE);

        textColor = ContextCompat.getColor(this.context, R.color.LED_BLUE);

        Bitmap tileBitmap = ((BitmapDrawable) ContextCompat.getDrawable(this.context, R.drawable.tile_caro)).getBitmap();
        // Rows are twice the tile bitmap's height, so each row shows two tile repeats vertically.
        rowHeight = tileBitmap.getHeight() * 2;

        leftMargin = (int) this.context.getResources().getDimension(
                R.dimen.STOPWATCH_LIST_VIEW_LEFT_MARGIN);

        // Make the background bitmap
        tileBackground =  new BitmapDrawable(this.context.getResources(), tileBitmap);
        // The one tiled drawable instance is set as the background of every row.
        tileBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public void setViewHeight(int viewHeight) {
        // Rounds to the nearest count; for example, with rowHeight 120, a 500 px view gives 4.17,
        // so 4 rows, and a 540 px view gives 4.5, so 5 rows.
        itemCount = (int) Math.round((double) viewHeight / (double) getRowHeight());
        syncItemCount();
        notifyDataSetChanged();
    }

    /* Public Methods of Operation */

    public void addItem(String text, boolean notifyNow) {
        // Inserting at the front keeps the newest lap in the top row and leaves the blank filler
        // at the end, where syncItemCount trims it.
        items.add(0, text);

        syncItemCount();

        // When notifyNow is false, the caller must call notifyDataSetChanged itself later.
        if (notifyNow) {
            notifyDataSetChanged();
        }
    }

    public void clearItems(boolean notifyNow) {
        items.clear();

        // After clearing, this refills the list with itemCount blanks so the empty rows are still
        // drawn.
        syncItemCount();

        if (notifyNow) {
            notifyDataSetChanged();
        }
    }

    public String getText(int index) {
        return items.get(index);
    }

    /* Methods of BaseAdapter */

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        return getText(index);
    }

    @Override
    public long getItemId(int index) {
        // The position doubles as the id, so ids shift each time a lap is inserted at the front.
        return index;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout view = (LinearLayout) convertView;

        // New rows are built only when there is no view to reuse; a recycled convertView is cast
        // to LinearLayout and must carry the RowHolder tag set below.
        if (view == null) {
            // Make the cell layout
            view = new LinearLayout(context);

            // Set layout params for cell
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));

            // setBackground exists only from API 16, so older devices use the earlier setter.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(tileBackground);
            } else {
                view.setBackground(tileBackground);
            }

            // Make a text box for lap text
            TextView tv = new TextView(context);
            tv.setTypeface(typeface);
            tv.setPaintFlags(tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            // The size is in pixels because getDimension already converted the resource to pixels.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setTextColor(textColor);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            lp.leftMargin = leftMargin;
            tv.setLayoutParams(lp);

            view.addView(tv);

            RowHolder rowHolder = new RowHolder();

            rowHolder.label = tv;

            view.setTag(rowHolder);
        }

        RowHolder rowHolder = (RowHolder) view.getTag();

        // Only the text changes per position; styling was fixed when the row was built.
        rowHolder.label.setText(getText(position));

        return view;
    }

    /**
     * Keeps the row's TextView so getView can reach it without a view lookup.
     */
    static class RowHolder {
        public TextView label;
    }

}
