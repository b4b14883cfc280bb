/*
 * Rounds a positive int up to a power of two: 16 stays 16, and 17 becomes 32.
 */
package util.hash;

public final class MathUtils {

    public static int nextPowerOfTwo(int value) {
        return 1 << (32 - Integer.numberOfLeadingZeros(value - 1));
    }
}
