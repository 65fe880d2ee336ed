package com.solvevia.multi_measures.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.MainApplication;
import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.settings.SettingsActivity;
import com.solvevia.multi_measures.util.SoundManager;

import java.util.Locale;

/**
 * Base of every tool screen: adContainer is the content view and holds contentContainer, which is
 * fullHeight pixels tall. This tree holds no ad code, so no banner is added.
 */
public class AdSupportActivity extends InAppPurchaseActivity implements View.OnClickListener {

    protected int fullHeight = 0;
    protected RelativeLayout adContainer = null;
    protected RelativeLayout contentContainer = null;
    protected int headerHeight = 0;

    /**
     * The frame the tool screens share, laid out as on the timer: adContainer, the content view,
     * tiled with tile_canvas, holding contentContainer, whose header row is headerHeight tall and
     * holds the menu button (id 1) and, when asked, the settings button (id 2).
     */
    protected void buildScreen(boolean settingsButton) {
        fullHeight = getResources().getDisplayMetrics().heightPixels;

        adContainer = new RelativeLayout(this);
        BitmapDrawable tile = new BitmapDrawable(getResources(),
                ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.tile_canvas)).getBitmap());
        tile.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        adContainer.setBackground(tile);
        setContentView(adContainer, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        contentContainer = new RelativeLayout(this);
        contentContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, fullHeight));
        adContainer.addView(contentContainer);

        int margin = (int) getResources().getDimension(R.dimen.VERT_MARGIN_BTW_BUTTON_AND_SCREEN);
        Bitmap bm = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.button_circle_small_light)).getBitmap();
        headerHeight = margin + bm.getHeight() / 2 + margin;

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", getClass().getSimpleName());
        MainApplication.analytics.logEvent("change_screen", bundle);

        addHeaderButton(1, R.drawable.icon_menu, 0);
        if (settingsButton) {
            addHeaderButton(2, R.drawable.icon_settings, 1);
        }
    }

    /**
     * A round header button with an icon, at the right edge (rightNeighbourId 0) or left of the
     * header button with that id, as the timer places its menu, settings and reset buttons. Its
     * clicks go to onClick.
     */
    protected BitmapImageButton addHeaderButton(int id, int iconId, int rightNeighbourId) {
        Bitmap bm = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.button_circle_small_light)).getBitmap();
        BitmapImageButton button = new BitmapImageButton(this);
        button.setId(id);
        button.setBackgroundBitmap(bm);
        button.setIconBitmapId(iconId);
        button.setOnClickListener(this);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, bm.getHeight() / 2);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (rightNeighbourId == 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.rightMargin = (int) getResources().getDimension(R.dimen.HORZ_MARGIN_BTW_BUTTON_AND_SCREEN);
        } else {
            lp.addRule(RelativeLayout.LEFT_OF, rightNeighbourId);
            lp.rightMargin = (int) getResources().getDimension(R.dimen.HORZ_MARGIN_BTW_BUTTONS);
        }
        lp.topMargin = (int) getResources().getDimension(R.dimen.VERT_MARGIN_BTW_BUTTON_AND_SCREEN);
        button.setLayoutParams(lp);
        contentContainer.addView(button);
        return button;
    }

    /**
     * Back to the menu, with the slide sound when sound effects are on.
     */
    public void exitWithSound() {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true)) {
            SoundManager.getInstance().playSound(8, 1.0F);
        }

        finish();
    }

    /**
     * A button of a row of equal buttons with the given face, its clicks going to onClick.
     */
    protected BitmapButton addRowButton(LinearLayout row, int id, Bitmap face) {
        BitmapButton button = new BitmapButton(this);
        button.setId(id);
        button.setBackgroundAutoTransparentBitmap(face);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ACTION_VIEW_FONT_SIZE));
        button.setOnClickListener(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lp.leftMargin = (int) getResources().getDimension(R.dimen.HORZ_MARGIN_BTW_BUTTON_AND_SCREEN);
        row.addView(button, lp);
        return button;
    }

    /**
     * The menu and settings buttons; screens with more buttons handle theirs and pass these on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 1: // menu button
                exitWithSound();
                break;
            case 2: // settings button
                openSettings();
                break;
        }
    }

    /**
     * Opens the settings at this tool's page, SETTINGS_<tool package>_KEY.
     */
    public void openSettings() {
        String tool = getClass().getPackage().getName();
        tool = tool.substring(tool.lastIndexOf('.') + 1).toUpperCase(Locale.US);
        startActivity(new Intent(this, SettingsActivity.class)
                .putExtra(SettingsActivity.EXTRA_PAGE, "SETTINGS_" + tool + "_KEY"));
    }
}
