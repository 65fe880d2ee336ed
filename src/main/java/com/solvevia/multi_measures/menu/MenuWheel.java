package com.solvevia.multi_measures.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.util.ViewUtils;

/**
 * A wheel menu: a centered background with six rotated slot views that show five of the 14 items
 * around the selected one.
 */
public class MenuWheel extends RelativeLayout
{
    final String tag = getClass().getSimpleName();

    /**
     * the views of the two-row images in the item asset
     * [0][] = non-highlighted views
     * [1][] = highlighted views
     * [][n] = where n is always 0..13
     * [1][selectedIndex] is the highlighted view the user selected.
     */
    Bitmap itemBitmaps[][] =
            {
                    {null, null, null, null, null, null, null, null, null, null, null, null, null, null},
                    {null, null, null, null, null, null, null, null, null, null, null, null, null, null}
            };

    /**
     * our six slot view
     */
    ImageView slotViews[] = {null, null, null, null, null, null};

    /**
     * the wheel's background
     */
    ImageView wheelBackground = null;

    /**
     * slotValues - an array with our six (6) slots
     * storing the item index for the 14 menu items;
     * value of -1 signifies the slot is currently out of view
     */
    int slotValues[] = {0, 0, 0, 0, 0, 0};

    int focusSlot, selectedIndex;

    int backgroundWidth = 0, backgroundHeight = 0;

    /**
     * MenuWheel constructor
     */
    public MenuWheel(Context context)
    {
        super(context);

        // Lets this layout's own onDraw run; a ViewGroup skips it by default.
        setWillNotDraw(false);

        //make the background transparent

        setBackgroundColor(Color.TRANSPARENT);

        // Order matters here. computeSlotValues runs inside initDimensions, and buildWheel reads
        // itemBitmaps, so both must run before buildWheel.
        initDimensions();

        //load our assets into memory
        loadItemBitmaps();

        //add the wheel background and the slot views that rotate with the menu
        buildWheel();
    }

    void initDimensions()
    {
        Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(this.getContext(),

                R.drawable.menu_background)).getBitmap();

        backgroundWidth = bitmap.getWidth();

        backgroundHeight = bitmap.getHeight();

        focusSlot = 0;

        selectedIndex = 0;

        //initialize the slot values
        computeSlotValues();
    }

    /**
     * Maps each slotValues entry onto a view around focusSlot. With focusSlot 0, pos is {2, 1, 0,
     * 5, 4, -1}: item selectedIndex lands in view 0, and the items one and two away land in the
     * neighbouring views.
     */
    void setPosition(int index, int slot)
    {

        //set our index (user selection)
        selectedIndex = index;

        focusSlot = slot;

        //recompute the slot values
        computeSlotValues();

        int[] pos = {0, 0, 0, 0, 0, 0};

        //set the positions of each slotValues index
        pos[0] = (focusSlot + 2) % 6;
        pos[1] = (focusSlot + 1) % 6;
        pos[2] = focusSlot;
        pos[3] = (focusSlot - 1 + 6) % 6;
        pos[4] = (focusSlot - 2 + 6) % 6;
        pos[5] = -1;

        //draw the slot views
        for (int i = 0; i < 6; i++)
        {
            // Slots holding -1 are skipped, since -1 would be an invalid index into itemBitmaps
            // and into pos-mapped views.
            if (slotValues[i] >= 0)
            {
                Bitmap bitmap = itemBitmaps[slotValues[i] == selectedIndex ? 1 : 0][slotValues[i]];
                slotViews[pos[i]].setImageBitmap(bitmap);
            }
        }
    }

    void moveHighlight(int currPos, int newPos, int dir)
    {
        // Does nothing when currPos is already selected. The old slot is cleared before
        // selectedIndex and focusSlot are overwritten, because it is found through them.
        if (currPos != selectedIndex) //not our index
        {
            int newItem = (currPos + (dir < 0 ? 14 : 0)) % 14;
            int newSlot = (newPos + (dir < 0 ? 6 : 0)) % 6;

            //un-highlight the current slot
            slotViews[focusSlot].setImageBitmap(itemBitmaps[0][selectedIndex]);

            //reset our slot positions
            selectedIndex = currPos;
            focusSlot = newPos;

            slotViews[newSlot].setImageBitmap(itemBitmaps[1][newItem]);
        }
    }

    //loadItemBitmaps
    //cuts all our item images out of the two-row item asset
    void loadItemBitmaps()
    {
        int atlasW, atlasH, iconW, iconH;

        Bitmap composite = ((BitmapDrawable) ContextCompat.getDrawable(this.getContext(),

                R.drawable.menu_items)).getBitmap();

        //first get the overall width and height of the asset
        atlasW = composite.getWidth(); //the width of the whole asset
        atlasH = composite.getHeight(); //the height of the whole asset

        //two rows
        iconW = atlasW / 14; //total items are 14
        // Integer division drops leftover pixels. A 1410 x 200 asset gives 100 x 100 icons and
        // ignores its last 10 columns.
        iconH = atlasH / 2; //total row are 2 in the image asset

        //the asset is a 2 by 14 grid; since all icons are the same width
        //and same height, we just need to figure out each one position
        int x, y;

        //initialize our image icons per row (2)
        for (int i = 0; i < 2; i++)
        {
            //initialize our image icons per item (14)
            for (int j = 0; j < 14; j++)
            {
                //the position of the icon in the asset
                x = j * iconW;
                // Row 0 gives the normal icons and row 1 the highlighted ones, matching the first
                // index of itemBitmaps.
                y = i * iconH;

                //create the icon
                itemBitmaps[i][j] = Bitmap.createBitmap(composite, x, y, iconW, iconH);
            }
        }
    }

    /**
     * Repaints the slot three steps away in direction dir with the item three steps away, never
     * highlighted. With index 1, slot 1 and dir -1, item (1 - 3 + 14) % 14 = 12 goes to slot (1 -
     * 3 + 6) % 6 = 4. The single +14 and +6 keep both results non-negative for dir -1.
     */
    void resetSlot(int index, int slot, int dir)
    {

        //compute the values of the slot
        int nextItem = (index + 3 * dir + (dir < 0 ? 14 : 0)) % 14;
        int nextSlot = (slot + 3 * dir + (dir < 0 ? 6 : 0)) % 6;

        Bitmap bitmap = itemBitmaps[0][nextItem];
        //assign to our image slots
        slotViews[nextSlot].setImageBitmap(bitmap);
    }

    //buildWheel
    //we build our wheel by initializing imageviews for
    //our background wheel and adding each individual image set.
    //our wheel background and items are different views
    void buildWheel()
    {
        //for our wheel, we add a background image

        Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(this.getContext(),

                R.drawable.menu_wheel_background)).getBitmap();

        wheelBackground = new ImageView(this.getContext());

        wheelBackground.setImageBitmap(bitmap);

        //set the layout parameters for the wheelBackground
        RelativeLayout.LayoutParams pars = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        //center the image
        pars.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pars.addRule(RelativeLayout.CENTER_VERTICAL);

        //set the layout parameters
        wheelBackground.setLayoutParams(pars);

        //now add it to the view
        addView(wheelBackground);

        //for our wheel, let's create 6 slot image views
        //this sets up our container for each image
        int wheelHeight = bitmap.getHeight();

        //now attach each one on top of the background
        for (int i = 0; i < 6; i++)
        {
            //get the bitmap
            bitmap = itemBitmaps[0][0];

            //create the view and set its image
            slotViews[i] = new ImageView(this.getContext());
            // Every slot starts with item 0; refreshSlotImages then sets the real items.
            slotViews[i].setImageBitmap(bitmap);

            //we position them at the top ...
            pars = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            //center the image
            pars.addRule(RelativeLayout.CENTER_HORIZONTAL);
            pars.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            //set the layout parameters
            slotViews[i].setLayoutParams(pars);

            // Added after the background, so the slots draw above it.
            addView(slotViews[i]);

            //rotate the slot around the wheel's center, 60 degrees per slot
            ViewUtils.rotateView(slotViews[i], i * -60, bitmap.getWidth() / 2, wheelHeight / 2);
        }

        //initialize our slots
        refreshSlotImages();
    }

    /**
     * Assumes selectedIndex is in 0..13. The +14 keeps the dividend non-negative, because Java's %
     * keeps the dividend's sign. For selectedIndex 0 this gives {2, 1, 0, 13, 12, -1}.
     */
    void computeSlotValues()
    {

        // set the positions for each of the slotValues
        slotValues[0] = (selectedIndex + 2) % 14;
        slotValues[1] = (selectedIndex + 1) % 14;
        slotValues[2] = selectedIndex;
        slotValues[3] = (selectedIndex - 1 + 14) % 14;
        slotValues[4] = (selectedIndex - 2 + 14) % 14;
        slotValues[5] = -1;
    }

    void refreshSlotImages()
    {

        // This is the fixed mapping that setPosition builds when focusSlot is 0; focusSlot is not
        // read here. pos[5] is never used while slotValues[5] is -1, so view 3 keeps its image.
        int[] pos = {2, 1, 0, 5, 4, 3};

        for (int i = 0; i < 6; i++)
        {
            if (slotValues[i] >= 0)
            {
                Bitmap bitmap = itemBitmaps[slotValues[i] == selectedIndex ? 1 : 0][slotValues[i]];
                slotViews[pos[i]].setImageBitmap(bitmap);
            }
        }
    }

}
