/*
 * Converts hours, minutes and seconds to total seconds: 1, 2, 3.5 gives 3723.5.
 */
package com.solvevia.multi_measures.timer;

public class TimeConverter
{
    static double toSeconds(int hours, int mins, double secs)
    {
        return hours * 3600 + mins * 60 + secs;
    }
}
