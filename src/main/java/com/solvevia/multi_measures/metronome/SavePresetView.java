/*
 * Builds a popup form for saving a preset. The name field starts with a numbered default, and the
 * tempo, time signature and subdivision rows show the current metronome settings without letting
 * the user edit them. buildLayout stacks each row under the one above with RelativeLayout BELOW
 * rules, then moves the dialog's view of id 1 under the last row. onTextChanged keeps that view
 * enabled only while the name is non-empty. A click on it turns the same four settings, with the
 * same defaults used for display, into a tab-separated record before PopupDialog handles the
 * click.
 */
package com.solvevia.multi_measures.metronome;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.widget.BitmapButton;
import com.solvevia.multi_measures.widget.PopupDialog;
import com.solvevia.multi_measures.widget.TooltipView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Popup that names a new preset and shows the current tempo, time signature and subdivision, all
 * read from the default shared preferences. Saving appends a preset record to
 * MetronomeActivity.savedPresets and persists the list.
 */
public class SavePresetView extends PopupDialog implements TextWatcher {
    final String className = getClass().getSimpleName();

    /**
     * Kept as a field because onClick reads the entered name from it after buildLayout has
     * returned.
     */
    private EditText nameInput;

    public SavePresetView(Context context) {
        super(context);
    }

    @Override
    protected void buildLayout() {
        // Runs first so the base dialog's layout, including contentLayout, exists before any row
        // is added to it.
        super.buildLayout();

        //------------------------------------
        int padding;
        // Only the four captions use this color; the value rows are drawn in white.
        int titleColor = ContextCompat.getColor(getContext(), R.color.METRONOME_SAVE_VIEW_TITLE_COLOR);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());

        float fontSize = getResources().getDimension(R.dimen.METRONOME_SAVE_LOAD_FONT_SIZE);

        // Both fonts are loaded once per build: the first is used for the tempo value and the
        // second for both time-signature views.
        Typeface musicalTextFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Eurostile LT Medium.ttf");
        Typeface fractionFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Fraction.ttf");

        //------------------------------------
        //  Setlist label
        //------------------------------------
        int nameLabelId = 10;
        // Rows get fixed ids from 10 to 19 so that later BELOW rules can name them; none of them
        // is 1, the id the dialog's button uses here.
        TextView nameLabel  = new TextView(getContext());
        nameLabel.setId(nameLabelId);
        //--
        nameLabel.setPaintFlags(nameLabel.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        nameLabel.setTextColor(titleColor);
        nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        nameLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        nameLabel.setText(getResources().getString(R.string.IDS_SETLIST_NAME));
        //--
        RelativeLayout.LayoutParams nameLabelParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        nameLabelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // ALIGN_LEFT with id 1 lines this caption's left edge up with the view of id 1, which
        // onClick treats as Save. Every caption and value row below uses the same rule.
        nameLabelParams.addRule(RelativeLayout.ALIGN_LEFT, 1);

        nameLabelParams.setMargins(0, 0, 0, 0);
        nameLabel.setLayoutParams(nameLabelParams);
        //--
        contentLayout.addView(nameLabel);

        //------------------------------------
        //  Name input: Rounded box
        //------------------------------------
        TooltipView nameRoundedBox = new TooltipView(getContext());
        nameRoundedBox.setAnchor(0, 0.0);

        int nameRoundedBoxId = 11;
        nameRoundedBox.setId(nameRoundedBoxId);

        RelativeLayout.LayoutParams nameRoundedBoxParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        nameRoundedBoxParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        nameRoundedBoxParams.addRule(RelativeLayout.BELOW, nameLabel.getId());
        // 10 dp is converted to pixels for the screen density, e.g. 20 px at density 2.0, and
        // applied as left and right insets of the rounded box.
        padding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        nameRoundedBoxParams.setMargins(padding, 0, padding, 0);

        nameRoundedBox.setLayoutParams(nameRoundedBoxParams);
        //--
        contentLayout.addView(nameRoundedBox);

        //------------------------------------
        //  Name input: Edit
        //------------------------------------
        String defaultName = getResources().getString(R.string.IDS_MY_SONG) + " " + (1 + MetronomeActivity.savedPresets.size());

        int nameInputTextId = 12;
        nameInput = new EditText(getContext());
        nameInput.setId(nameInputTextId);

        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        nameInput.setTextColor(Color.WHITE);
        nameInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        // The listener is attached before setText, so the default name also passes through
        // onTextChanged and sets the button's enabled state.
        nameInput.addTextChangedListener(this);
        // Gives the soft keyboard's action key the localized Done caption together with the done
        // action.
        nameInput.setImeActionLabel(getResources().getString(R.string.IDS_DONE), EditorInfo.IME_ACTION_DONE);
        nameInput.setBackgroundColor(Color.TRANSPARENT);
        // The default is the IDS_MY_SONG string, a space, and one more than the number of saved
        // presets; with 2 presets saved the suffix is 3.
        nameInput.setText(defaultName);

        RelativeLayout.LayoutParams nameInputParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        // 5 dp padding on the sides and twice that, 10 dp, above and below the text inside the
        // rounded box.
        nameInputParams.setMargins(padding, 2 * padding, padding, 2 * padding);
        nameInput.setLayoutParams(nameInputParams);
        //--
        nameRoundedBox.addView(nameInput);

        //------------------------------------
        //  Tempo label
        //------------------------------------
        int tempoLabelId = 13;
        TextView tempoLabel  = new TextView(getContext());
        tempoLabel.setId(tempoLabelId);
        //--
        tempoLabel.setPaintFlags(tempoLabel.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        tempoLabel.setTextColor(titleColor);
        tempoLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        tempoLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tempoLabel.setText(getResources().getString(R.string.IDS_TEMPO));
        //--
        RelativeLayout.LayoutParams tempoLabelParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tempoLabelParams.addRule(RelativeLayout.BELOW, nameRoundedBox.getId());
        tempoLabelParams.addRule(RelativeLayout.ALIGN_LEFT, 1);
        tempoLabelParams.setMargins(0, 0, 0, 0);
        tempoLabel.setLayoutParams(tempoLabelParams);
        //--
        contentLayout.addView(tempoLabel);

        //------------------------------------
        //  Tempo value
        //------------------------------------
        String label;

        int tempoValueTextId = 14;
        TextView tempoValueText = new TextView(getContext());
        tempoValueText.setId(tempoValueTextId);
        //--
        tempoValueText.setPaintFlags(tempoValueText.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        tempoValueText.setTextColor(Color.WHITE);
        tempoValueText.setTypeface(musicalTextFont);
        tempoValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        tempoValueText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The default of 92 matches the one onClick uses, so the displayed tempo is the one that
        // gets saved; a stored 120 shows as "120 BPM".
        label = Integer.toString(settings.getInt("SETTINGS_METRONOME_BPM_KEY", 92)) + " BPM";
        tempoValueText.setText(label);
        //--
        RelativeLayout.LayoutParams tempoValueTextParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tempoValueTextParams.addRule(RelativeLayout.BELOW, tempoLabel.getId());
        tempoValueTextParams.addRule(RelativeLayout.ALIGN_LEFT, 1);
        tempoValueTextParams.setMargins(0, 0, 0, 0);
        tempoValueText.setLayoutParams(tempoValueTextParams);
        //--
        contentLayout.addView(tempoValueText);

        //------------------------------------
        //  Signature label
        //------------------------------------
        int signatureLabelId = 15;
        TextView signatureLabel  = new TextView(getContext());
        signatureLabel.setId(signatureLabelId);
        //--
        signatureLabel.setPaintFlags(signatureLabel.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        signatureLabel.setTextColor(titleColor);
        signatureLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        signatureLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        signatureLabel.setText(getResources().getString(R.string.IDS_TIME_SIGNATURE));
        //--
        RelativeLayout.LayoutParams signatureLabelParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        signatureLabelParams.addRule(RelativeLayout.BELOW, tempoValueText.getId());
        signatureLabelParams.addRule(RelativeLayout.ALIGN_LEFT, 1);
        signatureLabelParams.setMargins(0, 0, 0, 0);
        signatureLabel.setLayoutParams(signatureLabelParams);
        //--
        contentLayout.addView(signatureLabel);

        //------------------------------------
        //  Signature value text views
        //------------------------------------
        int signatureValueTextId = 16;
        // texts[0] shows a glyph chosen from the meter and texts[1] one chosen from the sub-beat,
        // both in the fraction font.
        TextView[] texts = {null, null};
        for (int i = 0; i < texts.length; i++) {
            texts[i] = new TextView(getContext());
            // Post-increment hands out ids 16 and 17 and leaves the counter at 18 for the
            // subdivision rows.
            texts[i].setId(signatureValueTextId++);
            texts[i].setPaintFlags(texts[i].getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            texts[i].setTextColor(Color.WHITE);
            texts[i].setTypeface(fractionFont);
            texts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension((R.dimen.METRONOME_LOAD_SAVE_METER_FONT_SIZE)));
            texts[i].setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            //--
            RelativeLayout.LayoutParams signatureValueTextParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Both views get identical rules, so they are drawn at the same spot under the
            // signature caption.
            signatureValueTextParams.addRule(RelativeLayout.BELOW, signatureLabelId);
            signatureValueTextParams.addRule(RelativeLayout.ALIGN_LEFT, 1);
            signatureValueTextParams.setMargins(0, 0, 0, 0);
            texts[i].setLayoutParams(signatureValueTextParams);
            //--
            contentLayout.addView(texts[i]);
        }

        //------------------------------------
        //  Signature value
        //------------------------------------
        int meter = settings.getInt("SETTINGS_METRONOME_METER_KEY", 3);
        int subBeat = settings.getInt("SETTINGS_METRONOME_SUB_BEAT_KEY", 4);

        // Maps the sub-beat to an offset: 4 gives 1, 8 gives 2, and any other value keeps 0.
        int index = 0;
        if (subBeat == 4)
            index = 1;
        else if (subBeat == 8)
            index = 2;

        // The glyph code is 48 plus the meter, e.g. meter 3 gives code 51.
        texts[0].setText(Character.toString((char) (48 + meter)));
        // Example: meter 3 with sub-beat 8 gives 2 + 65 = 67; meter 12 with sub-beat 4 gives 1 +
        // 65 + 3 = 69, because meters above 9 shift by three.
        int location = index + 65 + (meter > 9 ? 3 : 0);
        texts[1].setText(Character.toString((char) (location))); // character codes select glyphs of the fraction font
        //--

        //------------------------------------
        //  Subdivision label
        //------------------------------------
        int subdivisionLabelId = signatureValueTextId++;
        // Takes id 18 from the shared counter, which is then at 19.
        TextView subdivisionLabel  = new TextView(getContext());
        subdivisionLabel.setId(subdivisionLabelId);
        //--
        subdivisionLabel.setPaintFlags(subdivisionLabel.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        subdivisionLabel.setTextColor(titleColor);
        subdivisionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        subdivisionLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        subdivisionLabel.setText(getResources().getString(R.string.IDS_SUBDIVISION));
        //--
        RelativeLayout.LayoutParams subdivisionLabelParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchored under texts[0]; since both signature views share the same rules, this places
        // the caption under the signature glyphs.
        subdivisionLabelParams.addRule(RelativeLayout.BELOW, texts[0].getId());
        subdivisionLabelParams.addRule(RelativeLayout.ALIGN_LEFT, 1);
        subdivisionLabelParams.setMargins(0, 0, 0, 0);
        subdivisionLabel.setLayoutParams(subdivisionLabelParams);
        //--
        contentLayout.addView(subdivisionLabel);

        //------------------------------------
        //  Subdivision value
        //------------------------------------
        int subdivisionValueTextId = signatureValueTextId++;
        // Takes id 19, the last in the sequence.
        TextView subdivisionValueText  = new TextView(getContext());
        subdivisionValueText.setId(subdivisionValueTextId);
        //--
        subdivisionValueText.setPaintFlags(subdivisionValueText.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        subdivisionValueText.setTextColor(Color.WHITE);
        // This font is loaded here each time the layout is built and is not shared with the other
        // rows.
        subdivisionValueText.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/MusiSync.ttf"));
        subdivisionValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        subdivisionValueText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        //--
        String[] values = {"q", " n", " T", " y" };
        // The stored value is 1-based and must lie in 1 to 4 so the index falls inside the
        // four-entry array. SubdivisionPopup writes 1 plus a row index, which keeps it in that
        // range; the default 1 gives index 0.
        int subdivisionIndex = settings.getInt("SETTINGS_METRONOME_SUB_DIVISION_KEY", 1) - 1;
        subdivisionValueText.setText(values[subdivisionIndex]);
        //--
        RelativeLayout.LayoutParams subdivisionValueTextParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        subdivisionValueTextParams.addRule(RelativeLayout.BELOW, subdivisionLabel.getId());
        subdivisionValueTextParams.addRule(RelativeLayout.ALIGN_LEFT, 1);
        subdivisionValueTextParams.setMargins(0, 0, 0, 0);
        subdivisionValueText.setLayoutParams(subdivisionValueTextParams);
        //--
        contentLayout.addView(subdivisionValueText);

        //------------------------------------
        //  Buttons
        //------------------------------------
        BitmapButton button;
        RelativeLayout.LayoutParams params;

        // The button lookup and null checks let the layout finish even when contentLayout has no
        // view of id 1 or that view has no params yet.
        button = contentLayout.findViewById(1);

        if (button != null && button.getLayoutParams() != null) {
            // A new params object replaces the old one, so any rules the base dialog set on the
            // button are dropped. It is placed below the subdivision value, centered, with a top
            // gap taken from a dimension resource.
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            params.addRule(RelativeLayout.BELOW, subdivisionValueText.getId());
            params.setMargins(0, (int) (getResources().getDimension(R.dimen.METRONOME_LOAD_SAVE_SPACE_BTW_BUTTONS_AND_CONTENT)), 0, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            button.setLayoutParams(params);
        }
    }

    /**
     * The captions are passed in order, Save first and then Cancel. 490 is passed through to
     * PopupDialog.showActionMenu unchanged.
     */
    public void showSaveDialog(int width, int height, Point anchor) {
        ArrayList<String> captions = new ArrayList<String>();

        captions.add(getResources().getString(R.string.IDS_SAVE));
        captions.add(getResources().getString(R.string.IDS_CANCEL));

        super.showActionMenu(width, height, anchor, captions, 490);
    }

    //---------------------------------------------------------
    //  TextWatcher implemetation
    //---------------------------------------------------------
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only an empty string disables the button; a name of spaces still counts as non-empty.
        boolean enableButton = false;
        if (s.length() > 0)
            enableButton = true;

        // The button is looked up on each change instead of cached, and the null check lets text
        // changes run even when no view of id 1 exists yet.
        BitmapButton button = contentLayout.findViewById(1);
        if (button != null) {
            button.setEnabled(enableButton);
        }
    }

    //---------------------------------------------------------
    //  Button listener implemetation
    //---------------------------------------------------------
    @Override
    public void onClick(View v) {
        // Only the view of id 1 stores a preset; every other id goes straight to the base handler.
        if (v.getId() == 1) {
            String preset_name = nameInput.getText().toString();

            // Repeats the non-empty rule, so a click can never store an empty name even if the
            // button was left enabled.
            if (preset_name.length() == 0) {
                return;
            }

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Locale.US keeps the numbers in ASCII digits whatever the device locale is. For
            // example, name "Intro" with 120 BPM, meter 4, sub-beat 4 and subdivision 2 gives
            // "Intro\t120\t4\t4\t2".
            String preset = String.format(Locale.US, "%s\t%d\t%d\t%d\t%d", preset_name,
                    settings.getInt("SETTINGS_METRONOME_BPM_KEY", 92),
                    settings.getInt("SETTINGS_METRONOME_METER_KEY", 3),
                    settings.getInt("SETTINGS_METRONOME_SUB_BEAT_KEY", 4),
                    settings.getInt("SETTINGS_METRONOME_SUB_DIVISION_KEY", 1));

            // The record is appended to the in-memory list before savePresets runs, so the
            // persisted list includes it.
            MetronomeActivity.savedPresets.add(preset);
            MetronomeActivity.savePresets(getContext());
        }

        // Runs for every clicked view, and after the preset has been stored when Save was pressed.
        super.onClick(v);
    }
}
