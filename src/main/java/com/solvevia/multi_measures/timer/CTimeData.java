/*
 * Holds a duration as day, hour, minute and fractional second parts and converts it to seconds;
 * the static helpers split a seconds count back into whole hours, leftover minutes and leftover
 * seconds, each truncated.
 */
package com.solvevia.multi_measures.timer;

public class CTimeData {
    private int day = 0;
    private int hour = 0;
    private int minute = 0;
    private double second = 0;

    public CTimeData(int d, int h, int m, double s){
        init(d, h, m, s);
    }

    private void init(int d, int h, int m, double s){
        day = d;
        hour = h;
        minute = m;
        second = s;
    }

    public static CTimeData createTimeData(int d, int h, int m, double s){
        return new CTimeData(d, h, m, s);
    }

    /**
     * Each part is weighted by its length in seconds, so 1 day, 2 h, 3 min and 4.5 s give 93784.5.
     */
    double toTimeInterval() {
        return (double)(day *86400) + (double)(hour*3600) + (double)(minute*60) + second;
    }

    static double getTimeInterval(int h, int m, double s) {
        return (double)(h*3600) + (double)(m*60) + s;
    }

    static int getSecondsFromTimeInterval(double interval) {
        int hours = (int)(interval / 3600.0);
        // For 3725.5 s this gives 1 hour, then 62.09 - 60 truncated to 2 minutes, and the seconds
        // helper gives 3725.5 - 3600 - 120 = 5.5 truncated to 5.
        int mins = (int)(interval / 60.0 - (double)(hours*60));
        int secs = (int)(interval - (double)(hours*3600) - (double)(mins*60));
        return secs;
    }

    static int getMinutesFromTimeInterval(double interval){
        int hours = (int)(interval / 3600.0);
        int mins = (int)(interval / 60.0 - (double)(hours*60));
        return mins;
    }

    static int getHoursFromTimeInterval(double interval){
        int hours = (int)(interval / 3600.0);
        return hours;
    }

}
