/*
 * Shows the saved metronome presets in a popup list, where one can be deleted or loaded into the
 * metronome settings. MetronomePresetDataAdapter works directly on MetronomeActivity.mPresetList,
 * so adding or removing rows changes that shared list, and loadSelectedPreset reads the same list
 * at the adapter's selected index. Each preset is a tab-separated string of name, BPM, meter
 * numerator, meter denominator and subdivision; a row displays it, and loading writes its four
 * numbers to the default shared preferences. Tapping a row toggles the selection, which enables or
 * disables the buttons with ids 1 and 2: id 1 asks for confirmation before deleting, and id 2
 * loads before passing the click to the parent class.
 */
package com.solvevia.multi_measures.metronome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.custom_controls.ActionView;
import com.solvevia.multi_measures.custom_controls.SPButton;
import com.solvevia.multi_measures.utilities.MiscUtility;
import com.solvevia.multi_measures.utilities.SoundUtility;

import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Handles the confirmation dialog's buttons and row taps as well as button clicks; button clicks
 * arrive through onClick(View), which overrides the parent class.
 */
public class MetronomeLoadView extends ActionView implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {
    final String tag = this.getClass().getSimpleName();
    private ListView mListView;
    private MetronomePresetDataAdapter mListDataAdapter;

    public MetronomeLoadView(Context context) {
        super(context);
    }

    /**
     * Builds the delete, load and cancel titles in that order and hands them, with the placement
     * arguments, to the parent's construct.
     */
    public void construct(int left, int right, Point apex) {
        ArrayList<String> buttonTitle = new ArrayList<>();
        buttonTitle.add(getResources().getString(R.string.IDS_DELETE));
        buttonTitle.add(getResources().getString(R.string.IDS_LOAD));
        buttonTitle.add(getResources().getString(R.string.IDS_CANCEL));
        super.construct(left, right, apex, buttonTitle, 490);
    }

    @Override
    protected void initSubviews() {
        super.initSubviews();

        // The list is sized to show six rows at once, and further rows scroll; for example, a row
        // height of 80 px gives a 480 px list.
        int maxSeenRows = 6;
        int height = (int) getResources().getDimension(R.dimen.METRONOME_LOAD_PRESET_ROW_HEIGHT);
        int id = 10;
        mListView = new ListView(getContext());
        mListView.setId(id++);
        RelativeLayout.LayoutParams listviewLayoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height * maxSeenRows);
        listviewLayoutParam.addRule(RelativeLayout.ALIGN_LEFT, 1);
        listviewLayoutParam.addRule(RelativeLayout.ALIGN_RIGHT, 1);
        listviewLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        listviewLayoutParam.setMargins(0, 0, 0, 0);
        mListView.setLayoutParams(listviewLayoutParam);
        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.LISTVIEW_DIVIDER_COLOR)));
        mListView.setDividerHeight(1);
        mListView.setVerticalFadingEdgeEnabled(false);

        mListDataAdapter = new MetronomePresetDataAdapter(getContext());
        mListView.setAdapter(mListDataAdapter);
        mListView.setOnItemClickListener(this);
        // Single choice mode with a transparent selector leaves all highlighting to the adapter,
        // which paints the selected row's background itself in getView.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mBorderView.addView(mListView);

        // Moves the button with id 1 under the list, centred and with a fixed gap, so the buttons
        // sit below the preset rows; the new layout params replace the old ones only when the
        // button already has some.
        SPButton button = (SPButton) mBorderView.findViewById(1);
        if (button != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
            if (layoutParams != null) {
                layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.BELOW, mListView.getId());
                int space = (int) getResources().getDimension(R.dimen.METRONOME_LOAD_SAVE_SPACE_BTW_BUTTONS_AND_CONTENT);
                layoutParams.setMargins(0, space, 0, 0);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                button.setLayoutParams(layoutParams);
            }
        }
        // Called once here so that the delete and load buttons start disabled, because the adapter
        // begins with no selection (-1).
        updateButtonsState();
    }

    /**
     * Buttons 1 and 2 act on the selected preset, so both are enabled only while the adapter holds
     * a selection other than -1; other buttons are left unchanged.
     */
    void updateButtonsState() {
        mBorderView.findViewById(1).setEnabled(mListDataAdapter.getSelection() != -1);
        mBorderView.findViewById(2).setEnabled(mListDataAdapter.getSelection() != -1);
    }

    /**
     * Returns false without touching preferences when no valid row is selected. Example: the entry
     * "Slow\t96\t3\t4\t1" stores BPM 96, meter 3, sub beat 4 and subdivision 1. All five
     * tab-separated fields must be present and the last four must be numeric, or nextToken or
     * Integer.valueOf throws.
     */
    boolean loadSelectedPreset() {
        boolean result = false;
        int index = mListDataAdapter.getSelection();
        if (index >= 0 && index < MetronomeActivity.mPresetList.size()) {
            String sPreset = MetronomeActivity.mPresetList.get(index);
            StringTokenizer st = new StringTokenizer(sPreset, "\t");
            // The first field is the preset name, which is used only for display.
            st.nextToken();
            String sBPM = st.nextToken();
            String sSign1 = st.nextToken();
            String sSign2 = st.nextToken();
            String sSubdiv = st.nextToken();

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            editor.putInt("SETTINGS_METRONOME_BPM_KEY", Integer.valueOf(sBPM));
            editor.putInt("SETTINGS_METRONOME_METER_KEY", Integer.valueOf(sSign1));
            editor.putInt("SETTINGS_METRONOME_SUB_BEAT_KEY", Integer.valueOf(sSign2));
            editor.putInt("SETTINGS_METRONOME_SUB_DIVISION_KEY", Integer.valueOf(sSubdiv));
            // commit writes synchronously, so the values are stored before the click goes on to
            // the parent.
            editor.commit();
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Delete does not act at once: it opens a yes/no dialog whose buttons come back to
        // onClick(DialogInterface, int), and this click is not passed to the parent.
        if (v.getId() == 1) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            AlertDialog dialog = builder.create();
            String sMessage = getResources().getString(R.string.IDS_DELETE_SETLIST_ASKING);
            dialog.setMessage(sMessage);

            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(android.R.string.yes), this);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(android.R.string.no), this);
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setTitle(" ");
            dialog.show();
            // The font size is adjusted after show(), once the dialog is on screen.
            MiscUtility.setDialogFontSize(getContext(), dialog);
        } else {
            if (v.getId() == 2) {
                // The boolean result is not checked, so the parent's handling runs whether or not
                // a preset was loaded.
                loadSelectedPreset();
            }
            super.onClick(v);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Tapping the already selected row clears the selection, because setSelection toggles.
        mListDataAdapter.setSelection(i);
        updateButtonsState();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Sound effects default to on when the preference has never been set, and the sound plays
        // for either dialog button.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true)) {
            SoundUtility.getInstance().playSound(5, 1.0f);
        }

        switch (i) {
            case DialogInterface.BUTTON_POSITIVE: {
                // Removal goes through the adapter, so the preset also leaves
                // MetronomeActivity.mPresetList, which the adapter shares; the buttons are
                // refreshed because the selection may now be -1.
                mListDataAdapter.removeSelectedItem();
                updateButtonsState();
                break;
            }

            case DialogInterface.BUTTON_NEGATIVE: {
                break;
            }
        }
    }
    /**
     * Adapter over the activity's preset list. Its own selection index, not the ListView's checked
     * state, decides which row is highlighted and which preset is loaded or deleted.
     */
    public class MetronomePresetDataAdapter extends BaseAdapter  {
        private ArrayList<String> mData = null;
        private int mRowHeight = 0;
        private Typeface mFont = null;
        private Typeface mMusicFont = null;
        private float mFontSize = 0;
        private float mMusicFontSize;
        private int mColor = Color.WHITE;
        private Context mContext = null;
        private int mSelectionPosition = -1;
        private int mMaxVisibleItemCount = 0;

        public MetronomePresetDataAdapter(Context context) {
            mContext = context;
            // Holds a reference to the shared list rather than a copy, so every change made here
            // is seen by the activity.
            mData = MetronomeActivity.mPresetList;
            mFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/Eurostile LT Medium.ttf");
            mMusicFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/MusiSync.ttf");
            mFontSize = mContext.getResources().getDimension(R.dimen.METRONOME_SAVE_LOAD_FONT_SIZE);
            mMusicFontSize = mContext.getResources().getDimension(R.dimen.METRONOME_LOAD_MUSIC_NOTATION_FONT_SIZE);
            mColor = mContext.getResources().getColor(R.color.LED_BLUE);
            mRowHeight = (int) mContext.getResources().getDimension(R.dimen.METRONOME_LOAD_PRESET_ROW_HEIGHT);
        }

        public int getRowHeight() {
            return mRowHeight;
        }

        /**
         * Turns a pixel height into a row count, rounded to the nearest row: 500 px with 80 px
         * rows gives 6.25, so 6. The list is then padded or trimmed to that count.
         */
        public void setListViewHeight(final int height) {
            // Filling with dummy items according to empty space
            double dCount = (double) height / (double) getRowHeight();
            mMaxVisibleItemCount = (int) Math.round(dCount);
            updateDummyItems();
            notifyDataSetChanged();
        }

        /**
         * Pads the list with empty strings up to the visible row count so the list area is filled.
         * When there are more entries than that count, it removes entries from the end whenever
         * the entry it checks is an empty padding string. The == check matches padding because
         * every padding entry is the same "" literal. While the count is still 0, no padding is
         * added.
         */
        private void updateDummyItems() {
            if (mData.size() < mMaxVisibleItemCount) {
                int itemsToAdd = mMaxVisibleItemCount - mData.size();
                for (int i = 0; i < itemsToAdd; i++) {
                    mData.add("");
                }
            }
            if (mData.size() > mMaxVisibleItemCount) {
                int dummyCount = mData.size() - mMaxVisibleItemCount;
                for (int i = 0; i < dummyCount; i++) {
                    if (mData.get(mData.size() - i - 1) == "")
                        mData.remove(mData.size() - 1);
                }
            }
        }
        /**
         * New presets go to the front, so the list runs newest first. A caller adding many items
         * can pass false and notify once at the end.
         */
        public void addItem(String sItem, boolean notifyData) {
            mData.add(0, sItem);
            updateDummyItems();
            if (notifyData) {
                notifyDataSetChanged();
            }
        }

        /**
         * Empties the shared list, then padding refills it up to the visible row count.
         */
        public void clear(boolean notifyData) {
            mData.clear();
            updateDummyItems();
            if (notifyData) {
                notifyDataSetChanged();
            }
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
         * Toggles the selection: passing the current position resets it to -1, and any other
         * position replaces it. Example: tapping row 2 gives 2, and tapping it again gives -1.
         * Rows are redrawn so the highlight follows.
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
         * After a removal the index is kept if it is still in range, so it now points at the entry
         * that followed. If the last entry was removed, the index moves to the new last entry, and
         * an empty list gives -1. Example: with 4 entries and index 3 selected, 3 entries remain
         * and the index becomes 2.
         */
        public void removeSelectedItem() {
            if (mSelectionPosition >= 0 && mSelectionPosition < mData.size()) {
                mData.remove(mSelectionPosition);
                if (mData.size() == 0) {
                    mSelectionPosition = -1;
                } else if (mSelectionPosition < mData.size()) {
                } else {
                    mSelectionPosition = mData.size() - 1;
                }
                notifyDataSetChanged();
            }
        }


        /**
         * Builds each row once and reuses it through the ViewHolder stored in its tag. tv holds
         * the name on the left, tv2 holds the subdivision character in the music font on the
         * right, and tv1 holds the BPM and meter text just left of tv2.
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
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                tv.setLayoutParams(layoutParams);
                tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                layout.addView(tv);

                // tv2 is created before tv1 so that its id is already set when tv1's LEFT_OF rule
                // reads it.
                TextView tv2 = new TextView(mContext);
                tv2.setId(controlID++);
                tv2.setPaintFlags(tv2.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                tv2.setTypeface(mMusicFont);
                tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMusicFontSize);
                tv2.setTextColor(Color.WHITE);
                layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                tv2.setLayoutParams(layoutParams);
                tv2.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                layout.addView(tv2);

                TextView tv1 = new TextView(mContext);
                tv1.setId(controlID++);
                tv1.setPaintFlags(tv1.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                tv1.setTypeface(mFont);
                tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
                tv1.setTextColor(Color.WHITE);
                layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.LEFT_OF, tv2.getId());
                tv1.setLayoutParams(layoutParams);
                tv1.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                layout.addView(tv1);

                ViewHolder holder = new ViewHolder();
                holder.tv = tv;
                holder.tv1 = tv1;
                holder.tv2 = tv2;
                layout.setTag(holder);
            }

            // The selected row gets a filled accent background and a white name; other rows have
            // no background and show the name in the accent colour.
            layout.setBackgroundColor((i == mSelectionPosition) ? mColor : Color.TRANSPARENT);
            String sPreset = getItem(i);
            StringTokenizer st = new StringTokenizer(sPreset, "\t");
            ViewHolder holder = (ViewHolder) layout.getTag();
            holder.tv.setText(st.nextToken());
            holder.tv.setTextColor((i == mSelectionPosition) ? Color.WHITE : mColor);
            // Example: "Slow\t96\t3\t4\t1" shows "96 BPM, 3/4, " here.
            String sTemp = String.format(Locale.US,"%s BPM, %s/%s, ",
                    st.nextToken(), st.nextToken(), st.nextToken());
            holder.tv1.setText(sTemp);
            final String sNotationArray[] = {"q", "n", "T", "y"};
            sTemp = st.nextToken();
            // Subdivision values 1 to 4 select one of the four characters, with 1 picking the
            // first; any other value falls outside the array and throws.
            holder.tv2.setText(sNotationArray[Integer.valueOf(sTemp)-1]);
            return layout;
        }
    }

    /**
     * Holds a row's three text views so that recycled rows need no lookups.
     */
    static class ViewHolder {
        public TextView tv, tv1, tv2;
    }
}
