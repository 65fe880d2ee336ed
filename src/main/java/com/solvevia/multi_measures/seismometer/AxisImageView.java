/*
 * Draws a small device image with highlighted overlays for the axes switched on in settings. The
 * constructor loads the bitmaps once, and onMeasure sizes the view from them. On every draw,
 * onDraw reads the axis preferences and stacks the device image, then each enabled overlay, at the
 * same origin.
 */
package com.solvevia.multi_measures.seismometer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;

import com.solvevia.multi_measures.R;

/**
 * An AxisImageView draws a small version of the device and indicates the axes
 * that are currently being plotted.
 */
public class AxisImageView extends View
{
    /**
     * Indexes 0 to 2 hold the x, y and z overlays and index 3 the device image, in the order
     * loadBitmaps reads the resource ids.
     */
    private Bitmap[] axisBitmaps = new Bitmap[] { null, null, null, null };

    public AxisImageView( Context context )
    {
        super( context );

        setBackgroundColor( Color.TRANSPARENT );
        loadBitmaps();
    }

    void loadBitmaps()
    {
        int imageIds[] = new int[]
                {
                        R.drawable.seismometer_axis_x,
                        R.drawable.seismometer_axis_y,
                        R.drawable.seismometer_axis_z,
                        R.drawable.seismometer_iphone
                };

        for( int index = 0; index < 4; index++ )
        {
            // The cast requires each resource to be a BitmapDrawable; any other drawable type
            // throws ClassCastException.
            BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable( imageIds[ index ] );

            axisBitmaps[ index ] = drawable.getBitmap();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        //  Draw the "default" iPhone image...
        //
        canvas.drawBitmap( axisBitmaps[3], 0, 0, null );

        //  If any axes are enabled then draw them
        //
        if( PreferenceManager.getDefaultSharedPreferences( getContext() ).getBoolean("SETTINGS_SEISMOMETER_AXIS_X_ENABLED_KEY",true) )
        {
            // Each enabled overlay is drawn at (0, 0) over the device image, and each axis counts
            // as enabled when its preference is unset.
            canvas.drawBitmap( axisBitmaps[0], 0, 0, null );
        }

        if( PreferenceManager.getDefaultSharedPreferences( getContext() ).getBoolean("SETTINGS_SEISMOMETER_AXIS_Y_ENABLED_KEY",true) )
        {
            canvas.drawBitmap( axisBitmaps[1], 0, 0, null );
        }

        if( PreferenceManager.getDefaultSharedPreferences( getContext() ).getBoolean("SETTINGS_SEISMOMETER_AXIS_Z_ENABLED_KEY",true) )
        {
            canvas.drawBitmap( axisBitmaps[2], 0, 0, null );
        }

        setDrawingCacheEnabled( true );
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec)
    {
        // The measure specs are ignored: the view is always the x overlay's width by the y
        // overlay's height.
        setMeasuredDimension( axisBitmaps[0].getWidth(), axisBitmaps[1].getHeight() );
    }
}
