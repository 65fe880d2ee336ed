package com.solvevia.multi_measures.decibel.analysis;

/**
 * Invoked on the main looper. responseTime is the averaging window, not the elapsed time.
 */
public interface LevelListener {
    public void onLevels(float responseTime, double current, double minimum, double maximum, double average, double peak);
}
