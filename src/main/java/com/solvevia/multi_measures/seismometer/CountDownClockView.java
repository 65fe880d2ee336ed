/*
 * Shows either a countdown digit or a tappable stop label inside a ring, chosen once by the
 * constructor flag. In countdown mode, a RepeatTimer is given this view as its Runnable with a
 * 1000 ms period. Its run lowers count and redraws until the count passes zero, then stops the
 * timer and reports onCountDownFinished. In stop mode, the view listens to its own touches and
 * reports onClockTapped for a press inside the ring. Callers set the listener and may set the
 * starting count, and they call start and stop only on a counting-down view.
 */
package com.solvevia.multi_measures.seismometer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.util.RepeatTimer;

/**
 * The CountDownClockView class draws the LED backlit 7-segment number digits on-screen,
 * or a stop label. The user taps on the stop clock to cancel the alarm.
 */
public class CountDownClockView extends View implements View.OnTouchListener, Runnable
{
    boolean     countingDown = true;
    /**
     * Digit shown while counting down; it starts at 3 unless setCount changes it, and it reaches
     * -1 only when the countdown finishes.
     */
    int         count = 3;
    private Paint       ringPaint;
    private TextPaint   textPaint;
    /**
     * In countdown mode this holds the bounds of "8", measured once; in stop mode onDraw
     * overwrites it with the stop label's bounds on every draw.
     */
    Rect  textBounds = new Rect();
    Path textPath = new Path();
    /**
     * Created only in countdown mode; it stays null otherwise.
     */
    RepeatTimer ticker = null;
    RectF       arcBounds = new RectF();

    /**
     * The OnCountDownClockViewListener interface defines delegate methods that report to
     * caller that the countdown has finished or that the clock has been tapped and the
     * alarm should be cancelled.
     */
    public interface OnCountDownClockViewListener
    {
        void onCountDownFinished(  );
        void onClockTapped(  );
    }

    /**
     * May be null; both callbacks are skipped when no listener is set.
     */
    OnCountDownClockViewListener listener = null;

    public CountDownClockView( final Context context, boolean countingDown )
    {
        super( context );

        this.countingDown = countingDown;
        ringPaint = new Paint();
        ringPaint.setAntiAlias( true );
        ringPaint.setStyle( Paint.Style.STROKE );
        ringPaint.setStrokeWidth( 10 );
        ringPaint.setColor( ContextCompat.getColor( getContext(), R.color.SEISMOMETER_ALARM_LINE_COLOR ) );

        textPaint = new TextPaint();
        textPaint.setSubpixelText( true );
        textPaint.setAntiAlias( true );

        if( countingDown )
        {
            //  We're counting down...
            //
            Typeface tf = Typeface.createFromAsset( getContext().getAssets(),
                                                    "fonts/My-LED-Digital.ttf");
            textPaint.setTypeface( tf );
            textPaint.setTextSize (getResources().getDimension(R.dimen.SEISMOMETER_CLOCK_NUMBER_FONT_SIZE ) );
            textPaint.setTextAlign( Paint.Align.RIGHT );
            // The bounds of "8" are reused to place every digit drawn in this mode.
            textPaint.getTextBounds( "8", 0, 1, textBounds );

            //  Setup the timer to tick every second
            //
            ticker = new RepeatTimer( new Handler(), this, 1000, false );
        }
        else
        {
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize( getResources().getDimension( R.dimen.SEISMOMETER_CLOCK_STOP_FONT_SIZE ) );
            // Only the stop label responds to touches; a counting-down view never registers a
            // touch listener.
            setOnTouchListener(this);
        }
    }

    void start(  )
    {
        // ticker exists only when the view was built with countingDown true, so start and stop
        // work only in that mode.
        ticker.start();
    }

    void stop( )
    {
        ticker.stop();
    }

    int getCount( )
    {
        return count;
    }

    @Override
    protected void onDraw( final Canvas canvas)
    {
        final int centerX = getWidth() / 2;
        final int centerY = getHeight() / 2;
        // The radius is two thirds of half the width: a 300 px wide view gives centerX 150 and
        // radius 100. onTouch uses the same formula for its hit test.
        final int radius  = (2 * centerX) / 3;

        arcBounds.set( centerX - radius, centerY - radius, centerX + radius, centerY + radius );
        canvas.drawArc( arcBounds, 0, 360, false, ringPaint );

        if( countingDown )
        {
            final int numberX = (getWidth() - textBounds.width()) / 2;
            // Centers the digit box vertically: the baseline sits half the spare height down, plus
            // one digit height.
            final int numberY = ( getHeight() - textBounds.height() ) / 2 + textBounds.height();

            //  Draw the digits in the background...
            //
            textPath.reset();
            textPath.moveTo( numberX, numberY );
            textPath.lineTo( numberX + textBounds.width(), numberY );
            textPaint.setColor( ContextCompat.getColor( getContext(), R.color.SEISMOMETER_CLOCK_BACKLIT_COLOR ) );
            // A dim "8" is drawn first and the current count over it on the same path, so the
            // unlit segments show behind the lit digit like a backlit LED.
            canvas.drawTextOnPath( "8", textPath, 0, 0, textPaint );

            //  Draw the numbers in the foreground...
            //
            textPath.reset();
            textPath.moveTo( numberX, numberY );
            textPath.lineTo( numberX + textBounds.width(), numberY );
            textPaint.setColor( ContextCompat.getColor( getContext(), R.color.LED_BLUE ) );
            canvas.drawTextOnPath( String.valueOf( count ), textPath, 0, 0, textPaint );
        }
        else
        {
            final String stopLabel = getResources().getString(R.string.IDS_STOP);

            // The label is measured on every draw; subtracting the descent from the baseline lifts
            // the glyphs so they sit centered.
            textPaint.getTextBounds( stopLabel, 0, stopLabel.length(), textBounds );

            final int numberX = (getWidth() - textBounds.width()) / 2;
            final int numberY = (getHeight() - textBounds.height()) / 2 +
                    textBounds.height() - (int)textPaint.descent();

            textPaint.setColor( ContextCompat.getColor( getContext(), R.color.LED_BLUE ) );
            canvas.drawText( stopLabel, 0, stopLabel.length(), numberX, numberY, textPaint );
        }

        setDrawingCacheEnabled( true );
    }

    //  Handle taps on the clock view and use them to cancel the alarm.
    //
    @Override
    public boolean onTouch( View view, MotionEvent motionEvent )
    {
        if( ! view.equals( this ) )
        {
            return false;
        }

        // Only the initial press is handled; moves and releases are not consumed.
        if( motionEvent.getAction() != MotionEvent.ACTION_DOWN )
        {
            return false;
        }

        final int centerX = getWidth() / 2;
        final int centerY = getHeight() / 2;
        final int radius  = (2 * centerX) / 3;
        final float deltaX = motionEvent.getX() - centerX;
        final float deltaY = motionEvent.getY() - centerY;

        final double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY );

        // With radius 100 at center (150, 150), a press at (210, 230) is exactly 100 px away and
        // counts. The press is consumed only when a listener receives it.
        if( distance <= radius )
        {
            if( listener != null )
            {
                listener.onClockTapped();
                return true;
            }
        }

        return false;
    }

    //  Count down once per tick and call the listener's delegate once the count passes zero.
    //
    @Override
    public void run()
    {
        count--;

        // Starting from 3, the ticks show 2, 1 and 0. The fourth tick reaches -1, stops the timer
        // without another redraw and reports the finish.
        if( count == -1 )
        {
            stop();

            if( listener != null )
            {
                listener.onCountDownFinished();
            }
        }
        else
        {
            invalidate();
        }
    }

    /**
     * Does not redraw; the new value appears at the next invalidate, such as the next tick.
     */
    void setCount( int count )
    {
        this.count = count;
    }

    void setOnCountDownClockViewListener( OnCountDownClockViewListener listener)
    {
        this.listener = listener;
    }
}
