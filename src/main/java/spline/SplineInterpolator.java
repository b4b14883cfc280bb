/*
 * Evaluates a piecewise 2D curve over time. Each pair of neighbouring knots bounds one
 * CurveSegment, which is either a straight line or a quarter ellipse joining two (x, y) points.
 * The constructor turns per-segment mode codes into segment curve types, and each curved segment
 * precomputes a table so that equal steps in time cover equal arc length. The getPos and getSlope
 * overloads find the first segment whose end time is at or past the query. For a curved segment
 * they call computeAngle and then read the position or tangent from the sine and cosine it stores.
 * Outside the knots, monotonic chooses between linear extrapolation and clamping.
 */
package spline;

import androidx.constraintlayout.core.motion.utils.CurveFit;

import java.util.Arrays;

public class SplineInterpolator extends CurveFit {

    // modes accepted by the constructor
    private static final int MODE_LINEAR = 0;
    /**
     * Mode codes map onto the SEGMENT_ codes below. The two start modes also set the direction
     * that MODE_FLIP later toggles.
     */
    private static final int MODE_START_VERTICAL = 1;
    private static final int MODE_START_HORIZONTAL = 2;
    private static final int MODE_FLIP = 3;
    private static final int MODE_ARC_UP = 4;
    private static final int MODE_ARC_DOWN = 5;

    // curve types of a single segment
    private static final int SEGMENT_START_VERTICAL = 1;
    /**
     * SEGMENT_START_HORIZONTAL and SEGMENT_LINEAR are never reversed. The arc types are reversed
     * or not depending on the sign of the y change.
     */
    private static final int SEGMENT_START_HORIZONTAL = 2;
    private static final int SEGMENT_LINEAR = 3;
    private static final int SEGMENT_ARC_UP = 4;
    private static final int SEGMENT_ARC_DOWN = 5;

    public boolean monotonic = true; //!< extrapolate linearly outside the knots instead of clamping to them.
    /**
     * Segment boundary times, kept by reference and returned as is from getTimePoints. Segment i
     * spans mKnots[i] to mKnots[i + 1], so the values are expected to increase.
     */
    public final double mKnots[];
    /**
     * One segment per gap between knots, so knots.length - 1 entries.
     */
    public CurveSegment[] segments;
    /**
     * types needs an entry per segment, and ypoints needs an {x, y} pair per knot. With fewer than
     * two knots, segments is empty and every evaluation method throws when it reads segments[0].
     */
    public SplineInterpolator(int[] types, double[] knots, double[][] ypoints) {
        mKnots = knots;
        segments = new CurveSegment[knots.length - 1];
        // direction remembers the last start orientation for MODE_FLIP. prevCurve lets unknown
        // modes reuse the previous segment's type, and it starts as vertical for the first
        // segment.
        int direction = SEGMENT_START_VERTICAL;
        int prevCurve = SEGMENT_START_VERTICAL;

        for (int i = 0; i < segments.length; i++) {
            int splineCurve;
            switch (types[i]) {
                case MODE_LINEAR:
                    splineCurve = SEGMENT_LINEAR;
                    break;
                case MODE_START_VERTICAL:
                    direction = SEGMENT_START_VERTICAL;
                    splineCurve = direction;
                    break;
                case MODE_START_HORIZONTAL:
                    direction = SEGMENT_START_HORIZONTAL;
                    splineCurve = direction;
                    break;
                case MODE_FLIP:
                    // Only the start and flip modes change direction, so a flip after a linear or
                    // arc segment toggles the last start direction chosen. For example, types {1,
                    // 3, 3} give vertical, then horizontal, then vertical again.
                    direction = direction == SEGMENT_START_VERTICAL
                            ? SEGMENT_START_HORIZONTAL
                            : SEGMENT_START_VERTICAL;
                    splineCurve = direction;
                    break;
                case MODE_ARC_UP:
                    splineCurve = SEGMENT_ARC_UP;
                    break;
                case MODE_ARC_DOWN:
                    splineCurve = SEGMENT_ARC_DOWN;
                    break;
                default:
                    // unknown modes repeat the previous segment's curve
                    splineCurve = prevCurve;
                    break;
            }
            prevCurve = splineCurve;
            // Segment i joins point i to point i + 1 over the times knots[i] to knots[i + 1].
            segments[i] = new CurveSegment(splineCurve,
                    knots[i], knots[i + 1], ypoints[i][0], ypoints[i][1], ypoints[i + 1][0], ypoints[i + 1][1]);
        }
    }

    /**
     * One piece of the curve. A straight piece interpolates its endpoints. A curved piece is a
     * quarter of an axis-aligned ellipse centred on (slopeX, slopeY) with radii scaleX and scaleY,
     * traced by an angle from 0 to π/2.
     */
    public static class CurveSegment {
        /**
         * Scratch table of cumulative arc length at 91 angles from 0 to 90 degrees. It is static,
         * so every segment's buildArcTable overwrites it, and each segment's inverse table must be
         * derived from it in the same call.
         */
        public static double[] ARC_LENGTH_TABLE = new double[90 + 1];
        public CurveSegment(
                int splineCurve,
                double x1, double x2,
                double startX, double startY,
                double endX, double endY) {
            // Signed endpoint deltas. Their signs decide reversal for arc segments, and their
            // sizes decide the linear fallback.
            final double scaleX = endX - startX;
            final double scaleY = endY - startY;

            // reversed means the angle runs from π/2 down to 0 as time advances. This always holds
            // for start-vertical, and for arcs when the y change has the sign named in each case.
            // For example, an up arc with y rising from 0 to 5 is reversed.
            switch (splineCurve) {
                case SEGMENT_START_VERTICAL:
                    reversed = true;
                    break;
                case SEGMENT_ARC_DOWN:
                    reversed = scaleY < 0;
                    break;
                case SEGMENT_ARC_UP:
                    reversed = scaleY > 0;
                    break;
                default:
                    reversed = false;
                    break;

            }
            startT = x1;
            endT = x2;
            // Equal knots make this infinite, because the time range is zero.
            invRange = 1.0 / (x2 - x1);
            linear = SEGMENT_LINEAR == splineCurve;
            // A curve whose x or y change is under 0.001 is treated as a line, since the ellipse
            // would have a near-zero radius.
            if (linear || Math.abs(scaleX) < 0.001 || Math.abs(scaleY) < 0.001) {
                linear = true;
                this.startX = startX;
                this.endX = endX;
                this.startY = startY;
                this.endY = endY;
                arcLength = Math.hypot(scaleY, scaleX);
                speed = arcLength * invRange;
                // Constant velocity per unit time. For example, going from (0,0) to (3,4) over
                // times 0 to 2 gives slopes 1.5 and 2, and a speed of 2.5.
                slopeX = (endX - startX) / (endT - startT);
                slopeY = (endY - startY) / (endT - startT);
            } else {
                lengthTable = new double[100 + 1];
                // Signs are chosen so that centre plus (scaleX·sin, scaleY·cos) lands on the
                // endpoints. Unreversed, angle 0 gives (startX, startY) and π/2 gives (endX,
                // endY). Reversed, π/2 gives the start and 0 gives the end.
                this.scaleX = scaleX * (reversed ? -1 : 1);
                this.scaleY = scaleY * (reversed ? 1 : -1);
                slopeX = reversed ? endX : startX;
                slopeY = reversed ? startY : endY;
                // This call sets arcLength, which the speed line below reads, so the two lines
                // must stay in this order.
                buildArcTable(startX, startY, endX, endY);
                speed = arcLength * invRange;
            }
        }
        /**
         * Measures the quarter ellipse with 90 chord steps and normalises the result to cumulative
         * fractions. It then inverts that into lengthTable, which maps a fraction of arc length to
         * a fraction of the 90-degree sweep. lengthTable must already be allocated.
         */
        public final void buildArcTable(double startX, double startY, double endX, double endY) {
            final double scaleX = endX - startX;
            // Uses the unreversed orientation. Chord lengths depend only on the magnitudes of the
            // deltas, so the result is the same either way.
            final double scaleY = startY - endY;
            double lastX = 0;
            double lastY = 0;
            double distance = 0;

            for (int i = 0; i < ARC_LENGTH_TABLE.length; i++) {
                final double angle = Math.toRadians((i * 90.0) / (ARC_LENGTH_TABLE.length - 1));
                double x = Math.sin(angle) * scaleX;
                double y = Math.cos(angle) * scaleY;
                // Entry 0 is never written here and stays 0, which is the length at angle 0.
                if (i > 0) {
                    distance += Math.hypot(x - lastX, y - lastY);
                    ARC_LENGTH_TABLE[i] = distance;
                }
                lastX = x;
                lastY = y;
            }
            this.arcLength = distance;
            // After this loop every entry lies in 0 to 1, and the last is exactly 1 because
            // distance divided by itself is 1, so a search for 1.0 finds index 90.
            for (int i = 0; i < ARC_LENGTH_TABLE.length; i++) {
                ARC_LENGTH_TABLE[i] /= distance;
            }
            int inverseCount = lengthTable.length;

            for (int i = 0; i < inverseCount; i++) {
                double percentage = i / (double) (inverseCount - 1);
                // Binary search works because cumulative lengths never decrease.
                int pos = Arrays.binarySearch(ARC_LENGTH_TABLE, percentage);

                // An exact hit at index k means that share of the length is reached at k/90 of the
                // sweep.
                if (pos >= 0) {
                    lengthTable[i] = pos / (double) (ARC_LENGTH_TABLE.length - 1);
                } else if (pos == -1) {
                    lengthTable[i] = 0;
                } else {
                    // Otherwise the code interpolates between the neighbouring samples. For
                    // example, a fraction one quarter of the way from entry 44 to entry 45 gives
                    // (44 + 0.25) / 90, about 0.4917.
                    int insertionPoint = -pos - 1;

                    int lower = insertionPoint - 1;
                    double lowerTime = lower;
                    double lowerPercent = (ARC_LENGTH_TABLE[lower]);
                    double upperPercent = (ARC_LENGTH_TABLE[insertionPoint]);
                    lengthTable[i] = (lowerTime
                            + (percentage - lowerPercent) / (upperPercent - lowerPercent))
                            / (ARC_LENGTH_TABLE.length - 1);
                }
            }
        }

        /**
         * Returns the x velocity at the angle set by the last computeAngle call. It takes the
         * ellipse tangent (scaleX·cos, -scaleY·sin) and rescales it to length speed, so motion
         * along the arc keeps a constant speed. Reversed segments negate it because their angle
         * falls as time rises.
         */
        public double getDx() {
            double dx = scaleX * cosAngle;
            double dy = -scaleY * sinAngle;
            double norm = speed / Math.hypot(dx, dy);
            dx *= norm;
            return reversed ? -dx : dx;
        }

        /**
         * Uses the same tangent as getDx but returns the y part, and it also relies on sinAngle
         * and cosAngle from a prior computeAngle call.
         */
        public double getDy() {
            double dx = scaleX * cosAngle;
            double dy = -scaleY * sinAngle;
            double norm = speed / Math.hypot(dx, dy);
            dy *= norm;
            return reversed ? -dy : dy;
        }

        /**
         * Constant slope of a linear segment, and the argument is ignored.
         */
        public double getSlopeX(double v) {
            return slopeX;
        }
        public double getSlopeY(double v) {
            return slopeY;
        }

        /**
         * Meaningful only on linear segments, since the endpoint fields are stored only there.
         * startT gives startX and endT gives endX.
         */
        public double lerpX(double t) {
            return startX + (t - startT) * invRange * (endX - startX);
        }
        public double lerpY(double t) {
            return startY + (t - startT) * invRange * (endY - startY);
        }

        /**
         * Returns the curve x at the stored angle, not a fixed endpoint, so callers set the angle
         * with computeAngle first.
         */
        public double getEndX() {
            return slopeX + scaleX * sinAngle;
        }

        public double getEndY() {
            return slopeY + scaleY * cosAngle;
        }

        /**
         * Maps a fraction of arc length to a fraction of the angle sweep by interpolating
         * lengthTable. Inputs at or beyond 0 and 1 are clamped, which also keeps lower + 1 within
         * the 101 entries. For example, 0.255 gives position 25.5, which is the midpoint of
         * entries 25 and 26.
         */
        public double arcLengthFraction(double fraction) {
            if (fraction <= 0) {
                return 0;
            } else if (fraction >= 1) {
                return 1;
            }
            double position = fraction * (lengthTable.length - 1);
            int lower = (int) position;
            double lowerValue = lengthTable[lower];
            double upperValue = lengthTable[lower + 1];
            return lowerValue + (position - lower) * (upperValue - lowerValue);
        }
        /**
         * Turns a time into the angle reached after that share of the arc length, and caches its
         * sine and cosine for getDx, getDy, getEndX and getEndY. Reversed segments measure time
         * from endT. Times outside the segment are clamped through arcLengthFraction, so any time
         * past endT on an unreversed segment gives π/2.
         */
        public void computeAngle(double progress) {
            double angle = arcLengthFraction((reversed ? endT - progress : progress - startT) * invRange) * (Math.PI / 2);
            sinAngle = Math.sin(angle);
            cosAngle = Math.cos(angle);
        }
        public boolean reversed; //!< the curve is reversed.
        public boolean linear; //!< this segment is linear.

        public double startT; //!< start of the segment in time.
        public double endT; //!< end of the segment in time
        public double startX; //!< start of the segment in x values
        public double startY; //!< start of the segment in y values
        public double endX; //!< end of the segment in x values end
        public double endY; //!< end of the value in y values.

        public double scaleX; //!< scale the unit curve by this amount in X
        public double scaleY; //!< scale the unit curve by this amount in Y
        public double slopeX; //!< slope in X when linear, curve origin in X otherwise
        public double slopeY; //!< slope in Y when linear, curve origin in Y otherwise
        public double invRange; //!< 1.0/(endT - startT)
        public double sinAngle; //!< the sin of the current angle
        public double cosAngle; //!< the cos of the current angle
        /**
         * Inverse of the arc table, with 101 entries. Index i holds the sweep fraction at which
         * i/100 of the arc length is covered. It is only allocated for curved segments.
         */
        public double[] lengthTable;
        public double arcLength; //!< in the scaled space
        public double speed; //!< arc length per unit of time
    };
    /**
     * Returns one coordinate at time x: x when wrt is 0, and y otherwise.
     */
    @Override
    public double getPos(double x, int wrt) {
        // Before the first knot, the curve continues along its tangent at startT: the value there
        // plus the negative offset times the slope. For example, a linear segment from (0,0) at
        // t=0 to (2,4) at t=1, asked for x at t=-0.5, gives 0 + (-0.5)(2) = -1.
        if (monotonic) {
            if (x < segments[0].startT) {
                double last_x = x - segments[0].startT;
                if (segments[0].linear) {
                    if (wrt == 0) {
                        return segments[0].lerpX(segments[0].startT)
                                + last_x * segments[0].getSlopeX(segments[0].startT);
                    } else {
                        return segments[0].lerpY(segments[0].startT)
                                + last_x * segments[0].getSlopeY(segments[0].startT);
                    }
                } else {
                    segments[0].computeAngle(segments[0].startT);
                    if (wrt == 0) {
                        return segments[0].getEndX()
                                + last_x * segments[0].getDx();
                    } else {
                        return segments[0].getEndY()
                                + last_x * segments[0].getDy();
                    }
                }
            }
            // Past the last knot the same is done from endT. Here last_x holds endT, and x is
            // reused as the offset beyond it.
            if (x > segments[segments.length - 1].endT) {
                double last_x = segments[segments.length - 1].endT;
                x -= last_x;

                if (!segments[segments.length - 1].linear) {
                    segments[segments.length - 1].computeAngle(last_x);
                    return wrt == 0
                            ? segments[segments.length - 1].getEndX() + x * segments[segments.length - 1].getDx()
                            : segments[segments.length - 1].getEndY() + x * segments[segments.length - 1].getDy();
                }
                if (wrt == 0) {
                    return segments[segments.length - 1].lerpX(last_x)
                            + x * segments[segments.length - 1].getSlopeX(last_x);
                } else {
                    return segments[segments.length - 1].lerpY(last_x)
                            + x * segments[segments.length - 1].getSlopeY(last_x);
                }
            }
        } else {
            // Without monotonic, queries outside the knots are clamped, so the curve stays flat at
            // its end values.
            if (x < segments[0].startT) {
                x = segments[0].startT;
            } else if (x > segments[segments.length - 1].endT) {
                x = segments[segments.length - 1].endT;
            }
        }
        // Segments are scanned in order and the first whose endT is at or past x is used, so a
        // time on a shared knot falls in the earlier segment.
        for (int i = 0; i < segments.length; i++) {
            if (x <= segments[i].endT) {
                if (segments[i].linear) {
                    return wrt == 0 ? segments[i].lerpX(x) : segments[i].lerpY(x);
                } else {
                    segments[i].computeAngle(x);
                    return wrt == 0 ? segments[i].getEndX(): segments[i].getEndY();
                }
            }
        }
        // Reached only when no segment matches, for example when x is NaN, since every comparison
        // with NaN is false.
        return Double.NaN;
    }
    /**
     * Fills ret[0] with x and ret[1] with y at time x, following the same steps as the
     * single-coordinate overload. ret needs at least two entries.
     */
    @Override
    public void getPos(double x, double[] ret) {
        if (monotonic) {
            if (x < segments[0].startT) {
                double last_x = x - segments[0].startT;
                if (segments[0].linear) {
                    ret[0] = (segments[0].lerpX(segments[0].startT)
                            + last_x * segments[0].getSlopeX(segments[0].startT));
                    ret[1] = segments[0].lerpY(segments[0].startT )
                            + last_x * segments[0].getSlopeY(segments[0].startT);
                } else {
                    segments[0].computeAngle(segments[0].startT);
                    ret[0] = (segments[0].getEndX()
                            + last_x * segments[0].getDx());
                    ret[1] =  segments[0].getEndY()
                            + last_x * segments[0].getDy();
                }
                return;
            }
            if (x > segments[segments.length - 1].endT) {
                double last_x = segments[segments.length - 1].endT;
                double offset = x - last_x;

                if (segments[segments.length - 1].linear) {
                    ret[0] = segments[segments.length - 1].lerpX(last_x)
                            + offset * segments[(segments.length - 1)].getSlopeX(last_x);
                    ret[1] = (segments[(segments.length - 1)].lerpY(last_x)
                            + offset * segments[(segments.length - 1)].getSlopeY(last_x));
                } else {
                    // Passing x rather than endT gives the same angle, because arcLengthFraction
                    // clamps times beyond the segment.
                    segments[(segments.length - 1)].computeAngle(x);
                    ret[0] = segments[segments.length - 1].getEndX()
                            + offset * segments[segments.length - 1].getDx();
                    ret[1] = segments[segments.length - 1].getEndY()
                            + offset * segments[segments.length - 1].getDy();
                }
                return;
            }
        } else {
            if (x < segments[0].startT) {
                x = segments[0].startT;
            }
            if (x > segments[segments.length - 1].endT) {
                x = segments[segments.length - 1].endT;
            }
        }
        for (int i = 0; i < segments.length; i++) {
            if (x <= segments[i].endT) {
                if (segments[i].linear) {
                    ret[0] = (segments[i].lerpX(x));
                    ret[1] = segments[i].lerpY(x);
                } else {
                    segments[i].computeAngle(x);
                    ret[0] = (segments[i].getEndX());
                    ret[1] = segments[i].getEndY();
                }
                return;
            }
        }
    }
    /**
     * Single-precision variant of the array overload. Each result is computed in double and cast
     * to float only when stored.
     */
    @Override
    public void getPos(double x, float[] ret) {
        if (monotonic) {
            if (x < segments[0].startT) {
                double last_x = x - segments[0].startT;
                if (segments[0].linear) {
                    ret[0] = (float)(segments[0].lerpX(segments[0].startT)
                            + last_x * segments[0].getSlopeX(segments[0].startT));
                    ret[1] = (float)(segments[0].lerpY(segments[0].startT)
                            + last_x * segments[0].getSlopeY(segments[0].startT));
                } else {
                    segments[0].computeAngle(segments[0].startT);
                    ret[0] = (float)(segments[0].getEndX()
                            + last_x * segments[0].getDx());
                    ret[1] = (float)(segments[0].getEndY()
                            + last_x * segments[0].getDy());
                }
                return;
            }
            if (x > segments[segments.length - 1].endT) {
                double last_x = segments[segments.length - 1].endT;
                double offset = x - last_x;

                if (segments[segments.length - 1].linear) {

                    ret[0] = (float)(segments[segments.length - 1].lerpX(last_x)
                            + offset * segments[(segments.length - 1)].getSlopeX(last_x));
                    ret[1] = (float)(segments[(segments.length - 1)].lerpY(last_x)
                            + offset * segments[(segments.length - 1)].getSlopeY(last_x));
                } else {
                    segments[segments.length - 1].computeAngle(x);
                    ret[0] = (float)(segments[segments.length - 1].getEndX()
                            + offset * segments[segments.length - 1].getDx());
                    ret[1] = (float)(segments[segments.length - 1].getEndY()
                            + offset * segments[segments.length - 1].getDy());
                }
                return;
            }
        } else {
            if (x < segments[0].startT) {
                x = segments[0].startT;
            } else if (x > segments[segments.length - 1].endT) {
                x = segments[segments.length - 1].endT;
            }
        }
        for (int i = 0; i < segments.length; i++) {
            if (x <= segments[i].endT) {
                if (segments[i].linear) {
                    ret[0] = (float)(segments[i].lerpX(x));
                    ret[1] = (float)(segments[i].lerpY(x));
                } else {
                    segments[i].computeAngle(x);
                    ret[0] = (float)(segments[i].getEndX());
                    ret[1] = (float)(segments[i].getEndY());
                }
                return;
            }
        }
    }
    /**
     * Always clamps x to the knot range, so outside it the slope equals the boundary slope. That
     * matches the straight lines getPos uses to extrapolate when monotonic is set.
     */
    @Override
    public double getSlope(double x, int wrt) {
        if (x < segments[0].startT) {
            x = segments[0].startT;
        }
        if (x > segments[segments.length - 1].endT) {
            x = segments[segments.length - 1].endT;
        }
        for (int i = 0; i < segments.length; i++) {
            if (x <= segments[i].endT) {
                if (segments[i].linear) {
                    return wrt == 0
                            ? segments[i].getSlopeX(x)
                            : segments[i].getSlopeY(x);
                } else {
                    // The angle must be computed before getDx or getDy, which read the cached sine
                    // and cosine.
                    segments[i].computeAngle(x);
                    return wrt == 0 ? segments[i].getDx() : segments[i].getDy();
                }
            }
        }
        return Double.NaN;
    }
    /**
     * Writes both slope components, using the same clamping and segment search as the
     * single-coordinate overload.
     */
    @Override
    public void getSlope(double x, double[] ret) {
        if (x < segments[0].startT) {
            x = segments[0].startT;
        } else if (x > segments[(segments.length - 1)].endT) {
            x = segments[(segments.length - 1)].endT;
        }
        for (int i = 0; i < segments.length; i++) {
            if (x <= segments[i].endT) {
                if (segments[i].linear) {
                    ret[0] = segments[i].getSlopeX(x);
                    ret[1] = segments[i].getSlopeY(x);
                } else {
                    segments[i].computeAngle(x);
                    ret[0] = segments[i].getDx();
                    ret[1] = segments[i].getDy();
                }
                return;
            }
        }
    }
    /**
     * Returns the constructor's knot array itself. Writes to it change what this method returns
     * later but not the segments, which copied their times when built.
     */
    @Override
    public double[] getTimePoints() {
        return mKnots;
    }
}
