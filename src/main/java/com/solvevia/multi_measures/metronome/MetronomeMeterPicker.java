/*
 * Shows a popup list of meter choices inside a bordered panel placed at an apex point, and stores
 * the tapped meter in the default shared preferences. construct must be called first: it records
 * the margins and the apex, then builds the panel, the list and the adapter. On opening, the meter
 * saved in preferences (3/4 if none is saved) is looked up in the adapter's fixed list,
 * highlighted and scrolled into view. A tapped row is saved and reported to the listener with
 * true, and a touch-down outside the panel reports false.
 */
package com.solvevia.multi_measures.metronome;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.custom_controls.BorderView;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Covers the area behind the panel with the dialog background colour and receives the touches that
 * land outside the panel.
 */
public class MetronomeMeterPicker extends RelativeLayout implements View.OnTouchListener, AdapterView.OnItemClickListener {
    private ListView mListView;
    private MetronomeMeterDataAdapter mListDataAdapter;
    OnMeterViewEventListener mListener = null;

    /**
     * Receives true after a meter row is tapped, and false when the area outside the panel is
     * touched.
     */
    public interface OnMeterViewEventListener {
        public void onMeterSelected(boolean bSelected);
    }

    Point mArrowPosition = null;  // apex vertex point location

    public void setOnMeterViewEventListener(OnMeterViewEventListener listener) {
        this.mListener = listener;
    }

    protected BorderView mBorderView = null;
    int mWidth = 0;
    /**
     * Adapter position of the current meter, or -1 when the saved meter is not in the list; the
     * posted scroll task also reads it.
     */
    int mSelectedIndex = 0;
    private int mLeftMargin = 0;
    private int mRightMargin = 0;

    public MetronomeMeterPicker(Context context) {
        super(context);

        setBackgroundColor(getResources().getColor(R.color.DIALOG_BACKGROUND_COLOR));
        setOnTouchListener(this);
        // The panel width and the arrow position are derived from the full screen width, not from
        // this view's measured size.
        mWidth = getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Must run before the view is used: initSubviews reads the margins and the apex, and nothing
     * else builds the panel.
     */
    public void construct(int left, int right, Point apex) {

        mLeftMargin = left;
        mRightMargin = right;
        mArrowPosition = apex;
        initSubviews();
    }

    protected void initSubviews() {
        int padding = (int)getResources().getDimension(R.dimen.ACTION_VIEW_MARGIN);

        mBorderView = new BorderView(getContext());
        // Arrow position as a fraction of the room it moves in along the border, which is half
        // the screen wide and centred, less both corner caps and the arrow, kept to that room. For
        // example, width 1080, caps 20 and arrow 20 give 480; an apex at x 540 gives
        // (540 - 270 - 20 - 10) / 480 = 0.5.
        float dPrecentPos = (mWidth / 2 - 2 * mBorderView.getCornerCapSize() - mBorderView.getArrowCapSize());
        dPrecentPos = Math.max(0, Math.min(1, (float) (mArrowPosition.x - mWidth / 4 - mBorderView.getCornerCapSize() - mBorderView.getArrowCapSize() / 2) / dPrecentPos));
        mBorderView.construct(2, dPrecentPos);
        mBorderView.setId(999);

        RelativeLayout.LayoutParams borderViewLayoutParam = new RelativeLayout.LayoutParams(
                mWidth/2, RelativeLayout.LayoutParams.WRAP_CONTENT);
        borderViewLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        borderViewLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The apex's y coordinate becomes the panel's top margin, so the panel starts at the apex
        // height.
        borderViewLayoutParam.setMargins(mLeftMargin, mArrowPosition.y, mRightMargin, 0);
        mBorderView.setPadding(0, padding, 0, padding);
        mBorderView.setLayoutParams(borderViewLayoutParam);
        // Because the panel is clickable, it consumes touches inside it, so only touches outside
        // the panel reach onTouch on this view.
        mBorderView.setClickable(true);
        addView(mBorderView);

        // The list is eight rows tall, and the 30 meters scroll within it.
        int maxSeenRows = 8;
        int height = (int) getResources().getDimension(R.dimen.METRONOME_LOAD_PRESET_ROW_HEIGHT);
        int id = 10;
        mListView = new ListView(getContext());
        mListView.setId(id++);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height * maxSeenRows);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 1);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 1);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The list is inset by the corner cap size on each side so that rows stay clear of the
        // border's corner caps.
        layoutParams.setMargins(mBorderView.getCornerCapSize(), 0, mBorderView.getCornerCapSize(), 0);
        mListView.setLayoutParams(layoutParams);
        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.LISTVIEW_DIVIDER_COLOR)));
        mListView.setDividerHeight(1);
        mListView.setVerticalFadingEdgeEnabled(false);

        mListDataAdapter = new MetronomeMeterDataAdapter(getContext());
        mListView.setAdapter(mListDataAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mBorderView.addView(mListView);

        // Must come after the adapter is created, because getCurrentMeterIndex asks the adapter
        // for the index.
        mSelectedIndex = getCurrentMeterIndex();
        mListDataAdapter.setSelection(mSelectedIndex);
        // Scrolling and focusing are posted because the list has no child rows until it has been
        // laid out. getChildAt takes a position relative to the first visible row, which is why
        // the first visible position is subtracted.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.setSelection(mSelectedIndex);
                View view = mListView.getChildAt(mSelectedIndex - mListView.getFirstVisiblePosition());
                if (view != null)
                    view.requestFocus();
            }
        });
    }

    /**
     * Builds the text form of the saved meter and finds it in the list. With the defaults, 3 and 4
     * give "3/4", which is at index 15, after the thirteen /2 entries and 1/4 and 2/4. A saved
     * pair that is not in the list gives -1.
     */
    int getCurrentMeterIndex() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        int nSign1 = preferences.getInt("SETTINGS_METRONOME_METER_KEY", 3);
        int nSign2 = preferences.getInt("SETTINGS_METRONOME_SUB_BEAT_KEY", 4);
        String sMeter = Integer.toString(nSign1) + "/" + Integer.toString(nSign2);
        return mListDataAdapter.indexOf(sMeter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Because setSelection toggles, tapping the highlighted row clears it; nothing is saved in
        // that case, yet the listener still receives true.
        mListDataAdapter.setSelection(i);
        updateToPreferences();
        if (mListener != null) {
            mListener.onMeterSelected(true);
        }
    }

    /**
     * Splits the selected entry at the slash: "6/8" stores meter 6 and sub beat 8. commit writes
     * synchronously, before the listener is told.
     */
    void updateToPreferences() {
        int index = mListDataAdapter.getSelection();
        if (index >= 0 && index < mListDataAdapter.getCount()) {
            String sMeter = mListDataAdapter.getItem(index);
            StringTokenizer st = new StringTokenizer(sMeter, "/");
            String sSign1 = st.nextToken();
            String sSign2 = st.nextToken();

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            editor.putInt("SETTINGS_METRONOME_METER_KEY", Integer.valueOf(sSign1));
            editor.putInt("SETTINGS_METRONOME_SUB_BEAT_KEY", Integer.valueOf(sSign2));
            editor.commit();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean rc = false;
        if (view.equals(this)) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                mListener.onMeterSelected(false);
            }
            rc = true;
        }

        return rc;
    }

    /**
     * Fixed list of meters with a toggled selection index, which drives the highlight and decides
     * what updateToPreferences saves.
     */
    public class MetronomeMeterDataAdapter extends BaseAdapter {
        private ArrayList<String> mData = null;
        private int mRowHeight = 0;
        private Typeface mFont = null;
        private float mFontSize = 0;
        private int mColor = Color.WHITE;
        private Context mContext = null;
        private int mSelectionPosition = -1;

        public MetronomeMeterDataAdapter(Context context) {
            mContext = context;
            initData();
            mFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/Fraction.ttf");
            mFontSize = mContext.getResources().getDimension(R.dimen.METRONOME_LOAD_PRESET_FONT_SIZE);
            mColor = mContext.getResources().getColor(R.color.LED_BLUE);
            mRowHeight = (int) mContext.getResources().getDimension(R.dimen.METRONOME_LOAD_PRESET_ROW_HEIGHT);
        }

        /**
         * Fills 30 entries in this order: 1/2 to 13/2, 1/4 to 13/4, then 3/8, 6/8, 9/8 and 12/8.
         * The selection and getCurrentMeterIndex use positions in this order.
         */
        void initData() {
            mData = new ArrayList<>();
            String sArray = "1/2 2/2 3/2 4/2 5/2 6/2 7/2 8/2 9/2 10/2 11/2 12/2 13/2" +
                    " 1/4 2/4 3/4 4/4 5/4 6/4 7/4 8/4 9/4 10/4 11/4 12/4 13/4" +
                    " 3/8 6/8 9/8 12/8";
            StringTokenizer st = new StringTokenizer(sArray, " ");
            while (st.hasMoreTokens()) {
                String sVal = st.nextToken();
                mData.add(sVal);
            }
        }

        public int indexOf(String item) {
            return mData.indexOf(item);
        }

        public int getRowHeight() {
            return mRowHeight;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public String getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Toggles like the preset list: passing the current position resets it to -1. Passing -1
         * while nothing is selected leaves it at -1.
         */
        public void setSelection(int selectionPos) {
            if (selectionPos == mSelectionPosition) {
                mSelectionPosition = -1;
            } else {
                mSelectionPosition = selectionPos;
            }
            notifyDataSetChanged();
        }

        public int getSelection() {
            return mSelectionPosition;
        }

        /**
         * Each row holds two text views in the Fraction font, and both show character codes
         * computed from the meter rather than the meter text itself.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            RelativeLayout layout = (RelativeLayout)view;
            if (layout == null) {
                layout = new RelativeLayout(mContext);
                layout.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, mRowHeight));

                int controlID = 1;
                TextView tv = new TextView(mContext);
                tv.setId(controlID++);
                tv.setPaintFlags(tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                tv.setTypeface(mFont);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
                tv.setTextColor(Color.WHITE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                tv.setLayoutParams(layoutParams);
                tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                layout.addView(tv);

                TextView tv1 = new TextView(mContext);
                tv1.setId(controlID++);
                tv1.setPaintFlags(tv1.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                tv1.setTypeface(mFont);
                tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
                tv1.setTextColor(Color.WHITE);
                layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                tv1.setLayoutParams(layoutParams);
                tv1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                layout.addView(tv1);

                ViewHolder holder = new ViewHolder();
                holder.tv = tv;
                holder.tv1 = tv1;
                layout.setTag(holder);
            }

            layout.setBackgroundColor((i == mSelectionPosition) ? mColor : Color.TRANSPARENT);
            String sMeter = getItem(i);
            StringTokenizer st = new StringTokenizer(sMeter, "/");
            int nSign1 = Integer.valueOf(st.nextToken()).intValue();
            int nSign2 = Integer.valueOf(st.nextToken()).intValue();
            ViewHolder holder = (ViewHolder) layout.getTag();
            // The offset is 1 for a denominator of 4, 2 for 8, and 0 for anything else, which
            // covers 2.
            int os = (nSign2 == 4) ? 1 : (nSign2 == 8 ? 2 : 0);
            // Writes the numerator as a single character counted from '0': 6 gives '6', and 10 to
            // 13 give the four characters after '9'.
            holder.tv.setText(Character.toString((char) ('0' + nSign1)));
            // Counts from 'A' by the denominator offset, plus 3 for numerators above 9. Examples:
            // "6/8" gives 'C', "12/4" gives 'E' and "3/2" gives 'A'.
            holder.tv1.setText(Character.toString((char) ('A' + os + ((nSign1 > 9) ? 3 : 0))));
            return layout;
        }
    }

    /**
     * Holds a row's two text views so that recycled rows can reuse them.
     */
    static class ViewHolder {
        public TextView tv, tv1;
    }

}
