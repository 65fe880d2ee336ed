/*
 * Shows a popup list of four subdivision choices inside a tooltip bubble placed at a point the
 * caller gives; the choice is stored in the default shared preferences as a 1-based number. show
 * must be called with the anchor first, since buildLayout reads it to create the bubble, list and
 * adapter. Tapping a row saves the choice and reports true to the listener, and touching the
 * backdrop reports false. The adapter marks the selected row with a background color instead of
 * the list's own selector.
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

public class SubdivisionPopup extends RelativeLayout implements View.OnTouchListener, AdapterView.OnItemClickListener {
    SubdivisionListener listener = null;

    Point anchor = null;
    protected TooltipView bubble = null;
    private ListView listView;
    private SubdivisionAdapter adapter;
    int screenWidth = 0;
    /**
     * 0-based row index, read from preferences when the layout is built.
     */
    int selectedIndex = 0;

    //---------------------------------------------------------
    //  Inner adapter class
    //---------------------------------------------------------
    public class SubdivisionAdapter extends BaseAdapter {
        private ArrayList<String> labels = null;

        private int itemHeight = 0;
        private Typeface typeface = null;
        private float textSize = 0.0f;
        private int highlightColor = Color.WHITE;
        private Context context = null;

        /**
         * -1 means no row is highlighted.
         */
        private int selectedPosition = -1;

        public String getLabel(int position) {
            return labels.get(position);
        }

        public SubdivisionAdapter(Context context) {
            this.context = context;
            loadLabels();

            typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/MusiSync.ttf");
            textSize = this.context.getResources().getDimension(R.dimen.METRONOME_SAVE_LOAD_FONT_SIZE);
            highlightColor = ContextCompat.getColor(this.context, R.color.LED_BLUE);
            itemHeight = (int) this.context.getResources().getDimension(R.dimen.METRONOME_LOAD_PRESET_ROW_HEIGHT);
        }

        void loadLabels() {
            labels = new ArrayList<String>();

            // Four tokens, one per row in this order; row i corresponds to stored subdivision
            // value i + 1, and each token is shown in the MusiSync font.
            StringTokenizer st = new StringTokenizer("q n T y", " ");

            while (st.hasMoreTokens()) {
                String value = st.nextToken();
                labels.add(value);
            }
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Works as a toggle: choosing the highlighted row again clears it to -1, e.g. with row 2
         * selected, setSelectedPosition(2) leaves -1. notifyDataSetChanged redraws the row
         * backgrounds.
         */
        public void setSelectedPosition(int position) {
            if (position == selectedPosition)
                selectedPosition = -1;
            else
                selectedPosition = position;

            notifyDataSetChanged();
        }

        //---------------------------------------------------------
        //  implementation of abstract methods from BaseAdapter
        //---------------------------------------------------------
        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public Object getItem(int position) {
            return getLabel(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows already hold their TextView and ViewHolder, so only a null convertView
            // builds new ones.
            View row = convertView;
            RelativeLayout wrapper = (RelativeLayout) row;

            if (row == null) {
                row = new RelativeLayout(context);
                wrapper = (RelativeLayout) row;
                wrapper.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, itemHeight));

                TextView text = new TextView(context);
                text.setId(1);

                //--
                text.setPaintFlags(text.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                text.setTypeface(typeface);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                text.setTextColor(Color.WHITE);
                text.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                //--
                wrapper.addView(text);

                //--
                ViewHolder holder = new ViewHolder();
                holder.label = text;

                row.setTag(holder);
            }

            // Set on every call because a recycled row may still carry the highlight from the
            // position it showed before.
            wrapper.setBackgroundColor(position == selectedPosition ? highlightColor : Color.TRANSPARENT);

            ViewHolder holder = (ViewHolder) wrapper.getTag();
            holder.label.setText(getLabel(position));

            return row;
        }
    }

    public SubdivisionPopup(Context context) {
        super(context);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.DIALOG_BACKGROUND_COLOR));
        setOnTouchListener(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
    }

    protected void buildLayout() {
        int padding = (int) getResources().getDimension(R.dimen.ACTION_VIEW_MARGIN);

        //---------------------------
        //  Bubble
        //---------------------------
        bubble = new TooltipView(getContext());
        bubble.setAnchor(1, 0.0f);

        int bubbleId = 999;
        bubble.setId(bubbleId);

        //--
        RelativeLayout.LayoutParams bubbleParams = new RelativeLayout.LayoutParams(screenWidth / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bubbleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bubbleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Left edge at anchor.x; the top is raised by the corner cap plus half the arrow cap, e.g.
        // anchor.y 400, cap 12 and arrow 20 give 378.
        bubbleParams.setMargins(anchor.x, anchor.y - bubble.getCornerCapSize() - bubble.getArrowCapSize() / 2, 0, 0);
        bubble.setPadding(0, padding, 0, padding);

        //--
        bubble.setLayoutParams(bubbleParams);
        // A clickable bubble takes the touches inside it, so they don't reach this layout's
        // onTouch, which would report a dismissal.
        bubble.setClickable(true);

        //--
        addView(bubble);

        //---------------------------
        //  Subdivision Listview
        //---------------------------
        listView = new ListView(getContext());
        int listViewId = 10;
        listView.setId(listViewId);

        //--
        RelativeLayout.LayoutParams listViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        listViewParams.addRule(RelativeLayout.ALIGN_LEFT, 1);
        listViewParams.addRule(RelativeLayout.ALIGN_RIGHT, 1);
        listViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Insets the list by the corner cap on both sides so rows stay inside the bubble's rounded
        // corners.
        listViewParams.setMargins(bubble.getCornerCapSize(), 0, bubble.getCornerCapSize(), 0);

        //--
        listView.setLayoutParams(listViewParams);
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.LISTVIEW_DIVIDER_COLOR)));
        listView.setDividerHeight(1);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setVerticalScrollBarEnabled(false);

        //--
        adapter = new  SubdivisionAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The transparent selector leaves the adapter's background color as the only highlight.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        //--
        bubble.addView(listView);

        //-- Scroll to current subdivision
        selectedIndex = getCurrentSubdivisionIndex();
        // On a fresh adapter the selection is -1, so this toggle call always sets the stored row
        // rather than clearing it.
        adapter.setSelectedPosition(selectedIndex);

        // Posted so it runs after the list has been laid out. getChildAt counts visible children,
        // so it matches the position only while row 0 is the first one visible.
        listView.post(new Runnable(){
            @Override
            public void run() {
                listView.setSelection(selectedIndex);
                View v = listView.getChildAt(selectedIndex);
                if (v != null) {
                    v.requestFocus();
                }
            }
        });
    }

    public void show(Point anchor) {
        this.anchor = anchor;

        buildLayout();
    }

    //---------------------------------------------------------
    // Save selected subdivision preferences
    //---------------------------------------------------------
    void saveSubdivision() {
        // Reads the adapter's selection, not the field of the same name, which still holds the
        // index from build time.
        int selectedIndex = adapter.getSelectedPosition();

        // After a toggle-off the selection is -1, so nothing is written.
        if (selectedIndex >= 0 && selectedIndex < adapter.getCount()) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = settings.edit();

            // Stored 1-based, e.g. row 2 is saved as 3, under the same key that SavePresetView
            // reads.
            editor.putInt("SETTINGS_METRONOME_SUB_DIVISION_KEY", 1 + selectedIndex);
            editor.apply();
        }
    }

    int getCurrentSubdivisionIndex() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Turns the stored 1-based value into a row index; the default 1 gives row 0.
        return settings.getInt("SETTINGS_METRONOME_SUB_DIVISION_KEY", 1) - 1;
    }

    //---------------------------------------------------------
    //  ListView onItemClick Method
    //---------------------------------------------------------
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the row that is already highlighted clears it, so saveSubdivision writes
        // nothing, yet the listener below is still told true.
        adapter.setSelectedPosition(position);

        saveSubdivision();

        if (listener != null) {
            listener.onSelectionChanged(true);
        }
    }

    //---------------------------------------------------------
    //  Touch Methods
    //---------------------------------------------------------
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event on the backdrop is consumed, and ACTION_DOWN reports that no row was
        // chosen. The listener must be set before any touch arrives, because it is not
        // null-checked here.
        if (v.equals(this)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                listener.onSelectionChanged(false);
            }
            return true;
        }
        //--
        return false;
    }

    //---------------------------------------------------------
    //  Listener Methods
    //---------------------------------------------------------
    public void setOnSubdivisionViewEventListener(SubdivisionListener listener) {
        this.listener = listener;
    }

    //---------------------------------------------------------
    //  Listener Interface
    //---------------------------------------------------------
    public interface SubdivisionListener {
        public void onSelectionChanged(boolean selectionChanged); // false when the backdrop was touched
    }

    //---------------------------------------------------------
    //  Inner class for view caching
    //---------------------------------------------------------
    static class ViewHolder {
        public TextView label;
    }
}
