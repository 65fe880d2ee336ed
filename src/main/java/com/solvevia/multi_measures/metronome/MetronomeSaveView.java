/*
 * Builds the save-preset popup on top of ActionView. construct passes the Save and Cancel labels
 * to the base class, and initSubviews extends the base layout inside mBorderView. It adds a name
 * editor, then read-only tempo, time-signature and subdivision readouts, all read from the default
 * SharedPreferences. The editor's text watcher enables the id-1 button only while the name is
 * non-empty. A click on that button builds a tab-separated preset from the same preference keys,
 * appends it to MetronomeActivity.mPresetList and persists the list, then hands the click to the
 * base class.
 */
package com.solvevia.multi_measures.metronome;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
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
import com.solvevia.multi_measures.custom_controls.ActionView;
import com.solvevia.multi_measures.custom_controls.BorderView;
import com.solvevia.multi_measures.custom_controls.SPButton;

import java.util.ArrayList;
import java.util.Locale;

public class MetronomeSaveView extends ActionView implements TextWatcher {

	final String tag = this.getClass().getSimpleName();

    /**
     * Created in initSubviews and read in onClick, so onClick relies on initSubviews having run
     * first.
     */
    private EditText mSetListNameEditor;
	public MetronomeSaveView( Context context) {
		super(context);		
	}
	
	/**
	 * Save is listed first and Cancel second. The rest of this class treats the view with id 1 as
	 * the Save button: it enables it, repositions it and saves on its click.
	 */
	public void construct( int nWidth, int nHeight, Point ptArrowPosition) {
		
		ArrayList<String> list = new ArrayList<String>();
		list.add(getResources().getString(R.string.IDS_SAVE));
		list.add(getResources().getString(R.string.IDS_CANCEL));
		
		super.construct(nWidth, nHeight, ptArrowPosition, list, 490);
	}
	
	@Override
	protected void initSubviews() 
	{
		super.initSubviews();		
				
		// Shared by every title label below. Value labels use white instead.
		int nLabelColor = getResources().getColor(R.color.METRONOME_SAVE_VIEW_TITLE_COLOR);
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
    	
    	float flFontSize = getResources().getDimension(R.dimen.METRONOME_SAVE_LOAD_FONT_SIZE);
    	// Each asset font is loaded once here and reused by the views that need it.
    	Typeface fontSerial = Typeface.createFromAsset(getContext().getAssets(), "fonts/Eurostile LT Medium.ttf");
    	Typeface fontFraction = Typeface.createFromAsset(getContext().getAssets(), "fonts/Fraction.ttf");
    	
    	// Setlist Name Title
    	int nViewId = 10;    	
        // View ids start at 10 and go up by one per view, which keeps them clear of id 1, the
        // button the labels use as their left-alignment anchor.
        TextView setlistTitle = new TextView(getContext());
        setlistTitle.setId(nViewId++);
        setlistTitle.setPaintFlags(setlistTitle.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        setlistTitle.setTextColor(nLabelColor);
        setlistTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, flFontSize);
        setlistTitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        setlistTitle.setText( getResources().getString(R.string.IDS_SETLIST_NAME ));

        RelativeLayout.LayoutParams lptParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		
		lptParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// ALIGN_LEFT with id 1 lines the label up with the Save button, which this method moves to
		// the bottom at the end.
		lptParam.addRule(RelativeLayout.ALIGN_LEFT, 1);
        lptParam.setMargins(0, 0, 0, 0);
        setlistTitle.setLayoutParams( lptParam);
        mBorderView.addView( setlistTitle);
                
        // first Editor background
        BorderView editorBackground = new BorderView(getContext());
        editorBackground.construct(0, 0);
        editorBackground.setId(nViewId++);
         
        lptParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		
		lptParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The BELOW rule depends on the id set on the title above. Without it the background would
        // stack at the top.
        lptParam.addRule(RelativeLayout.BELOW, setlistTitle.getId());
        // 10dp converted to pixels for the side margins. At a density of 2.0 this gives 20px.
        int nLPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics());
        lptParam.setMargins(nLPadding, 0, nLPadding, 0);
        editorBackground.setLayoutParams( lptParam);
        mBorderView.addView( editorBackground);
        
        // initial editor text
        String sInitialName = getResources().getString(R.string.IDS_MY_SONG) + " "+(MetronomeActivity.mPresetList.size() + 1);
        // set list name
        mSetListNameEditor = new EditText(getContext());
        mSetListNameEditor.setId( nViewId++);
        mSetListNameEditor.setInputType(InputType.TYPE_CLASS_TEXT);
        mSetListNameEditor.setTextColor(Color.WHITE);
        mSetListNameEditor.setTextSize(TypedValue.COMPLEX_UNIT_PX, flFontSize);
        mSetListNameEditor.addTextChangedListener(this);
        mSetListNameEditor.setImeActionLabel( getResources().getString(R.string.IDS_DONE), EditorInfo.IME_ACTION_DONE);
        mSetListNameEditor.setBackgroundColor(Color.TRANSPARENT);
        // The default name is IDS_MY_SONG, a space and the next preset number, so with 2 presets
        // saved the suffix is 3. setText runs after addTextChangedListener, so onTextChanged
        // already fires for this default and sets the button's enabled state from its length.
        mSetListNameEditor.setText(sInitialName);
        
        lptParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		
        nLPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getResources().getDisplayMetrics());
        // 5dp on the sides and twice that above and below, for example 10px and 20px at density
        // 2.0.
        lptParam.setMargins(nLPadding, nLPadding*2, nLPadding, nLPadding*2);
        mSetListNameEditor.setLayoutParams( lptParam);
        editorBackground.addView( mSetListNameEditor);
        
        // Tempo Title
        TextView tempoTitle = new TextView(getContext());
        tempoTitle.setId(nViewId++);
        tempoTitle.setPaintFlags(tempoTitle.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        tempoTitle.setTextColor(nLabelColor);
        tempoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, flFontSize);
        tempoTitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        tempoTitle.setText( getResources().getString(R.string.IDS_TEMPO ));

        lptParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		
		lptParam.addRule(RelativeLayout.BELOW, editorBackground.getId());
		lptParam.addRule(RelativeLayout.ALIGN_LEFT, 1);
        lptParam.setMargins(0, 0, 0, 0);
        tempoTitle.setLayoutParams( lptParam);
        mBorderView.addView( tempoTitle);

        // Tempo Value
        TextView tempoValue = new TextView(getContext());
        tempoValue.setId(nViewId++);
        tempoValue.setPaintFlags(tempoValue.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        tempoValue.setTextColor(Color.WHITE);
        tempoValue.setTypeface(fontSerial);
        tempoValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, flFontSize);
        tempoValue.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        // Uses the same key and default (92) as onClick, so the readout matches the BPM that a
        // save would store.
        tempoValue.setText( settings.getInt("SETTINGS_METRONOME_BPM_KEY", 92) + " BPM");

        lptParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		
		lptParam.addRule(RelativeLayout.BELOW, tempoTitle.getId());
		lptParam.addRule(RelativeLayout.ALIGN_LEFT, 1);
        lptParam.setMargins(0, 0, 0, 0);
        tempoValue.setLayoutParams( lptParam);
        mBorderView.addView( tempoValue);

        // Time Signature
        TextView timeSignatureTitle = new TextView(getContext());
        timeSignatureTitle.setId(nViewId++);
        timeSignatureTitle.setPaintFlags(timeSignatureTitle.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        timeSignatureTitle.setTextColor(nLabelColor);
        timeSignatureTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, flFontSize);
        timeSignatureTitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        timeSignatureTitle.setText( getResources().getString(R.string.IDS_TIME_SIGNATURE));

        lptParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		
		lptParam.addRule(RelativeLayout.BELOW, tempoValue.getId());
		lptParam.addRule(RelativeLayout.ALIGN_LEFT, 1);
        lptParam.setMargins(0, 0, 0, 0);
        timeSignatureTitle.setLayoutParams( lptParam);
        mBorderView.addView( timeSignatureTitle);
      
        // The two fraction views get identical layout rules, so they are drawn at the same spot,
        // one over the other.
        TextView[] timeSignatureValues = {null, null};
        for (int i = 0; i < timeSignatureValues.length; i++) {
			timeSignatureValues[i] = new TextView(getContext());
	        timeSignatureValues[i].setId(nViewId++);
	        timeSignatureValues[i].setPaintFlags(timeSignatureValues[i].getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	        timeSignatureValues[i].setTextColor(Color.WHITE);
	        timeSignatureValues[i].setTypeface(fontFraction);
	        timeSignatureValues[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.METRONOME_LOAD_SAVE_METER_FONT_SIZE));
	        timeSignatureValues[i].setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

	        lptParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		
			lptParam.addRule(RelativeLayout.BELOW, timeSignatureTitle.getId());
			lptParam.addRule(RelativeLayout.ALIGN_LEFT, 1);
	        lptParam.setMargins(0, 0, 0, 0);
	        timeSignatureValues[i].setLayoutParams( lptParam);
	        mBorderView.addView( timeSignatureValues[i]);	        
		}
        
        // Defaults of 3 and 4 match the ones onClick writes into the preset.
        int nLowTime = settings.getInt("SETTINGS_METRONOME_METER_KEY", 3);
    	int nHighTime = settings.getInt("SETTINGS_METRONOME_SUB_BEAT_KEY", 4);
    	
    	int nIndex = 0;
    	// Only 4 and 8 change the index (to 1 and 2). Any other value leaves it at 0.
    	switch( nHighTime ) {
		case 4: nIndex = 1;
			break;
		case 8: nIndex = 2;
			break;
		}
        // Shows the meter as one character offset from '0'. A meter of 3 gives '3'.
        timeSignatureValues[0].setText(Character.toString((char)(nLowTime + '0')));
        // Picks a letter from 'A' plus the index, moved on by 3 when the meter is above 9. Meter 3
        // with sub beat 4 gives 'B'. Meter 12 with sub beat 8 gives 'F'.
        timeSignatureValues[1].setText(Character.toString((char)('A' + nIndex + (nLowTime > 9 ? 3 : 0))));
                
        // SubDivision Title
        TextView subDivisionTitle = new TextView(getContext());
        subDivisionTitle.setId(nViewId++);
        subDivisionTitle.setPaintFlags(subDivisionTitle.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        subDivisionTitle.setTextColor(nLabelColor);
        subDivisionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, flFontSize);
        subDivisionTitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        subDivisionTitle.setText( getResources().getString(R.string.IDS_SUBDIVISION ));

        lptParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		
		// Anchored below the first fraction view, which sits at the same place as the second.
		lptParam.addRule(RelativeLayout.BELOW, timeSignatureValues[0].getId());
		lptParam.addRule(RelativeLayout.ALIGN_LEFT, 1);
        lptParam.setMargins(0, 0, 0, 0);
        subDivisionTitle.setLayoutParams( lptParam);
        mBorderView.addView( subDivisionTitle);

        // Sub Division Value
        TextView subDivisionValue = new TextView(getContext());
        subDivisionValue.setId(nViewId++);
        subDivisionValue.setPaintFlags(subDivisionValue.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        subDivisionValue.setTextColor(Color.WHITE);
        subDivisionValue.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/MusiSync.ttf"));
        subDivisionValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, flFontSize);
        subDivisionValue.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

        // The stored subdivision is 1-based, so the default 1 selects index 0, the first entry.
        // The entries mirror the picker's list.
        String[] aSubDivisionsList = {"q", " n", " T", " y"};
        nIndex = settings.getInt("SETTINGS_METRONOME_SUB_DIVISION_KEY", 1) - 1;
        
        subDivisionValue.setText( aSubDivisionsList[nIndex]);

        lptParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		
		lptParam.addRule(RelativeLayout.BELOW, subDivisionTitle.getId());
		lptParam.addRule(RelativeLayout.ALIGN_LEFT, 1);
        lptParam.setMargins(0, 0, 0, 0);
        subDivisionValue.setLayoutParams( lptParam);
        mBorderView.addView( subDivisionValue);

        
        // Fix Button Position
        SPButton button = (SPButton)mBorderView.findViewById(1);
        // The cast adds nothing to this check. The block runs only when the button exists and
        // already has layout params.
        if( button != null && (RelativeLayout.LayoutParams)button.getLayoutParams() != null) {
			lptParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		
			lptParam.addRule(RelativeLayout.BELOW, subDivisionValue.getId());
			int nASpace = (int) getResources().getDimension(R.dimen.METRONOME_LOAD_SAVE_SPACE_BTW_BUTTONS_AND_CONTENT);
			lptParam.setMargins(0, nASpace, 0, 0);
			lptParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			button.setLayoutParams( lptParam);
		}
		
	}

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The button is looked up again on each edit. Clearing the field disables it, and typing
        // one character enables it again.
        SPButton button = (SPButton)mBorderView.findViewById(1);
        if (button != null) {
            boolean enableSaveButton = (s.length() > 0);
            button.setEnabled(enableSaveButton);        
            
        }        
    }

    @Override
	public void onClick(View v) 
	{		
		// Id 1 is the Save button.
		if( v.getId() == 1) {
		    String sName = mSetListNameEditor.getText().toString();
		    
		    // Returning here also skips super.onClick, so an empty-name Save does nothing else.
		    if (sName.length() == 0) {
		        // the name must not be empty
		        return;
		    }
			// The preset is the name, BPM, meter, sub beat and subdivision joined by tabs, using
			// the same keys and defaults as the readouts. Locale.US keeps the numbers in ASCII
			// digits. A name "Song 3" with all defaults gives "Song 3\t92\t3\t4\t1".
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
			
			// add the current settings as a new preset and save the list
			String sNewPreset = String.format(Locale.US, "%s\t%d\t%d\t%d\t%d", sName,
				settings.getInt("SETTINGS_METRONOME_BPM_KEY", 92),
    			settings.getInt("SETTINGS_METRONOME_METER_KEY", 3),
    			settings.getInt("SETTINGS_METRONOME_SUB_BEAT_KEY", 4),
    			settings.getInt("SETTINGS_METRONOME_SUB_DIVISION_KEY", 1)
			);
			
			// The list is static and shared with MetronomeActivity. Its new size also drives the
			// next default name in initSubviews.
			MetronomeActivity.mPresetList.add(sNewPreset);
			MetronomeActivity.savePresetList(getContext());
		}
		
		// Every click ends here, including Cancel and a completed Save.
		super.onClick(v);
	}	
}
