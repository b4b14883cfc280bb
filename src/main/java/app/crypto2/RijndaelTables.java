/*
 * Fills the GF(2^8) power and log tables, the S-box and its inverse, and the round constants in a
 * static initializer, so they are ready before the class is first used. The tables are built in
 * order: the S-box takes its inverses from the log tables, then applies the affine step.
 */
package app.crypto2;

/**
 * The standard Rijndael tables (GF(2^8) with polynomial 0x11b, generator 3), computed once.
 */
public final class RijndaelTables {
    public static final int[] logTable = new int[256];
    public static final int[] alogTable = new int[256];
    public static final byte[] sBox = new byte[256];
    public static final byte[] invSBox = new byte[256];
    public static final int[] rcon = new int[30];
    /**
     * [(Nb - 4) / 2][row][0 encrypt, 1 decrypt] left rotation of each state row.
     */
    public static final int[][][] shiftOffsets = {
            {{0, 0}, {1, 3}, {2, 2}, {3, 1}},
            {{0, 0}, {1, 5}, {2, 4}, {3, 3}},
            {{0, 0}, {1, 7}, {3, 5}, {4, 4}}};

    static {
        int a = 1;
        for (int i = 0; i < 256; i++) {
            alogTable[i] = a;
            // Multiplies a by 3, as a XOR (2·a reduced by 0x11b), so that alogTable[i] = 3^i and a
            // always stays below 256.
            a ^= (a << 1) ^ ((a & 0x80) != 0 ? 0x11b : 0);
        }
        for (int i = 0; i < 255; i++) {
            // Only 255 entries are needed because 3^255 = 1 again; logTable[0] stays 0, since zero
            // has no log.
            logTable[alogTable[i]] = i;
        }
        for (int x = 0; x < 256; x++) {
            // The inverse is 3^(255 − log x); zero maps to zero.
            int inv = x == 0 ? 0 : alogTable[255 - logTable[x]];
            int s = inv;
            for (int k = 1; k < 5; k++) {
                // Affine step: XOR of inv with its left rotations by 1 to 4 bits, then XOR 0x63.
                // For example, x = 0 gives 0x63.
                s ^= ((inv << k) | (inv >> (8 - k))) & 0xff;
            }
            s ^= 0x63;
            sBox[x] = (byte) s;
            invSBox[s] = (byte) x;
        }
        int r = 1;
        for (int i = 0; i < rcon.length; i++) {
            rcon[i] = r;
            // Doubles in GF(2^8), masked to a byte: 1, 2, 4, …, 0x80, then 0x1b.
            r = ((r << 1) ^ ((r & 0x80) != 0 ? 0x11b : 0)) & 0xff;
        }
    }

    private RijndaelTables() {
    }
}
