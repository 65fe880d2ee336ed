/*
 * Draws a paged, two-edged measuring ruler over a stretched background bitmap and two tiled
 * stripes near the vertical center. A page index set through setRulerPage shifts every scale by
 * page × view width pixels, so each draw method first converts that pixel offset into its own unit
 * and then numbers ticks from the last whole mark before the edge. onDraw reads shared preferences
 * on every pass and draws the primary unit hanging from the top edge and the secondary unit rising
 * from the bottom edge. Both are mirrored right-to-left when the horizontal-flip setting is on.
 */
package com.solvevia.multi_measures.ruler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.utilities.ImageUtility;

import java.util.Locale;

/**
 * Paint objects, the path and the bounds rect are fields rather than locals, so onDraw allocates
 * no Paint, Path or Rect per tick. All four draw methods reuse them, so each one resets the text
 * size before it measures any text.
 */
public class RulerImageView extends RelativeLayout {
    final String tag = getClass().getSimpleName();

    // ------------------------------------------------------------------
    private int mRulerPage = 0;
    /**
     * Shared by numbers and unit names. Every label branch sets its own text size first, because
     * the millimeter scale switches between two sizes and the last size set would otherwise carry
     * over into the next scale or the next frame.
     */
    private TextPaint mTextPaint = null;
    /**
     * Scratch baseline for drawTextOnPath. It is reset before every label, so only the current
     * two-point segment is ever drawn along.
     */
    private Path mPath = new Path();
    /**
     * Receives getTextBounds output for the current label. Its width sets the span of the path,
     * and on top-edge scales its height pushes the baseline below the tick tip.
     */
    private Rect mNumBounds = new Rect();
    /**
     * Draws every tick and the horizontal guide lines of the inch and pica scales; its stroke
     * width is set from screen density in the constructor.
     */
    private Paint mLinePaint = null;
    /**
     * Static, so every instance shares one bitmap; onSizeChanged replaces it whenever its
     * dimensions differ from the newly laid-out size.
     */
    private static Bitmap mBackgroundBitmap = null;
    /**
     * Carries a repeating BitmapShader of the hole tile, so any drawRect with this paint is filled
     * with the tile pattern instead of a flat color.
     */
    private Paint mStripePaint = null;
    /**
     * Pixel height of the hole tile; onDraw makes each stripe two tiles tall.
     */
    private int mStripeHeight = 0;
    /**
     * Scratch holder for the text of the label currently being measured and drawn, overwritten for
     * every label.
     */
    private String mNumberString;

    /**
     * Layout distances in pixels. The constructor replaces every default here with a dimension
     * resource, so these literals never reach a draw. This one is the gap between a tick tip and
     * its label baseline.
     */
    int mLineTextDelta = 7;
    /**
     * Distance of the ruler's baseline from the top or bottom edge of the view; every tick, label
     * and guide line is offset by it.
     */
    int mOffsetY = 17;
    /**
     * Shortest tick of the millimeter scale, used at each single millimeter.
     */
    int mMMH1 = 20;
    /**
     * Shortest tick of the inch scale, used at odd sixteenths; also the height of the first inch
     * guide line.
     */
    int mINH1 = 17;
    /**
     * Shortest tick of the pixel scale, used at each 2 px step.
     */
    int mPXH1 = 13;
    /**
     * Shortest tick of the pica scale, used at odd half picas; also the height of the first pica
     * guide line.
     */
    int mPCH1 = 17;
    /**
     * Medium tick shared by all units: 5 mm, 1/8-inch multiples, 10 px and whole picas. It also
     * sets the second guide line of the inch and pica scales.
     */
    int mH2 = 30;
    /**
     * Used at every centimeter, half inch, 50 px and 5-pica midpoint.
     */
    int mH3 = 40; // longer lines
    /**
     * Used only by the inch and pica scales, at whole inches and at every 10 picas.
     */
    int mH4 = 53; // longest lines

    // ------------------------------------------------------------------
    public RulerImageView(Context context) {
        // This is the only constructor, and it loads every resource the draw methods need, so
        // sizes, colors and fonts are fixed when the view is created.
        super(context);

        // RelativeLayout is a ViewGroup, which by default skips onDraw. Clearing this flag is what
        // lets the ruler paint itself.
        setWillNotDraw(false);
        // Transparent, so only the bitmap, stripes and scales drawn in onDraw are visible.
        setBackgroundColor(Color.TRANSPARENT);

        // get resource
        mLineTextDelta = (int)getResources().getDimension(R.dimen.RULER_LINE_TEXT_DELTA);
        // getDimension returns pixels for the current density as a float, and the int cast
        // truncates it. For example, 17.5 px becomes 17.
        mOffsetY = (int)getResources().getDimension(R.dimen.RULER_OFFSET_Y_DELTA);
        mMMH1 = (int)getResources().getDimension(R.dimen.RULER_MM_H1_DELTA);
        mINH1 = (int)getResources().getDimension(R.dimen.RULER_IN_H1_DELTA);
        mPXH1 = (int)getResources().getDimension(R.dimen.RULER_PX_H1_DELTA);
        mPCH1 = (int)getResources().getDimension(R.dimen.RULER_PC_H1_DELTA);
        mH2 = (int)getResources().getDimension(R.dimen.RULER_H2_DELTA);
        mH3 = (int)getResources().getDimension(R.dimen.RULER_H3_DELTA);
        mH4 = (int)getResources().getDimension(R.dimen.RULER_H4_DELTA);
        // Start on the first page, where every scale begins at 0 and shows its unit name.
        mRulerPage = 0;

        //
        // line paint setup
        //
        mLinePaint = new Paint();
        mLinePaint.setColor(getResources().getColor(R.color.RULER_PROTRACTOR_LINE_COLOR));
        // Reads the default display's metrics only to get the density factor for the tick stroke
        // width.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        // Stroke width follows screen density: density 2.0 gives 2.5 px lines, and density 1.0
        // gives 1.5 px.
        mLinePaint.setStrokeWidth(metrics.density + 0.5f);

        //
        // text paint setup
        //
        mTextPaint = new TextPaint();
        mTextPaint.setSubpixelText(true);
        mTextPaint.setColor(getResources().getColor(R.color.RULER_PROTRACTOR_NUMBER_COLOR));
        // Loads the label font from the app's assets each time a view is constructed. The asset
        // path must match the file name exactly, spaces included.
        mTextPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Eurostile LT Medium.ttf"));
        // Centered alignment makes drawTextOnPath center each label on its path. A path spanning x
        // − width to x + width therefore puts the label's center on x, and a path from 0 to width
        // left-aligns it.
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setAntiAlias(true);
        // Default label size; drawMillimeterRuler switches between this and a smaller size for
        // long numbers.
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.RULER_FONT_SIZE));

        //
        // stripe paint setup
        //
        mStripePaint = new Paint();
        // The drawable is cast to BitmapDrawable, so the tile resource must decode to a plain
        // bitmap; any other drawable type throws ClassCastException here.
        BitmapDrawable ld = (BitmapDrawable)getResources().getDrawable(R.drawable.tile_hole);
        Bitmap sb = ld.getBitmap();
        mStripeHeight = sb.getHeight();
        // REPEAT on both axes tiles the bitmap across whatever rectangle is filled. The tiles are
        // anchored to the canvas origin, which is why onDraw translates before filling each
        // stripe.
        BitmapShader shader = new BitmapShader(sb, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mStripePaint.setShader(shader);

        //
        // path
        //
        mPath = new Path();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Nothing is rebuilt when the size is unchanged.
        if ( w != oldw || h != oldh ) {
            // Rebuilds only when there is no bitmap yet or the shared one has other dimensions, so
            // a second instance of the same size reuses the first one's bitmap.
            if ( mBackgroundBitmap == null || mBackgroundBitmap.getWidth() != w || mBackgroundBitmap.getHeight() != h ) {
                BitmapDrawable ld = (BitmapDrawable)getResources().getDrawable(R.drawable.tile_base);
                Bitmap sb = ld.getBitmap();
                // ImageUtility.scale9Bitmap builds the background from the base tile for size w ×
                // h; onDraw paints the result at the origin.
                mBackgroundBitmap = ImageUtility.scale9Bitmap(sb, w, h);
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }


    /**
     * Selects which width-long slice of the scales is shown: page n starts n × getWidth() pixels
     * from zero. For example, page 2 on a 1080 px wide view starts at 2160 px. invalidate
     * schedules onDraw, which recomputes every offset from this value.
     */
    void setRulerPage(int nPage) {
        mRulerPage = nPage;
        invalidate();
    }


    // bVFlip   : false=Up(regular), true=Down(Vertical flipped)
    // bHFlip   : false=Left(regular), true=Right(The right end is 0)
    void drawMillimeterRuler(Canvas canvas, boolean bVFlip, boolean bHFlip) {
        // Ticks every millimeter, with medium ticks at 5 mm and long ticks plus numbers at each
        // centimeter; on page 0 the unit name cm replaces the 0 label. The four branches below
        // differ only in the edge the ticks grow from and the end that counts as zero.
        int H1 = 0;
        int H2 = 0;
        int H3 = 0;
        int textSize = 0;
        int smallTextSize = 0;

        // Pixels per millimeter from the user's DPI setting, falling back to the screen DPI
        // reported by RulerActivity. For example, 254 dpi gives 10 px/mm.
        float fPixelPerMillimeter = PreferenceManager.getDefaultSharedPreferences(getContext()).getFloat("SETTINGS_RULER_DPI_KEY", RulerActivity.getScreenDPI(getContext()))   //screen DPI
                / 25.4f;                                                                                                    // 1 inch = 25.4 millimeter
        // Distance in pixels from ruler zero to this page's starting edge.
        float fPixelLen = mRulerPage * getWidth();
        // Worked example at 10 px/mm, page 1, width 1005: 1005 px is 100.5 mm, which gives 10
        // whole centimeters and 0.5 mm past the last one.
        float fMillimeter = (float)fPixelLen / (float)fPixelPerMillimeter;
        float fCentimeter = (float)Math.floor((double)fMillimeter / 10.0);
        // Millimeters past the last whole centimeter; floor keeps this from 0 up to just under 10.
        float fOddMillimeter = fMillimeter - 10.0f * fCentimeter;         // Odd number of millimeters below the decimal point
        float fX;
        float fyy;
        float fOffsetY = mOffsetY;
        int maxLen;
        int i;
        int h;
        int nCentimeter;
        // Both font sizes are read from resources on every call; the branch at four or more digits
        // picks the small one.
        textSize = (int)getResources().getDimension(R.dimen.RULER_FONT_SIZE);
        H1 = mMMH1;
        H2 = mH2;
        H3 = mH3;
        smallTextSize = (int)getResources().getDimension(R.dimen.RULER_SMALL_FONT_SIZE);

        // Horizontally flipped: zero is at the right edge, so every x below is mirrored as
        // getWidth() minus the unflipped offset.
        if (bHFlip) {
            // A negative offset puts i = 0 on the last whole centimeter before the page edge. In
            // the example fX = −5 px, so tick 0 (labelled 10) sits 5 px beyond the zero-side edge
            // and i = 1 is the first visible tick. A stored DPI of 0 makes fX NaN, and then the
            // loop draws no ticks.
            fX = -fOddMillimeter * fPixelPerMillimeter;
            // Counter for the next centimeter label. It advances at every i divisible by 10,
            // whether or not a number is drawn, so it stays in step with the ticks.
            nCentimeter = (int)fCentimeter;
            // Ticks continue 100 px past the far edge.
            maxLen = getWidth() + 100;
            // The loop ends once the unmirrored offset passes maxLen. At 10 px/mm, width 1000 and
            // fX = 0, the last tick is i = 110.
            for (i=0; i*fPixelPerMillimeter+fX<=maxLen; i++) {
                if (bVFlip) {
                    // horizontal flipped and vertical flipped : 0cm is right bottom
                    h = H1;
                    // Every 10th step is a whole centimeter, because i = 0 was aligned to one.
                    if (0 == i % 10) {
                        h = H3;
                        // The number is skipped only at zero on the first page, where cm is drawn
                        // instead. Above 10000 cm only i divisible by 20 gets a number, which
                        // halves the labels to every other centimeter counted from this page's
                        // first one.
                        if (((0 != i) || (0 != mRulerPage)) && (nCentimeter <= 10000 || (nCentimeter > 10000 && (0 == (i % 20))))) {
                            float x = getWidth() - (i*fPixelPerMillimeter+fX);
                            // Four or more digits switch to the smaller font: 999 uses the normal
                            // size, and 1000 the small one.
                            if (nCentimeter >= 1000) {
                                mTextPaint.setTextSize(smallTextSize);
                            } else {
                                mTextPaint.setTextSize(textSize);
                            }
                            mNumberString = String.format(Locale.US, "%d", nCentimeter);
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            // Bottom-edge scale: the baseline sits mLineTextDelta above the tick
                            // tip at getHeight() − h − fOffsetY, so the text stands clear above
                            // the tick.
                            fyy = (float) (getHeight() - h - fOffsetY - mLineTextDelta);
                            mPath.reset();
                            // A path from x − width to x + width, with centered text, puts the
                            // number's center exactly on the tick.
                            mPath.moveTo(x - mNumBounds.width(), fyy);
                            mPath.lineTo(x + mNumBounds.width(), fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                        nCentimeter++;
                        // On the first page the zero mark gets the unit name instead. A path
                        // ending at getWidth() right-aligns it to the view's right edge.
                        if (0 == i && 0 == mRulerPage) {
                            float x = (float) getWidth(); // right end
                            mTextPaint.setTextSize(textSize);
                            mNumberString = "cm";
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            fyy = (float) (getHeight() - (h + fOffsetY) - mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x - mNumBounds.width(), fyy);
                            mPath.lineTo(x, fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                    } else if (0 == i % 5) {
                        // 5 mm marks get the medium tick; the other millimeters keep H1.
                        h = H2;
                    }
                    // The tick grows upward from the bottom baseline at getHeight() − fOffsetY by
                    // h pixels.
                    canvas.drawLine(getWidth() - (i*fPixelPerMillimeter+fX), getHeight()+0-fOffsetY, getWidth() - (i*fPixelPerMillimeter+fX), getHeight()-h-fOffsetY, mLinePaint);
                } else {
                    // horizontal flipped and vertical regular : 0cm is right top
                    h = H1;
                    if (0 == i % 10) {
                        h = H3;
                        if (((0 != i) || (0 != mRulerPage)) && (nCentimeter <= 10000 || (nCentimeter > 10000 && (0 == (i % 20))))) {
                            // Same mirrored position as the bottom-edge branch; only the vertical
                            // placement differs.
                            float x = getWidth() - (i*fPixelPerMillimeter+fX);
                            if (nCentimeter >= 1000) {
                                mTextPaint.setTextSize(smallTextSize);
                            } else {
                                mTextPaint.setTextSize(textSize);
                            }
                            mNumberString = String.format(Locale.US, "%d", nCentimeter);
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            // Top-edge scale: the baseline lies below the tick tip by the text
                            // height plus the gap, because text is drawn upward from its baseline.
                            fyy = (float) (h + fOffsetY + mNumBounds.height() + mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x - mNumBounds.width(), fyy);
                            mPath.lineTo(x + mNumBounds.width(), fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                        nCentimeter++;
                        // The unit name at the right end uses the normal size whatever size the
                        // previous number left behind.
                        if (0 == i && 0 == mRulerPage) {
                            float x = (float) getWidth(); // right end
                            mTextPaint.setTextSize(textSize);
                            mNumberString = "cm";
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            fyy = (float) (h + fOffsetY + mNumBounds.height() + mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x - mNumBounds.width(), fyy);
                            mPath.lineTo(x, fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                    } else if (0 == i % 5) {
                        h = H2;
                    }
                    // The tick hangs down from fOffsetY by h pixels.
                    canvas.drawLine(getWidth() - (i*fPixelPerMillimeter+fX), 0+fOffsetY, getWidth() - (i*fPixelPerMillimeter+fX), h+fOffsetY, mLinePaint);
                }
            }
        } else {
            // Unflipped: the alignment is the same, but x is measured rightward from the left
            // edge.
            fX = -fOddMillimeter * fPixelPerMillimeter;
            nCentimeter = (int)fCentimeter;
            maxLen = getWidth() + 100;      // 画面の幅より、少し長めに定規を書く
            for (i=0; i*fPixelPerMillimeter+fX<=maxLen; i++) {
                if (bVFlip) {
                    // horizontal regular and vertical flipped : 0cm is left bottom
                    h = H1;
                    if (0 == i % 10) {
                        h = H3;
                        if (((0 != i) || (0 != mRulerPage)) && (nCentimeter <= 10000 || (nCentimeter > 10000 && (0 == (i % 20))))) {
                            // x grows rightward from fX. For example, i = 10 at 10 px/mm and fX =
                            // −5 gives x = 95, the 11 cm mark on page 1.
                            float x = fX + i*fPixelPerMillimeter;
                            if (nCentimeter >= 1000) {
                                mTextPaint.setTextSize(smallTextSize);
                            } else {
                                mTextPaint.setTextSize(textSize);
                            }
                            mNumberString = String.format(Locale.US, "%d", nCentimeter);
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            fyy = (float) (getHeight() - (h + fOffsetY) - mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x - mNumBounds.width(), fyy);
                            mPath.lineTo(x + mNumBounds.width(), fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                        nCentimeter++;
                        if (0 == i && 0 == mRulerPage) {
                            // The unit name is left-aligned: a path from 0 to its width centers it
                            // at half its width.
                            float x = 0; // left offset
                            mTextPaint.setTextSize(textSize);
                            mNumberString = "cm";
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            fyy = (float) (getHeight() - (h + fOffsetY) - mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x, fyy);
                            mPath.lineTo(x + mNumBounds.width(), fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                    } else if (0 == i % 5) {
                        h = H2;
                    }

                    // Same upward tick as the mirrored bottom branch, without the mirroring.
                    canvas.drawLine(fX + (i*fPixelPerMillimeter), getHeight()+0-fOffsetY, fX + (i*fPixelPerMillimeter), getHeight()-h-fOffsetY, mLinePaint);
                } else {
                    // horizontal regular and vertical regular : 0cm is left top
                    h = H1;
                    if (0 == i % 10) {
                        h = H3;
                        if (((0 != i) || (0 != mRulerPage)) && (nCentimeter <= 10000 || (nCentimeter > 10000 && (0 == (i % 20))))) {
                            float x = fX + i*fPixelPerMillimeter;
                            if (nCentimeter >= 1000) {
                                mTextPaint.setTextSize(smallTextSize);
                            } else {
                                mTextPaint.setTextSize(textSize);
                            }
                            mNumberString = String.format(Locale.US, "%d", nCentimeter);
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            // Same top-edge baseline rule as the flipped branch, so a scale reads
                            // identically whichever end is zero.
                            fyy = (float) (h + fOffsetY + mNumBounds.height() + mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x - mNumBounds.width(), fyy);
                            mPath.lineTo(x + mNumBounds.width(), fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                        nCentimeter++;
                        if (0 == i && 0 == mRulerPage) {
                            float x = 0; // left offset
                            mTextPaint.setTextSize(textSize);
                            mNumberString = "cm";
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            fyy = (float) (h + fOffsetY + mNumBounds.height() + mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x, fyy);
                            mPath.lineTo(x + mNumBounds.width(), fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                    } else if (0 == i % 5) {
                        h = H2;
                    }
                    // Unlike the inch and pica scales, this method draws no horizontal guide lines
                    // after the loop.
                    canvas.drawLine(fX + (i*fPixelPerMillimeter), 0+fOffsetY, fX + (i*fPixelPerMillimeter), h+fOffsetY, mLinePaint);
                }
            }
        }
    }



    // bVFlip   : false=Up(regular), true=Down(Vertical flipped)
    // bHFlip   : false=Left(regular), true=Right(The right end is 0)
    void drawInchRuler(Canvas canvas, boolean bVFlip, boolean bHFlip) {
        // Ticks every 1/16 inch. Whole inches are longest and numbered, half inches next, other
        // eighths medium and odd sixteenths shortest; page 0 shows inch at zero. After each loop
        // three horizontal lines span the width, at the baseline and at the H1 and H2 tick tips.
        int H1 = 0;
        int H2 = 0;
        int H3 = 0;
        int H4 = 0;
        int textSize = 0;

        // ------------------------------------------------------------------
        float fPixelPerInch16 = PreferenceManager.getDefaultSharedPreferences(getContext()).getFloat("SETTINGS_RULER_DPI_KEY", RulerActivity.getScreenDPI(getContext()))   //screen DPI
                / 16.0f;
        // Example at 160 dpi (10 px per sixteenth), page 2, width 800: 1600 px is 160 sixteenths,
        // or 10 whole inches with no remainder. So fX = 0 and tick 0 is labelled 10.
        float fPixelLen = mRulerPage * getWidth();
        float fInch16 = fPixelLen / fPixelPerInch16;
        float fInch = (float)Math.floor(fInch16 / (float)16.0);
        // Sixteenths past the last whole inch, from 0 up to just under 16.
        float fOddInch16 = fInch16 - 16.0f * fInch;         // Number of inch 1/16 part below the decimal point
        float fX, fyy;
        float fOffsetY = mOffsetY;
        int maxLen = 0;
        int i;
        int h;
        int nInch;
        textSize = (int)getResources().getDimension(R.dimen.RULER_FONT_SIZE);
        H1 = mINH1;
        H2 = mH2;
        H3 = mH3;
        H4 = mH4;
        maxLen = getWidth()+100;              // Draw the ruler slightly beyond the width of the screen.

        // Unlike the millimeter method, the vertical choice is made outside the loop, so the guide
        // lines can be drawn once afterwards with matching orientation.
        if (bHFlip) {
            // horizontal flipped
            fX = -fOddInch16 * fPixelPerInch16;
            // Next inch number; advanced at every 16th step, drawn or not.
            nInch = (int)fInch;
            if (bVFlip) {
                // horizontal flipped and Vertical flipped
                for (i=0; i*fPixelPerInch16+fX<=maxLen; i++) {
                    h = H1;
                    // i = 0 lands on a whole inch, so every 16th step is one.
                    if (0 == i % 16) {
                        h = H4;
                        // Only the zero mark on page 0 lacks a number. Inch numbers always use the
                        // normal font size, with no small-font switch.
                        if ((0 != i) || (0 != mRulerPage)) {
                            float x = getWidth() - (i*fPixelPerInch16+fX);
                            mTextPaint.setTextSize(textSize);
                            mNumberString = String.format(Locale.US, "%d", nInch);
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            fyy = (float) (getHeight() - (h + fOffsetY) - mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x - mNumBounds.width(), fyy);
                            mPath.lineTo(x + mNumBounds.width(), fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                        nInch++;
                        // The unit name is right-aligned at the zero end, in place of the missing
                        // 0.
                        if (0 == i && 0 == mRulerPage) {
                            float x = (float) getWidth();
                            mTextPaint.setTextSize(textSize);
                            mNumberString = "inch";
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            fyy = (float) (getHeight() - (h + fOffsetY) - mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x - mNumBounds.width(), fyy);
                            mPath.lineTo(x, fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                    } else if (0 == i % 8 ) {
                        // Half-inch marks, at i = 8, 24, and so on.
                        h = H3;
                    } else if (0 == i % 2 ) {
                        // The remaining even steps are 1/8, 1/4, 3/8 … marks, all medium; odd
                        // steps keep H1.
                        h = H2;
                    }
                    // The tick rises from the bottom baseline, mirrored from the right edge.
                    canvas.drawLine(getWidth() - (i*fPixelPerInch16+fX), getHeight()+0-fOffsetY, getWidth() - (i*fPixelPerInch16+fX), getHeight()-h-fOffsetY, mLinePaint);
                }
                // The guide lines are drawn after all ticks and span the full width regardless of
                // page or flip.
                canvas.drawLine(0, getHeight()+0-fOffsetY, getWidth(), getHeight()+0-fOffsetY, mLinePaint);      //The bottom line
                // This guide passes through the tips of the shortest ticks.
                canvas.drawLine(0, getHeight()-H1-fOffsetY, getWidth(), getHeight()-H1-fOffsetY, mLinePaint);      // 1Inch line
                canvas.drawLine(0, getHeight()-H2-fOffsetY, getWidth(), getHeight()-H2-fOffsetY, mLinePaint);      // 1/2Inch line
            } else {
                // horizontal flipped and Vertical regular
                for (i=0; i*fPixelPerInch16+fX<=maxLen; i++) {
                    h = H1;
                    if (0 == i % 16) {
                        h = H4;
                        if ((0 != i) || (0 != mRulerPage)) {
                            float x = getWidth() - (i*fPixelPerInch16+fX);
                            mTextPaint.setTextSize(textSize);
                            mNumberString = String.format(Locale.US, "%d", nInch);
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            // The top-edge baseline sits below the tick tip, as in the millimeter
                            // method.
                            fyy = (float) (h + fOffsetY + mNumBounds.height() + mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x - mNumBounds.width(), fyy);
                            mPath.lineTo(x + mNumBounds.width(), fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                        nInch++;
                        if (0 == i && 0 == mRulerPage) {
                            float x = (float) getWidth();
                            mTextPaint.setTextSize(textSize);
                            mNumberString = "inch";
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            fyy = (float) (h + fOffsetY + mNumBounds.height() + mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x - mNumBounds.width(), fyy);
                            mPath.lineTo(x, fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                    } else if (0 == i % 8 ) {
                        h = H3;
                    } else if (0 == i % 2 ) {
                        h = H2;
                    }
                    // The tick hangs from the top baseline, mirrored from the right edge.
                    canvas.drawLine(getWidth() - (i*fPixelPerInch16+fX), 0+fOffsetY, getWidth() - (i*fPixelPerInch16+fX), h+fOffsetY, mLinePaint);
                }
                // Top-edge guides at the baseline, H1 and H2, mirroring the bottom-edge set.
                canvas.drawLine(0, 0+fOffsetY, getWidth(), 0+fOffsetY, mLinePaint);     //The top line
                canvas.drawLine(0, H1+fOffsetY, getWidth(), H1+fOffsetY, mLinePaint);     // 1Inch line
                canvas.drawLine(0, H2+fOffsetY, getWidth(), H2+fOffsetY, mLinePaint);     // 1/2Inch line
            }
        } else {
            // horizontal regular
            fX = -fOddInch16 * fPixelPerInch16;
            nInch = (int)fInch;
            if (bVFlip) {
                // horizontal regular and Vertical flipped
                for (i=0; i*fPixelPerInch16+fX<=maxLen; i++) {
                    h = H1;
                    if (0 == i % 16) {
                        h = H4;
                        if ((0 != i) || (0 != mRulerPage)) {
                            // For example, with fX = −20 and 10 px per sixteenth, i = 16 gives x =
                            // 140.
                            float x = fX + i*fPixelPerInch16;
                            mTextPaint.setTextSize(textSize);
                            mNumberString = String.format(Locale.US, "%d", nInch);
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            fyy = (float) (getHeight() - (h + fOffsetY) - mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x - mNumBounds.width(), fyy);
                            mPath.lineTo(x + mNumBounds.width(), fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                        nInch++;
                        if (0 == i && 0 == mRulerPage) {
                            // x = 0 left-aligns inch at the left edge.
                            float x = 0; // left offset
                            mTextPaint.setTextSize(textSize);
                            mNumberString = "inch";
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            fyy = (float) (getHeight() - (h + fOffsetY) - mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x, fyy);
                            mPath.lineTo(x + mNumBounds.width(), fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                    } else if (0 == i % 8 ) {
                        h = H3;
                    } else if (0 == i % 2 ) {
                        h = H2;
                    }
                    canvas.drawLine(fX + (i*fPixelPerInch16), getHeight()+0-fOffsetY, fX + (i*fPixelPerInch16), getHeight()-h-fOffsetY, mLinePaint);
                }
                // Bottom-edge guides, as in the flipped case; they do not depend on the horizontal
                // direction.
                canvas.drawLine(0, getHeight()+0-fOffsetY, getWidth(), getHeight()+0-fOffsetY, mLinePaint);      //The bottom line
                canvas.drawLine(0, getHeight()-H1-fOffsetY, getWidth(), getHeight()-H1-fOffsetY, mLinePaint);      // 1Inch line
                canvas.drawLine(0, getHeight()-H2-fOffsetY, getWidth(), getHeight()-H2-fOffsetY, mLinePaint);      // 1/2Inch line
            } else {
                // horizontal regular and Vertical regular
                for (i=0; i*fPixelPerInch16+fX<=maxLen; i++) {
                    h = H1;
                    if (0 == i % 16) {
                        h = H4;
                        if ((0 != i) || (0 != mRulerPage)) {
                            float x = fX + i*fPixelPerInch16;
                            mTextPaint.setTextSize(textSize);
                            mNumberString = String.format(Locale.US, "%d", nInch);
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            fyy = (float) (h + fOffsetY + mNumBounds.height() + mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x - mNumBounds.width(), fyy);
                            mPath.lineTo(x + mNumBounds.width(), fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                        nInch++;
                        if (0 == i && 0 == mRulerPage) {
                            float x = 0; // left offset
                            mTextPaint.setTextSize(textSize);
                            mNumberString = "inch";
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            fyy = (float) (h + fOffsetY + mNumBounds.height() + mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x, fyy);
                            mPath.lineTo(x + mNumBounds.width(), fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                    } else if (0 == i % 8 ) {
                        h = H3;
                    } else if (0 == i % 2 ) {
                        h = H2;
                    }
                    canvas.drawLine(fX + (i*fPixelPerInch16), 0+fOffsetY, fX + (i*fPixelPerInch16), h+fOffsetY, mLinePaint);
                }
                // Top-edge guides for the unflipped scale.
                canvas.drawLine(0, 0+fOffsetY, getWidth(), 0+fOffsetY, mLinePaint);     //The top line
                canvas.drawLine(0, H1+fOffsetY, getWidth(), H1+fOffsetY, mLinePaint);     // 1Inch line
                canvas.drawLine(0, H2+fOffsetY, getWidth(), H2+fOffsetY, mLinePaint);     // 1/2Inch line
            }
        }
    }


    // bVFlip   : false=Up(regular), true=Down(Vertical flipped)
    // bHFlip   : false=Left(regular), true=Right(The right end is 0)
    void drawPixelRuler(Canvas canvas, boolean bVFlip, boolean bHFlip) {
        // Counts screen pixels directly, independent of DPI. There is a tick every 2 px, a medium
        // tick every 10 px, a long tick every 50 px and a number every 100 px; page 0 shows px at
        // zero. No guide lines are drawn.
        int H1 = 0;
        int H2 = 0;
        int H3 = 0;
        int textSize = 0;

        // ------------------------------------------------------------------
        float fPixelPerPixel2 = 2;
        // Example with width 720 on page 1: 720 px is 360 two-pixel steps, which makes 7 full
        // hundreds (350 steps) with 10 steps left over.
        float fPixelLen = mRulerPage * getWidth();
        float fPixel2 = fPixelLen / fPixelPerPixel2;
        // Whole hundreds of pixels, each 50 steps of 2 px.
        float fPixel100 = (float)Math.floor(fPixel2 / 50.0);
        float fOddPixel = fPixel2 - 50 * fPixel100;         // Remaining 2-pixel units beyond the last full 100 pixels
        float fX, fyy;
        float fOffsetY = mOffsetY;
        int maxLen = 0;
        int i;
        int h;
        int nPixel100;
        textSize = (int)getResources().getDimension(R.dimen.RULER_FONT_SIZE);
        H1 = mPXH1;
        H2 = mH2;
        H3 = mH3;
        maxLen = getWidth()+100;              // Draw the ruler slightly beyond the width of the screen.

        if (bHFlip) {
            // horizontal flipped
            fX = -fOddPixel * fPixelPerPixel2;
            nPixel100 = (int)fPixel100;
            for (i=0; i*fPixelPerPixel2+fX<=maxLen; i++) {
                if (bVFlip) {
                    // horizontal flipped and Vertical flipped
                    h = H1;
                    // Every 25 steps (50 px) gets a long tick, but only every 50 steps (100 px)
                    // gets a number.
                    if (0 == i % 25) {
                        h = H3;
                        if ((0 != i) || (0 != mRulerPage)) {
                            // A 50 px mark that is not a 100 px mark keeps the long tick but gets
                            // no number.
                            if (0 == i % 50) {
                                float x = getWidth() - (i*fPixelPerPixel2+fX);
                                mTextPaint.setTextSize(textSize);
                                // Labels are multiples of 100, such as 700 and 800.
                                mNumberString = String.format(Locale.US, "%d", nPixel100*100);
                                mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                                fyy = (float) (getHeight() - h - fOffsetY - mLineTextDelta);
                                mPath.reset();
                                mPath.moveTo(x - mNumBounds.width(), fyy);
                                mPath.lineTo(x + mNumBounds.width(), fyy);
                                canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                            }
                        }
                        // The hundreds counter advances only at 100 px marks, whether or not the
                        // number was drawn, so it stays aligned with i.
                        if (0 == i % 50) {
                            nPixel100++;
                        }
                        // This sits outside the 100 px check but still inside the 50 px branch; i
                        // = 0 satisfies both, so px is drawn at the zero mark on page 0.
                        if (0 == i && 0 == mRulerPage) {
                            float x = (float) getWidth(); // right end
                            mTextPaint.setTextSize(textSize);
                            mNumberString = "px";
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            fyy = (float) (getHeight() - (h + fOffsetY) - mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x - mNumBounds.width(), fyy);
                            mPath.lineTo(x, fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                    } else if (0 == i % 5) {
                        // Every 5 steps is 10 px and gets the medium tick.
                        h = H2;
                    }
                    // The tick rises from the bottom baseline, mirrored from the right edge.
                    canvas.drawLine(getWidth() - (i*fPixelPerPixel2+fX), getHeight()+0-fOffsetY, getWidth() - (i*fPixelPerPixel2+fX), getHeight()-h-fOffsetY, mLinePaint);
                } else {
                    // horizontal flipped and Vertical regular
                    h = H1;
                    if (0 == i % 25) {
                        h = H3;
                        if ((0 != i) || (0 != mRulerPage)) {
                            if (0 == i % 50) {
                                float x = getWidth() - (i*fPixelPerPixel2+fX);
                                mTextPaint.setTextSize(textSize);
                                mNumberString = String.format(Locale.US, "%d", nPixel100*100);
                                mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                                fyy = (float) (h + fOffsetY + mNumBounds.height() + mLineTextDelta);
                                mPath.reset();
                                mPath.moveTo(x - mNumBounds.width(), fyy);
                                mPath.lineTo(x + mNumBounds.width(), fyy);
                                canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                            }
                        }
                        if (0 == i % 50) {
                            nPixel100++;
                        }
                        if (0 == i && 0 == mRulerPage) {
                            float x = (float) getWidth(); // right end
                            mTextPaint.setTextSize(textSize);
                            mNumberString = "px";
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            fyy = (float) (h + fOffsetY + mNumBounds.height() + mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x - mNumBounds.width(), fyy);
                            mPath.lineTo(x, fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                    } else if (0 == i % 5) {
                        h = H2;
                    }
                    // The tick hangs from the top baseline, mirrored from the right edge.
                    canvas.drawLine(getWidth() - (i*fPixelPerPixel2+fX), 0+fOffsetY, getWidth() - (i*fPixelPerPixel2+fX), h+fOffsetY, mLinePaint);
                }
            }
        } else {
            fX = -fOddPixel * fPixelPerPixel2;
            nPixel100 = (int)fPixel100;
            for (i=0; i*fPixelPerPixel2+fX<=maxLen; i++) {
                if (bVFlip) {
                    // horizontal regular and Vertical flipped : 0px is left bottom
                    h = H1;
                    if (0 == i % 25) {
                        h = H3;
                        if ((0 != i) || (0 != mRulerPage)) {
                            if (0 == i % 50) {
                                // For example, with fX = −20, i = 50 gives x = 80 and label 800,
                                // which is 720 + 80 px from zero.
                                float x = fX + i*fPixelPerPixel2;
                                mTextPaint.setTextSize(textSize);
                                mNumberString = String.format(Locale.US, "%d", nPixel100 * 100);
                                mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                                fyy = (float) (getHeight() - (h + fOffsetY) - mLineTextDelta);
                                mPath.reset();
                                mPath.moveTo(x - mNumBounds.width(), fyy);
                                mPath.lineTo(x + mNumBounds.width(), fyy);
                                canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                            }
                        }
                        if (0 == i % 50) {
                            nPixel100++;
                        }
                        if (0 == i && 0 == mRulerPage) {
                            // x = 0 left-aligns px at the left edge.
                            float x = 0; // left offset
                            mTextPaint.setTextSize(textSize);
                            mNumberString = "px";
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            fyy = (float) (getHeight() - (h + fOffsetY) - mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x, fyy);
                            mPath.lineTo(x + mNumBounds.width(), fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                    } else if (0 == i % 5) {
                        h = H2;
                    }

                    // The tick rises from the bottom baseline, unmirrored.
                    canvas.drawLine(fX + (i * fPixelPerPixel2), getHeight() + 0 - fOffsetY, fX + (i * fPixelPerPixel2), getHeight() - h - fOffsetY, mLinePaint);
                } else {
                    // horizontal regular and Vertical regular
                    h = H1;
                    if (0 == i % 25) {
                        h = H3;
                        if ((0 != i) || (0 != mRulerPage)) {
                            if (0 == i % 50) {
                                float x = fX + i*fPixelPerPixel2;
                                mTextPaint.setTextSize(textSize);
                                mNumberString = String.format(Locale.US, "%d", nPixel100 * 100);
                                mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                                fyy = (float) (h + fOffsetY + mNumBounds.height() + mLineTextDelta);
                                mPath.reset();
                                mPath.moveTo(x - mNumBounds.width(), fyy);
                                mPath.lineTo(x + mNumBounds.width(), fyy);
                                canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                            }
                        }
                        if (0 == i % 50) {
                            nPixel100++;
                        }
                        if (0 == i && 0 == mRulerPage) {
                            float x = 0; // left offset
                            mTextPaint.setTextSize(textSize);
                            mNumberString = "px";
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            fyy = (float) (h + fOffsetY + mNumBounds.height() + mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x, fyy);
                            mPath.lineTo(x + mNumBounds.width(), fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                    } else if (0 == i % 5) {
                        h = H2;
                    }
                    // The tick hangs from the top baseline, unmirrored; no guide lines follow for
                    // this unit.
                    canvas.drawLine(fX + (i * fPixelPerPixel2), 0 + fOffsetY, fX + (i * fPixelPerPixel2), h + fOffsetY, mLinePaint);
                }
            }
        }
    }



    // bVFlip   : false=Up(regular), true=Down(Vertical flipped)
    // bHFlip   : false=Left(regular), true=Right(The right end is 0)
    void drawPicaRuler(Canvas canvas, boolean bVFlip, boolean bHFlip) {
        // Steps by half a pica, 1/12 inch at the configured DPI. Half picas are shortest, whole
        // picas medium, 5 picas long and numbered, and 10 picas longest and numbered; page 0 shows
        // pica at zero. Guide lines follow each loop as in the inch method.
        int H1 = 0;
        int H2 = 0;
        int H3 = 0;
        int H4 = 0;
        int textSize = 0;

        // ------------------------------------------------------------------
        float fPixelPerPica2 = PreferenceManager.getDefaultSharedPreferences(getContext()).getFloat("SETTINGS_RULER_DPI_KEY", RulerActivity.getScreenDPI(getContext()))   //screen DPI
                / 12.0f;
        // Example at 144 dpi (12 px per half pica), page 1, width 1000: 1000 px is 83.33 half
        // picas. Four whole groups of 20 make 40 picas at 960 px, leaving 3.33 steps, so fX = −40
        // px and tick 0, labelled 40, sits 40 px beyond the zero-side edge.
        float fPixelLen = mRulerPage * getWidth();
        float fPica2 = fPixelLen / fPixelPerPica2;
        // Whole groups of 10 picas, each 20 half-pica steps.
        float f10Pica = (float)Math.floor(fPica2 / (float)20.0);
        float fOddPica2 = fPica2 - 20.0f * f10Pica;         // Number of Pieca part below the decimal point
        float fX, fyy;
        float fOffsetY = mOffsetY;
        int maxLen = 0;
        int i;
        int h;
        int n10Pica;
        textSize = (int)getResources().getDimension(R.dimen.RULER_FONT_SIZE);
        H1 = mPCH1;
        H2 = mH2;
        H3 = mH3;
        H4 = mH4;
        maxLen = getWidth()+100;              // Draw the ruler slightly beyond the width of the screen.

        if (bHFlip) {
            // horizontal flipped
            fX = -fOddPica2 * fPixelPerPica2;
            // Label counter in tens of picas; printed numbers are n10Pica × 10.
            n10Pica = (int)f10Pica;
            if (bVFlip) {
                // horizontal flipped and Vertical flipped
                for (i=0; i*fPixelPerPica2+fX<=maxLen; i++) {
                    h = H1;
                    // Every 20 steps is a 10-pica mark.
                    if (0 == i % 20) {
                        h = H4;
                        if ((0 != i) || (0 != mRulerPage)) {
                            float x = getWidth() - (i*fPixelPerPica2+fX);
                            mTextPaint.setTextSize(textSize);
                            mNumberString = String.format(Locale.US, "%d", n10Pica*10);
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            fyy = (float) (getHeight() - h - fOffsetY - mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x - mNumBounds.width(), fyy);
                            mPath.lineTo(x + mNumBounds.width(), fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                        // The counter advances right after the 10-pica mark. That is why the
                        // 5-pica branch prints n10Pica × 10 − 5: for example, 45 after the mark
                        // labelled 40 has moved the counter to 5.
                        n10Pica++;
                        if (0 == i && 0 == mRulerPage) {
                            float x = (float) getWidth(); // right end
                            mTextPaint.setTextSize(textSize);
                            mNumberString = "pica";
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            fyy = (float) (getHeight() - (h + fOffsetY) - mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x - mNumBounds.width(), fyy);
                            mPath.lineTo(x, fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                    } else if (0 == i % 10 ) {
                        // Every 10 steps not divisible by 20 is a 5-pica midpoint, with the long
                        // tick.
                        h = H3;
                        if ((0 != i) || (0 != mRulerPage)) {
                            float x = getWidth() - (i*fPixelPerPica2+fX);
                            mTextPaint.setTextSize(textSize);
                            mNumberString = String.format(Locale.US, "%d", n10Pica*10-5);
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            // The midpoint number uses H4 rather than h, so it sits in the same
                            // row as the 10-pica numbers despite its shorter tick.
                            fyy = (float) (getHeight() - H4 - fOffsetY - mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x - mNumBounds.width(), fyy);
                            mPath.lineTo(x + mNumBounds.width(), fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                    } else if (0 == i % 2 ) {
                        // Even steps are whole picas; odd steps are half picas and keep H1.
                        h = H2;
                    }
                    canvas.drawLine(getWidth() - (i*fPixelPerPica2+fX), getHeight()+0-fOffsetY, getWidth() - (i*fPixelPerPica2+fX), getHeight()-h-fOffsetY, mLinePaint);
                }
                // Bottom-edge guides at the baseline and the H1 and H2 tick tips.
                canvas.drawLine(0, getHeight()+0-fOffsetY, getWidth(), getHeight()+0-fOffsetY, mLinePaint);      //The bottom line
                canvas.drawLine(0, getHeight()-H1-fOffsetY, getWidth(), getHeight()-H1-fOffsetY, mLinePaint);    // 1Pica line
                canvas.drawLine(0, getHeight()-H2-fOffsetY, getWidth(), getHeight()-H2-fOffsetY, mLinePaint);    // 1/2Pica line
            } else {
                // horizontal flipped and Vertical regular
                for (i=0; i*fPixelPerPica2+fX<=maxLen; i++) {
                    h = H1;
                    if (0 == i % 20) {
                        h = H4;
                        if ((0 != i) || (0 != mRulerPage)) {
                            float x = getWidth() - (i*fPixelPerPica2+fX);
                            mTextPaint.setTextSize(textSize);
                            mNumberString = String.format(Locale.US, "%d", n10Pica*10);
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            fyy = (float) (h + fOffsetY + mNumBounds.height() + mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x - mNumBounds.width(), fyy);
                            mPath.lineTo(x + mNumBounds.width(), fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                        n10Pica++;
                        if (0 == i && 0 == mRulerPage) {
                            float x = (float) getWidth(); // right end
                            mTextPaint.setTextSize(textSize);
                            mNumberString = "pica";
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            fyy = (float) (h + fOffsetY + mNumBounds.height() + mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x - mNumBounds.width(), fyy);
                            mPath.lineTo(x, fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                    } else if (0 == i % 10 ) {
                        h = H3;
                        if ((0 != i) || (0 != mRulerPage)) {
                            float x = getWidth() - (i*fPixelPerPica2+fX);
                            mTextPaint.setTextSize(textSize);
                            mNumberString = String.format(Locale.US, "%d", n10Pica*10-5);
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            // Top-edge midpoint numbers are placed from H4 too, keeping them level
                            // with the 10-pica numbers.
                            fyy = (float) (H4 + fOffsetY + mNumBounds.height() + mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x - mNumBounds.width(), fyy);
                            mPath.lineTo(x + mNumBounds.width(), fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                    } else if (0 == i % 2 ) {
                        h = H2;
                    }
                    canvas.drawLine(getWidth() - (i*fPixelPerPica2+fX), 0+fOffsetY, getWidth() - (i*fPixelPerPica2+fX), h+fOffsetY, mLinePaint);
                }
                canvas.drawLine(0, 0+fOffsetY, getWidth(), 0+fOffsetY, mLinePaint);     //The top line
                canvas.drawLine(0, H1+fOffsetY, getWidth(), H1+fOffsetY, mLinePaint);     // 1Pica line
                canvas.drawLine(0, H2+fOffsetY, getWidth(), H2+fOffsetY, mLinePaint);     // 1/2Pica line
            }
        } else {
            // horizontal regular
            fX = -fOddPica2 * fPixelPerPica2;
            n10Pica = (int)f10Pica;
            if (bVFlip) {
                // horizontal regular and Vertical flipped
                for (i=0; i*fPixelPerPica2+fX<=maxLen; i++) {
                    h = H1;
                    if (0 == i % 20) {
                        h = H4;
                        if ((0 != i) || (0 != mRulerPage)) {
                            // In the example, i = 20 gives x = 200 and label 50, and i = 10 gives
                            // x = 80 and label 45.
                            float x = fX + i*fPixelPerPica2;
                            mTextPaint.setTextSize(textSize);
                            mNumberString = String.format(Locale.US, "%d", n10Pica*10);
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            fyy = (float) (getHeight() - (h + fOffsetY) - mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x - mNumBounds.width(), fyy);
                            mPath.lineTo(x + mNumBounds.width(), fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                        n10Pica++;
                        if (0 == i && 0 == mRulerPage) {
                            // x = 0 left-aligns pica at the left edge.
                            float x = 0; // left offset
                            mTextPaint.setTextSize(textSize);
                            mNumberString = "pica";
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            fyy = (float) (getHeight() - (h + fOffsetY) - mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x, fyy);
                            mPath.lineTo(x + mNumBounds.width(), fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                    } else if (0 == i % 10 ) {
                        h = H3;
                        if ((0 != i) || (0 != mRulerPage)) {
                            float x = fX + i*fPixelPerPica2;
                            mTextPaint.setTextSize(textSize);
                            mNumberString = String.format(Locale.US, "%d", n10Pica*10-5);
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            // Bottom-edge midpoint numbers use H4, matching the flipped branch.
                            fyy = (float) (getHeight() - (H4 + fOffsetY) - mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x - mNumBounds.width(), fyy);
                            mPath.lineTo(x + mNumBounds.width(), fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                    } else if (0 == i % 2 ) {
                        h = H2;
                    }
                    canvas.drawLine(fX + (i*fPixelPerPica2), getHeight()+0-fOffsetY, fX + (i*fPixelPerPica2), getHeight()-h-fOffsetY, mLinePaint);
                }
                canvas.drawLine(0, getHeight()+0-fOffsetY, getWidth(), getHeight()+0-fOffsetY, mLinePaint);      //The bottom line
                canvas.drawLine(0, getHeight()-H1-fOffsetY, getWidth(), getHeight()-H1-fOffsetY, mLinePaint);    // 1Pica line
                canvas.drawLine(0, getHeight()-H2-fOffsetY, getWidth(), getHeight()-H2-fOffsetY, mLinePaint);    // 1/2Pica line
            } else {
                // horizontal regular and Vertical regular
                for (i=0; i*fPixelPerPica2+fX<=maxLen; i++) {
                    h = H1;
                    if (0 == i % 20) {
                        h = H4;
                        if ((0 != i) || (0 != mRulerPage)) {
                            float x = fX + i*fPixelPerPica2;
                            mTextPaint.setTextSize(textSize);
                            mNumberString = String.format(Locale.US, "%d", n10Pica*10);
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            fyy = (float) (h + fOffsetY + mNumBounds.height() + mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x - mNumBounds.width(), fyy);
                            mPath.lineTo(x + mNumBounds.width(), fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                        n10Pica++;
                        if (0 == i && 0 == mRulerPage) {
                            float x = 0; // left offset
                            mTextPaint.setTextSize(textSize);
                            mNumberString = "pica";
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            fyy = (float) (h + fOffsetY + mNumBounds.height() + mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x, fyy);
                            mPath.lineTo(x + mNumBounds.width(), fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                    } else if (0 == i % 10 ) {
                        h = H3;
                        if ((0 != i) || (0 != mRulerPage)) {
                            float x = fX + i*fPixelPerPica2;
                            mTextPaint.setTextSize(textSize);
                            mNumberString = String.format(Locale.US, "%d", n10Pica*10-5);
                            mTextPaint.getTextBounds(mNumberString, 0, mNumberString.length(), mNumBounds);
                            fyy = (float) (H4 + fOffsetY + mNumBounds.height() + mLineTextDelta);
                            mPath.reset();
                            mPath.moveTo(x - mNumBounds.width(), fyy);
                            mPath.lineTo(x + mNumBounds.width(), fyy);
                            canvas.drawTextOnPath(mNumberString, mPath, 0f, 0f, mTextPaint);
                        }
                    } else if (0 == i % 2 ) {
                        h = H2;
                    }
                    canvas.drawLine(fX + (i*fPixelPerPica2), 0+fOffsetY, fX + (i*fPixelPerPica2), h+fOffsetY, mLinePaint);
                }
                // Top-edge guides for the unflipped scale.
                canvas.drawLine(0, 0+fOffsetY, getWidth(), 0+fOffsetY, mLinePaint);     //The top line
                canvas.drawLine(0, H1+fOffsetY, getWidth(), H1+fOffsetY, mLinePaint);     // 1Pica line
                canvas.drawLine(0, H2+fOffsetY, getWidth(), H2+fOffsetY, mLinePaint);     // 1/2Pica line
            }
        }
    }



    /**
     * Paints in a fixed order: background, stripes, then both scales, so ticks and numbers end up
     * on top. Unit choices and the flip flag are read from shared preferences on every draw, so a
     * changed setting takes effect at the next invalidate. The pass ends by turning on the view's
     * drawing cache.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // Erase original
        canvas.drawARGB(0, 0, 0, 0);

        // Draw background
        if (mBackgroundBitmap != null) {
            // The bitmap exists only after onSizeChanged has built it; before the first layout
            // only the stripes and scales appear.
            canvas.drawBitmap(mBackgroundBitmap, 0, 0, null);
        }

        // Each stripe is two tiles tall.
        int stripeH = mStripeHeight * 2;
        // Gap in pixels between each stripe and the vertical center; it is not scaled by density.
        int offsetFromCenter = 20;
        int y;
        canvas.save();
        // Example: height 400 and an 8 px tile give stripeH 16. The upper stripe then covers y 164
        // to 180, and the lower one y 220 to 236.
        y = getHeight()/2-offsetFromCenter-stripeH;
        // Translating before drawRect at 0, 0 makes the shader's tiles start at the stripe's top
        // edge, because the BitmapShader tiles in the canvas's current coordinates.
        canvas.translate(0, y);
        canvas.drawRect(0, 0, getWidth(), stripeH, mStripePaint);
        // restore undoes the translation, so the later stripe and the scales draw in view
        // coordinates.
        canvas.restore();

        canvas.save();
        y = getHeight()/2+offsetFromCenter;
        canvas.translate(0, y);
        canvas.drawRect(0, 0, getWidth(), stripeH, mStripePaint);
        canvas.restore();

        //
        // draw ruler
        //
        int nPrimaryUnit = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("SETTINGS_RULER_PRIMARY_UNIT_KEY", "0"));
    	// Units are stored as strings and parsed, with defaults of millimeters for the primary and
    	// inches for the secondary scale. Integer.parseInt throws NumberFormatException if a
    	// stored value is not a decimal integer.
    	int nSecondaryUnit = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("SETTINGS_RULER_SECONDARY_UNIT_KEY", "1"));
        // One flip setting applies to both scales, so their zero ends always coincide.
        boolean bHFlip = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("SETTINGS_RULER_HFLIPPED_KEY",false);
        
        // Primary scale along the top edge (bVFlip false): 0 is millimeter, 1 inch, 2 pixel, and
        // any other number falls through to pica.
        if (nPrimaryUnit == 0) {
            // millimeter
            drawMillimeterRuler(canvas, false, bHFlip);    
        } else if (nPrimaryUnit == 1) {
            // inch
            drawInchRuler(canvas, false, bHFlip);
        }else if (nPrimaryUnit == 2) {
            // Pixel
            drawPixelRuler(canvas, false, bHFlip);
        }else {
            // Pica
            drawPicaRuler(canvas, false, bHFlip);
        }
           
        // Secondary scale along the bottom edge, with the same mapping; nothing stops both scales
        // from using the same unit.
        if (nSecondaryUnit == 0) {
            // millimeter
            drawMillimeterRuler(canvas, true, bHFlip);    
        } else if (nSecondaryUnit == 1) {
            // inch
            drawInchRuler(canvas, true, bHFlip);
        }else if (nSecondaryUnit == 2) {
            // Pixel
            drawPixelRuler(canvas, true, bHFlip);
        }else {
            // Pica
            drawPicaRuler(canvas, true, bHFlip);
        }

        // Save View to cache
        setDrawingCacheEnabled(true);
    }
}
