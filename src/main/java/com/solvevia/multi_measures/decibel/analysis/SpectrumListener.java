/*
 * Receives per-bin spectrum arrays plus the interpolated peak frequency and slot index.
 */
package com.solvevia.multi_measures.decibel.analysis;

public interface SpectrumListener {
    public void onSpectrum(double[] frequencies, double[] levels, double[] peakHold, double peakFrequency, double peakBinIndex);
}
