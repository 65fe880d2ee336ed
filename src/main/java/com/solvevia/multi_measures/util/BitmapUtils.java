/*
 * Builds and transforms Android bitmaps: mirrored copies, an alpha-faded copy, and nine-patch
 * style resizing. A marked image goes through getPadding, which reads its fixed edge sizes from
 * the top row and the left column. The image is then cropped of its one-pixel marker border and
 * redrawn at a new size by createStretchedBitmap, which delegates to drawNinePatch. In that
 * drawing the four corners keep their size, while the edge strips and the centre are tiled, not
 * stretched, to fill the remaining space. The class has no fields, so each call works only on its
 * arguments.
 */
package com.solvevia.multi_measures.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.Log;

import java.util.Locale;

public class BitmapUtils {

    /**
     * Mirrors left to right by delegating to flip with type 2; the result is a new bitmap of the
     * same size.
     */
    public static Bitmap flipHorizontal(Bitmap pBmp) {
        return BitmapUtils.flip(pBmp, 2);
    }

    /**
     * Returns a new ARGB_8888 bitmap of the source's size, with the source drawn through a paint
     * alpha from 0 to 255. For example, 255 keeps the pixels as they are and 128 draws them at
     * about half their opacity.
     */
    public static Bitmap applyAlpha(Bitmap pBmp, int pAlphaValue) {

        Bitmap result = Bitmap.createBitmap(pBmp.getWidth(), pBmp.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas();
        canvas.setBitmap(result);
        // Clear background to Transparent.
        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);

        Paint paint = new Paint();
        paint.setAlpha(pAlphaValue);
        canvas.drawBitmap(pBmp, 0, 0, paint);

        return result;
    }

    /**
     * Expects a marked image with a one-pixel border, as read by getPadding. The result is
     * pWidthScale by pHeightScale, or null when createStretchedBitmap rejects the sizes.
     */
    public static Bitmap scaleNinePatch(Bitmap pBitmap, int pWidthScale, int pHeightScale) {
        // getPadding returns its values in the order left, top, right, bottom, which is why the
        // next four lines read indices 1, 0, 3 and 2.
        int[] padding = getPadding(pBitmap);
        // image top, left, bottom, right
        int top = padding[1];
        int left = padding[0];
        int bottom = padding[3];
        int right = padding[2];
        // skip image borders
        Bitmap clearBitmap = Bitmap.createBitmap(pBitmap, 1, 1, pBitmap.getWidth() - 2, pBitmap.getHeight() - 2);
        // The pads count unmarked columns and rows inside the border, so they already match the
        // cropped bitmap passed here.
        return BitmapUtils.createStretchedBitmap(clearBitmap, left, right, top, bottom, pWidthScale, pHeightScale);
    }

    /**
     * The fixed edges must be strictly smaller than the target in each direction. On a null bitmap
     * or a target that is too small, it logs and returns null instead of a bitmap.
     */
    public static Bitmap createStretchedBitmap(Bitmap pBitmap, int left, int right, int top, int bottom, int pWidthScale, int pHeightScale) {
        if (pBitmap == null) {
            Log.i("ImageUtility", "Bitmap not set yet");
            return null;
        }

        // Example: pads of 3 and 3 with pWidthScale 6 give 6 >= 6 and return null, while
        // pWidthScale 7 leaves one column for the tiled middle.
        if ((left + right) >= pWidthScale || (top + bottom) >= pHeightScale) {
            Log.i("ImageUtility", String.format(Locale.US, "Kich co scale [%d, %d] phai lon hon kich co bitmap [%d, %d]!\nHoac kich co CAP qua to so voi bitmap :(",
                    pWidthScale, pHeightScale, pBitmap.getWidth(), pBitmap.getHeight()));
            return null;
        }

        Bitmap result = Bitmap.createBitmap(pWidthScale, pHeightScale, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The boolean from drawNinePatch is not read, because its null and size tests repeat the
        // ones just made.
        drawNinePatch(canvas, pBitmap, left, right, top, bottom, pWidthScale, pHeightScale);

        return result;
    }

    /**
     * Mirrors top to bottom through flip with type 1.
     */
    public static Bitmap flipVertical(Bitmap pSource) {
        return BitmapUtils.flip(pSource, 1);
    }

    // pType: 1 = vertical flip, 2 = horizontal flip
    private static Bitmap flip(Bitmap pBmp, int pType) {
        // A negative scale on one axis mirrors across that axis, and createBitmap with filtering
        // on applies the matrix to a copy of the same size. Any other pType logs and returns null.
        Matrix matrix = new Matrix();
        if (pType == 1) {
            matrix.preScale(1.0f, -1.0f);
        } else if (pType == 2) {
            matrix.preScale(-1.0f, 1.0f);
        } else {
            Log.i("ImageUtility", "Invalid flip type");
            return null;
        }

        return Bitmap.createBitmap(pBmp, 0, 0, pBmp.getWidth(), pBmp.getHeight(), matrix, true);
    }




    /**
     * Scans the rightmost column upward; the first non-transparent row i gives height - i - 2, the
     * same value as the bottom entry of getInnerPadding. With height 10 and the lowest mark at row
     * 6, the result is 2, and a fully transparent column gives 0.
     */
    public static int getBottomPadding(Bitmap pBitmap) {
        int bottom = 0;
        for (int i = pBitmap.getHeight() - 1; i >= 0; i--) {
            if (pBitmap.getPixel(pBitmap.getWidth() - 1, i) != Color.TRANSPARENT) {
                bottom = pBitmap.getHeight() - i - 2;
                break;
            }
        }
        return bottom;
    }

    /**
     * Get the padding information such as :
     * <ul>
     * <li>Left</li>
     * <li>Top</li>
     * <li>Right</li>
     * <li>Bottom</li>
     * </ul>
     *
     * @return the padding information in an int array
     */
    public static int[] getPadding(Bitmap pBitmap) {

        // Each entry stays 0 if its marker row or column has no non-transparent pixel.
        int[] padding = {0, 0, 0, 0};

        // The left value is the first marked x minus 1, because the border pixel at x 0 is dropped
        // later. With width 10 and marks on x 3 to 6, left is 2.
        for (int i = 0; i < pBitmap.getWidth(); i++) {
            if (pBitmap.getPixel(i, 0) != Color.TRANSPARENT) {
                padding[0] = i-1;
                break;
            }
        }
        // Scanning from the right, the last marked x gives width - x - 2, the number of unmarked
        // columns before the corner border pixel. The same example gives 10 - 6 - 2 = 2.
        for (int i = pBitmap.getWidth() - 1; i >= 0; i--) {
            if (pBitmap.getPixel(i, 0) != Color.TRANSPARENT) {
                padding[2] = pBitmap.getWidth() - i - 2;
                break;
            }
        }

        // Top and bottom come from the left column, x 0, in the same way that left and right come
        // from row 0.
        for (int i =  0; i < pBitmap.getHeight(); i++){
            if (pBitmap.getPixel( 0,   i) != Color.TRANSPARENT) {
                padding[1] = i-1;
                break;
            }
        }

        for (int i =  pBitmap.getHeight() - 1; i >= 0; i--){
            if (pBitmap.getPixel( 0,  i) != Color.TRANSPARENT) {
                padding[3] = pBitmap.getHeight() - i - 2;
                break;
            }
        }

        return padding;
    }

    /**
     * Uses the same arithmetic as getPadding, but reads the bottom row for left and right and the
     * rightmost column for top and bottom. In the nine-patch convention these mark the content
     * area, and the order is again left, top, right, bottom.
     */
    public static int[] getInnerPadding(Bitmap pBitmap){

        int[] innerPadding = {0, 0, 0, 0};

        for (int i =  0; i < pBitmap.getWidth(); i++){
            if (pBitmap.getPixel(i, pBitmap.getHeight() - 1) != Color.TRANSPARENT) {
                innerPadding[0] =  i-1;
                break;
            }
        }

        for (int i = pBitmap.getWidth() - 1; i >= 0; i--) {
            if (pBitmap.getPixel(i, pBitmap.getHeight() - 1) != Color.TRANSPARENT) {
                innerPadding[2] = pBitmap.getWidth() - i - 2;
                break;
            }
        }

        for (int i =  0; i < pBitmap.getHeight(); i++){
            if (pBitmap.getPixel(pBitmap.getWidth() - 1, i) != Color.TRANSPARENT) {
                innerPadding[1] = i-1;
                break;
            }
        }

        for (int i =  pBitmap.getHeight() - 1; i >= 0; i--){
            if (pBitmap.getPixel(pBitmap.getWidth() - 1, i) != Color.TRANSPARENT) {
                innerPadding[3] = pBitmap.getHeight() - i - 2;
                break;
            }
        }

        return innerPadding;
    }

    /**
     * Draw a NinePatch on a canvas via our own method
     * @param canvas the canvas
     * @param patch the patch
     * @param leftPad padding left
     * @param rightPad padding right
     * @param topPad padding top
     * @param bottomPad padding bottom
     * @param scaleWidth scale width
     * @param scaleHeight scale height
     * @return true if the operation success, false otherwise
     */
    public static boolean drawNinePatch(Canvas canvas, Bitmap patch,
                                        int leftPad, int rightPad, int topPad, int bottomPad,
                                        int scaleWidth, int scaleHeight) {
        // Returns false with a log entry, rather than throwing, when there is nothing to draw or
        // the target cannot hold both fixed edges.
        if (patch == null) {
            Log.i("ImageUtility", "Bitmap not set yet");
            return false;
        }

        if ((leftPad + rightPad) >= scaleWidth || (topPad + bottomPad) >= scaleHeight) {
            Log.i("ImageUtility", String.format(Locale.US, "Kich co scale [%d, %d] phai lon hon kich co bitmap [%d, %d]!\nHoac kich co CAP qua to so voi bitmap :(",
                    scaleWidth, scaleHeight, patch.getWidth(), patch.getHeight()));
            return false;
        }

        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
        Rect source = new Rect();
        Rect dest = new Rect();
        Paint paint = new Paint();
        int patchWidth =  patch.getWidth();
        int patchHeight =  patch.getHeight();

        // Vẽ 4 ô góc trước LeftTop(0,0), RightTop(width-1, 0), LeftBottom(0, height-1), RightBottom(width-1, height-1)

        // LeftTop
        source.set(0, 0, leftPad, topPad);
        // Corners are copied pixel for pixel: the source and destination rectangles have equal
        // size, so no scaling happens.
        dest.set(0, 0, leftPad, topPad);
        canvas.drawBitmap(patch, source, dest, null);

        // RightTop
        source.set(patchWidth - rightPad, 0, patchWidth, topPad);
        // Right and bottom corners are anchored to the target size. With patch width 8, rightPad 2
        // and scaleWidth 20, source columns 6 to 8 land at 18 to 20.
        dest.set(scaleWidth - rightPad, 0, scaleWidth, topPad);
        canvas.drawBitmap(patch, source, dest, null);

        // LeftBottom
        source.set(0, patchHeight - bottomPad, leftPad, patchHeight);
        dest.set(0, scaleHeight - bottomPad, leftPad, scaleHeight);
        canvas.drawBitmap(patch, source, dest, null);

        // RightBottom
        source.set(patchWidth - rightPad, patchHeight - bottomPad, patchWidth, patchHeight);
        dest.set(scaleWidth - rightPad, scaleHeight - bottomPad, scaleWidth, scaleHeight);
        canvas.drawBitmap(patch, source, dest, null);

        Bitmap texture;
        BitmapShader shader;

        // Vẽ thanh ngang phía trên
        canvas.save();
        source.set(leftPad, 0, patchWidth - rightPad, topPad);
        // Each strip is copied into its own texture. Bitmap.createBitmap throws on a zero width or
        // height, so each pad and each middle span of the patch must be at least 1.
        texture = Bitmap.createBitmap(patch, source.left, source.top, source.width(), source.height());
        // REPEAT tiles the texture, so the edges and the centre repeat the source pixels rather
        // than stretching them.
        shader = new BitmapShader( texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT );

        // One paint is reused for every strip; each setShader call replaces the previous strip's
        // shader.
        paint.setShader(shader);
        dest.set( 0, 0, scaleWidth - leftPad - rightPad, topPad);
        // A shader is positioned in canvas coordinates, so translating before drawing a rectangle
        // at 0,0 starts the tiling at the strip's own corner. save and restore undo the shift
        // before the next strip.
        canvas.translate( leftPad, 0);
        canvas.drawRect( dest, paint);
        canvas.restore();

        // Vẽ thanh ngang phía dưới
        canvas.save();
        source.set(leftPad, patchHeight - bottomPad, patchWidth - rightPad, patchHeight);
        texture = Bitmap.createBitmap( patch, source.left, source.top, source.width(), source.height());
        shader = new BitmapShader( texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        paint.setShader(shader);
        dest.set(0, 0, scaleWidth - leftPad - rightPad, bottomPad);
        canvas.translate( leftPad, scaleHeight - bottomPad);
        canvas.drawRect( dest, paint);
        canvas.restore();

        // Vẽ thanh dọc bên trái
        canvas.save();
        source.set(0, topPad, leftPad, patchHeight - bottomPad);
        texture = Bitmap.createBitmap( patch, source.left, source.top, source.width(), source.height());
        shader = new BitmapShader( texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        paint.setShader(shader);
        dest.set(0, 0, leftPad, scaleHeight - topPad - bottomPad);
        canvas.translate( 0, topPad);
        canvas.drawRect( dest, paint);
        canvas.restore();

        // Vẽ thanh dọc bên phải
        canvas.save();
        source.set(patchWidth - rightPad, topPad, patchWidth, patchHeight - bottomPad);
        texture = Bitmap.createBitmap( patch, source.left, source.top, source.width(), source.height());
        shader = new BitmapShader( texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        paint.setShader(shader);
        dest.set(0, 0, rightPad, scaleHeight - topPad - bottomPad);
        canvas.translate( scaleWidth - rightPad, topPad);
        canvas.drawRect( dest, paint);
        canvas.restore();

        // Vẽ thanh tâm hình chữ nhật ở giữa
        canvas.save();
        source.set(leftPad, topPad, patchWidth - rightPad, patchHeight - bottomPad);
        texture = Bitmap.createBitmap( patch, source.left, source.top, source.width(), source.height());
        shader = new BitmapShader( texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        paint.setShader(shader);
        // With an 8 by 8 patch, all pads 2 and a target of 20 by 12, the 4 by 4 centre is tiled
        // over 16 by 8 starting at 2,2.
        dest.set(0, 0, scaleWidth - leftPad - rightPad, scaleHeight - topPad - bottomPad);
        canvas.translate( leftPad, topPad);
        canvas.drawRect( dest, paint);
        canvas.restore();

        // Reached only after all four corners, four edges and the centre have been drawn.
        return true;
    }

}
