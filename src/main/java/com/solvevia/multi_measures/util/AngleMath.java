package com.solvevia.multi_measures.util;

/**
 * Static angle helpers; every angle here is in radians.
 */
public class AngleMath {

    /**
     * Converts a touch axis angle (radians) to the standard angle used for text rotation.
     */
    public static double toStandardAngle(double touchAxisAngle) {
        double standardAxisAngle;
        // Negative touch angles are mirrored and moved back a quarter turn, e.g. -π/4 gives π/4 -
        // π/2 = -π/4 before the wrap below.
        if (touchAxisAngle < 0) {
            standardAxisAngle = -touchAxisAngle - (Math.PI / 2);

            // neu am --> cong them 1 vong, dam bao rotate tu 0 --> 2π
            if (standardAxisAngle < 0) {
                // 2π - negate(x) equals 2π + x, so -π/4 becomes 7π/4.
                standardAxisAngle = 2 * Math.PI - negate(standardAxisAngle);
            }

        } else {
            // Non-negative angles map as 3π/2 - t: 0 gives 3π/2 and π gives π/2.
            standardAxisAngle = (3 * Math.PI / 2)  - touchAxisAngle;
        }
        return standardAxisAngle;
    }

    /**
     * Calculates the difference between two angles
     * @param A A (first) angle in radians
     * @param B B (second) angle in radians
     *
     * @return the difference A - B, wrapped into [0, 2π)
     */
    public static double angleDifference(double A, double B) {
        double diff = A - B;
        if (diff < 0) {
            diff += (2 * Math.PI);
        }

        // The single 2π added above is not enough when A - B is beyond one turn either way; floor
        // removes whole turns, e.g. A = 7, B = 0 gives about 0.717.
        return diff - (2 * Math.PI * (int) Math.floor(diff/(2 * Math.PI)));
    }


    public static double adjustQuadrant(double currentRad, int tangentVectorSign) {
        double result;

        if (tangentVectorSign==0) {
            result = currentRad;
        }
        else if (tangentVectorSign==2) {
            // Shifts by π toward zero: 0.9 gives 0.9 - π and -0.9 gives -0.9 + π.
            result = currentRad - ((ViewUtils.sign(currentRad)) * Math.PI);
        }
        // 1: rotate by 3π/2 inside [-π, -π/2], otherwise by -π/2
        else if (tangentVectorSign==1) {
            if (currentRad >= -Math.PI && currentRad <= (-Math.PI/2))  {
                result = currentRad + (3 * Math.PI / 2);
            } else {
                result = currentRad - (Math.PI/2);
            }
        }
        // 3: rotate by -3π/2 inside [π/2, π], otherwise by π/2
        else if (tangentVectorSign==3) {
            if (currentRad >= (Math.PI / 2) && currentRad <= Math.PI) {
                result = currentRad - (3 * Math.PI / 2);
            } else {
                result = currentRad + (Math.PI / 2);
            }
        } else {
            // Any other sign value yields 0.
            result = 0;
        }

        return result;
    }

    /**
     * Orientations 0 and 2 test the plain angle, 1 and 3 the offset angle; orientation 0 outside
     * ±π/4 and any unknown orientation give sector 0.
     */
    public static int getSectorIndex(int pLabelOrientation, double pStandardAxisAngle, double pStandardAxisAngleOffset, double svgStrokeWidth) {
        int sectorIndex = 0;
        if (pLabelOrientation == 0) {

            // Neu text nam trong sector, thi lay chinh xac bang file png trong sector
            if (Math.abs(pStandardAxisAngle) < Math.PI / 4) {
                sectorIndex = 6;
            }
        } else if (pLabelOrientation == 2) {
            if (Math.abs(pStandardAxisAngle) < Math.PI / 4) {
                sectorIndex = 7;
            } else {
                sectorIndex = 1;
            }
        } else if (pLabelOrientation == 1) {
            if (Math.abs(pStandardAxisAngleOffset) < Math.PI / 4) {
                sectorIndex = 4;
            } else {
                sectorIndex = 2;
            }
        } else if (pLabelOrientation == 3) {
            if (Math.abs(pStandardAxisAngleOffset) < Math.PI / 4) {
                sectorIndex = 5;
            } else {
                sectorIndex = 3;
            }
        }
        return sectorIndex;
    }

    // Maps angles above π into (-π, π]
    public static double wrapAngle(double angle){
        double result = angle;
        // Only one turn is subtracted, so only inputs up to 3π land in range, and values below -π
        // are returned unchanged.
        if (angle > Math.PI) {
            result = angle - 2 * Math.PI;
        }
        return result;
    }

    public static double negate(double value) {
        return -value;
    }

}
