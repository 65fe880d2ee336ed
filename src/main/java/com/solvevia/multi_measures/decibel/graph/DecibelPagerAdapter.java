/*
 * Supplies four graph pages to a ViewPager: histogram, waveform, FFT and bar graph, in that order.
 * All four views are built once in the constructor and kept in public fields so outside code can
 * feed them data. instantiateItem adds the existing instance to the container and destroyItem
 * removes it, so a view and the data it holds outlive being scrolled off screen.
 */
package com.solvevia.multi_measures.decibel.graph;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class DecibelPagerAdapter extends PagerAdapter {
	
	public HistogramView histogramView 			= null;
	public SpectrumView fftView   				= null;
	public BarGraphView barView                 = null;
	public WaveformView waveView				= null;
	
	public DecibelPagerAdapter(Context ctx) {
		super();
		
		histogramView = new HistogramView(ctx);
		// FILL_PARENT makes each graph fill its page; each view gets its own params object.
		RelativeLayout.LayoutParams paramsDecibel = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        histogramView.setLayoutParams(paramsDecibel);
		
		waveView = new WaveformView(ctx);
		RelativeLayout.LayoutParams paramsWave = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
		waveView.setLayoutParams(paramsWave);
		
		fftView = new SpectrumView(ctx);
		RelativeLayout.LayoutParams paramsFFT = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
		fftView.setLayoutParams(paramsFFT);

        barView = new BarGraphView(ctx);

        RelativeLayout.LayoutParams paramsBAR = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        barView.setLayoutParams(paramsBAR);

	}
	
	@Override
	public int getCount() {
		// Must match the positions handled below; any position from 3 up maps to the bar graph.
		return 4;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		
		if (position == 0) {
			return "HISTO";
		}
		else if (position == 1) {
			return "WAVE";
		}
		else if (position == 2) {
			return "FFT";
		}
		else
			return "BAR";
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		if (position == 0) {
			// The same instance is added on each call, so destroyItem must have removed it before
			// the pager asks for that page again.
			container.addView(histogramView);
			return histogramView;
		}
		else if (position == 1) {
			container.addView(waveView);
			return waveView;
		}
		else if (position == 2) {
			container.addView(fftView);
			return fftView;
		}
		else {
			container.addView(barView);
			return barView;
		}		
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by the view itself, which is what instantiateItem returns.
		return view == object;
	}
}
