/*
 * Shows a wheel of twelve menu items through six image views, each rotated a further 60 degrees
 * around a wheel background; the current item is drawn with a highlighted copy of its icon.
 * initImages cuts one sprite sheet into normal and highlighted icons, mVisibleItems lists which
 * items sit in the slots around mCurrentItem, and updateImagesToItems or setSelection copy those
 * icons into the views. changeHighlightIcon moves the highlight to a new item and piece.
 * preloadIcon fills the view three pieces away with the item three steps away in the given
 * direction.
 */
package com.solvevia.multi_measures.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.utilities.MiscUtility;

/**
 * A view class for displaying the menu items.
 */
public class WheelView extends RelativeLayout {

    final String            tag = getClass().getSimpleName();

    public static final int MENU_ITEM_COUNT = 12;           // total menu items
    public static final int MENU_ITEM_DISPLAY = 6;          // shown menu items
    /**
     * -(360/6) = -60 degrees between neighbouring views; the radian constant below is the same
     * angle, -PI/3.
     */
    public static final int ANGLE_PER_ITEM = -(360/MENU_ITEM_DISPLAY);
    public static final float ANGLE_PER_ITEM_IN_RAD = (float)(-Math.PI/3);
    
    int                     mCurrentItem;                   // current item index (0 to MENU_ITEM_COUNT-1)
    int                     mCurrentPiece;                  // current image index (0 to MENU_ITEM_DISPLAY-1)
    /**
     * Row 0 holds normal icons and row 1 highlighted icons; both rows are indexed by item.
     */
    Bitmap[][]              mMenuItemImages = new Bitmap[2][MENU_ITEM_COUNT];
    ImageView []            mMenuItems = new ImageView[MENU_ITEM_DISPLAY];
    ImageView               mBackgroundView = null;
    int[]                   mVisibleItems = new int[MENU_ITEM_DISPLAY];
                                                            // item indexes shown around the current item, in order
                                                            // [c+2],[c+1],[c],[c-1],[c-2]; the last slot is always
                                                            // empty (-1) for loading the next item

    int                     mWidth = 0;
    int                     mHeight = 0;
    
    public WheelView(Context context) {
        super(context);
        
        setWillNotDraw(false);
        setBackgroundColor(Color.TRANSPARENT);
        
        initInfo();
        initImages();
        initSubviews();
    }
    

    //
    // Initialization
    //
    
    void initInfo() {
        // Only the size of this background is kept, in mWidth and mHeight.
        Bitmap backgroundImage = ((BitmapDrawable)getResources().getDrawable(R.drawable.menu_background)).getBitmap();
        mWidth = backgroundImage.getWidth();
        mHeight = backgroundImage.getHeight();

        mCurrentPiece = 0;                          // first piece of mVisibleItems[] to show
        mCurrentItem = 0;                           // item index of first piece of mVisibleItems[]
        // Must run before initSubviews, because its call to updateImagesToItems reads
        // mVisibleItems.
        updateVisibleItems();
    }
    
    void initImages() {
        Bitmap itemsImage = ((BitmapDrawable)getResources().getDrawable(R.drawable.menu_items)).getBitmap();
        
        // Example: a 1200 by 200 sheet gives 100 by 100 cells, and highlighted item 3 is cut from
        // x = 300, y = 100; any leftover width or height is dropped.
        int itemWidth = itemsImage.getWidth ()/MENU_ITEM_COUNT;
        int itemHeight = itemsImage.getHeight()/2;      // row 0: normal items, row 1: highlighted items
        
        for(int k=0; k<2; k++) {
            for(int i=0; i<MENU_ITEM_COUNT; i++) {
                mMenuItemImages[k][i] = Bitmap.createBitmap(itemsImage, i*itemWidth, k*itemHeight, itemWidth, itemHeight);
            }
        }
    }
    
    void initSubviews() {
        Bitmap backgroundImage = ((BitmapDrawable)getResources().getDrawable(R.drawable.menu_wheel_background)).getBitmap();
        mBackgroundView = new ImageView(getContext());
        mBackgroundView.setImageBitmap(backgroundImage);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mBackgroundView.setLayoutParams(layoutParams);
        addView(mBackgroundView);
        
        int height = backgroundImage.getHeight();
        for(int i=0; i<MENU_ITEM_DISPLAY; i++) {
            // Every view starts with item 0's normal icon; updateImagesToItems replaces them at
            // the end.
            Bitmap menuItem = mMenuItemImages[0][0];
            mMenuItems[i] = new ImageView(getContext());
            mMenuItems[i].setImageBitmap(menuItem);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mMenuItems[i].setLayoutParams(lp);
            addView(mMenuItems[i]);
            
            // View i is turned by -60*i degrees: view 0 is unrotated and view 3 is at -180.
            float deltaAngle = (float)i*ANGLE_PER_ITEM;
            // The pivot passed is half the icon width and half the wheel background height.
            MiscUtility.rotateView(mMenuItems[i], deltaAngle, menuItem.getWidth()/2, height/2);
        }
        
        updateImagesToItems();
    }

    void updateVisibleItems() {
        // Wraps in both directions: with mCurrentItem 0 this gives 2, 1, 0, 11, 10, -1. Adding
        // MENU_ITEM_COUNT before % keeps the left operand non-negative.
        mVisibleItems[0] = (mCurrentItem+2)%MENU_ITEM_COUNT;
        mVisibleItems[1] = (mCurrentItem+1)%MENU_ITEM_COUNT;
        mVisibleItems[2] = mCurrentItem;
        mVisibleItems[3] = (mCurrentItem-1+MENU_ITEM_COUNT)%MENU_ITEM_COUNT;
        mVisibleItems[4] = (mCurrentItem-2+MENU_ITEM_COUNT)%MENU_ITEM_COUNT;
        mVisibleItems[5] = -1;
    }
    
    void updateImagesToItems() {
        // Slot p goes to view visibleItems2Images[p], so the current item lands in view 0, the
        // next items in views 1 and 2, and the previous ones in views 5 and 4. Slot 5 holds -1 and
        // is skipped, leaving view 3 unchanged.
        int[] visibleItems2Images = {2,1,0,5,4,3};
        for(int p=0; p<MENU_ITEM_DISPLAY; p++) {
            if(mVisibleItems[p] >= 0) {
                // Only the current item uses the highlighted row.
                Bitmap bitmap = mMenuItemImages[mVisibleItems[p]==mCurrentItem?1:0][mVisibleItems[p]];
                mMenuItems[visibleItems2Images[p]].setImageBitmap(bitmap);
            }
        }
    }
    
    void changeHighlightIcon(int currentItem, int currentPiece, int direction) {
        // Does nothing when the given item already equals mCurrentItem.
        if(mCurrentItem != currentItem) {
            
            // Adding MENU_ITEM_COUNT for a negative direction wraps a -1 index to 11, so
            // currentItem -1 with direction -1 gives 11; this works for values down to
            // -MENU_ITEM_COUNT.
            int preItem = (currentItem+(direction<0?MENU_ITEM_COUNT:0))%MENU_ITEM_COUNT;
            int prePiece = (currentPiece+(direction<0?MENU_ITEM_DISPLAY:0))%MENU_ITEM_DISPLAY;
            
            // The old highlighted piece goes back to its normal icon before the fields change,
            // because it is found through mCurrentPiece and mCurrentItem.
            mMenuItems[mCurrentPiece].setImageBitmap(mMenuItemImages[0][mCurrentItem]);
            
            mCurrentItem = preItem;
            mCurrentPiece = prePiece;

            mMenuItems[prePiece].setImageBitmap(mMenuItemImages[1][preItem]);
        }
    }
    
    void preloadIcon(int currentItem, int currentPiece, int direction) {
        // The offset is direction*(6-3) = 3 steps, half the wheel. Example: item 5, piece 2,
        // direction 1 gives item 8 in piece 5; item 0, piece 0, direction -1 gives (0-3+12)%12 = 9
        // in piece (0-3+6)%6 = 3.
        int preItem = (currentItem+direction*(MENU_ITEM_DISPLAY-MENU_ITEM_DISPLAY/2)+(direction<0?MENU_ITEM_COUNT:0))%MENU_ITEM_COUNT;
        int prePiece = (currentPiece+direction*(MENU_ITEM_DISPLAY-MENU_ITEM_DISPLAY/2)+(direction<0?MENU_ITEM_DISPLAY:0))%MENU_ITEM_DISPLAY;
        // Loaded with the normal icon, because this item is not the current one.
        mMenuItems[prePiece].setImageBitmap(mMenuItemImages[0][preItem]);
    }
    
    void setSelection(int selection, int pieceIndex) {
        mCurrentItem = selection;
        mCurrentPiece = pieceIndex;
        // mVisibleItems must be refreshed first, because the loop below reads it.
        updateVisibleItems();

        int[] visibleItems2Images = {0, 0, 0, 0, 0, 0};
        // Unlike updateImagesToItems, views are counted from pieceIndex. For example, piece 4
        // gives views 0, 5, 4, 3, 2 for items c+2 down to c-2, and view 1, opposite the current
        // piece, keeps its icon.
        visibleItems2Images[0] = (mCurrentPiece+2)%MENU_ITEM_DISPLAY;
        visibleItems2Images[1] = (mCurrentPiece+1)%MENU_ITEM_DISPLAY;
        visibleItems2Images[2] = mCurrentPiece;
        visibleItems2Images[3] = (mCurrentPiece-1+MENU_ITEM_DISPLAY)%MENU_ITEM_DISPLAY;
        visibleItems2Images[4] = (mCurrentPiece-2+MENU_ITEM_DISPLAY)%MENU_ITEM_DISPLAY;
        // Slot 5 has no item, so the loop never uses this -1 view index.
        visibleItems2Images[5] = -1;
        
        for(int p=0; p<MENU_ITEM_DISPLAY; p++) {
            if(mVisibleItems[p] >= 0) {
                Bitmap bitmap = mMenuItemImages[mVisibleItems[p]==mCurrentItem?1:0][mVisibleItems[p]];
                mMenuItems[visibleItems2Images[p]].setImageBitmap(bitmap);
            }
        }
    }
}
