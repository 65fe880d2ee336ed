package com.solvevia.multi_measures.decibel.analysis;

/**
 * Invoked on the main looper. timeSeconds is the response time, not the elapsed time.
 */
public interface LevelListener {
    public void onLevels(float timeSeconds, double current, double minimum, double maximum, double average, double peak);
}
