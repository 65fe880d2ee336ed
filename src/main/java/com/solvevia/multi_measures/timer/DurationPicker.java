/*
 * Shows a full-screen dimmed backdrop holding a speech-bubble list of preset durations, and stores
 * the row the user taps as the default duration of one timer. show records the anchor point and
 * builds the bubble, list and adapter, so it must run before moveAnchor and before any click can
 * reach onItemClick. The stored preference value is looked up to preselect its row and scroll to
 * it. A tap toggles that row, writes the adapter's selected value back under the per-timer key and
 * reports onPicked(true), while a press on the backdrop itself reports onPicked(false).
 */
package com.solvevia.multi_measures.timer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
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
import java.util.Locale;

public class DurationPicker
    extends RelativeLayout implements android.view.View.OnTouchListener, AdapterView.OnItemClickListener {

    /**
     * Caches the row's label view in the row's tag, so a recycled row needs no view lookup.
     */
    static class ViewHolder {
        public TextView label;
    }

    /**
     * Inner (non-static) class: loadItems reads resources through the enclosing view, and
     * selectedDuration falls back on the picker's timerIndex.
     */
    public class DurationAdapter extends BaseAdapter {
        // instance fields
        private ArrayList<String> labels = null;
        /**
         * Parallel to labels: value i is the duration shown by label i, so both resource arrays
         * must keep the same order and length.
         */
        private ArrayList<Integer> values = null;
        private int rowHeight = 0;
        private Typeface typeface = null;
        private float textSize = 0.0f;
        private int highlightColor = Color.WHITE;

        private Context context = null;

        /**
         * -1 means no row is selected, and selectedDuration and getView treat it that way.
         */
        private int selectedIndex = -1;

        public DurationAdapter(Context context) {
            this.context = context;

            loadItems();

            typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
            textSize = this.context.getResources().getDimension(R.dimen.TIMER_DURATION_PICKER_FONT_SIZE);

            highlightColor = ContextCompat.getColor(this.context, R.color.LED_BLUE);

            // Same dimension buildPopup uses to size the list to eight rows.
            rowHeight = (int) this.context.getResources().getDimension(R.dimen.METRONOME_LOAD_PRESET_ROW_HEIGHT);
        }

        /**
         * Returns -1 when the value is not one of the presets.
         */
        public int indexOfValue(int value) {
            return values.indexOf(value);
        }

        /**
         * Each name is a format string filled with a unit word chosen only by position: 0 to 5 get
         * the seconds word, 6 the singular minute, 7 to 11 minutes, 12 the singular hour and 13
         * onward hours. Reordering the names array means changing these bounds.
         */
        void loadItems() {
            // load names
            String[] names = getResources().getStringArray(R.array.timer_duration_names);
            labels = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                if (i < 6) {
                    labels.add(String.format(names[i], context.getString(R.string.IDS_SECONDS)));
                } else if (i < 7) {
                    labels.add(String.format(names[i], context.getString(R.string.IDS_MINUTE)));
                } else if (i < 12) {
                    labels.add(String.format(names[i], context.getString(R.string.IDS_MINUTES)));
                } else if (i < 13) {
                    labels.add(String.format(names[i], context.getString(R.string.IDS_HOUR)));
                } else {
                    labels.add(String.format(names[i], context.getString(R.string.IDS_HOURS)));
                }
            }

            // load values
            String[] durations = getResources().getStringArray(R.array.timer_duration_values);
            values = new ArrayList<>();
            for (String s : durations) {
                // Integer.valueOf throws NumberFormatException on any entry that is not a plain
                // integer.
                values.add(Integer.valueOf(s));
            }
        }

        /**
         * Falls back to timerIndex * 5, the same default getCurrentDuration uses, when nothing is
         * selected, for example after the selected row was tapped again.
         */
        public int selectedDuration() {
            if (selectedIndex >= 0 && selectedIndex < values.size())
                return values.get(selectedIndex);
            else
                return timerIndex * 5;
        }

        public String labelAt(int position) {
            return labels.get(position);
        }

        /**
         * Toggles rather than sets: passing the value already selected clears the selection. A
         * value absent from the list gives index -1, which leaves no selection either way.
         */
        public int selectValue(int value) {
            int index = indexOfValue(value);
            return toggleSelection(index);
        }

        /**
         * Choosing the selected index again returns -1; the caller gets the resulting index.
         */
        public int toggleSelection(int index) {
            if (index == this.selectedIndex)
                this.selectedIndex = -1; // no selection
            else
                this.selectedIndex = index;

            // Rebinds the visible rows so the highlight follows the new selection.
            this.notifyDataSetChanged();

            return this.selectedIndex;
        }

        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public Object getItem(int position) {
            return this.labelAt(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is only ever a row built below, so the cast holds for recycled rows.
            RelativeLayout view = (RelativeLayout) convertView;
            if (view == null) {
                view = new RelativeLayout(context);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));

                // create label cell
                TextView cellView = new TextView(context);
                cellView.setId(1);
                cellView.setTypeface(typeface);
                cellView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                cellView.setTextColor(Color.WHITE);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                cellView.setLayoutParams(rlp);
                cellView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                view.addView(cellView);

                // create holder
                ViewHolder holder = new ViewHolder();
                holder.label = cellView;
                view.setTag(holder);
            }

            // Set on every bind because a recycled row may still carry the highlight.
            int color = Color.TRANSPARENT;
            if (position == selectedIndex) {
                color = highlightColor;
            }

            view.setBackgroundColor(color);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.label.setText(labelAt(position));

            return view;
        }

    } // end of class DurationAdapter

    /**
     * accepted is true after a row is picked and false when the backdrop is touched.
     */
    public interface OnDurationPickerEventListener {
        void onPicked(boolean accepted);
    }

    // Fields
    private ListView listView;
    private DurationAdapter adapter;

    /**
     * Set through setOnDurationPickerEventListener; onItemClick checks it for null before calling.
     */
    OnDurationPickerEventListener listener = null;

    /**
     * Point the bubble is placed against, in this layout's coordinates; set by show and
     * moveAnchor.
     */
    Point anchor = null;
    protected TooltipView bubble = null;

    /**
     * Screen width in pixels; the bubble takes half of it.
     */
    int width = 0;
    /**
     * Row to scroll to once the list is laid out; -1 when the stored duration matches no preset.
     */
    int selectedPosition = 0;

    /**
     * Selects which timer's preference key is read and written, sets the default of timerIndex *
     * 5, and places the bubble's anchor at 0.25 * (timerIndex - 1).
     */
    int timerIndex;

    public DurationPicker(Context context, int timerIndex) {
        super(context);

        // set background color
        this.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.DIALOG_BACKGROUND_COLOR));

        // Receives touches that land on the backdrop outside the bubble; see onTouch.
        this.setOnTouchListener(this);

        this.timerIndex = timerIndex;
        width = getResources().getDisplayMetrics().widthPixels;
    }

    protected void buildPopup() {
        int rowHeight = (int) getResources().getDimension(R.dimen.METRONOME_LOAD_PRESET_ROW_HEIGHT);
        // Eight visible rows; a longer list scrolls.
        int height = rowHeight*8;
        int padding = (int) getResources().getDimension(R.dimen.ACTION_VIEW_MARGIN);

        bubble = new TooltipView(this.getContext());
        // timerIndex 1 gives 0, 2 gives 0.25, 3 gives 0.5.
        float anchorPos = 0.25f * (timerIndex - 1);
        bubble.setAnchor(1, anchorPos);
        bubble.setId(999);

        int totalHeight = height + bubble.getCornerCapSize() * 2;
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width/2, totalHeight);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The top margin set here is replaced just below; only the left margin of anchor.x is
        // kept.
        rlp.setMargins(anchor.x, anchor.y - bubble.getCornerCapSize() - bubble.getArrowCapSize()/2, 0, 0);
        int top = anchor.y - bubble.getCornerCapSize() - bubble.getArrowCapSize()/2;
        int available = totalHeight - bubble.getCornerCapSize()*2 - bubble.getArrowCapSize();
        // Shifts the bubble up by the anchor fraction of its usable height. Example: rows of 40
        // give height 320; with corner cap 10 and arrow cap 20, totalHeight is 340, top is
        // anchor.y - 20 and available is 300, so an anchor position of 0.5 yields a topMargin of
        // anchor.y - 170.
        rlp.topMargin = (int) (top - available * bubble.getAnchorPos());
        bubble.setPadding(0, padding, 0, padding);

        bubble.setLayoutParams(rlp);
        // Clickable, so touches inside the bubble but outside the list are consumed there and
        // never reach the backdrop's onTouch, which would report onPicked(false).
        bubble.setClickable(true);

        this.addView(bubble);

        // add list view
        listView = new ListView(this.getContext());
        listView.setId(10);
        rlp = new RelativeLayout.LayoutParams(ListView.LayoutParams.MATCH_PARENT, height);
        rlp.addRule(RelativeLayout.ALIGN_LEFT, 1);
        rlp.addRule(RelativeLayout.ALIGN_RIGHT, 1);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp.setMargins(bubble.getCornerCapSize(), 0, bubble.getCornerCapSize(), 0);
        listView.setLayoutParams(rlp);

        // style list view
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(this.getContext(), R.color.LISTVIEW_DIVIDER_COLOR)));
        listView.setDividerHeight(1);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setVerticalScrollBarEnabled(false);

        // set adapter
        adapter = new DurationAdapter(this.getContext());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        // The selector is made transparent, so the only highlight is the background the adapter
        // paints on the selected row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        bubble.addView(listView);

        // scroll to current duration
        int value = getCurrentDuration();
        // selectedPosition keeps the chosen row, or -1, for the deferred scroll below.
        selectedPosition = adapter.selectValue(value);
        // Posted so it runs after the list has laid out its rows; before that getChildAt finds
        // nothing to focus. The child index is the position minus the first visible position
        // because the list holds only on-screen rows.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(selectedPosition);
                View view = listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition());
                if (view != null) {
                    view.requestFocus();
                }
            }
        });
    }

    public void show(Point position) {
        anchor = position;

        buildPopup();
    } // end of show


    /**
     * Stores the value as a decimal string because getCurrentDuration reads it with getString,
     * which throws ClassCastException if an int is stored under the key. apply writes
     * asynchronously.
     */
    void saveDuration() {
        int value = adapter.selectedDuration();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        String key = String.format(Locale.US, "SETTINGS_TIMER_DEFAULT_DURATION_%d_KEY", timerIndex);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, String.format(Locale.US, "%d", value));
        editor.apply();
    } // end of saveDuration

    public void moveAnchor(Point position) {
        anchor = position;

        // Needs show to have run and the bubble to have been laid out, since this uses the
        // measured height, which is 0 before layout, rather than totalHeight. Only the top margin
        // follows the new anchor; the left margin stays at the x given to show.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) bubble.getLayoutParams();
        int top = anchor.y - bubble.getCornerCapSize() - bubble.getArrowCapSize()/2;
        int available = bubble.getHeight() - bubble.getCornerCapSize()*2 - bubble.getArrowCapSize();
        rlp.topMargin = (int) (top - available * bubble.getAnchorPos());
        bubble.setLayoutParams(rlp);
    }

    /**
     * Example: timerIndex 2 reads key SETTINGS_TIMER_DEFAULT_DURATION_2_KEY and defaults to 10; a
     * stored value that does not parse also yields 10.
     */
    int getCurrentDuration() {
        String key = String.format(Locale.US, "SETTINGS_TIMER_DEFAULT_DURATION_%d_KEY", timerIndex);
        String defaultDuration = String.valueOf(timerIndex * 5);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        String durationString = sharedPref.getString(key, defaultDuration);

        int duration = timerIndex * 5;
        try {
            duration = Integer.parseInt(durationString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return duration;
    } // end of getCurrentDuration

    // Section implements AdapterView.OnItemClickListener interface
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Because this toggles, tapping the row already highlighted clears it, and saveDuration
        // then stores the timerIndex * 5 fallback.
        adapter.toggleSelection(position);

        // save the choice
        saveDuration();

        // notify the change
        if (listener != null)
            listener.onPicked(true);
    }

    // Section implements android.view.View.OnTouchListener interface
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;

        int action = event.getAction();
        // Returns true for every event on the backdrop so the whole gesture is consumed, but only
        // the initial press calls onPicked(false).
        if (v.equals(this)) {
            if (action == MotionEvent.ACTION_DOWN) {
                listener.onPicked(false);
            }
            handled = true;
        }

        return handled;
    }

    public void setOnDurationPickerEventListener(OnDurationPickerEventListener listener) {
        this.listener = listener;
    }
} // end of class DurationPicker
