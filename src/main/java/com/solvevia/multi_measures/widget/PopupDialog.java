package com.solvevia.multi_measures.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.util.BitmapUtils;
import com.solvevia.multi_measures.util.SoundManager;

import java.util.ArrayList;

/**
 * Full-screen overlay with a TooltipView box whose top arrow points at an anchor, holding one
 * BitmapButton per title (ids 1..n, in contentLayout, where subclasses add their own content in
 * buildLayout). The listener hears the index of the pressed button; a touch on the background
 * counts as the last one.
 */
public class PopupDialog extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

    public interface OnPopupDialogEventListener {
        void onPopupDialogEvent(PopupDialog dialog, int index);
    }

    protected OnPopupDialogEventListener listener = null;
    protected TooltipView contentLayout = null;

    Point anchor = null;
    ArrayList<String> titles = null;
    int leftMargin = 0;
    int rightMargin = 0;

    public PopupDialog(Context context) {
        super(context);
        setBackgroundColor(ContextCompat.getColor(context, R.color.DIALOG_BACKGROUND_COLOR));
        setOnTouchListener(this);
    }

    /**
     * Builds the box between the side margins, its arrow at the anchor, and shows the buttons.
     * contentHeight is not needed here: the box wraps its content, in no more height than the
     * room under the anchor; a list in it gives up the rest and scrolls.
     */
    public void showActionMenu(int left, int right, Point anchor, ArrayList<String> titles, int contentHeight) {
        this.leftMargin = left;
        this.rightMargin = right;
        this.anchor = anchor;
        this.titles = titles;

        buildLayout();
        contentLayout.measure(MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels - left - right, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int excess = contentLayout.getMeasuredHeight() - (getResources().getDisplayMetrics().heightPixels - anchor.y);
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            if (excess > 0 && contentLayout.getChildAt(i) instanceof ListView) {
                contentLayout.getChildAt(i).getLayoutParams().height -= excess;
            }
        }
    }

    protected void buildLayout() {
        int width = getResources().getDisplayMetrics().widthPixels;
        int margin = (int) getResources().getDimension(R.dimen.ACTION_VIEW_MARGIN);
        int space = (int) getResources().getDimension(R.dimen.METRONOME_LOAD_SAVE_SPACE_BTW_BUTTONS_AND_CONTENT);

        contentLayout = new TooltipView(getContext());
        int cap = contentLayout.getCornerCapSize();
        // The arrow's place along the top edge, as a part of the room it can move in.
        int room = width - leftMargin - rightMargin - 2 * cap - contentLayout.getArrowCapSize();
        contentLayout.setAnchor(2, Math.max(0, Math.min(1, (anchor.x - leftMargin - cap - contentLayout.getArrowCapSize() / 2) / (double) room)));
        contentLayout.setId(999);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.setMargins(leftMargin, anchor.y, rightMargin, 0);
        contentLayout.setLayoutParams(lp);
        contentLayout.setPadding(cap, cap + margin, cap, cap + margin);
        // Touches inside the box stay there and never count as a touch on the background.
        contentLayout.setClickable(true);
        addView(contentLayout);

        Bitmap key = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.button_control_ninepatch)).getBitmap();
        Bitmap face = BitmapUtils.scaleNinePatch(key, width - leftMargin - rightMargin - 2 * cap - 2 * margin, key.getHeight() - 2);
        int[][] states = new int[][] {new int[] {android.R.attr.state_pressed}, new int[] {-android.R.attr.state_enabled}, new int[] {}};
        int pressed = ContextCompat.getColor(getContext(), R.color.CONTROL_BUTTON_PRESSED_STATE_COLOR);
        int[] colors = new int[] {pressed, pressed, ContextCompat.getColor(getContext(), R.color.CONTROL_BUTTON_NORMAL_STATE_COLOR)};

        for (int i = 0; i < titles.size(); i++) {
            BitmapButton button = new BitmapButton(getContext());
            button.setId(i + 1);
            button.setOnClickListener(this);
            button.setBackgroundAutoFlipBitmap(face);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ACTION_VIEW_FONT_SIZE));
            button.setTextColor(new ColorStateList(states, colors));
            button.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
            button.setText(titles.get(i));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (i == 0) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                params.addRule(RelativeLayout.BELOW, i);
                params.topMargin = space;
            }
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            button.setLayoutParams(params);
            contentLayout.addView(button);
        }
    }

    public void setOnPopupDialogEventListener(OnPopupDialogEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("SETTINGS_GENERAL_SOUNDFX_KEY", true)) {
            SoundManager.getInstance().playSound(5, 1.0F);
        }

        if (listener != null) {
            listener.onPopupDialogEvent(this, view == this ? titles.size() - 1 : view.getId() - 1);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view == this) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onClick(this);
            }
            return true;
        }
        return false;
    }
}
