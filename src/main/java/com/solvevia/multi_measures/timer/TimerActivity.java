/*
 * Builds a portrait screen with a row of header buttons, an LED-style mode display and a vertical
 * stack of timerCount timer cells, each with a name label in the gap above it. buildLayout()
 * places everything from estimated heights and registers a one-shot global layout listener whose
 * onGlobalLayout() recomputes the gaps from measured heights. Clicks are routed by view id: menu
 * calls exitWithSound(), settings calls openSettings(), reset asks before resetting every cell,
 * and the LED screen flips the count-down preference and every cell's direction. Lifecycle
 * callbacks forward to the cells to pause or resume sound and to save and stop timers, and
 * onResume() reloads names.
 */
package com.solvevia.multi_measures.timer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvevia.multi_measures.MainApplication;
import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.widget.AdSupportActivity;
import com.solvevia.multi_measures.widget.AutoSizeTextView;
import com.solvevia.multi_measures.widget.BitmapImageButton;
import com.solvevia.multi_measures.widget.TiledBorderView;
import com.solvevia.multi_measures.util.BitmapUtils;
import com.solvevia.multi_measures.util.SoundManager;
import com.solvevia.multi_measures.util.ViewUtils;

import java.util.Locale;

/**
 * The activity is the click listener for its own buttons and dialog and the layout listener for
 * contentContainer, so the three callbacks below all live on this class.
 */
public class TimerActivity extends AdSupportActivity implements DialogInterface.OnClickListener, View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener
{
    final String    logTag              = getClass().getSimpleName();

    BitmapImageButton spareButton       = null;
    BitmapImageButton resetButton       = null;
    BitmapImageButton settingsButton    = null;
    BitmapImageButton menuButton        = null;

    private TiledBorderView ledScreenView = null;
    private TextView        ledLabel    = null;

    private TiledBorderView baseTileView;

    private int             headerHeight;

    private AutoSizeTextView[]    nameLabels;

    TimerCellView[]         timerCells;
    /**
     * Fixed number of cells; it sizes the timerCells and nameLabels arrays and every per-cell
     * loop, and the cells are numbered 1 to timerCount.
     */
    int                     timerCount  = 5;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState)
    {
        // lock to portrait orientation
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);

        initBilling();

        // 1. intialize properties
        fullHeight            = getResources().getDisplayMetrics().heightPixels;

        // 2. prepare views
        adContainer = new RelativeLayout(this);

        // apply background pattern
        adContainer.setBackgroundColor(Color.WHITE);
        Bitmap patternBitmap = ((BitmapDrawable)ContextCompat.getDrawable(this, R.drawable.tile_canvas)).getBitmap();

        BitmapDrawable drawable = new BitmapDrawable(getResources(), patternBitmap);
        // Tiling on both axes repeats the small canvas bitmap across the whole container instead
        // of stretching it.
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        // setBackground() exists only from API 16, so older versions fall back to the deprecated
        // setBackgroundDrawable().
        if (Build.VERSION.SDK_INT < 16)
        {
            adContainer.setBackgroundDrawable(drawable);
        }
        else
        {
            adContainer.setBackground(drawable);
        }

        RelativeLayout.LayoutParams adAdapterLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        setContentView(adContainer, adAdapterLP);

        prepareViews();

        // 3.1 init main cotainer
        buildLayout();

        // 4. log screen name
        Bundle bundle               = new Bundle();
        bundle.putString("screen_name", this.getClass().getSimpleName());
        // Reports the screen change to analytics with this class's simple name as screen_name.
        MainApplication.analytics.logEvent("change_screen", bundle);
    }

    void initBilling()
    {

    }

    void prepareViews()
    {

    }

    void buildLayout()
    {
        contentContainer                = new RelativeLayout(this);
        // The content height is the full display height, not the measured space, so the first cell
        // positions are estimates until onGlobalLayout() corrects them.
        RelativeLayout.LayoutParams lp  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, fullHeight);
        lp.addRule(RelativeLayout.ABOVE, 999); // 999 is not the real id, just a dummy one

        contentContainer.setLayoutParams(lp);
        adContainer.addView(contentContainer);

        final int HORZ_MARGIN_BTW_BUTTON_AND_SCREEN = (int) getResources().getDimension(R.dimen.HORZ_MARGIN_BTW_BUTTON_AND_SCREEN);
        final int VERT_MARGIN_BTW_BUTTON_AND_SCREEN = (int) getResources().getDimension(R.dimen.VERT_MARGIN_BTW_BUTTON_AND_SCREEN);
        final int HORZ_MARGIN_BTW_BUTTONS           = (int) getResources().getDimension(R.dimen.HORZ_MARGIN_BTW_BUTTONS);
        final int VERT_MARGIN_BTW_DOTLEDSCREEN_AND_HEADER = (int) getResources().getDimension(R.dimen.STOPWATCH_VERT_MARGIN_BTW_DOTLEDSCREEN_AND_HEADER);

        //
        // 1. BUILD HEADER
        //
        Bitmap bm = ((BitmapDrawable)ContextCompat.getDrawable(this, R.drawable.button_circle_small_light)).getBitmap();
        // Header height is the button's top margin, half the button bitmap height, and the same
        // margin again; e.g. 20 + 80/2 + 20 = 80 px.
        headerHeight = VERT_MARGIN_BTW_BUTTON_AND_SCREEN + (bm.getHeight()/2) + VERT_MARGIN_BTW_BUTTON_AND_SCREEN;

        // view ids: 1 menu, 2 settings, 3 reset, 4 LED screen, 5 base tile, 100+ timer cells, 110+ name labels
        menuButton = new BitmapImageButton(this);
        // This id and those below must match the cases in onClick(View), which dispatches on these
        // numbers.
        menuButton.setId(1);
        menuButton.setBackgroundBitmap(bm);
        menuButton.setIconBitmapId(R.drawable.icon_menu);
        menuButton.setOnClickListener(this);

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Only the menu button gets an explicit height of half its bitmap; the other buttons keep
        // WRAP_CONTENT.
        lp1.height = bm.getHeight()/2;
        lp1.setMargins(0,
                VERT_MARGIN_BTW_BUTTON_AND_SCREEN,
                HORZ_MARGIN_BTW_BUTTON_AND_SCREEN, 0);
        menuButton.setLayoutParams(lp1);
        contentContainer.addView(menuButton);

        settingsButton = new BitmapImageButton(this);
        settingsButton.setId(2);
        bm = ((BitmapDrawable)ContextCompat.getDrawable(this, R.drawable.button_circle_small_light)).getBitmap();
        settingsButton.setBackgroundBitmap(bm);
        settingsButton.setIconBitmapId(R.drawable.icon_settings);
        settingsButton.setOnClickListener(this);

        lp1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Buttons chain leftwards from the right edge: menu at the right, settings left of it,
        // reset left of settings.
        lp1.addRule(RelativeLayout.LEFT_OF, menuButton.getId());
        lp1.setMargins(0,
                VERT_MARGIN_BTW_BUTTON_AND_SCREEN,
                HORZ_MARGIN_BTW_BUTTONS,0);
        settingsButton.setLayoutParams(lp1);
        contentContainer.addView(settingsButton);

        resetButton = new BitmapImageButton(this);
        resetButton.setId(3);
        bm = ((BitmapDrawable)ContextCompat.getDrawable(this, R.drawable.button_circle_small_light)).getBitmap();
        resetButton.setBackgroundBitmap(bm);
        resetButton.setIconBitmapId(R.drawable.icon_reset);
        resetButton.setOnClickListener(this);

        lp1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp1.addRule(RelativeLayout.LEFT_OF, settingsButton.getId());
        lp1.setMargins(0,
                VERT_MARGIN_BTW_BUTTON_AND_SCREEN,
                HORZ_MARGIN_BTW_BUTTONS,0);
        resetButton.setLayoutParams(lp1);
        contentContainer.addView(resetButton);

        //
        // 2. BASE TILE VIEW
        //
        bm = ((BitmapDrawable)ContextCompat.getDrawable(this, R.drawable.tile_base)).getBitmap();
        baseTileView            = new TiledBorderView(this);
        baseTileView.setId(5);
        baseTileView.setBitmap(bm);
        lp1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The base tile fills everything below the header, and the first timer cell is aligned to
        // its top.
        lp1.topMargin   = headerHeight;
        baseTileView.setLayoutParams(lp1);
        contentContainer.addView(baseTileView);

        //
        // 3. LED SCREEN
        //
        bm = ((BitmapDrawable)ContextCompat.getDrawable(this, R.drawable.led_screen)).getBitmap();
        // Centers the LED screen vertically inside the header: with a header of 80 and a bitmap 62
        // high, the view is 60 high and (80 - 60) / 2 = 10 from the top.
        int calcTopMargin   = (headerHeight - (bm.getHeight() - 2))/2;

        ledScreenView = new TiledBorderView(this);
        ledScreenView.setId(4);
        ledScreenView.setBitmap(bm);
        // Width is one and a half times the bitmap width less 2, e.g. 1.5 * (122 - 2) = 180 px.
        lp1 = new RelativeLayout.LayoutParams(
                (int) (1.5 * (bm.getWidth() - 2)),
                (bm.getHeight() - 2));

        lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp1.setMargins (
                (int)getResources().getDimension(R.dimen.STOPWATCH_HORZ_MARGIN_BTW_LEDSCREEN_AND_SCREEN),
                calcTopMargin,
                0,
                0);
        ledScreenView.setLayoutParams(lp1);
        // Tapping the LED screen (id 4) toggles count-down mode through onClick(View).
        ledScreenView.setOnClickListener(this);

        contentContainer.addView(ledScreenView);

        Typeface tf = Typeface.createFromAsset(this.getAssets(),
                "fonts/My-LED-Digital.ttf");

        ledLabel = new TextView(this);
        ledLabel.setPaintFlags(ledLabel.getPaintFlags()| Paint.SUBPIXEL_TEXT_FLAG);

        // The label starts from the stored mode, defaulting to count-down when the preference is
        // unset, the same default toggleCountMode() reads.
        boolean isCountdown = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SETTINGS_TIMER_COUNT_DOWN_MODE_KEY", true);
        ledLabel.setText(getResources().getString(isCountdown ? R.string.IDS_COUNT_DOWN : R.string.IDS_COUNT_UP));
        ledLabel.setTextColor(ContextCompat.getColor(this, R.color.LED_BLUE));
        ledLabel.setBackgroundColor(Color.TRANSPARENT);
        ledLabel.setTypeface(tf);
        ledLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.LED_SCREEN_OUTPUT_FONT_SIZE));
        ledLabel.setGravity(Gravity.CENTER);

        lp1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Aligning all four edges to the LED screen makes the label cover it exactly, and the
        // center gravity places the text in the middle.
        lp1.addRule(RelativeLayout.ALIGN_LEFT, ledScreenView.getId());
        lp1.addRule(RelativeLayout.ALIGN_TOP, ledScreenView.getId());
        lp1.addRule(RelativeLayout.ALIGN_RIGHT, ledScreenView.getId());
        lp1.addRule(RelativeLayout.ALIGN_BOTTOM, ledScreenView.getId());
        lp1.setMargins (0, 0, 0, 0);

        ledLabel.setLayoutParams(lp1);
        contentContainer.addView(ledLabel);

        //
        // 4. TIMER GROUP
        //
        timerCells           = new TimerCellView[timerCount];
        nameLabels           = new AutoSizeTextView[timerCount];

        bm = ((BitmapDrawable)ContextCompat.getDrawable(this, R.drawable.timer_cell_background_ninepatch)).getBitmap();
        final int bmHeight = bm.getHeight();

        int[] insets = BitmapUtils.getInnerPadding(bm);
        // Space left for gaps after two outer margins, the header and the cell bitmaps, shared by
        // one gap more than there are cells. Example with 5 cells: 1920 - 2*20 - 60 - 5*300 = 320,
        // so the gap is 320 / 6 = 53. The result is negative when the cells do not fit, which gives
        // the labels a negative height.
        int cellsTotalHeight = fullHeight
                - VERT_MARGIN_BTW_DOTLEDSCREEN_AND_HEADER * 2
                - headerHeight
                - bmHeight * timerCount;
        // Integer division drops the remainder; in the example above the 2 leftover pixels stay
        // unused.
        int margin          = cellsTotalHeight / (timerCount + 1);
        final int topMargin = VERT_MARGIN_BTW_DOTLEDSCREEN_AND_HEADER;

        for( int i = 0; i < timerCount; i++ )
        {
            // i + 1 is passed, the same 1-based number refreshTimerNames() uses for the name keys.
            timerCells[i]   = new TimerCellView(this, i + 1);
            timerCells[i].setId(100 + i);
            RelativeLayout.LayoutParams boxLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            boxLP.addRule( RelativeLayout.CENTER_HORIZONTAL);
            // each clock is placed below last one
            if( i == 0 )
            {
                // The first cell hangs from the base tile's top, which sits headerHeight below the
                // container top.
                boxLP.addRule(RelativeLayout.ALIGN_TOP, baseTileView.getId());
                boxLP.setMargins(0, topMargin, 0, 0);
            }
            else
            {
                // Later cells hang below the previous cell by id, so cell ids must stay
                // consecutive from 100.
                boxLP.addRule( RelativeLayout.BELOW, 100 + i - 1 );
                boxLP.setMargins(0, topMargin, 0, 0);
            }
            timerCells[i].setLayoutParams( boxLP );

            contentContainer.addView(timerCells[i]);

            // add timer names
            nameLabels[i] = new AutoSizeTextView(this);
            nameLabels[i].setId(110 + i);
            boxLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    margin);
            boxLP.addRule(RelativeLayout.ALIGN_TOP, timerCells[i].getId());
            // A negative top margin equal to the label height lifts the label from the cell's top
            // edge into the gap directly above it; the horizontal margins come from
            // BitmapUtils.getInnerPadding() of the cell background.
            boxLP.setMargins(insets[0], -margin, insets[2]/2, 0);
            nameLabels[i].setLayoutParams(boxLP);
            nameLabels[i].setPadding(0,0,0,0);
            nameLabels[i].setTextColor(ContextCompat.getColor(this, R.color.TIMER_NAME_LABEL_COLOR));
            nameLabels[i].setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.NORMAL);
            nameLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TIMER_NAME_MAX_FONT_SIZE));
            nameLabels[i].setMinTextSize(8);
            nameLabels[i].setGravity(Gravity.LEFT | Gravity.BOTTOM);
            contentContainer.addView(nameLabels[i]);
        }

        // observe layout changed
        contentContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    void refreshTimerNames()
    {
        // nameLabels stays null until buildLayout() has run.
        if (nameLabels != null)
        {
            for( int i = 0; i < timerCount; i++ )
            {
                // Keys are 1-based: cell index 0 reads SETTINGS_TIMER_NAME_1_KEY and defaults to
                // the IDS_TIMER string plus " 1".
                String key              = String.format(Locale.US, "SETTINGS_TIMER_NAME_%d_KEY", i + 1);
                String sw               = getResources().getString(R.string.IDS_TIMER);
                String defaultName      = sw + " " + (i + 1);
                String s                = PreferenceManager.getDefaultSharedPreferences(this).getString(key, defaultName);
                nameLabels[i].setText(s);
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onGlobalLayout()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // The listener removes itself first, since changing layout params below triggers
            // further layout passes that would call it again; the method was renamed in API 16.
            contentContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        else
        {
            contentContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        final int VERT_MARGIN_BTW_DOTLEDSCREEN_AND_HEADER = (int) getResources().getDimension(R.dimen.STOPWATCH_VERT_MARGIN_BTW_DOTLEDSCREEN_AND_HEADER);

        // Uses the measured container height instead of fullHeight, so the result reflects the
        // space actually given to contentContainer.
        int totalMargins = contentContainer.getHeight() - VERT_MARGIN_BTW_DOTLEDSCREEN_AND_HEADER*2 - headerHeight;

        for (int i = 0; i < timerCount; i++)
        {
            RelativeLayout timerCellView            = timerCells[i];

            RelativeLayout.LayoutParams boxLP = (RelativeLayout.LayoutParams) timerCellView.getLayoutParams();

            if (i == 0)
            {
                // spread the space left by the cells evenly over one gap more than there are cells
                totalMargins = (totalMargins - timerCellView.getHeight() * timerCount) / (timerCount + 1);

                // The first cell keeps the fixed offset plus one gap, e.g. 20 + 30 = 50 below the
                // base tile top; later cells get just the gap.
                boxLP.setMargins(0, VERT_MARGIN_BTW_DOTLEDSCREEN_AND_HEADER + totalMargins, 0, 0);
            }
            else
            {
                boxLP.setMargins(0, totalMargins, 0, 0);
            }

            timerCellView.setLayoutParams(boxLP);

            boxLP = (RelativeLayout.LayoutParams) nameLabels[i].getLayoutParams();

            // Each name label is resized to exactly fill the new gap above its cell, as in
            // buildLayout().
            boxLP.topMargin         = -totalMargins;
            boxLP.height            = totalMargins;

            nameLabels[i].setLayoutParams(boxLP);

            timerCells[i].observeLayout();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Offers the back press to each cell in order; the first cell whose hidePicker() returns
        // true consumes it with a sound, and later cells are not asked.
        for (int i = 0; i < timerCount; i++)
        {
            if (!timerCells[i].hidePicker())
            {
                continue;
            }

            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true))
            {
                SoundManager.getInstance().playSound(5, 1.0F);
            }
            return;
        }

        // Only when no cell hid a picker does the default back handling run.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        for( int i = 0; i < timerCount; i++ )
        {
            // Each cell saves and stops its timer before its player is released.
            timerCells[i].saveAndStop();
            timerCells[i].player.release();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        for (int i = 0; i < timerCount; i++)
        {
            // Each pause here is paired with resumeSound() in onResume().
            timerCells[i].pauseSound();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        for (int i = 0; i < timerCount; i++)
        {
            timerCells[i].resumeSound();
        }

        // Names are re-read on every resume, so changes to the name preferences made while away
        // show up.
        refreshTimerNames();
    }

    void toggleCountMode()
    {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true))
        {
            SoundManager.getInstance().playSound(5, 1.0F);
        }

        boolean countDown = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SETTINGS_TIMER_COUNT_DOWN_MODE_KEY", true);
        // The new mode is the inverse of the stored one, which defaults to count-down when unset.
        countDown = !countDown;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("SETTINGS_TIMER_COUNT_DOWN_MODE_KEY", countDown);
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();

        // refresh label
        ledLabel.setText(getResources().getString(countDown ? R.string.IDS_COUNT_DOWN : R.string.IDS_COUNT_UP));
        // also set to cells
        for (int i = 0; i < timerCount; i++)
        {
            // Cells are toggled rather than given the new value, so each cell's direction has to
            // match the stored preference before this call for them to stay in step.
            timerCells[i].toggleDirection();
        }
    }

    void showResetDialog()
    {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true))
        {
            SoundManager.getInstance().playSound(4, 1.0F);
        }

        // The activity itself handles both dialog buttons in onClick(DialogInterface, int).
        AlertDialog alertDialog = new AlertDialog.Builder(TimerActivity.this).create();
        alertDialog.setMessage(getResources().getString(R.string.IDS_RESET_ALL_TIMERS_ASKING));

        alertDialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                getResources().getString(android.R.string.yes),
                this);

        alertDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getResources().getString(android.R.string.no),
                this);

        alertDialog.setIcon(R.drawable.icon_about);
        alertDialog.setTitle(getResources().getString(R.string.IDS_CONFIRMATION));

        alertDialog.show();
        ViewUtils.setDialogTextSize(this, alertDialog);
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on the ids assigned in buildLayout(); the base tile, timer cells and labels
        // have no listener set here, so only ids 1 to 4 are expected.
        switch (v.getId())
        {
            case 1: // menu button
                exitWithSound();
                break;
            case 2: // settings button
                openSettings();
                break;
            case 3: // reset button
                showResetDialog();
                break;
            case 4: // LED screen
                toggleCountMode();
                break;
            default:
                Log.i(logTag, "Unknown action id :(");
                break;
        }
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The sound plays for either button, if the sound-effects preference (default true) allows
        // it.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true))
        {
            SoundManager.getInstance().playSound(5, 1.0F);
        }

        switch (which)
        {
            // Only the positive button resets every cell; the negative one matches no case and the
            // dialog simply closes.
            case DialogInterface.BUTTON_POSITIVE:
                // clear all timers
                for (int i = 0; i < timerCount; i++)
                {
                    timerCells[i].resetTimer();
                }
                break;
        }
    }
}
