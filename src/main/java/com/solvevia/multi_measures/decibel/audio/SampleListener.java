/*
 * Receives each buffer of 16-bit audio samples as it is read.
 */
package com.solvevia.multi_measures.decibel.audio;

public interface SampleListener {
	void onSamples(short[] samples);
}
