/*
 * Draws a two-sided measuring ruler as a custom view. The constructor turns dimension resources
 * into pixel tick lengths and builds the line, text and tiled-hole paints, and onSizeChanged
 * prepares a background bitmap held in a static field that every instance shares. Each onDraw
 * paints that background and two strips of the hole tile around the vertical centre. It then reads
 * the shared preferences to pick one of four scale routines for the top edge (primary unit) and
 * one for the bottom edge (secondary unit), passing both the same mirror flag. Each routine turns
 * the page set through setRulerPage into a count of its smallest step, starts at the last numbered
 * mark at or before the left edge, and walks steps across the width plus 100 pixels, choosing tick
 * length from the step index. All four routines share the textPaint, path, textBounds and
 * labelText scratch state, so they run one after another on the drawing thread, as onDraw calls
 * them.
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
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.util.BitmapUtils;

import java.util.Locale;

/**
 * Keeps no record of what it drew: every invalidate recomputes both scales from pageOffset and
 * from the preferences as they stand at that moment, so a changed density, unit or flip setting
 * shows on the next draw.
 */
public class RulerView extends RelativeLayout {

  final            String  className        = getClass().getSimpleName();
  /**
   * Static, so one background serves every RulerView; onSizeChanged rebuilds it only when a view's
   * new size differs from the bitmap's own width or height, otherwise later instances reuse it.
   */
  private static   Bitmap  backgroundBitmap = null;
  /**
   * Logical page along the ruler: page n starts n view-widths from the zero mark, so 0 shows the
   * origin with the unit name at the leading edge. The scale maths also accepts negative pages.
   */
  private          int     pageOffset =       0;
  /**
   * Shared by every label, so each label sets its size before measuring; the centimetre scale
   * switches to the small font for values of 1000 and above and would otherwise leak that size
   * into later labels.
   */
  private          TextPaint textPaint =      null;
  /**
   * Scratch path reused for every label: it is reset, given one horizontal segment, and the label
   * is drawn along it.
   */
  private          Path    path =             new Path();
  /**
   * Holds the measured bounds of the current labelText; its width sets the path length and its
   * height pushes top-edge labels below their tick, because the y given is the text baseline.
   */
  private          Rect    textBounds =       new Rect();
  private          String labelText;
  private          Paint   linePaint =        null;
  private          Paint   tilePaint =        null;
  /**
   * Pixel height of one hole tile bitmap; onDraw makes each hole strip two tiles tall.
   */
  private          int     holeHeight =       0;

  /**
   * Defaults only; the constructor replaces each with its dimension resource in whole pixels.
   * lineTextDelta is the gap between the longest tick and its number, offsetYDelta how far every
   * tick root sits from its edge, the per-unit H1 values the shortest tick and h2Delta to h4Delta
   * the longer ones.
   */
  int lineTextDelta = 7;
  int offsetYDelta = 17;
  int mmH1Delta = 20;
  int inH1Delta = 17;
  int pxH1Delta = 13;
  int pcH1Delta = 17;
  int h2Delta = 30;
  int h3Delta = 40;
  int h4Delta = 53;

  public RulerView ( Context context ) {
    super ( context );
    // A ViewGroup skips onDraw unless this flag is cleared, and all ruler content is drawn there.
    setWillNotDraw ( false );
    setBackgroundColor ( Color.TRANSPARENT );

    // getDimension returns pixels for the current density; the int cast drops the fraction, so
    // 20.6 pixels becomes 20.
    lineTextDelta = (int) getResources().getDimension(R.dimen.RULER_LINE_TEXT_DELTA);
    offsetYDelta = (int) getResources().getDimension(R.dimen.RULER_OFFSET_Y_DELTA);
    mmH1Delta = (int) getResources().getDimension(R.dimen.RULER_MM_H1_DELTA);
    inH1Delta = (int) getResources().getDimension(R.dimen.RULER_IN_H1_DELTA);
    pxH1Delta = (int) getResources().getDimension(R.dimen.RULER_PX_H1_DELTA);
    pcH1Delta = (int) getResources().getDimension(R.dimen.RULER_PC_H1_DELTA);
    h2Delta = (int) getResources().getDimension(R.dimen.RULER_H2_DELTA);
    h3Delta = (int) getResources().getDimension(R.dimen.RULER_H3_DELTA);
    h4Delta = (int) getResources().getDimension(R.dimen.RULER_H4_DELTA);

    pageOffset = 0;

    // Initialize the paint
    linePaint = new Paint ( );
    // One paint draws every tick and, on the inch and pica scales, the full-width rules as well.
    linePaint.setColor ( ContextCompat.getColor(this.getContext(), R.color.RULER_PROTRACTOR_LINE_COLOR) );

    // Scale the line width for the pixel density.
    DisplayMetrics metrics = new DisplayMetrics();
    WindowManager windowManager = ( WindowManager ) context.getSystemService ( Context.WINDOW_SERVICE );
    windowManager.getDefaultDisplay().getMetrics ( metrics );
    // Stroke width follows density plus half a pixel: density 2.0 gives a 2.5 pixel line, density
    // 3.0 a 3.5 pixel line.
    linePaint.setStrokeWidth ( metrics.density + 0.5f );

    textPaint = new TextPaint ();
    textPaint.setSubpixelText ( true );
    textPaint.setColor ( ContextCompat.getColor(this.getContext(), R.color.RULER_PROTRACTOR_NUMBER_COLOR) );
    // The typeface is loaded from the app assets once per view and kept on the shared text paint.
    textPaint.setTypeface ( Typeface.createFromAsset(getContext().getAssets(), "fonts/Eurostile LT Medium.ttf" ) );
    // Centre alignment is what places text: numbers are drawn on a path twice their width centred
    // on the tick, so they centre over it, while unit names use a path exactly their width and so
    // sit flush against the edge where it starts.
    textPaint.setTextAlign ( Paint.Align.CENTER );
    textPaint.setAntiAlias ( true );
    textPaint.setTextSize ( getResources().getDimension(R.dimen.RULER_FONT_SIZE) );

    tilePaint = new Paint();
      // The cast needs the drawable to be a BitmapDrawable; its bitmap becomes a shader repeating
      // in both directions, so any rectangle filled with tilePaint shows the tile tiled across it.
      Bitmap tile = ( ( BitmapDrawable ) ContextCompat.getDrawable(getContext(), R.drawable.tile_hole) ).getBitmap();
    holeHeight = tile.getHeight();
    tilePaint.setShader( new BitmapShader ( tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT ) );

    path = new Path();
  }

  /**
   * draw the Centimeters ruler
   *
   * @param canvas  the Canvas to draw on
   * @param isBottom    whether to draw along the bottom edge
   * @param isFlipped   whether the ruler runs from right to left
   */
  void drawCentimeterScale ( Canvas canvas, boolean isBottom, boolean isFlipped ) {

    // Pixels per millimetre: the stored density in pixels per inch divided by 25.4, with
    // RulerActivity.getDefaultPpi as the fallback when nothing is stored. For example 254 pixels
    // per inch gives 10 pixels per millimetre.
    float units = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getFloat("SETTINGS_RULER_DPI_KEY", RulerActivity.getDefaultPpi(this.getContext())) / 25.4f;
    // Offset the ruler by the given page offset.
    float start = pageOffset * getWidth() / units;
    // start is the page's left edge in millimetres from the zero mark, and floor rather than
    // truncation keeps offset in 0 to under 10 even for negative pages. Example at 10 px/mm, width
    // 1080, page 1: start 108, firstUnitInRuler 10, offset 8, so centimetre mark 10 sits at startX
    // = -80. For page -1, start -108 floors to -11 with offset 2.
    float firstUnitInRuler = ( float ) Math.floor( start / 10 );
    float offset = start - ( firstUnitInRuler * 10 );

    float heightBase = offsetYDelta;
    int heightH1 = mmH1Delta;
    int heightH2 = h2Delta;
    int heightH3 = h3Delta;

    // Read fresh on every draw; the small size is chosen per label below for long numbers.
    int fontSize = ( int ) getResources().getDimension(R.dimen.RULER_FONT_SIZE);
    int fontSizeSmall = ( int ) getResources().getDimension(R.dimen.RULER_SMALL_FONT_SIZE);

    // The flipped branch computes the same positions as the unflipped one and mirrors each x as
    // getWidth() minus it, so counting runs leftwards from the right edge.
    if ( isFlipped ) {
      float startX = -offset * units;
      int cm = ( int ) firstUnitInRuler;
      // Ticks go on 100 pixels past the far edge, so numbers centred on ticks just beyond it still
      // show their visible part.
      int endX = getWidth() + 100;

      // i counts millimetres from the first centimetre mark; the mark's unmirrored x is i * units
      // + startX and the loop stops once that exceeds endX.
      for ( int i = 0; i * units + startX <= endX; ++i ) {

        if ( isBottom ) {
          int height = heightH3;
          // Every tenth step is a whole centimetre with the longest tick, every fifth a
          // half-centimetre with the middle tick, the rest millimetres with the shortest.
          if ( i % 10 == 0 ) {
            // On any page but 0 the mark at i == 0 is numbered even though it usually lies left of
            // the view and is only partly visible.
            if ( i != 0 || pageOffset != 0 ) {            // don't print the first number if we start at the zero mark.
              // Past 10000 only steps with i a multiple of 20 are numbered, every second
              // centimetre counted from the page's first mark, halving the number of long labels.
              if ( cm <= 10000 || ( cm > 10000 && ( i % 20 == 0 ) ) ) {
                float x = getWidth() - ( startX + i * units );
                // Values of 1000 and more take the small font size.
                textPaint.setTextSize ( cm >= 1000 ? fontSizeSmall : fontSize );
                labelText = String.format( Locale.US, "%d", cm );
                textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
                // Bottom-edge numbers sit lineTextDelta above the tip of the longest tick, which
                // reaches up to getHeight() - heightBase - heightH3.
                float y = ( getHeight() - heightBase - heightH3 ) - lineTextDelta;
                path.reset();
                path.moveTo( x - textBounds.width(), y);
                path.lineTo( x + textBounds.width(), y);
                canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
              }
            }
            // cm advances at each whole centimetre, numbered or not, so at step i = 10k it holds
            // firstUnitInRuler + k; in the page-1 example it reads 10 at i = 0 and 11 at i = 10.
            cm++;
            if (i == 0 && pageOffset == 0) {      // Print out the units only if we start at zero
              // Flipped, the zero mark is at the right edge, so the unit name's path ends exactly
              // at getWidth() and the text sits flush against it.
              float x = getWidth();
              textPaint.setTextSize (fontSize);
              labelText = "cm";
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              float y = ( getHeight() - ( heightBase + heightH3 ) - lineTextDelta);
              path.reset();
              path.moveTo ( x - textBounds.width(), y);
              path.lineTo ( x, y);
              canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
            }
          } else if ( i % 5 == 0 ) {
            height = heightH2;
          } else {
            height = heightH1;
          }
          // Bottom ticks grow upward from getHeight() - heightBase by the chosen height.
          canvas.drawLine((getWidth() - ( i * units + startX)), getHeight() + 0 - heightBase, (getWidth() - ( i * units + startX)), getHeight() - height - heightBase, linePaint);
        } else {        // this is the top
          int height = heightH3;
          if ( i % 10 == 0 ) {
            if ( i != 0 || pageOffset != 0 ) {    // don't print the first number if we start at the zero mark.
              if ( cm <= 10000 || ( cm > 10000 && ( i % 20 == 0 ) ) ) {
                // Same mirrored x as the bottom edge, so top and bottom centimetre marks line up
                // when both edges use this scale.
                float x = getWidth() - ( startX + i * units );
                textPaint.setTextSize ( cm >= 1000 ? fontSizeSmall : fontSize );
                labelText = String.format( Locale.US, "%d", cm);
                textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
                // Top-edge numbers hang below the longest tick; the text height is added because y
                // is the baseline, not the top of the glyphs.
                float y = ( heightBase + heightH3 + textBounds.height() + lineTextDelta);
                path.reset();
                path.moveTo ( x - textBounds.width(), y);
                path.lineTo ( x + textBounds.width(), y);
                canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
              }
            }
            cm++;
            if (i == 0 && pageOffset == 0) {  // Print out the units only if we start at zero
              // Top-edge unit name, again flush against the right edge at the zero mark.
              float x = getWidth();
              textPaint.setTextSize ( fontSize );
              labelText = "cm";
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              float y = ( heightBase + heightH3 + textBounds.height() + lineTextDelta);
              path.reset();
              path.moveTo ( x - textBounds.width(), y);
              path.lineTo ( x, y);
              canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
            }
          } else if ( i % 5 == 0 ) {
            height = heightH2;
          } else {
            height = heightH1;
          }
          // Top ticks grow downward from heightBase by the chosen height.
          canvas.drawLine (( getWidth() - ( i * units + startX )), heightBase, ( getWidth() - ( i * units + startX )), height + heightBase, linePaint);
        }
      }
    } else {
      // Unflipped, x is used as computed, so numbering increases to the right.
      float startX = -offset * units;
      int cm = ( int ) firstUnitInRuler;
      int endX = getWidth() + 100;

      for ( int i = 0; i * units + startX <= endX; ++i ) {

        if ( isBottom ) {
          int height = heightH3;
          if ( i % 10 == 0 ) {
            if ( i != 0 || pageOffset != 0 ) {              // don't print the first number if we start at the zero mark.
              if ( cm <= 10000 || ( cm > 10000 && ( i % 20 == 0 ) ) ) {
                // The number is centred on its tick at x = startX + i * units.
                float x = ( startX + i * units );
                textPaint.setTextSize ( cm >= 1000 ? fontSizeSmall : fontSize );
                labelText = String.format( Locale.US, "%d", cm);
                textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
                float y = ( getHeight() - ( heightBase + heightH3 ) - lineTextDelta);
                path.reset();
                path.moveTo ( x - textBounds.width(), y);
                path.lineTo ( x + textBounds.width(), y);
                canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
              }
            }
            // Same counter rule as the flipped branch: one increment per whole centimetre.
            cm++;
            if (i == 0 && pageOffset == 0) {      // Print out the units only if we start at zero
              textPaint.setTextSize (fontSize);
              labelText = "cm";
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              float y = ( getHeight() - ( heightBase + heightH3 ) - lineTextDelta);
              path.reset();
              // Unflipped, the zero mark is at x = 0, so the unit name starts at the left edge.
              path.moveTo ( 0, y);
              path.lineTo ( 0 + textBounds.width(), y);
              canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
            }
          } else if ( i % 5 == 0 ) {
            height = heightH2;
          } else {
            height = heightH1;
          }
          // Bottom tick for the unflipped scale, rooted at getHeight() - heightBase.
          canvas.drawLine (( startX + i * units ), getHeight() + 0 - heightBase, ( startX + i * units), getHeight() - height - heightBase, linePaint );
        } else {
          int height = heightH3;
          if ( i % 10 == 0 ) {
            if ( i != 0 || pageOffset != 0 ) {            // don't print the first number if we start at the zero mark.
              if ( cm <= 10000 || ( cm > 10000 && ( i % 20 == 0 ) ) ) {
                // Top-edge unflipped number, centred on its tick.
                float x = ( startX + i * units );
                textPaint.setTextSize ( cm >= 1000 ? fontSizeSmall : fontSize );
                labelText = String.format( Locale.US, "%d", cm );
                textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
                // Baseline below the longest top tick, as in the flipped top branch.
                float y = ( heightBase + heightH3 + textBounds.height() + lineTextDelta);
                path.reset();
                path.moveTo ( x - textBounds.width(), y);
                path.lineTo ( x + textBounds.width(), y);
                canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
              }
            }
            cm++;
            if (i == 0 && pageOffset == 0) {      // Print out the units only if we start at zero
              textPaint.setTextSize (fontSize);
              labelText = "cm";
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              float y = ( heightBase + heightH3 + textBounds.height() + lineTextDelta);
              path.reset();
              // Unit name flush with the left edge on the top scale.
              path.moveTo ( 0, y);
              path.lineTo ( 0 + textBounds.width(), y);
              canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );            }
          } else if ( i % 5 == 0 ) {
            height = heightH2;
          } else {
            height = heightH1;
          }
          // Top tick for the unflipped scale, rooted at heightBase.
          canvas.drawLine( ( startX + i * units ), 0 + heightBase, ( startX + i * units), height + heightBase, linePaint );
        }
      }
    }
  }

  /**
   * draw the Inches ruler
   *
   * @param canvas  the Canvas to draw on
   * @param isBottom    whether to draw along the bottom edge
   * @param isFlipped   whether the ruler runs from right to left
   */
  void drawInchScale ( Canvas canvas, boolean isBottom, boolean isFlipped ) {

    // Pixels per sixteenth of an inch: 160 pixels per inch gives 10. start then counts sixteenths
    // from the zero mark, firstUnitInRuler whole inches.
    float units = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getFloat("SETTINGS_RULER_DPI_KEY", RulerActivity.getDefaultPpi(this.getContext())) / 16;
    // Offset the ruler by the given page offset.
    float start = pageOffset * getWidth() / units;
    // Example at 10 pixels per step, width 1080, page 1: start 108, floor(108 / 16) = 6, offset
    // 12, startX = -120, so inch 6 is at x = -120 and inch 7 at x = 40.
    float firstUnitInRuler = ( float ) Math.floor( start / 16 );
    float offset = start - ( firstUnitInRuler * 16 );

    float heightBase = offsetYDelta;
    int heightH1 = inH1Delta;
    int heightH2 = h2Delta;
    int heightH3 = h3Delta;
    int heightH4 = h4Delta;

    int fontSize = ( int ) getResources().getDimension(R.dimen.RULER_FONT_SIZE);
    // One endX serves both edges and both directions, giving the same 100-pixel overrun as the
    // other scales.
    int endX = getWidth() + 100;

    if ( isFlipped ) {
      float startX = -offset * units;
      // inches is the whole-inch count for the mark at i == 0 and rises by one every 16 steps.
      int inches = ( int ) firstUnitInRuler;
      if ( isBottom ) {
        for ( int i = 0; i * units + startX <= endX; ++i ) {

          int height = heightH4;
          // Tests run from the largest divisor down, so a whole-inch step is not taken for a half:
          // 16 gives the inch tick, 8 the half-inch, 2 the eighth, odd steps the sixteenth.
          if ( i % 16 == 0 ) {
            if ( i != 0 || pageOffset != 0 ) {            // don't print the first number if we start at the zero mark.
              float x = getWidth() - ( startX + i * units );
              textPaint.setTextSize (fontSize);
              labelText = String.format( Locale.US, "%d", inches );
              textPaint.getTextBounds(labelText, 0, labelText.length(), textBounds );
              // Bottom-edge numbers sit lineTextDelta above the inch tick, the longest on this
              // scale.
              float y = getHeight() - heightBase - heightH4 - lineTextDelta;
              path.reset();
              path.moveTo ( x - textBounds.width(), y);
              path.lineTo ( x + textBounds.width(), y);
              canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
            }
            // Advanced after numbering so the value drawn belongs to this step and the next
            // whole-inch step gets the following inch.
            inches++;

            if ( i == 0 && pageOffset == 0) {      // Print out the units only if we start at zero
              // The word inch ends at the right edge where the flipped zero mark is.
              float x = getWidth();
              textPaint.setTextSize ( fontSize );
              labelText = "inch";
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              float y = getHeight() - heightBase - heightH4 - lineTextDelta;
              path.reset();
              path.moveTo ( x - textBounds.width(), y);
              path.lineTo ( x, y);
              canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
            }
          } else if ( i % 8 == 0 ) {
            height = heightH3;
          } else if ( i % 2 == 0 ) {
            height = heightH2;
          } else {
            height = heightH1;
          }
          // Mirrored bottom tick rooted at getHeight() - heightBase.
          canvas.drawLine ( ( getWidth() - ( i * units + startX ) ), getHeight() + 0 - heightBase, ( getWidth() - ( i * units + startX ) ), getHeight() - height - heightBase, linePaint );
        }
        // Unlike the centimetre and pixel scales, the inch scale also rules three full-width lines
        // at the tick roots and at the first and second tick lengths.
        canvas.drawLine( 0, getHeight() + 0 - heightBase, getWidth(), getHeight() + 0 - heightBase, linePaint );
        canvas.drawLine( 0, getHeight() -  heightH1 - heightBase, getWidth(), getHeight() -  heightH1 - heightBase, linePaint );
        canvas.drawLine( 0, getHeight() -  heightH2 - heightBase, getWidth(), getHeight() -  heightH2 - heightBase, linePaint );
      } else {
        for ( int i = 0; i * units + startX <= endX; ++i ) {

          int height = heightH4;
          if (i % 16 == 0) {
            if ( i != 0 || pageOffset != 0 ) {            // don't print the first number if we start at the zero mark.
              float x = getWidth() - ( startX + i * units );
              textPaint.setTextSize ( fontSize );
              labelText = String.format( Locale.US, "%d", inches );
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              // Top-edge number baseline below the inch tick plus the text height.
              float y = ( heightBase + heightH4 + textBounds.height() + lineTextDelta);
              path.reset();
              path.moveTo ( x - textBounds.width(), y);
              path.lineTo ( x + textBounds.width(), y);
              canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
            }
            // Same counting as the bottom edge.
            inches++;

            if ( i == 0 && pageOffset == 0) {      // Print out the units only if we start at zero
              float x = getWidth();
              textPaint.setTextSize ( fontSize );
              labelText = "inch";
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              float y = ( heightBase + heightH4 + textBounds.height() + lineTextDelta);
              path.reset();
              path.moveTo ( x - textBounds.width(), y);
              path.lineTo ( x, y);
              canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
            }
          } else if ( i % 8 == 0 ) {
            height = heightH3;
          } else if ( i % 2 == 0 ) {
            height = heightH2;
          } else {
            height = heightH1;
          }
          // Mirrored top tick rooted at heightBase.
          canvas.drawLine( (getWidth() - ( i * units + startX )), 0 + heightBase, (getWidth() - ( i * units + startX )), height + heightBase, linePaint );
        }
        // Full-width rules for the top edge, measured down from heightBase.
        canvas.drawLine(0, 0 + heightBase, getWidth(), 0 + heightBase, linePaint );
        canvas.drawLine(0, heightH1 + heightBase, getWidth(), heightH1 + heightBase, linePaint );
        canvas.drawLine(0, heightH2 + heightBase, getWidth(), heightH2 + heightBase, linePaint );
      }
    } else {
      float startX = -offset * units;
      int inches = ( int ) firstUnitInRuler;
      if ( isBottom ) {
        for ( int i = 0; i * units + startX <= endX; ++i ) {

          int height = heightH4;
          if ( i % 16 == 0 ) {
            if ( i != 0 || pageOffset != 0 ) {            // don't print the first number if we start at the zero mark.
              // Unflipped x for the number, centred on its tick.
              float x = startX + i * units;
              textPaint.setTextSize ( fontSize );
              labelText = String.format( Locale.US, "%d", inches );
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              float y = getHeight() - heightBase - heightH4 - lineTextDelta;
              path.reset();
              path.moveTo ( x - textBounds.width(), y);
              path.lineTo ( x + textBounds.width(), y);
              canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
            }
            inches++;

            if ( i == 0 && pageOffset == 0) {      // Print out the units only if we start at zero
              textPaint.setTextSize ( fontSize );
              labelText = "inch";
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              float y = getHeight() - heightBase - heightH4 - lineTextDelta;
              path.reset();
              // The word inch starts at the left edge where the unflipped zero mark is.
              path.moveTo ( 0, y);
              path.lineTo ( 0 + textBounds.width(), y);
              canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
            }
          } else if ( i % 8 == 0 ) {
            height = heightH3;
          } else if ( i % 2 == 0 ) {
            height = heightH2;
          } else {
            height = heightH1;
          }
          // Unflipped bottom tick.
          canvas.drawLine ( (startX + i * units), getHeight() + 0 - heightBase, (startX + i * units), getHeight() - height - heightBase, linePaint);
        }
        // Bottom full-width rules, measured up from getHeight() - heightBase.
        canvas.drawLine ( 0, getHeight() + 0 - heightBase, getWidth(), getHeight() + 0 - heightBase, linePaint );
        canvas.drawLine ( 0, getHeight() - heightH1 - heightBase, getWidth(), getHeight() - heightH1 - heightBase, linePaint );
        canvas.drawLine ( 0, getHeight() - heightH2 - heightBase, getWidth(), getHeight() - heightH2 - heightBase, linePaint );
      } else {
        for ( int i = 0; i * units + startX <= endX; ++i ) {

          int height = heightH4;
          if ( i % 16 == 0 ) {
            if ( i != 0 || pageOffset != 0 ) {            // don't print the first number if we start at the zero mark.
              float x = startX + i * units;
              textPaint.setTextSize ( fontSize );
              labelText = String.format( Locale.US, "%d", inches );
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              // Unflipped top-edge number below the inch tick.
              float y = heightBase + heightH4 + textBounds.height() + lineTextDelta;
              path.reset();
              path.moveTo ( x - textBounds.width(), y);
              path.lineTo ( x + textBounds.width(), y);
              canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
            }
            inches++;

            if ( i == 0 && pageOffset == 0) {      // Print out the units only if we start at zero
              textPaint.setTextSize ( fontSize );
              labelText = "inch";
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              float y = heightBase + heightH4 + textBounds.height() + lineTextDelta;
              path.reset();
              // Unit name flush left on the top edge.
              path.moveTo ( 0, y);
              path.lineTo ( 0 + textBounds.width(), y);
              canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
            }
          } else if ( i % 8 == 0 ) {
            height = heightH3;
          } else if ( i % 2 == 0 ) {
            height = heightH2;
          } else {
            height = heightH1;
          }
          // Unflipped top tick.
          canvas.drawLine ( (startX + i * units), 0 + heightBase, (startX + i * units), height + heightBase, linePaint);
        }
        // Top full-width rules at the roots and the first two tick lengths.
        canvas.drawLine ( 0, 0 + heightBase, getWidth(), 0 + heightBase, linePaint );
        canvas.drawLine ( 0, heightH1 + heightBase, getWidth(), heightH1 + heightBase, linePaint );
        canvas.drawLine ( 0, heightH2 + heightBase, getWidth(), heightH2 + heightBase, linePaint );
      }
    }
  }

  /**
   * draw the PIXEL ruler
   *
   * @param canvas  the Canvas to draw on
   * @param isBottom    whether to draw along the bottom edge
   * @param isFlipped   whether the ruler runs from right to left
   */
  void drawPixelScale ( Canvas canvas, boolean isBottom, boolean isFlipped ) {

    // Each step is 2 view pixels whatever the density setting, so this scale counts screen pixels
    // rather than physical length.
    float units = 2.0f;
    // Offset the Pixel ruler by the given page offset
    float start = pageOffset * getWidth() / units;
    // Groups of 50 steps are 100 pixels and firstUnitInRuler indexes them. Example: width 1080,
    // page 1: start 540 steps, group 10, offset 40, startX = -80, so i = 0 sits at x = -80 and is
    // numbered 1000, which is 1080 - 80 counted from the zero mark.
    float firstUnitInRuler = ( float ) Math.floor( start / 50 );
    float offset = start - ( firstUnitInRuler * 50 );

    float heightBase = offsetYDelta;
    int heightH1 = pxH1Delta;
    int heightH2 = h2Delta;
    int heightH3 = h3Delta;
    int fontSize = ( int ) getResources().getDimension(R.dimen.RULER_FONT_SIZE);

    int endX = getWidth() + 100;
    if ( isFlipped ) {
      float startX = -offset * units;
      // px holds the current 100-pixel group index; the printed value is px * 100.
      int px = ( int ) firstUnitInRuler;

      for ( int i = 0; i * units + startX <= endX; ++i ) {

        if ( isBottom ) {
          int height = heightH3;
          // Every 25 steps (50 pixels) gets the longest tick, every 5 (10 pixels) the middle one,
          // the rest (2 pixels) the shortest; only the 50-step marks (100 pixels) are numbered.
          if ( i % 25 == 0 ) {
            if ( i != 0 || pageOffset != 0 ) {                            // don't print the first number if we start at the zero mark.
              if ( i % 50 == 0 ) {
                float x = getWidth() - ( startX + i * units );
                textPaint.setTextSize ( fontSize );
                // The number is the group index times 100, so in the example it reads 1000, then
                // 1100 at i = 50.
                labelText = String.format( Locale.US, "%d", px * 100 );
                textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
                float y = ( getHeight() - heightBase - heightH3 - lineTextDelta);
                path.reset();
                path.moveTo (( x - textBounds.width()), y);
                path.lineTo (( x + textBounds.width()), y);
                canvas.drawTextOnPath( labelText, path, 0, 0, textPaint );
              }
            }
            // px advances only at 100-pixel marks, so the 50-pixel marks that also enter this
            // branch leave it unchanged.
            if ( i % 50 == 0 ) {
              px++;
            }

            if ( i == 0 && pageOffset == 0) {      // Print out the units only if we start at zero
              // Flipped unit name flush with the right edge.
              float x = getWidth();
              textPaint.setTextSize ( fontSize );
              labelText = "px";
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              float y = ( getHeight() - ( heightBase + heightH3 ) - lineTextDelta);
              path.reset();
              path.moveTo (( x - textBounds.width()), y);
              path.lineTo (( x), y);
              canvas.drawTextOnPath( labelText, path, 0, 0, textPaint );
            }
          } else if ( i % 5 == 0 ) {
            height = heightH2;
          } else {
            height = heightH1;
          }
          // Mirrored bottom tick; this scale rules no full-width lines.
          canvas.drawLine(( getWidth() - ( i * units + startX)), getHeight() + 0 - heightBase, ( getWidth() - ( i * units + startX )), getHeight() - height - heightBase, linePaint );
        } else {        // this is the top
          int height = heightH3;
          if ( i % 25 == 0 ) {
            if ( i != 0 || pageOffset != 0 ) {              // don't print the first number if we start at the zero mark.
              if ( i % 50 == 0 ) {
                // Mirrored top-edge number over the 100-pixel mark.
                float x = getWidth() - ( startX + i * units );
                textPaint.setTextSize ( fontSize );
                labelText = String.format( Locale.US, "%d", px * 100 );
                textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
                float y = ( heightBase + heightH3 + textBounds.height() + lineTextDelta);
                path.reset();
                path.moveTo (( x - textBounds.width()), y);
                path.lineTo (( x + textBounds.width()), y);
                canvas.drawTextOnPath( labelText, path, 0, 0, textPaint );
              }
            }
            // Same rule as the bottom edge: only 100-pixel marks move the counter.
            if ( i % 50 == 0 ) {
              px++;
            }

            if ( i == 0 && pageOffset == 0) {  // Print out the units only if we start at zero
              float x = getWidth();
              textPaint.setTextSize ( fontSize );
              labelText = "px";
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              float y = ( heightBase + heightH3 + textBounds.height() + lineTextDelta);
              path.reset();
              path.moveTo (( x - textBounds.width()), y);
              path.lineTo (( x), y);
              canvas.drawTextOnPath( labelText, path, 0, 0, textPaint );
            }
          } else if ( i % 5 == 0 ) {
            height = heightH2;
          } else {
            height = heightH1;
          }
          // Mirrored top tick rooted at heightBase.
          canvas.drawLine ((getWidth() - ( i * units + startX)), heightBase,(getWidth() - ( i * units + startX)), height + heightBase, linePaint );
        }
      }
    } else {
      float startX = -offset * units;
      // Unflipped counter starts from the same group index as the flipped one.
      int px = ( int ) firstUnitInRuler;

      for ( int i = 0; i * units + startX <= endX; ++i ) {

        if ( isBottom ) {
          int height = heightH3;
          if ( i % 25 == 0 ) {
            if ( i != 0 || pageOffset != 0 ) {              // don't print the first number if we start at the zero mark.
              if ( i % 50 == 0 ) {
                // Unflipped number centred on its 100-pixel tick.
                float x = startX + i * units;
                textPaint.setTextSize ( fontSize );
                labelText = String.format( Locale.US, "%d", px * 100 );
                textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
                float y = getHeight() - ( heightBase + heightH3 ) - lineTextDelta;
                path.reset();
                path.moveTo ( x - textBounds.width(), y);
                path.lineTo ( x + textBounds.width(), y);
                canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
              }
            }
            // Only 100-pixel marks move the counter.
            if ( i % 50 == 0 ) {
              px++;
            }

            if ( i == 0 && pageOffset == 0) {      // Print out the units only if we start at zero
              textPaint.setTextSize ( fontSize );
              labelText = "px";
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              float y = getHeight() - ( heightBase + heightH3 ) - lineTextDelta;
              path.reset();
              // Unit name flush with the left edge at the unflipped zero mark.
              path.moveTo ( 0, y);
              path.lineTo ( 0 + textBounds.width(), y);
              canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
            }
          } else if ( i % 5 == 0 ) {
            height = heightH2;
          } else {
            height = heightH1;
          }
          // Unflipped bottom tick.
          canvas.drawLine ( ( startX + i * units), getHeight() + 0 - heightBase, ( startX + i * units), getHeight() - height - heightBase, linePaint );
        } else {
          int height = heightH3;
          if ( i % 25 == 0 ) {
            if ( i != 0 || pageOffset != 0 ) {              // don't print the first number if we start at the zero mark.
              if ( i % 50 == 0 ) {
                // Unflipped top-edge number.
                float x = startX + i * units;
                textPaint.setTextSize ( fontSize );
                labelText = String.format( Locale.US, "%d", px * 100 );
                textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
                float y = heightBase + heightH3 + textBounds.height() + lineTextDelta;
                path.reset();
                path.moveTo ( x - textBounds.width(), y);
                path.lineTo ( x + textBounds.width(), y);
                canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
              }
            }
            // The 50-pixel marks also enter this branch and must not move the counter.
            if ( i % 50 == 0 ) {
              px++;
            }

            if ( i == 0 && pageOffset == 0) {      // Print out the units only if we start at zero
              textPaint.setTextSize ( fontSize );
              labelText = "px";
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              float y = heightBase + heightH3 + textBounds.height() + lineTextDelta;
              path.reset();
              path.moveTo ( 0, y);
              path.lineTo ( 0 + textBounds.width(), y);
              canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
            }
          } else if ( i % 5 == 0 ) {
            height = heightH2;
          } else {
            height = heightH1;
          }
          // Unflipped top tick.
          canvas.drawLine( ( startX + i * units), 0 + heightBase, ( startX + i * units), height + heightBase, linePaint );
        }
      }
    }
  }

  /**
   * draw the Picas ruler
   *
   * @param canvas  the Canvas to draw on
   * @param isBottom    whether to draw along the bottom edge
   * @param isFlipped   whether the ruler runs from right to left
   */
  void drawPicaScale ( Canvas canvas, boolean isBottom, boolean isFlipped ) {

    // Each step is a twelfth of an inch at the stored density; the numbering below rises by 10
    // every 20 steps, so one numbered unit spans two steps.
    float units = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getFloat("SETTINGS_RULER_DPI_KEY", RulerActivity.getDefaultPpi(this.getContext())) / 12;
    // Offset the Pica ruler by the given page offset
    float start = pageOffset * getWidth() / units;
    // Groups of 20 steps are indexed by firstUnitInRuler. Example at 120 pixels per inch (10 per
    // step), width 1080, page 1: start 108, group 5, offset 8, startX = -80; i = 0 is numbered 50
    // at x = -80 and i = 10 is numbered 55.
    float firstUnitInRuler = ( float ) Math.floor( start / 20 );
    float offset = start - ( firstUnitInRuler * 20 );

    float heightBase = offsetYDelta;
    int heightH1 = pcH1Delta;
    int heightH2 = h2Delta;
    int heightH3 = h3Delta;
    int heightH4 = h4Delta;
    int fontSize = (int) getResources().getDimension(R.dimen.RULER_FONT_SIZE);

    int endX = getWidth() + 100;
    if ( isFlipped ) {
      float startX = -offset * units;
      // pica is the group index for the mark at i == 0; labels print it times 10.
      int pica = ( int ) firstUnitInRuler;
      if ( isBottom ) {
        for ( int i = 0; i * units + startX <= endX; ++i ) {

          int height = heightH4;
          // Every 20 steps gets the longest tick with number pica * 10, every 10 steps the next
          // tick with a halfway number, even steps the middle tick, odd steps the shortest.
          if ( i % 20 == 0 ) {
            if ( i != 0 || pageOffset != 0 ) {
              float x = getWidth() - ( startX + i * units );
              textPaint.setTextSize ( fontSize );
              labelText = String.format( Locale.US, "%d", pica * 10 );
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              float y = (getHeight() - heightH4 - heightBase) - lineTextDelta;
              path.reset();
              path.moveTo ( x - textBounds.width(), y);
              path.lineTo ( x + textBounds.width(), y);
              canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
            }
            // Must run before the i % 10 branch of later steps, because that branch prints pica *
            // 10 - 5 and relies on pica already pointing at the next group: with pica 5 the mark
            // at i = 0 reads 50, then i = 10 reads 6 * 10 - 5 = 55.
            pica++;

            if ( i == 0 && pageOffset == 0) {      // Print out the units only if we start at zero
              // The word pica ends at the right edge where the flipped zero mark is.
              float x = getWidth();
              textPaint.setTextSize ( fontSize );
              labelText = "pica";
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              float y = getHeight() - ( heightH4 + heightBase ) - lineTextDelta;
              path.reset();
              path.moveTo ( x - textBounds.width(), y);
              path.lineTo ( x, y);
              canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
            }
          } else if ( i % 10 == 0 ) {
            if ( i != 0 || pageOffset != 0 ) {
              float x = getWidth() - ( startX + i * units );
              textPaint.setTextSize ( fontSize );
              // Halfway number between two group marks, five below the next group's value.
              labelText = String.format( Locale.US, "%d", pica * 10 - 5 );
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              float y = ( ( float ) getHeight() - heightH4 - heightBase ) - lineTextDelta;
              path.reset();
              path.moveTo ( x - textBounds.width(), y);
              path.lineTo ( x + textBounds.width(), y);
              canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
              height = heightH3;
            } else {
              height = heightH3;
            }
          } else if ( i % 2 == 0 ) {
            height = heightH2;
          } else {
            height = heightH1;
          }
          // Mirrored bottom tick rooted at getHeight() - heightBase.
          canvas.drawLine ( ( getWidth() - ( i * units + startX ) ), getHeight() + 0 - heightBase, ( getWidth() - ( i * units + startX ) ), getHeight() - height - heightBase, linePaint );
        }
        // Like the inch scale, the pica scale rules three full-width lines at the tick roots and
        // at the first two tick lengths.
        canvas.drawLine( 0, getHeight() + 0 - heightBase, getWidth(), getHeight() + 0 - heightBase, linePaint );
        canvas.drawLine( 0, getHeight() - heightH1 - heightBase, getWidth(), getHeight() -  heightH1 - heightBase, linePaint );
        canvas.drawLine( 0, getHeight() - heightH2 - heightBase, getWidth(), getHeight() -  heightH2 - heightBase, linePaint );
      } else {
        for ( int i = 0; i * units + startX <= endX; ++i ) {

          int height = heightH4;
          if ( i % 20 == 0 ) {
            if ( i != 0 || pageOffset != 0 ) {
              float x = getWidth() - ( startX + i * units );
              textPaint.setTextSize ( fontSize );
              labelText = String.format( Locale.US, "%d", pica * 10 );
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              // Top-edge number baseline below the longest tick plus the text height.
              float y = heightH4 + heightBase + textBounds.height() + lineTextDelta;
              path.reset();
              path.moveTo ( x - textBounds.width(), y);
              path.lineTo ( x + textBounds.width(), y);
              canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
            }
            // Same ordering as the bottom edge, so halfway numbers read five less than the next
            // group.
            pica++;

            if ( i == 0 && pageOffset == 0) {      // Print out the units only if we start at zero
              float x = getWidth();
              textPaint.setTextSize ( fontSize );
              labelText = "pica";
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              float y = heightH4 + heightBase + textBounds.height() + lineTextDelta;
              path.reset();
              path.moveTo ( x - textBounds.width(), y);
              path.lineTo ( x, y);
              canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
            }
          } else if ( i % 10 == 0 ) {
            if ( i != 0 || pageOffset != 0 ) {
              float x = getWidth() - ( startX + i * units );
              textPaint.setTextSize ( fontSize );
              // Top-edge halfway number on the mirrored scale.
              labelText = String.format( Locale.US, "%d", pica * 10 - 5 );
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              float y = heightH4 + heightBase + textBounds.height() + lineTextDelta;
              path.reset();
              path.moveTo ( x - textBounds.width(), y);
              path.lineTo ( x + textBounds.width(), y);
              canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
              height = heightH3;
            } else {
              height = heightH3;
            }
          } else if ( i % 2 == 0 ) {
            height = heightH2;
          } else {
            height = heightH1;
          }
          // Mirrored top tick rooted at heightBase.
          canvas.drawLine( ( getWidth() - ( i * units + startX ) ), 0 + heightBase, ( getWidth() - ( i * units + startX ) ), height + heightBase, linePaint );
        }
        // Top full-width rules measured down from heightBase.
        canvas.drawLine(0, 0 + heightBase, getWidth(), 0 + heightBase, linePaint );
        canvas.drawLine(0, heightH1 + heightBase, getWidth(), heightH1 + heightBase, linePaint );
        canvas.drawLine(0, heightH2 + heightBase, getWidth(), heightH2 + heightBase, linePaint );
      }
    } else {
      float startX = -offset * units;
      int pica = ( int ) firstUnitInRuler;
      if ( isBottom ) {
        for ( int i = 0; i * units + startX <= endX; ++i ) {

          int height = heightH4;
          if ( i % 20 == 0 ) {
            if ( i != 0 || pageOffset != 0 ) {
              // Unflipped x for the group number.
              float x = startX + i * units;
              textPaint.setTextSize ( fontSize );
              labelText = String.format( Locale.US, "%d", pica * 10 );
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              float y = getHeight() - heightH4 - heightBase - lineTextDelta;
              path.reset();
              path.moveTo ( x - textBounds.width(), y);
              path.lineTo ( x + textBounds.width(), y);
              canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
            }
            pica++;

            if ( i == 0 && pageOffset == 0) {      // Print out the units only if we start at zero
              textPaint.setTextSize ( fontSize );
              labelText = "pica";
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              float y = getHeight() - heightH4 - heightBase - lineTextDelta;
              path.reset();
              // Unit name flush with the left edge at the unflipped zero mark.
              path.moveTo ( 0, y);
              path.lineTo ( 0 + textBounds.width(), y);
              canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
            }
          } else if ( i % 10 == 0 ) {
            if ( i != 0 || pageOffset != 0 ) {
              float x = startX + i * units;
              textPaint.setTextSize ( fontSize );
              // Unflipped halfway number, five below the next group's value.
              labelText = String.format( Locale.US, "%d", pica * 10 - 5 );
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              float y = getHeight() - heightH4 - heightBase - lineTextDelta;
              path.reset();
              path.moveTo ( x - textBounds.width(), y);
              path.lineTo ( x + textBounds.width(), y);
              canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
              height = heightH3;
            } else {
              height = heightH3;
            }
          } else if ( i % 2 == 0 ) {
            height = heightH2;
          } else {
            height = heightH1;
          }
          // Unflipped bottom tick.
          canvas.drawLine ( ( startX + i * units), getHeight() + 0 - heightBase, ( startX + i * units), getHeight() - height - heightBase, linePaint );
        }
        // Bottom full-width rules measured up from getHeight() - heightBase.
        canvas.drawLine ( 0, getHeight() + 0 - heightBase, getWidth(), getHeight() + 0 - heightBase, linePaint );
        canvas.drawLine ( 0, getHeight() - heightH1 - heightBase, getWidth(), getHeight() - heightH1 - heightBase, linePaint );
        canvas.drawLine ( 0, getHeight() - heightH2 - heightBase, getWidth(), getHeight() - heightH2 - heightBase, linePaint );
      } else {
        for ( int i = 0; i * units + startX <= endX; ++i ) {

          int height = heightH4;
          if ( i % 20 == 0 ) {
            if ( i != 0 || pageOffset != 0 ) {
              float x = startX + i * units;
              textPaint.setTextSize ( fontSize );
              labelText = String.format( Locale.US, "%d", pica * 10 );
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              // Unflipped top-edge group number below the longest tick.
              float y = heightH4 + heightBase + textBounds.height() + lineTextDelta;
              path.reset();
              path.moveTo ( x - textBounds.width(), y);
              path.lineTo ( x + textBounds.width(), y);
              canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
            }
            pica++;

            if ( i == 0 && pageOffset == 0) {      // Print out the units only if we start at zero
              textPaint.setTextSize ( fontSize );
              labelText = "pica";
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              float y = heightH4 + heightBase + textBounds.height() + lineTextDelta;
              path.reset();
              path.moveTo ( 0, y);
              path.lineTo ( 0 + textBounds.width(), y);
              canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
            }
          } else if ( i % 10 == 0 ) {
            if ( i != 0 || pageOffset != 0 ) {
              float x = startX + i * units;
              textPaint.setTextSize ( fontSize );
              // Unflipped top-edge halfway number.
              labelText = String.format( Locale.US, "%d", pica * 10 - 5 );
              textPaint.getTextBounds ( labelText, 0, labelText.length(), textBounds );
              float y = heightH4 + heightBase + textBounds.height() + lineTextDelta;
              path.reset();
              path.moveTo ( x - textBounds.width(), y);
              path.lineTo ( x + textBounds.width(), y);
              canvas.drawTextOnPath ( labelText, path, 0, 0, textPaint );
              height = heightH3;
            } else {
              height = heightH3;
            }
          } else if ( i % 2 == 0 ) {
            height = heightH2;
          } else {
            height = heightH1;
          }
          // Unflipped top tick.
          canvas.drawLine ( ( startX + i * units), 0 + heightBase, ( startX + i * units ), height + heightBase, linePaint );
        }
        // Top full-width rules for the unflipped pica scale.
        canvas.drawLine(0, 0 + heightBase, getWidth(), 0 + heightBase, linePaint );
        canvas.drawLine(0, heightH1 + heightBase, getWidth(), heightH1 + heightBase, linePaint );
        canvas.drawLine(0, heightH2 + heightBase, getWidth(), heightH2 + heightBase, linePaint );
      }
    }
  }


  @Override
  protected void onDraw( Canvas canvas ) {
    canvas.drawARGB ( 0, 0, 0, 0 );

    // Draw the background
    if ( backgroundBitmap != null ) {
      // The shared bitmap stays null until onSizeChanged has run for some instance; until then the
      // ruler draws with no background.
      canvas.drawBitmap(backgroundBitmap, 0, 0, null );
    }

    // Each hole strip is two tiles tall.
    int hsize = holeHeight * 2 ;

    canvas.save();
    // The upper strip ends 20 pixels above the vertical centre and the lower one starts 20 pixels
    // below it; with height 400 and 30-pixel tiles they cover 120 to 180 and 220 to 280.
    // Translating, rather than offsetting the rectangle, moves the shader origin too, so the tile
    // pattern starts at each strip's top edge.
    canvas.translate(0, getHeight()/2 - 20 - hsize);
    canvas.drawRect(0, 0, getWidth(), hsize, tilePaint);
    // Restoring before the scales draw keeps their coordinates relative to the view's top-left
    // corner.
    canvas.restore();

    canvas.save();
    canvas.translate(0, getHeight()/2 + 20);
    canvas.drawRect(0, 0, getWidth(), hsize, tilePaint);
    canvas.restore();

    // Unit codes are stored as strings: 0 centimetres, 1 inches, 2 pixels, any other number picas.
    // The defaults put centimetres on top and inches at the bottom. A stored value that is not a
    // whole number makes parseInt throw while drawing.
    int primaryUnit = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.getContext()).getString("SETTINGS_RULER_PRIMARY_UNIT_KEY", "0"));
    int secondaryUnit = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.getContext()).getString("SETTINGS_RULER_SECONDARY_UNIT_KEY", "1"));
    boolean isFlipped = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getBoolean("SETTINGS_RULER_HFLIPPED_KEY", false);
    // The primary unit goes on the top edge and the secondary on the bottom, and both use the one
    // flip setting, so the two scales always run in the same direction.
    if ( primaryUnit == 0 ) {             // Centimeter
      drawCentimeterScale(canvas, false, isFlipped);
    } else if ( primaryUnit == 1 ) {      // Inches
      drawInchScale(canvas, false, isFlipped);
    } else if ( primaryUnit == 2 ) {      // Pixels
      drawPixelScale(canvas, false, isFlipped);
    } else {                              // Picas
      drawPicaScale(canvas, false, isFlipped);
    }

    // The same unit may be chosen for both edges; each call draws its own copy of the scale.
    if (secondaryUnit == 0) {             // Centimeter
      drawCentimeterScale(canvas, true, isFlipped);
    } else if (secondaryUnit == 1) {      // Inches
      drawInchScale(canvas, true, isFlipped);
    } else if (secondaryUnit == 2) {      // Pixels
      drawPixelScale(canvas, true, isFlipped);
    } else {                              // Picas
      drawPicaScale(canvas, true, isFlipped);
    }
    setDrawingCacheEnabled(true);
  }

  @Override
  protected void onSizeChanged ( int w, int h, int oldw, int oldh ) {
    // Rebuilds only when the size really changed and the shared bitmap is missing or a different
    // size. A first layout from 0x0 to 1080x400 with no bitmap loads it; a second ruler laid out
    // at 1080x400 reuses it.
    if ( ( (w != oldw) || (h != oldh) ) && ( backgroundBitmap == null || backgroundBitmap.getWidth() != w || backgroundBitmap.getHeight() != h ) ) {
      // tile_base must be a BitmapDrawable for this cast; its bitmap and the new size go to
      // BitmapUtils.scaleNinePatch, and the result replaces the shared bitmap for every instance.
      Bitmap bg = ( ( BitmapDrawable ) ContextCompat.getDrawable ( getContext(), R.drawable.tile_base ) ).getBitmap();
      bg = BitmapUtils.scaleNinePatch(bg, w, h);
      backgroundBitmap = bg;
    }
    super.onSizeChanged ( w, h, oldw, oldh );
  }


  /**
   * Sets the logical offset page for the ruler view.
   *
   * @param pageOffset The logical page to show
   */
  void setRulerPage ( int pageOffset ) {
    // invalidate only schedules onDraw, which reads this offset to rebuild both scales and their
    // numbering.
    this.pageOffset = pageOffset;
    invalidate();
  }

}
