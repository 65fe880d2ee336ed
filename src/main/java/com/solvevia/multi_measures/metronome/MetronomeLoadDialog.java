/*
 * Shows the saved metronome presets in a popup list and lets the user delete one or load it into
 * the metronome settings. The adapter reads and changes MetronomeActivity.savedPresets directly,
 * and each entry holds tab-separated fields. Tapping a row toggles its selection, and
 * updateButtons enables buttons 1 and 2 only while a row is selected. Button 1 asks for
 * confirmation, and a yes deletes the row and saves the list through
 * MetronomeActivity.savePresets. Button 2 copies the preset's bpm, meter, sub beat and sub
 * division into the default SharedPreferences, then passes the click to PopupDialog.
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
import android.support.v4.content.ContextCompat;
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
import com.solvevia.multi_measures.util.SoundManager;
import com.solvevia.multi_measures.util.ViewUtils;
import com.solvevia.multi_measures.widget.BitmapButton;
import com.solvevia.multi_measures.widget.PopupDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

public class MetronomeLoadDialog extends PopupDialog implements
        DialogInterface.OnClickListener,
        AdapterView.OnItemClickListener
{
    final String tag = getClass().getSimpleName();
    /**
     * The list and its adapter are created in buildLayout; updateButtons and the click handlers
     * then read the adapter's selection.
     */
    private ListView presetList = null;
    private SetlistAdapter presetAdapter = null;

    public MetronomeLoadDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void buildLayout()
    {
        super.buildLayout();

        float d = getResources().getDimension(R.dimen.
                METRONOME_LOAD_PRESET_ROW_HEIGHT);

        // The preset row height truncated to pixels; the list is six rows tall and scrolls for the
        // rest.
        int rows = (int) d;

        // presetList
        // six rows are visible; the list scrolls for the rest
        presetList = new ListView(getContext());
        presetList.setId(10);
        RelativeLayout.LayoutParams lp = new RelativeLayout.
                LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                rows * 6);

        // The list aligns with the content view whose id is 1, the same button that is placed
        // below the list further on.
        lp.addRule(RelativeLayout.ALIGN_LEFT, 1);
        lp.addRule(RelativeLayout.ALIGN_RIGHT, 1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.setMargins(0, 0, 0, 0);
        presetList.setLayoutParams(lp);
        presetList.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.LISTVIEW_DIVIDER_COLOR)));
        presetList.setDividerHeight(1);
        presetList.setVerticalFadingEdgeEnabled(false);

        // set adapter
        presetAdapter = new SetlistAdapter(this.getContext());
        presetList.setAdapter(presetAdapter);
        presetList.setOnItemClickListener(this);
        presetList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        presetList.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // add
        contentLayout.addView(presetList);

        // Id 1 is the button that opens the delete confirmation. It gets new parameters that place
        // it under the list, centred, with a set gap above it.
        BitmapButton button = contentLayout.findViewById(1);

        if (button != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();

            if (params != null) {
                RelativeLayout.LayoutParams changeableParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                changeableParams.addRule(RelativeLayout.BELOW, presetList.getId());

                int topMargin = (int) getResources().getDimension(R.dimen.METRONOME_LOAD_SAVE_SPACE_BTW_BUTTONS_AND_CONTENT);
                changeableParams.setMargins(0, topMargin, 0, 0);

                //center the view horizontally
                changeableParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                button.setLayoutParams(changeableParams);
            }
        }

        // No preset is selected yet, so both buttons start disabled.
        updateButtons();
    }

    /**
     * Passes the delete, load and cancel strings in that order to PopupDialog, together with the
     * given margins, the anchor and the fixed 490.
     */
    public void showActionMenu(int left, int right,
                               Point anchor)
    {
        ArrayList<String> list = new ArrayList<String>();
        list.add(getResources().getString(R.string.IDS_DELETE));
        list.add(getResources().getString(R.string.IDS_LOAD));
        list.add(getResources().getString(R.string.IDS_CANCEL));

        super.showActionMenu(left, right, anchor, list,

                490);
    }

    /**
     * Called after every selection change and every deletion, so the buttons follow the adapter.
     */
    void updateButtons() {
        // delete and load are only enabled while a preset is selected
        (contentLayout.findViewById(1)).setEnabled(presetAdapter.getSelectedPosition() != -1);
        (contentLayout.findViewById(2)).setEnabled(presetAdapter.getSelectedPosition() != -1);
    }

    /**
     * Copies the selected preset into the metronome preferences; returns true only when a row was
     * selected and in range.
     */
    boolean loadSelectedPreset()
    {
        int i = presetAdapter.getSelectedPosition();
        boolean did_load = false;

        // The bound is checked against the same shared list the adapter reads.
        if (i >= 0 && i < MetronomeActivity.savedPresets.size())
        {
            String text = MetronomeActivity.savedPresets.get(i);
            StringTokenizer tok = new StringTokenizer(text, "\t");
            // The first field is the preset name, which is not stored in the settings.
            tok.nextToken();
            String bpm = tok.nextToken();
            String meter = tok.nextToken();
            String subDivide = tok.nextToken();
            String rhMode = tok.nextToken();

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            // A field that is not a number makes Integer.valueOf throw before apply runs, so none
            // of the values is written.
            editor.putInt("SETTINGS_METRONOME_BPM_KEY", Integer.valueOf(bpm));
            editor.putInt("SETTINGS_METRONOME_METER_KEY", Integer.valueOf(meter));
            editor.putInt("SETTINGS_METRONOME_SUB_BEAT_KEY", Integer.valueOf(subDivide));
            editor.putInt("SETTINGS_METRONOME_SUB_DIVISION_KEY", Integer.valueOf(rhMode));
            editor.apply();

            did_load = true;//we return false if nothing was selected
        }

        return (did_load);
    }

    /**
     * Handles the delete confirmation opened by button 1. The click sound plays for either answer
     * when sound effects are on, which is the default.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        boolean soundFX = sharedPrefs.getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true);

        if (soundFX) {
            SoundManager.getInstance().playSound(5, 1.0F);
        }

        switch (i) {
            case DialogInterface.BUTTON_POSITIVE:
                // handle a yes/ok
                presetAdapter.removeSelected();
                MetronomeActivity.savePresets(getContext());
                updateButtons();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // handle a no/cancel
                break;
        }
    }

    @Override
    public void onClick(View view)
    {
        // Button 1 only asks here; the deletion happens in onClick(DialogInterface, int) after a
        // yes.
        if (view.getId() == 1) {
            // handle button 1 click: ask before deleting
            AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();

            alertDialog.setMessage(this.getResources().getString(R.string.IDS_DELETE_SETLIST_ASKING));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getResources().getString(android.R.string.yes), this);
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getResources().getString(android.R.string.no), this);
            alertDialog.setIcon(R.drawable.icon_about);
            alertDialog.setTitle(this.getResources().getString(R.string.IDS_CONFIRMATION));
            alertDialog.show();
            ViewUtils.setDialogTextSize(getContext(), alertDialog);
        }
        else {
            // Button 2 loads the preset and ignores the returned flag; it and any other view then
            // go to PopupDialog's onClick.
            if (view.getId() == 2) {
                // handle button 2 click
                loadSelectedPreset();
            }

            super.onClick(view);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Tapping the selected row again clears the selection, which disables both buttons.
        presetAdapter.selectPosition(i);
        updateButtons();
    }

    /**
     * our tableview adapter for the ListView
     */
    public class SetlistAdapter extends BaseAdapter
    {
        /**
         * The same list object as MetronomeActivity.savedPresets, so removals here change it there
         * too.
         */
        private ArrayList<String> presets = null;

        private int rowHeight = 0;
        private Typeface boldTypeface = null;
        private Typeface musicTypeface = null;
        private float textSize = 0;
        private float notationSize;
        private int highlightColor = Color.WHITE;
        private Context context = null;

        private int reserved = 0;
        /**
         * Stays -1 until a row is tapped and returns to -1 on a second tap.
         */
        private int selectedPosition = -1;//none selected to begin with

        public SetlistAdapter(Context c) {
            this.context = c;
            presets = MetronomeActivity.savedPresets;
            boldTypeface = Typeface.createFromAsset(this.context.getAssets(),
                    "fonts/Eurostile LT Medium.ttf");
            musicTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/MusiSync.ttf");

            textSize = this.context.getResources().getDimension(R.dimen.METRONOME_SAVE_LOAD_FONT_SIZE);
            notationSize = this.context.getResources().getDimension(R.dimen.METRONOME_LOAD_MUSIC_NOTATION_FONT_SIZE);
            highlightColor = ContextCompat.getColor(this.context, R.color.LED_BLUE);

            float d = this.context.getResources().
                    getDimension(R.dimen.METRONOME_LOAD_PRESET_ROW_HEIGHT);

            rowHeight = (int) d;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public String getPresetText(int i) {
            return presets.get(i);
        }

        /**
         * Removes the highlighted preset and keeps a valid selection. With three presets and index
         * 2 removed, the selection moves to 1; removing the only preset leaves -1.
         */
        public void removeSelected()
        {
            if (selectedPosition >= 0 && selectedPosition < presets.size())
            {
                presets.remove(selectedPosition);

                if (presets.size() == 0)
                    selectedPosition = -1;
                else if (selectedPosition >= presets.size())
                    selectedPosition = presets.size() - 1;

                notifyDataSetChanged();
            }
        }

        /**
         * Toggles the selection like the meter adapter's method; the caller then refreshes the
         * buttons.
         */
        public void selectPosition(int i) {
            if (i == selectedPosition)
                selectedPosition = -1;//unselect
            else
                selectedPosition = i;//select

            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return presets.size();
        }

        @Override
        public Object getItem(int i) {
            return getPresetText(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reused rows already hold their three text views in a holder; only new rows build
            // them.
            RelativeLayout thisView = (RelativeLayout) view;

            int nameViewId = 1;
            int notationViewId = 2;
            int detailViewId = 3;

            if (thisView == null)
            {
                // add our text-views
                thisView = new RelativeLayout(context);
                thisView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));

                // name view
                TextView nameView = new TextView(context);
                nameView.setId(nameViewId);
                nameView.setPaintFlags(nameView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                nameView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                thisView.addView(nameView);

                // notation view
                TextView notationView = new TextView(context);
                notationView.setId(notationViewId);
                notationView.setPaintFlags(notationView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                notationView.setTypeface(musicTypeface);
                notationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, notationSize);
                notationView.setTextColor(Color.WHITE);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                notationView.setLayoutParams(lp);
                notationView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                thisView.addView(notationView);

                TextView detailView = new TextView(context);
                detailView.setId(detailViewId);
                detailView.setPaintFlags(detailView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                detailView.setTypeface(boldTypeface);
                detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                detailView.setTextColor(Color.WHITE);
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // The detail text sits just left of the notation glyph, which is pinned to the
                // right edge, while the name stays at the left.
                lp.addRule(RelativeLayout.LEFT_OF, notationView.getId());
                detailView.setLayoutParams(lp);
                detailView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                thisView.addView(detailView);

                SetlistViewHolder viewHolder = new SetlistViewHolder();
                viewHolder.nameView = nameView;
                viewHolder.detailView = detailView;
                viewHolder.notationView = notationView;

                thisView.setTag(viewHolder);
            }

            // highlight if selected
            thisView.setBackgroundColor((i == selectedPosition) ? highlightColor : Color.TRANSPARENT);

            // preset entries are tab separated: name, bpm, meter, sub beat, sub division
            StringTokenizer setlistInfoTokenizer = new StringTokenizer(getPresetText(i), "\t");
            SetlistViewHolder viewHolder = (SetlistViewHolder) thisView.getTag();

            viewHolder.nameView.setText(setlistInfoTokenizer.nextToken());
            // The selected row gets the highlight background with a white name; other rows get a
            // transparent background with a highlight-coloured name.
            viewHolder.nameView.setTextColor((i == selectedPosition) ? Color.WHITE : highlightColor);

            String bpmStr = setlistInfoTokenizer.nextToken();
            String numStr = setlistInfoTokenizer.nextToken();
            String denStr = setlistInfoTokenizer.nextToken();
            // The fields Intro, 120, 3, 4, 2 give the detail 120 BPM, 3/4, followed by the glyph
            // for the last field.
            String detailStr = String.format(Locale.US, "%s BPM, %s/%s, ", bpmStr, numStr, denStr);

            viewHolder.detailView.setText(detailStr);

            String[] charSet ={"q","n","T","y"};
            // The sub division field, 1 to 4, becomes index 0 to 3 into charSet, so 2 shows n; a
            // value outside 1 to 4 throws ArrayIndexOutOfBoundsException.
            int idx = Integer.valueOf(setlistInfoTokenizer.nextToken()) - 1;

            viewHolder.notationView.setText(charSet[idx]);

            return (thisView);
        }
    }

    /**
     * Keeps a row's three text views in its tag, so getView does not have to find them again.
     */
    static class SetlistViewHolder {
        public TextView nameView;
        public TextView detailView;
        public TextView notationView;
    }
}
