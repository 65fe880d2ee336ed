package com.solvevia.multi_measures.seismometer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.solvevia.multi_measures.R;
import com.solvevia.multi_measures.util.ViewUtils;

/**
 * The SeismometerGraphView class draws the seismograph as well as handles scrolling
 * of the graph in response to user touches.
 */
public class SeismometerGraphView extends View implements View.OnTouchListener
{
    final String  tag = getClass().getSimpleName();
    /**
     * Preallocated history of 2000 samples that addSample fills and shifts in place.
     */
    SeismometerActivity.SeismometerSample samples[] = null;
    float backgroundPassLength = 0;
    int sampleCount = 0;                //  The number of samples available for drawing...
    int viewEnd = 0;                    //  The view of the data ends at position...
    boolean touchMoved = false;         //  True if a move was handled...
    Point touchPoint = null;            //  The most recent touch-point
    //  Used to draw the graph
    //
    Paint linePaint = null;
    TextPaint labelPaint = null;
    Path path = new Path();
    Time time = new Time();
    //  Vertical offset at which the graph starts
    private int graphOffsetY = 0;

    SeismometerActivity delegate = null;

    public SeismometerGraphView( final Context context )
    {
        super( context );

        setBackgroundColor( Color.TRANSPARENT );
        setOnTouchListener( this );

        linePaint = new Paint();
        linePaint.setStyle( Paint.Style.STROKE );
        linePaint.setAntiAlias( true );
        labelPaint = new TextPaint();
        labelPaint.setSubpixelText( true );
        labelPaint.setAntiAlias( true );
        labelPaint.setColor( ContextCompat.getColor( getContext(), R.color.SEISMOMETER_ALARM_LINE_COLOR ) );
        labelPaint.setTextAlign( Paint.Align.LEFT );
        labelPaint.setTextSize( getResources().getDimension( R.dimen.SEISMOMETER_TIMELINE_FONT_SIZE ) );

        reset();
    }

    //  Returns > 0 if, for the axis or axes described by channel, the g-force is positive,
    //  and < 0 if negative.  Unknown channels return +1...
    //
    static int getAlarmState( final SeismometerActivity.SeismometerSample sample, final int channel )
    {
        final double x = sample.x;
        final double y = sample.y;
        final double z = sample.z;

        // Channel values combine 1 for x, 2 for y and 4 for z, so 3 is x+y, 5 is x+z, 6 is y+z and
        // 7 is all three.
        if ( channel == 1 )
        {
            return ( ViewUtils.sign( x ) );

        } else if ( channel == 2 )
        {
            return ( ViewUtils.sign( y ) );

        } else if ( channel == 4 )
        {
            return ( ViewUtils.sign( z ) );

        } else if ( channel == 3 )
        {
            // Positive only when the larger-magnitude component of the pair is positive. x = 0.3,
            // y = -0.5 gives -1, and so does x = y = 0.
            if ( ( x > 0 && x > Math.abs( y ) ) || ( y > 0 && y > Math.abs( x ) ) )
            {
                return ( 1 );
            }

        } else if ( channel == 5 )
        {
            if ( ( x > 0 && x > Math.abs( z ) ) || ( z > 0 && z > Math.abs( x ) ) )
                return ( 1 );

        } else if ( channel == 6 )
        {
            if ( ( y > 0 && y > Math.abs( z ) ) || ( z > 0 && z > Math.abs( y ) ) )
                return ( 1 );

        } else if ( channel == 7 )
        {
            // The x+y magnitude, signed as for channel 3, weighed against z.
            final double xy_alarm = getAlarmState( sample, 3 ) * Math.sqrt( x * x + y * y );

            if ( ( xy_alarm > 0 && xy_alarm > Math.abs( z ) ) || ( z > 0 && z > Math.abs( xy_alarm ) ) )
                return ( 1 );
        } else
        {
            return ( 1 );
        }

        return ( -1 );
    }

    /**
     * Maps a sample to a horizontal pixel offset from the view's center; channel 0 returns 0
     * unscaled.
     */
    static double getDisplayValue( final SeismometerActivity.SeismometerSample sample, final int scaleType )
    {
        final double x = sample.x;
        final double y = sample.y;
        final double z = sample.z;
        final int channel = sample.channel;
        double value = 0;

        //  Get the value
        //
        switch ( channel )
        {
            case 0:
                break;
            case 1:
                value = x;
                break;
            case 2:
                value = y;
                break;
            case 3:
                value = Math.sqrt( x * x + y * y );
                if ( ( x > 0 && x > Math.abs( y ) ) || ( y > 0 && y > Math.abs( x ) ) )
                {
                    value = Math.abs( value );
                } else
                {
                    value = -Math.abs( value );
                }

                break;
            case 4:
                value = z;
                break;
            case 5:
                value = Math.sqrt( x * x + z * z );
                if ( ( x > 0 && x > Math.abs( z ) ) || ( z > 0 && z > Math.abs( x ) ) )
                {
                    value = Math.abs( value );
                } else
                {
                    value = -Math.abs( value );
                }
                break;
            case 6:
                value = Math.sqrt( y * y + z * z );
                if ( ( y > 0 && y > Math.abs( z ) ) || ( z > 0 && z > Math.abs( y ) ) )
                {
                    value = Math.abs( value );
                } else
                {
                    value = -Math.abs( value );
                }
                break;
            case 7:
                final int alarmState = getAlarmState( sample, 7 );

                value = Math.sqrt( x * x + y * y + z * z ) * alarmState;
                break;
        }

        if ( channel != 0 )
        {
            double logarithm = 0;

            //  Limit the data...
            //
            if ( Math.abs( value ) > 1.5 )
            {
                value = ViewUtils.sign( value ) * 1.5;
            }

            if ( value != 0 )
            {
                value = ViewUtils.sign( value ) * Math.abs( value ) * 366.66666f;
            }

            if ( Math.abs( value ) > 314.2857142857143 )
            {
                value = ViewUtils.sign( value ) * 314.2857142857143;
            }

            //  If the user wants a logarithmic scale, do that now...
            //
            if ( scaleType == 1 )
            {
                if ( value != 0 )
                {
                    // Adds log base 1.3 of the magnitude. 183.3 gains about 19.9 and becomes about
                    // 203.2, then the same ±314.29 clamp applies.
                    logarithm = Math.log( Math.abs( value ) ) / Math.log( 1.3 );
                    value += ViewUtils.sign( value ) * logarithm;
                }

                if ( Math.abs( value ) > 314.2857142857143 )
                {
                    value = ViewUtils.sign( value ) * 314.2857142857143;
                }
            }
        }

        return ( value );
    }

    /**
     * Later resets clear the existing sample objects rather than replacing them.
     */
    void reset()
    {
        if ( samples == null )
        {
            //  Allocate the sample history once; later resets only clear the samples.
            samples = new SeismometerActivity.SeismometerSample[ 2000 ];

            for ( int loop = 0; loop < 2000; loop++ )
            {
                samples[ loop ] = new SeismometerActivity.SeismometerSample();
            }
        } else
        {
            for ( int loop = 0; loop < 2000; loop++ )
            {
                samples[ loop ].reset();
            }
        }

        viewEnd = 0;
        sampleCount = 0;
    }

    //  Called when a touch down message is detected.
    //
    void handleDown( final View view, final Point point )
    {
        touchMoved = false;
        touchPoint = point;
        downPoint = point;
    }

    //  Called by the Seismographic engine when it has generated a new
    //  sample.  Adds the sample to the end of the list and invalidates the view...
    //
    void addSample( final SeismometerActivity.SeismometerSample sample )
    {
        // Once 1999 samples are held, everything shifts down one slot and the oldest is dropped,
        // so the new sample takes the last slot held, 1998. sampleCount then never passes 1999.
        if ( sampleCount == 1999 )
        {
            for ( int loop = 0; loop < 1998; loop++ )
            {
                samples[ loop ].set( samples[ loop + 1 ] );
            }
        }

        // Stored through set() into the preallocated slot rather than by keeping the caller's
        // reference.
        samples[ Math.min( sampleCount, 1998 ) ].set( sample );

        sampleCount++;
        viewEnd++;

        // When the history is full, viewEnd snaps to the newest sample, which ends any
        // scrolled-back view.
        if ( sampleCount == 2000 )
        {
            sampleCount = 1999;
            viewEnd = 1999;
        }

        invalidate();
    }

    void clear()
    {
        reset();
        invalidate();
    }

    //  Called when a touch move message is detected.
    //
    void handleDrag( final View view, final Point point )
    {
        if ( !touchMoved )
        {
            // A drag only starts once the finger moves past the system touch slop from downPoint.
            // After that, every move scrolls.
            final int MINIMUM_SCROLL_DISTANCE = ViewConfiguration.get( getContext() ).getScaledTouchSlop();
            final double dragDistance = Math.sqrt( ( downPoint.x - point.x ) * ( downPoint.x - point.x ) + ( downPoint.y - point.y ) * ( downPoint.y - point.y ) );

            if ( dragDistance <= MINIMUM_SCROLL_DISTANCE )
            {
                return;
            }
        }

        touchMoved = true;

        if ( SeismometerActivity.scrollingDisabled )
            return;

        // 200 rows fill the view, so there is nothing to scroll until there are more samples than
        // that.
        if ( sampleCount <= 200 )
            return;

        //  Drag the end point up and down...
        final float dY = point.y - touchPoint.y;
        // The pixel movement is rounded to whole sample rows. With 4 px rows, a 10 px drag gives
        // round(2.5) = 3 rows.
        final float nSteps = Math.round( dY / backgroundPassLength );

        viewEnd += nSteps;       //  Change the end of the view position

        // Keeps a full screen of 200 rows in the window and the end at or before the newest
        // sample.
        if ( viewEnd < 200 )
        {
            viewEnd = 200;
        }

        if ( viewEnd >= sampleCount )
        {
            viewEnd = sampleCount;
        }

        // The delegate hears only about moves that stayed strictly inside the range, in pixels of
        // whole rows.
        if ( viewEnd > 200 && viewEnd < sampleCount )
        {
            if ( delegate != null )
            {
                delegate.onGraphScrolled( nSteps * backgroundPassLength );
            }
        }

        // Only the whole rows scrolled are taken from the drag; the rest carries to the next move.
        touchPoint = new Point( point.x, touchPoint.y + Math.round( nSteps * backgroundPassLength ) );
        invalidate();
    }

    //  Pass taps that were not drags on to the delegate...
    //
    void handleRelease( final View view, final Point point )
    {
        // Only a touch that never passed the slop counts as a click.
        if ( touchMoved || delegate == null )
            return;

        delegate.onClick( this );
    }

    //  Return the number of pixels between consecutive samples on the graph...
    //
    float getBackgroundPassLength()
    {
        return ( backgroundPassLength );
    }

    @Override
    protected void onDraw( Canvas canvas )
    {
        if ( PreferenceManager.getDefaultSharedPreferences( getContext() ).getBoolean( "SETTINGS_SEISMOMETER_TIMELINE_ENABLED_KEY", false ) )
        {
            linePaint.setColor( ContextCompat.getColor( getContext(), R.color.SEISMOMETER_TIMELINE_COLOR ) );
            linePaint.setStrokeWidth( 2 );

            final int spaceIndex = 5;
            final int textX = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, spaceIndex, getResources().getDisplayMetrics() );
            final int space = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics() );

            for ( int pass = 0; pass < 200; pass++ )
            {
                // Rows before the first sample have no time. Rows are only labelled when their
                // sample has a timestamp above 0.
                int index = viewEnd - pass - 1;

                if ( index < 0 ) continue;

                final SeismometerActivity.SeismometerSample sample = samples[ index ];

                if ( sample.timestamp > 0 )
                {
                    float y = ( pass * backgroundPassLength ) + graphOffsetY;

                    canvas.drawLine( 0, y, getWidth(), y, linePaint );

                    time.set( sample.timestamp );

                    String text = time.format( "%H:%M:%S" );
                    canvas.drawText( text, textX, y - space, labelPaint );
                }
            }
        }

        linePaint.setColor( ContextCompat.getColor( getContext(), R.color.SEISMOMETER_GRAPH_LINE_COLOR ) );
        linePaint.setStrokeWidth( 2 );

        final int scaleType = Integer.parseInt( PreferenceManager.getDefaultSharedPreferences( getContext() ).getString( "SETTINGS_SEISMOMETER_SCALE_TYPE_KEY", "1" ) );
        boolean lineOpen = false;
        boolean firstPoint = true;

        float x, y;
        path.reset();

        for ( int pass = 0; pass < 200; pass++ )
        {
            int index = viewEnd - pass - 1;

            // A missing index or a channel-0 sample ends the current polyline, leaving a gap. A
            // lone point is never drawn.
            if ( index < 0 || samples[ index ].channel == 0 )
            {
                if ( lineOpen )
                {
                    canvas.drawPath( path, linePaint );
                    path.reset();
                }

                firstPoint = true;
                lineOpen = false;
                continue;
            }

            // The view's center is zero, and positive values go right by up to 314.29 px.
            x = (float) ( getDisplayValue( samples[ index ], scaleType ) + getWidth() / 2 );
            // Pass 0, the sample just before viewEnd, is the top row; older samples run downward.
            y = ( pass * backgroundPassLength ) + graphOffsetY;

            if ( firstPoint )
            {
                path.moveTo( x, y );
                firstPoint = false;
                lineOpen = false;
            } else
            {
                path.lineTo( x, y );
                lineOpen = true;
            }
        }

        if ( lineOpen )
        {
            canvas.drawPath( path, linePaint );
        }

        setDrawingCacheEnabled( true );
    }

    //  Compute the distance between samples from the view height...
    //
    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh )
    {
        // 200 rows share the height below graphOffsetY: h = 1000 with offset 200 gives 4 px. This
        // is only recomputed when the height changes, so an offset set later takes effect on the
        // next height change.
        if ( h != oldh )
        {
            backgroundPassLength = ( (float) ( h - graphOffsetY ) ) / 200;
        }
    }

    //  Called from the system to process and dispatch touch events...
    //
    @Override
    public boolean onTouch( View view, MotionEvent motionEvent )
    {
        if ( motionEvent.getAction() == MotionEvent.ACTION_DOWN )
        {
            handleDown( view, new Point( (int) motionEvent.getX(), (int) motionEvent.getY() ) );

        } else if ( motionEvent.getAction() == MotionEvent.ACTION_UP )
        {
            handleRelease( view, new Point( (int) motionEvent.getX(), (int) motionEvent.getY() ) );

        } else if ( motionEvent.getAction() == MotionEvent.ACTION_MOVE )
        {
            handleDrag( view, new Point( (int) motionEvent.getX(), (int) motionEvent.getY() ) );
        }

        // Always consumed, so the view receives the move and up events of every gesture it sees
        // start.
        return ( true );
    }

    public void setDelegate( final SeismometerActivity delegate )
    {
        this.delegate = delegate;
    }

    void setGraphOffsetY( final int newOffset )
    {
        this.graphOffsetY = newOffset;
    }

    /**
     * Fixed at the down event; the slop test measures from here, while touchPoint advances with
     * each move.
     */
    private Point downPoint = null;       //  The point where the down was detected...
}
