package com.solvevia.multi_measures.decibel.analysis;

/**
 * The A, B and C frequency weightings in dB at each FFT bin k = 0..511 of a 1024-sample frame at
 * 44100 Hz, that is at k x 44100 / 1024 Hz, from the standard weighting formulas (IEC 61672 for A
 * and C, with B after IEC 60651); 0 dB at 1 kHz. Bin 0 (DC) weighs nothing and is not used.
 */
public class WeightingTables {

    public static final double[] correctionCurveA = curve('A');
    public static final double[] correctionCurveB = curve('B');
    public static final double[] correctionCurveC = curve('C');

    /**
     * The weighting's response in dB at f Hz.
     */
    static double weighting(char type, double f) {
        double f2 = f * f;
        double common = 12194.0 * 12194.0 / ((f2 + 20.6 * 20.6) * (f2 + 12194.0 * 12194.0));
        switch (type) {
            case 'A':
                return 20 * Math.log10(common * f2 * f2 / Math.sqrt((f2 + 107.7 * 107.7) * (f2 + 737.9 * 737.9))) + 2.00;
            case 'B':
                return 20 * Math.log10(common * f2 * f / Math.sqrt(f2 + 158.5 * 158.5)) + 0.17;
            default:
                return 20 * Math.log10(common * f2) + 0.06;
        }
    }

    static double[] curve(char type) {
        double[] curve = new double[1024 / 2];
        for (int k = 1; k < curve.length; k++) {
            curve[k] = weighting(type, k * 44100.0 / 1024);
        }
        return curve;
    }
}
