/*
 * Shows a popup list of time signatures and stores the one the user taps. A caller sets a
 * listener, then calls show, which builds a tooltip at the anchor point with a ListView of thirty
 * meters inside it. The row that matches the saved meter and sub beat in the default
 * SharedPreferences is highlighted and scrolled into view. A row tap toggles that row's selection,
 * writes the meter and sub beat back to the same preference keys, and tells the listener true. A
 * press on the background outside the tooltip tells the listener false.
 */
package com.solvevia.multi_measures.metronome;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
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
import com.solvevia.multi_measures.widget.TooltipView;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class MeterView extends RelativeLayout implements
        View.OnTouchListener,
        AdapterView.OnItemClickListener
{
    /**
     * Receives the row-tap and background-touch events; it stays null until
     * setOnMeterViewEventListener is called.
     */
    OnMeterEventListener listener = null;
    /**
     * Set by show; layoutViews uses its x to place the tooltip's arrow and its y as the tooltip's
     * top margin, so show must run before any layout.
     */
    Point anchorPoint = null;
    protected TooltipView tooltip = null;
    private ListView meterList = null;
    private MeterAdapter meterAdapter = null;
    /**
     * Display width in pixels, read once in the constructor; the tooltip is half of it.
     */
    int screenWidth = 0;
    /**
     * Row index of the stored meter, found during layout and read again by the posted scroll
     * runnable.
     */
    int selectedIndex = 0;

    /**
     * Side margins passed to show and applied to the tooltip's layout parameters.
     */
    private int leftMargin = 0;
    private int rightMargin = 0;

    public MeterView(Context context)
    {
        super(context);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.DIALOG_BACKGROUND_COLOR));
        setOnTouchListener(this);

        Resources res = getResources();
        DisplayMetrics dim = res.getDisplayMetrics();
        screenWidth = dim.widthPixels;
    }

    /**
     * Builds the tooltip and the list inside it each time it runs, so every call adds another
     * tooltip to this layout.
     */
    protected void layoutViews()
    {
        int top_margin = (int) getResources().getDimension(R.dimen.ACTION_VIEW_MARGIN);

        tooltip = new TooltipView(getContext());
        float cap_width = tooltip.getCornerCapSize();

        // The tooltip is half the screen wide and centred, so it starts a quarter of the screen in.
        float x = anchorPoint.x - screenWidth / 4 - cap_width - tooltip.getArrowCapSize() / 2;
        float w = screenWidth / 2 - 2 * cap_width - tooltip.getArrowCapSize();
        // The anchor's position as a fraction of the room the arrow moves in, kept to that room.
        // With screenWidth 1080, cap 30, arrow 20 and anchor x 560: x = 260, w = 460, and position
        // is about 0.57.
        float position = Math.max(0, Math.min(1, x / w));
        tooltip.setAnchor(2, position);

        tooltip.setId(999);
        // The tooltip is half the screen wide and pinned to the top, and its top margin equals the
        // anchor's y, so it starts at the anchor's height.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.setMargins(leftMargin, anchorPoint.y, rightMargin, 0);
        tooltip.setPadding(0, top_margin, 0, top_margin);
        tooltip.setLayoutParams(lp);
        tooltip.setClickable(true);
        addView(tooltip); // first view


        float d = getResources().getDimension(R.dimen.
                METRONOME_LOAD_PRESET_ROW_HEIGHT);

        // The row height dimension truncated to whole pixels; the list is eight of these tall, so
        // 48 px rows give a 384 px list.
        int rows = (int) d;

        // meterList
        // eight rows are visible; the list scrolls for the rest
        meterList = new ListView(getContext());
        meterList.setId(10);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.
                LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                rows * 8);

        lp2.addRule(ALIGN_LEFT, 1);
        lp2.addRule(ALIGN_RIGHT, 1);
        lp2.addRule(ALIGN_PARENT_TOP);
        // The corner cap size is used as an inset on both sides, so the list lies between the
        // tooltip's caps.
        lp2.setMargins(tooltip.getCornerCapSize(), 0, tooltip.getCornerCapSize(), 0);
        meterList.setLayoutParams(lp2);

        meterList.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.LISTVIEW_DIVIDER_COLOR)));
        meterList.setDividerHeight(1);
        meterList.setVerticalFadingEdgeEnabled(false);

        // set adapter
        meterAdapter = new MeterAdapter(this.getContext());
        meterList.setAdapter(meterAdapter);
        meterList.setOnItemClickListener(this);
        meterList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A transparent selector leaves the adapter's background colour as the only sign of the
        // selected row.
        meterList.setSelector(new ColorDrawable(Color.TRANSPARENT));

        tooltip.addView(meterList); // second view

        // select the current meter
        selectedIndex = getCurrentMeterIndex();
        // If the stored meter is not in the list the index is -1, and selectPosition(-1) leaves
        // nothing selected because the adapter already holds -1.
        meterAdapter.selectPosition(selectedIndex);

        // This is posted so it runs after the list has laid out its rows. getChildAt counts only
        // rows on screen, so the first visible position is subtracted: index 20 with row 14 first
        // gives child 6.
        meterList.post(new Runnable() {
            @Override
            public void run() {
                meterList.setSelection(selectedIndex);

                View v = meterList.getChildAt(selectedIndex - meterList.getFirstVisiblePosition());

                if (v != null) {
                    v.requestFocus();
                }
            }
        });
    }

    public void show(int left, int right, Point anchor)
    {
        leftMargin = left;
        rightMargin = right;
        anchorPoint = anchor;

        layoutViews();
    }
    /**
     * Writes the selected row back to preferences; if a second tap has cleared the selection,
     * nothing is written.
     */
    void saveMeterSelection()
    {
        int i = meterAdapter.getSelectedPosition();
        
        if (i >= 0 && i < meterAdapter.getCount())
        {
            String text = meterAdapter.getMeter(i);
            // Splits an entry such as 6/8 into the beat count 6 and the sub beat 8, which are
            // stored as ints.
            StringTokenizer tok = new StringTokenizer(text, "/");
            String meter = tok.nextToken();
            String subDivide = tok.nextToken();

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            editor.putInt("SETTINGS_METRONOME_METER_KEY", Integer.valueOf(meter));
            editor.putInt("SETTINGS_METRONOME_SUB_BEAT_KEY", Integer.valueOf(subDivide));
            editor.apply();
        }
    }

    /**
     * Rebuilds the stored meter as text and finds it in the adapter's list; the defaults 3 and 4
     * give 3/4. The adapter must exist first, which layoutViews ensures, and a pair not in the
     * list gives -1.
     */
    int getCurrentMeterIndex()
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());

        String text = sharedPrefs.getInt("SETTINGS_METRONOME_METER_KEY", 3) + "/"
                + sharedPrefs.getInt("SETTINGS_METRONOME_SUB_BEAT_KEY", 4);

        return (meterAdapter.indexOfMeter(text));
    }

    /**
     * Meter list selected
     * @param adapterView the AdapterView that was clicked
     * @param view the view within the AdapterView that was clicked
     * @param i index of row selected
     * @param l identifier of row selected
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Tapping the row that is already selected toggles it off, so the save below writes
        // nothing, yet the listener is still told true.
        meterAdapter.selectPosition(i);
        saveMeterSelection();

        if (listener != null)
            listener.onSelectionChanged(true);
    }

    /**
     * @param view the view the touch event has been dispatched to
     * @param motionEvent the MotionEvent object containing full information about the event
     * @return true if the touch was on this view's background
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean consumed = false;

        // a touch on the background outside the list notifies the listener without a selection
        if (view.equals(this))
        {
            // Only touches dispatched to this view itself reach this branch. Every such event is
            // consumed, but only the press sends false, so one gesture notifies once.
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
            {
                listener.onSelectionChanged(false);
            }
            consumed = true;
        }

        return consumed;
    }

    public void setOnMeterViewEventListener(OnMeterEventListener l)
    {
        listener = l;
    }

    public interface OnMeterEventListener
    {
        void onSelectionChanged(boolean selectionChanged); // false when the background was touched
    }

    /**
     * our tableview adapter for the ListView
     */
    public class MeterAdapter extends BaseAdapter
    {
        /**
         * The thirty meter strings in display order; a row's position is its index here, which
         * indexOfMeter and getMeter rely on.
         */
        private ArrayList<String> meters = null;

        private int rowHeight = 0;
        private Typeface typeface = null;
        private float textSize = 0;
        private int highlightColor = Color.WHITE;
        private Context context = null;

        /**
         * The row shown highlighted, or -1; selectPosition toggles it.
         */
        private int selectedPosition = -1;//none selected to begin with

        /**
         * Default constructor
         */
        public MeterAdapter(Context c)
        {
            this.context = c;

            loadMeters();

            typeface = Typeface.createFromAsset(this.context.getAssets(),
                    "fonts/Fraction.ttf");

            textSize = this.context.getResources().getDimension(R.dimen.METRONOME_LOAD_PRESET_FONT_SIZE);
            highlightColor = ContextCompat.getColor(this.context, R.color.LED_BLUE);

            float d = this.context.getResources().getDimension(R.dimen.METRONOME_LOAD_PRESET_ROW_HEIGHT);

            rowHeight = (int) d;
        }

        /**
         *
         * @param meter meter entry to look up
         * @return position of the meter entry, or -1
         */
        public int indexOfMeter(String meter) {
            return meters.indexOf(meter);
        }

        /**
         *
         * @param i position of meter entry
         * @return meter entry at the position
         */
        public String getMeter(int i) {
             return meters.get(i);
        }

        /**
         * loads our metronome's supported time signatures
         */
        void loadMeters()
        {
            // populate data
            meters = new ArrayList<String>();
            // Thirteen halves, then thirteen quarters, then four eighths, so 3/4 lands at index
            // 15.
            StringTokenizer st = new StringTokenizer("1/2 2/2 3/2 4/2 5/2 6/2 7/2 8/2 9/2 10/2 11/2 12/2 13/2 1/4 2/4 3/4 4/4 5/4 6/4 7/4 8/4 9/4 10/4 11/4 12/4 13/4 3/8 6/8 9/8 12/8", " ");

            while(st.hasMoreTokens())
            {
                String meter = st.nextToken();

                meters.add(meter);
            }
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void selectPosition(int i) {
            // A second tap on the same row clears the selection instead of keeping it.
            if (i == selectedPosition)
                selectedPosition = -1;//unselect
            else
                selectedPosition = i;//select

            // Redraws the rows so the highlight follows the new position.
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return meters.size();
        }

        @Override
        public Object getItem(int i) {
            return getMeter(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row from the list, or null. A new row gets two text views and a holder in
            // its tag; a reused row goes straight to being filled.
            RelativeLayout thisView = (RelativeLayout) view;

            int numberViewId = 1;
            int symbolViewId = 2;

            if (thisView == null)
            {
                // add our text-views
                thisView = new RelativeLayout(context);
                thisView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));

                // number view
                TextView numberView = new TextView(context);
                numberView.setId(numberViewId);
                numberView.setPaintFlags(numberView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                numberView.setTypeface(typeface);
                numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                numberView.setTextColor(Color.WHITE);
                numberView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                numberView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                thisView.addView(numberView);

                // symbol view
                TextView symbolView = new TextView(context);
                symbolView.setId(symbolViewId);
                symbolView.setPaintFlags(symbolView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                symbolView.setTypeface(typeface);
                symbolView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                symbolView.setTextColor(Color.WHITE);
                symbolView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                symbolView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                thisView.addView(symbolView);

                MeterViewHolder viewHolder = new MeterViewHolder();
                viewHolder.numberView = numberView;
                viewHolder.symbolView = symbolView;

                thisView.setTag(viewHolder);
            }

            // highlight if selected
            thisView.setBackgroundColor((i == selectedPosition) ? highlightColor : Color.TRANSPARENT);

            // 'time signatures' are for example, 1/2, 3/4, 6/8
            String meterText  = getMeter(i);
            StringTokenizer st = new StringTokenizer(meterText, "/");
            int beats = Integer.valueOf(st.nextToken());
            int subBeat = Integer.valueOf(st.nextToken());
            MeterViewHolder viewHolder = (MeterViewHolder) thisView.getTag();

            // the Fraction font draws the meter with glyphs picked by character code
            int offset = 0;

            // The offset picks the symbol glyph from the sub beat: 2 and any other value leave it
            // at 0, 4 gives 1 and 8 gives 2.
            switch (subBeat)
            {
                case 8:
                    offset = 2;

                    break;
                case 4:
                    offset = 1;

                    break;
                default:break;
            }
               // The beat count becomes the character whose code is 48 plus the count, so 3 gives
               // code 51 and 12 gives code 60.
               viewHolder.numberView.setText(Character.toString((char) (48 + beats)));

              // Two-digit beat counts move the symbol three codes on, so 3/4 shows code 66 and
              // 12/8 shows code 70.
              if(beats > 9)
                  offset += 3;
               viewHolder.symbolView.setText(Character.toString((char)(65 + offset)));

            return thisView;
        }

    }

    /**
     * Keeps a row's two text views in its tag, so getView does not have to find them again.
     */
    static class MeterViewHolder {
        public TextView numberView;
        public TextView symbolView;
    }
}
