/*
 * A popup overlay for picking one timer's default duration, stored in the default
 * SharedPreferences under a key built from the timer id. Create it with the timer id, set a
 * listener, then call construct() to build a bordered list whose arrow points at the given point;
 * relayoutBorder() can move it vertically later. Tapping a row toggles it in the inner adapter,
 * saves the adapter's duration and reports true to the listener, while a down touch on the
 * surrounding background reports false. The adapter pairs labels from one string array with
 * integer values from another by position, and highlights the selected row.
 */
package com.solvevia.multi_measures.timer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import java.util.Locale;

public class TimerDurationPicker extends RelativeLayout
        implements View.OnTouchListener, AdapterView.OnItemClickListener {

    /**
     * Null until setOnDurationPickerEventListener is called; both callbacks check for null before
     * using it.
     */
    OnDurationPickerEventListener mListener = null;
    /**
     * Used in the preference key, in the fallback duration (id * 5) and to place the border's
     * arrow.
     */
    int                        mTimerId;

    // Timer Preset Select List constants and attributes
    Point                mArrowPosition = null;              // point at
    protected BorderView mBorderView = null;            // The background border for the popup
    /**
     * Created in initSubviews and added inside mBorderView, not directly to this layout.
     */
    private ListView               mListView;
    private TimerDurationDataAdapter mListDataAdapter;
    /**
     * Full display width in pixels, set by the two-argument constructor; the popup takes half of
     * it.
     */
    int            mWidth = 0;

    /**
     * Adapter position of the saved duration, or -1 when the saved value is not in the value
     * array; it is read later by the posted runnable.
     */
    int mSelectedIndex = 0;

    //----------------------------------------------------------------------------------------------

    public interface OnDurationPickerEventListener {
        /**
         * Receives true after a row is tapped and saved, and false for a down touch on the
         * background outside the border.
         */
        void onDurationSelected(boolean durationSelected);
    }

    //----------------------------------------------------------------------------------------------

    /**
     * Constructors
     */

    @Deprecated
    public TimerDurationPicker(Context context) {
        // Sets none of the fields the other constructor sets, so mTimerId and mWidth stay 0 and no
        // touch listener or background is installed.
        super(context);
    }

    public TimerDurationPicker(Context context, int timer_id) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.DIALOG_BACKGROUND_COLOR));
        // The layout listens to its own touches, so touches not consumed by a child reach onTouch
        // as background touches.
        setOnTouchListener(this);
        mTimerId = timer_id;
        mWidth = getResources().getDisplayMetrics().widthPixels;
    }

    public void setOnDurationPickerEventListener(OnDurationPickerEventListener listener) {
        this.mListener = listener;
    }

    /**
     * Function Name: construct()
     * Description: constructing the window
     *
     * @param arrowPosition : the arrow position (arrow tip)
     */
    public void construct(Point arrowPosition) {
        // Must run after construction and before relayoutBorder; the point must be non-null
        // because initSubviews reads its x and y.
        mArrowPosition = arrowPosition;
        initSubviews();
    }

    /**
     * Function Name: initSubviews()
     * Description: initialize the subviews in it
     */
    protected void initSubviews() {

        // One list row's height, the same dimension the adapter uses for each row, so the list
        // shows exactly height_spec rows.
        int height = (int) getResources().getDimension(R.dimen.METRONOME_LOAD_PRESET_ROW_HEIGHT);

        int height_spec = 8;
        int margin = (int) getResources().getDimension(R.dimen.ACTION_VIEW_MARGIN);

        //--------------------------------------------------------------------------------
        mBorderView = new BorderView(getContext());
        // Spreads the border's anchor value by timer id: id 1 gives 0.0, id 2 gives 0.25, id 3
        // gives 0.5.
        float percentpos = ((mTimerId - 1) * 0.25f);
        mBorderView.construct(1, percentpos);
        mBorderView.setId(999); //temporary Id
        // The list height plus one corner cap for the top and one for the bottom, e.g. 8 rows of
        // 40 px with 10 px caps gives 340 px.
        int totalHeight = height * height_spec +
                mBorderView.getCornerCapSize() + mBorderView.getCornerCapSize();
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(mWidth / 2, totalHeight);
        layoutparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);            // align parent to the top

        // aligned with the parent's left and top,
        //  so a margin is added to both left and downward direction
        layoutparams.setMargins(
                mArrowPosition.x,
                mArrowPosition.y
                        - mBorderView.getCornerCapSize()
                        - mBorderView.getArrowCapSize() / 2,
                0,
                0);

        //now need to calc where to place the margin so that the arrow will position
        //to point to the mActionView
        layoutparams.topMargin =
                (int) (mArrowPosition.y
                        - mBorderView.getCornerCapSize()
                        - mBorderView.getArrowCapSize() / 2 -
                        (mBorderView.getAnchorPos()
                                * (totalHeight
                                - mBorderView.getCornerCapSize() * 2
                                - mBorderView.getArrowCapSize())));

        mBorderView.setPadding(0, margin, 0, margin);

        mBorderView.setLayoutParams(layoutparams);
        // Being clickable makes the border consume touches inside it, so they never reach onTouch
        // and are not taken as outside taps.
        mBorderView.setClickable(true);
        addView(mBorderView);

        //--------------------------------------------------------------------------------
        // List view to get the preset chosen
        int id = 10;
        mListView = new ListView(getContext());
        mListView.setId(id++);

        // The list is exactly height_spec rows tall, which matches the border's inner height
        // before the caps are added.
        layoutparams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height * height_spec);
        layoutparams.addRule(RelativeLayout.ALIGN_LEFT, 1);
        layoutparams.addRule(RelativeLayout.ALIGN_RIGHT, 1);
        layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Inset left and right by the corner cap size to keep rows clear of the border's corners.
        layoutparams.setMargins((int) mBorderView.getCornerCapSize(), 0,
                (int) mBorderView.getCornerCapSize(), 0);
        mListView.setLayoutParams(layoutparams);

        mListView.setDivider(new ColorDrawable(getResources().
                getColor(R.color.LISTVIEW_DIVIDER_COLOR)));
        mListView.setDividerHeight(1);
        mListView.setVerticalFadingEdgeEnabled(false);
        mListView.setVerticalScrollBarEnabled(false);

        mListDataAdapter = new TimerDurationDataAdapter(getContext());

        mListView.setAdapter(mListDataAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A transparent selector, so that row highlighting comes only from the background colour
        // set in the adapter's getView.
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mBorderView.addView(mListView);

        // The adapter starts with no selection, so a saved duration found in the value array
        // becomes selected. A value not found gives indexOf -1, which equals the empty state, and
        // the selection stays -1.
        mSelectedIndex = mListDataAdapter.setSelectionDuration(getCurrentDuration());

        // Posted so that it runs after the list has laid out its rows; getChildAt returns only
        // rows that already exist.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                // Moves index to the view, but not scrolled
                mListView.setSelection(mSelectedIndex);

                // Get selected view and focus
                View selectedView = mListView.getChildAt(mSelectedIndex - mListView.getFirstVisiblePosition());
                if (selectedView != null) {
                    selectedView.requestFocus();
                }
            }
        });
    }

    /**
     * Returns the saved duration, or timer id * 5 when the key is absent or its value does not
     * parse as an int (e.g. timer 2 falls back to 10).
     */
    int getCurrentDuration() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        String sKey = String.format(Locale.US, "SETTINGS_TIMER_DEFAULT_DURATION_%d_KEY", mTimerId);
        String sValue = pref.getString(sKey, String.valueOf(mTimerId * 5));

        int duration = mTimerId * 5;
        try {
            duration = Integer.parseInt(sValue);
        }
        catch(NumberFormatException e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Saves the adapter's duration, or the id * 5 fallback when no row is selected. It is stored
     * as a string because getCurrentDuration reads it with getString, and commit() writes
     * synchronously.
     */
    void updateToPreferences() {
        int duration = mListDataAdapter.getSelectionDuration();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        String sKey = String.format(Locale.US, "SETTINGS_TIMER_DEFAULT_DURATION_%d_KEY", mTimerId);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(sKey, String.format(Locale.US, "%d", duration));
        editor.commit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // setSelection toggles, so tapping the row that is already selected clears it and the
        // saved value becomes the fallback (timer 3 stores 15); the listener still receives true.
        mListDataAdapter.setSelection(position);
        updateToPreferences();

        if (mListener != null) {
            mListener.onDurationSelected(true);
        }
    }

    /**
     * Every event on this view returns true, so the whole gesture is consumed, but only
     * ACTION_DOWN notifies the listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean retValue = false;

        if (v.equals(this)) {

            //touch outside of item
            if (event.getAction() == MotionEvent.ACTION_DOWN && mListener != null) {

                //touched on background, generate a false item selection
                mListener.onDurationSelected(false);
            }
            retValue = true;
        }

        return retValue;
    }

    /**
     * Recomputes only the top margin; the point's x is stored but the left margin is unchanged. It
     * uses the border's measured height, which is 0 before the first layout pass.
     */
    public void relayoutBorder(Point arrowPosition) {
        mArrowPosition = arrowPosition;

        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mBorderView.getLayoutParams();

        layoutParams.topMargin =
                (int) (mArrowPosition.y
                        - mBorderView.getCornerCapSize()
                        - mBorderView.getArrowCapSize() / 2 -
                        (mBorderView.getAnchorPos()
                                * (mBorderView.getHeight()
                                - mBorderView.getCornerCapSize() * 2
                                - mBorderView.getArrowCapSize())));

        mBorderView.setLayoutParams(layoutParams);
    }

    //==============================================================================================
    public class TimerDurationDataAdapter extends BaseAdapter {

        /**
         * Labels and values are parallel lists matched by position; getCount follows mData, while
         * getSelectionDuration checks bounds against mValueArray.
         */
        private ArrayList<String>   mData = null;
        private ArrayList<Integer>  mValueArray = null;
        private int                 mRowHeight = 0;

        private Typeface mFont = null;
        private float mFontSize = 0;
        /**
         * Replaced in the constructor by a resource colour and used as the selected row's
         * background; row text is always white.
         */
        private int mColor = Color.WHITE;

        private Context mContext = null;

        /**
         * -1 means no row is selected.
         */
        private int mSelectionPosition = -1;

        public TimerDurationDataAdapter(Context context) {

            //initialize Members
            mContext = context;
            initData();

            mFont = Typeface.defaultFromStyle(Typeface.NORMAL);

            mFontSize = mContext.getResources().
                    getDimension(R.dimen.TIMER_DURATION_PICKER_FONT_SIZE);
            mColor = mContext.getResources().
                    getColor(R.color.LED_BLUE);

            mRowHeight = (int) mContext.getResources().getDimension(R.dimen.METRONOME_LOAD_PRESET_ROW_HEIGHT);
        }

        /**
         * Each label format gets one unit word chosen by index: 0–5 seconds, 6 minute, 7–11
         * minutes, 12 hour, 13 and above hours. This relies on the order of the resource array.
         */
        void initData() {

            String[] durationNamesFormat =
                    getResources().getStringArray(R.array.timer_duration_names);
            mData = new ArrayList<String>();
            for (int i = 0; i < durationNamesFormat.length; i++) {

                if (i < 6) {
                    mData.add(String.format(
                            durationNamesFormat[i], mContext.getString(R.string.IDS_SECONDS)));
                }
                else if (i < 7) {
                    mData.add(String.format(
                            durationNamesFormat[i], mContext.getString(R.string.IDS_MINUTE)));
                }
                else if (i < 12) {
                    mData.add(String.format(
                            durationNamesFormat[i], mContext.getString(R.string.IDS_MINUTES)));
                }
                else if (i < 13) {
                    mData.add(String.format(
                            durationNamesFormat[i], mContext.getString(R.string.IDS_HOUR)));
                }
                else {
                    mData.add(String.format(
                            durationNamesFormat[i], mContext.getString(R.string.IDS_HOURS)));
                }
            }

            String[] stringValueArray =
                    getResources().getStringArray(R.array.timer_duration_values);
            mValueArray = new ArrayList<Integer>();
            for (int i = 0; i < stringValueArray.length; i++) {
                // Integer.valueOf throws NumberFormatException for an entry that is not an
                // integer, and nothing here catches it.
                mValueArray.add(Integer.valueOf(stringValueArray[i]));
            }
        }

        public int indexOf(int duration) {
            // The int is boxed to an Integer, so List.indexOf(Object) runs and returns the first
            // equal value's position, or -1.
            return mValueArray.indexOf(duration);
        }

        public int getRowHeight() {
            return this.mRowHeight;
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

        public int setSelectionDuration(int duration) {
            int position = indexOf(duration);
            return setSelection(position);
        }

        /**
         * Selecting the current position clears the selection and any other position replaces it.
         * notifyDataSetChanged redraws the highlight, and the new position (or -1) is returned.
         */
        public int setSelection(int position) {

            if (position == mSelectionPosition) {
                mSelectionPosition = -1;
            } else {
                mSelectionPosition = position;
            }

            //----------------------------------------------------------------------------
            notifyDataSetChanged();

            return mSelectionPosition;
        }

        /**
         * When no row or an out-of-range row is selected, this returns the same id * 5 fallback
         * that getCurrentDuration uses.
         */
        public int getSelectionDuration() {
            return (mSelectionPosition >= 0 && mSelectionPosition < mValueArray.size())
                    ? mValueArray.get(mSelectionPosition)
                    : mTimerId * 5;
        }

        /**
         * A recycled convertView is assumed to be a RelativeLayout created by this method, with a
         * ViewHolder as its tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // reuse views
            RelativeLayout listLayout = (RelativeLayout) convertView;

            if (listLayout == null) {
                //Create RelativeLayout for the layout of the line item
                listLayout = new RelativeLayout(mContext);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, mRowHeight);
                listLayout.setLayoutParams(layoutParams);

                //now create the VIEW to add to the row
                TextView tv;
                int id = 1;
                tv = new TextView(mContext);
                tv.setId(id++);
                tv.setTypeface(mFont);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
                tv.setTextColor(Color.WHITE);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

                tv.setLayoutParams(params);
                tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                listLayout.addView(tv);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.tv = tv;

                listLayout.setTag(viewHolder);
            }

            //set background color, if exist
            listLayout.setBackgroundColor(
                    (position == mSelectionPosition) ? mColor : Color.TRANSPARENT);

            //set the right value of every item
            ViewHolder holder = (ViewHolder) listLayout.getTag();

            holder.tv.setText(getItem(position));

            return listLayout;
        }
    }

    /**
     * Caches a row's TextView so reused rows skip creating it again.
     */
    static class ViewHolder {
        public TextView tv;
    }
}
