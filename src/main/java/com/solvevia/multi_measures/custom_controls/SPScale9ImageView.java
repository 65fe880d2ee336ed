/*
 * Draws a nine-slice image stretched to the view's size. The four corners keep their source size,
 * and the four edges and the centre are filled by tiling their slice of the source. setBitmap with
 * caps stores the bitmap and cap sizes and builds one repeating shader per edge and for the
 * centre. onDraw then copies the corners and fills the other five regions with those paints. The
 * one-argument setBitmap gets the caps from ImageUtility and strips a 1-pixel border first, and
 * setBitmapResource loads the bitmap from a resource.
 */
package com.solvevia.multi_measures.custom_controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.utilities.ImageUtility;

public class SPScale9ImageView extends RelativeLayout {
    /**
     * Stays null until a setBitmap call succeeds, and onDraw draws nothing while it is null.
     */
    Bitmap mScale9Bitmap   = null;
    /**
     * Cap sizes are in source pixels and are drawn at the same size on screen.
     */
    int mLeftCapWidth      = 0;
    int mRightCapWidth     = 0;
    int mTopCapHeight      = 0;
    int mBottomCapHeight   = 0;
    /**
     * Scratch rectangles that setBitmap and onDraw overwrite on each use.
     */
    Rect mSrcRect          = new Rect();
    Rect mDstRect          = new Rect();

    /**
     * Holds one paint per stretched region, each with a shader over its slice of the source.
     */
    Paint mLPaint = new Paint();
    Paint mTPaint = new Paint();
    Paint mBPaint = new Paint();
    Paint mRPaint = new Paint();
    Paint mCPaint = new Paint();

    public SPScale9ImageView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
    }

    //region PUBLIC METHOD
    public void setBitmapResource(int resourceId) {
        // access resource folder
        BitmapDrawable backgroundDrawable   = (BitmapDrawable) getResources().getDrawable(resourceId);
        Bitmap backgroundBitmap             = backgroundDrawable.getBitmap();
        setBitmap(backgroundBitmap);
    }

    public void setBitmap(Bitmap bitmap, int leftCap, int rightCap, int topCap, int bottomCap) {
        if (bitmap == null) {
            Log.i(this.getClass().getName(), "Bitmap is null");
            return;
        }

        mScale9Bitmap   = bitmap;
        mLeftCapWidth   = leftCap;
        mRightCapWidth  = rightCap;
        mTopCapHeight   = topCap;
        mBottomCapHeight= bottomCap;

        int    srcW         = mScale9Bitmap.getWidth();
        int    srcH         = mScale9Bitmap.getHeight();

        // Tao shader tu bitmap
        // Top
        mSrcRect.set(mLeftCapWidth, 0, srcW - mRightCapWidth, mTopCapHeight);
        // The top edge slice lies between the two side caps, inside the top cap. For example, a
        // 30x30 bitmap with caps of 10 gives a 10x10 slice at (10, 0). Bitmap.createBitmap throws
        // when a width or height is zero or less, so each cap and each middle span must leave a
        // non-empty slice.
        Bitmap srcBmp               = Bitmap.createBitmap(mScale9Bitmap, mSrcRect.left, mSrcRect.top,
                mSrcRect.width(), mSrcRect.height());
        // REPEAT tiles the slice at its own size instead of scaling it, so long edges repeat the
        // pattern.
        BitmapShader tShader        = new BitmapShader(srcBmp,
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mTPaint.setShader(tShader);
        // Bottom
        mSrcRect.set(mLeftCapWidth, srcH - mBottomCapHeight, srcW - mRightCapWidth, srcH);
        srcBmp                      = Bitmap.createBitmap(mScale9Bitmap, mSrcRect.left, mSrcRect.top,
                mSrcRect.width(), mSrcRect.height());
        BitmapShader bShader        = new BitmapShader(srcBmp,
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mBPaint.setShader(bShader);
        // Left
        mSrcRect.set(0, mTopCapHeight, mLeftCapWidth, srcH - mBottomCapHeight);
        srcBmp                      = Bitmap.createBitmap(mScale9Bitmap, mSrcRect.left, mSrcRect.top,
                mSrcRect.width(), mSrcRect.height());
        BitmapShader lShader        = new BitmapShader(srcBmp,
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mLPaint.setShader(lShader);
        // Right
        mSrcRect.set(srcW - mRightCapWidth, mTopCapHeight, srcW, srcH - mBottomCapHeight);
        srcBmp                      = Bitmap.createBitmap(mScale9Bitmap, mSrcRect.left, mSrcRect.top,
                mSrcRect.width(), mSrcRect.height());
        BitmapShader rShader        = new BitmapShader(srcBmp,
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mRPaint.setShader(rShader);
        // Center
        mSrcRect.set(mLeftCapWidth, mTopCapHeight, srcW - mRightCapWidth, srcH - mBottomCapHeight);
        srcBmp                      = Bitmap.createBitmap(mScale9Bitmap, mSrcRect.left, mSrcRect.top,
                mSrcRect.width(), mSrcRect.height());
        BitmapShader cShader        = new BitmapShader(srcBmp,
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mCPaint.setShader(cShader);

        // Requests a redraw so the new bitmap and caps are used.
        this.invalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            Log.i(this.getClass().getName(), "Bitmap is null");
            return;
        }

        // The returned sizes are ordered left, top, right, bottom.
        int[] capSizes  = ImageUtility.getNinePatchCapSizes(bitmap);
        int     left    = capSizes[0];
        int     right   = capSizes[2];
        int     top     = capSizes[1];
        int     bottom  = capSizes[3];

        // Drops the 1-pixel border, so a 32x32 input becomes 30x30 before its slices are cut.
        Bitmap realBitmap   = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
        setBitmap(realBitmap, left, right, top, bottom);
    }

    //endregion

    //region OVERRIDE METHOD
    @Override protected void onDraw(Canvas canvas) {
        // A) Bitmap not set yet
        super.onDraw(canvas);
        if (mScale9Bitmap == null) {
            Log.i(this.getClass().getName(), "Bitmap not set yet");
            return;
        }

        // B) scale size is too small
        if (mLeftCapWidth + mRightCapWidth >= this.getWidth() || mTopCapHeight + mBottomCapHeight >= this.getHeight()) {
            // Nothing is drawn when the caps leave no room for a middle: with left and right caps
            // of 10, the view must be at least 21 pixels wide.
            Log.i(this.getClass().getName(), "Kich co scale phai lon hon kich co bitmap! Hoac kich co CAP qua to so voi bitmap");
            return;
        }

        // C) scale bitmap successfully
        int    scaleWidth   = this.getWidth();
        int    scaleHeight  = this.getHeight();
        int    srcW         = mScale9Bitmap.getWidth();
        int    srcH         = mScale9Bitmap.getHeight();

        // Vẽ 4 phần đầu
        // Top Left
        mSrcRect.set(0, 0, mLeftCapWidth, mTopCapHeight);
        // Corners use source and destination rectangles of equal size, so they are copied
        // unscaled; the right and bottom corners are anchored to the view's far edges.
        mDstRect.set(0, 0, mLeftCapWidth, mTopCapHeight);
        canvas.drawBitmap(mScale9Bitmap, mSrcRect, mDstRect, null);
        // Top right
        mSrcRect.set(srcW - mRightCapWidth, 0, srcW, mTopCapHeight);
        mDstRect.set(scaleWidth - mRightCapWidth, 0, scaleWidth, mTopCapHeight);
        canvas.drawBitmap(mScale9Bitmap, mSrcRect, mDstRect, null);
        // Bottom left
        mSrcRect.set(0, srcH - mBottomCapHeight, mLeftCapWidth, srcH);
        mDstRect.set(0, scaleHeight - mBottomCapHeight, mLeftCapWidth, scaleHeight);
        canvas.drawBitmap(mScale9Bitmap, mSrcRect, mDstRect, null);
        // Bottom right
        mSrcRect.set(srcW - mRightCapWidth, srcH - mBottomCapHeight, srcW, srcH);
        mDstRect.set(scaleWidth - mRightCapWidth, scaleHeight - mBottomCapHeight, scaleWidth, scaleHeight);
        canvas.drawBitmap(mScale9Bitmap, mSrcRect, mDstRect, null);

        // Shader tiles start at the canvas origin, so each region is drawn from (0, 0) after a
        // translate, which aligns the tile with that region's corner. restore undoes the translate
        // before the next region.
        canvas.save();
        // Top stratched
        mDstRect.set(0, 0, scaleWidth - mLeftCapWidth - mRightCapWidth, mTopCapHeight);
        canvas.translate(mLeftCapWidth, 0);
        canvas.drawRect(mDstRect, mTPaint);
        canvas.restore();

        canvas.save();
        // Bottom stratched
        mDstRect.set(0, 0, scaleWidth - mLeftCapWidth - mRightCapWidth, mBottomCapHeight);
        canvas.translate(mLeftCapWidth, scaleHeight - mBottomCapHeight);
        canvas.drawRect(mDstRect, mBPaint);
        canvas.restore();

        canvas.save();
        // Left stratched
        mDstRect.set(0, 0, mLeftCapWidth, scaleHeight - mTopCapHeight - mBottomCapHeight);
        canvas.translate(0, mTopCapHeight);
        canvas.drawRect(mDstRect, mLPaint);
        canvas.restore();

        canvas.save();
        // Right stratched
        mDstRect.set(0, 0, mRightCapWidth, scaleHeight - mTopCapHeight - mBottomCapHeight);
        canvas.translate(scaleWidth - mRightCapWidth, mTopCapHeight);
        canvas.drawRect(mDstRect, mRPaint);
        canvas.restore();

        canvas.save();
        // Center
        mDstRect.set(0, 0, scaleWidth - mLeftCapWidth - mRightCapWidth, scaleHeight - mTopCapHeight - mBottomCapHeight);
        canvas.translate(mLeftCapWidth, mTopCapHeight);
        canvas.drawRect(mDstRect, mCPaint);
        canvas.restore();

        this.setDrawingCacheEnabled(true);
    }
    //endregion
}
