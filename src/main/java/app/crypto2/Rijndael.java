/*
 * Implements the Rijndael block cipher on a state indexed [row][column], supporting 128-, 192- and
 * 256-bit blocks and keys. expandKey fills a 15x4x8 round-key array from a key. rijndaelEncrypt or
 * rijndaelDecrypt then transform the state in place with those round keys, so expandKey must run
 * first with the same size arguments. The arrays are always 4x8 and 15 rounds deep, so one shape
 * fits every size; only the first Nb columns (4, 6 or 8) are used. The steps share RijndaelTables
 * for S-boxes, shift offsets, log tables and round constants, and the int results signal
 * unsupported sizes.
 */
package app.crypto2;

import android.util.Log;

import app.logging.LoggerFacade;

public class Rijndael {

    /**
     * Both arrays must pass the 4x8 check even when only 4 or 6 columns are XORed.
     */
    public static void addRoundKey(byte[][] aState, byte[][] aRoundKey, byte aNb) throws Exception {
        ByteArrayChecks.checkSize2d(aState, 4, 8);
        ByteArrayChecks.checkSize2d(aRoundKey, 4, 8);
        for(int j = 0; j < aNb; ++j) {
            for(int i = 0; i < 4; ++i) {
                aState[i][j] = (byte)(aState[i][j] ^ aRoundKey[i][j]);
            }
        }
    }

    /**
     * Each output byte mixes the four bytes of its column with coefficients 14, 11, 13 and 9,
     * rotated by row, through gfMultiply. Results go to temp first because every output depends on
     * all four inputs of its column; writing in place would feed changed bytes into later rows.
     */
    public static void invMixColumns(byte[][] aState, byte aNb) throws Exception {
        ByteArrayChecks.checkSize2d(aState, 4, 8);
        byte[] arr = new byte[8];
        byte[] arr2 = new byte[8];
        byte[] arr3 = new byte[8];
        byte[][] temp = { arr,arr2,arr3,new byte[8]};
        for(int j = 0; j<aNb; ++j) {
            for(int i = 0; i < 4; ++i) {
                temp[i][j] = (byte)(gfMultiply((byte)14, aState[i][j]) ^ gfMultiply((byte)11, aState[(i + 1) % 4][j]) ^ gfMultiply((byte)13, aState[(i + 2) % 4][j]) ^ gfMultiply((byte)9, aState[(i + 3) % 4][j]));
            }
        }
        for(int j = 0; j < aNb; ++j) {
            for(int i = 0; i < 4; ++i) {
                aState[i][j] = temp[i][j];
            }
        }
    }

    /**
     * Uses coefficients 2, 3, 1, 1 rotated by row; the last two terms are plain XOR because
     * multiplying by 1 leaves a byte unchanged. temp is needed for the same reason as in
     * invMixColumns.
     */
    public static void mixColumns(byte[][] aState, byte aNb) throws Exception {
        ByteArrayChecks.checkSize2d(aState, 4, 8);
        byte[] arr = new byte[8];
        byte[] arr2 = new byte[8];
        byte[] arr3 = new byte[8];
        byte[][] temp = { arr,arr2,arr3,new byte[8]};
        for(int j = 0; j < aNb; ++j) {
            for(int i = 0; i < 4; ++i) {
                temp[i][j] = (byte)(gfMultiply((byte)2, aState[i][j]) ^ gfMultiply((byte)3, aState[(i + 1) % 4][j]) ^ aState[(i + 2) % 4][j] ^ aState[(i + 3) % 4][j]);
            }
        }
        for(int j = 0; j < aNb; ++j) {
            for(int i = 0; i < 4; ++i) {
                aState[i][j] = temp[i][j];
            }
        }
    }

    /**
     * aBc is the column count, and (aBc - 4) / 2 turns 4, 6 or 8 into table index 0, 1 or 2. aNb
     * selects the direction entry: the encryption path passes 0 and the decryption path passes 1.
     * Row 0 never moves; each other row is gathered rotated into arr, then copied back.
     */
    public static void shiftRows(byte[][] aState, byte aNb, byte aBc) throws Exception {
        ByteArrayChecks.checkSize2d(aState, 4, 8);
        byte[] arr = new byte[8];
        for(int i = 1; i < 4; ++i) {
            for(int j = 0; j < aBc; ++j) {
                arr[j] = aState[i][(RijndaelTables.shiftOffsets[(aBc - 4) / 2][i][aNb] + j) % aBc];
            }
            for(int j = 0; j < aBc; ++j) {
                aState[i][j] = arr[j];
            }
        }
    }

    /**
     * Java bytes are signed, so negative values get 256 added before indexing: byte -1 reads
     * aBox[255]. On any failure, the last byte read is logged at WARN and the exception is
     * rethrown.
     */
    public static void substituteBytes(byte[][] aState, byte[] aBox, byte aNb) throws Exception {
        ByteArrayChecks.checkSize2d(aState, 4, 8);
        if(aBox.length != 256) {
            throw new Exception("Incorrect size - box");
        }
        byte value = 0;
        for(int i = 0; i < 4; ++i) {

            for(int j = 0; j < aNb; ++j) {
                try {
                    value = aState[i][j];
                    aState[i][j] = aBox[value<0?value+256:value];
                }catch (Exception currException){
                    if(LoggerFacade.isLoggable("RijndaelAlg", Log.WARN)) {
                        LoggerFacade.warn("RijndaelAlg", "" + value);
                    }
                    throw currException;
                }
            }
        }
    }

    // Multiplication in GF(2^8) via log/antilog tables.
    public static byte gfMultiply(byte a, byte b) throws Exception {
        // Zero in either operand returns 0, since zero has no logarithm. Otherwise the two logs
        // are added modulo 255 and the sum indexes alogTable. If a lookup fails, the index is
        // logged and the exception rethrown.
        int currS = 0;
        int unsignedA = a<0?a+256:(int) a;
        int unsignedB = b<0?b+256:(int) b;
        try {if ((unsignedA > 0) && (unsignedB > 0)) {
                currS = (RijndaelTables.logTable[unsignedA] + RijndaelTables.logTable[unsignedB]) % 255;
                return (byte) RijndaelTables.alogTable[currS];
            }
            return 0;
        } catch (Exception currException) {
            if(LoggerFacade.isLoggable("RijndaelAlg", Log.WARN)) {
                LoggerFacade.warn("RijndaelAlg", "" + currS);
            }
            throw currException;
        }
    }

    /**
     * Undoes rijndaelEncrypt with the same round keys, applying them from aRoundKeys[nr] down to
     * aRoundKeys[0] with the inverse S-box and inverse mixing. Returns 0 on success, -2 for an
     * unsupported block size, or -3 when the larger of the two sizes is unsupported.
     */
    public static int rijndaelDecrypt(byte[][] aState, int aKeySize, int aBlockSize, byte[][][] aRoundKeys) throws Exception {
        ByteArrayChecks.checkSize2d(aState, 4, 8);
        ByteArrayChecks.checkSize3d(aRoundKeys, 15, 4, 8);
        int nb;
        switch(aBlockSize) {
            case 128: {
                nb = 4;
                break;
            }
            case 192: {
                nb = 6;
                break;
            }
            case 256: {
                nb = 8;
                break;
            }
            default: {
                return -2;
            }
        }
        // The round count follows the larger of key and block size in bits. Example: a 128-bit key
        // with a 256-bit block gives 256, so 14 rounds. An unlisted key size smaller than the
        // block size therefore passes unnoticed.
        int nk = aKeySize < aBlockSize?aBlockSize:aKeySize;
        int nr;
        switch(nk) {
            case 128: {
                nr = 10;
                break;
            }
            case 192: {
                nr = 12;
                break;
            }
            case 256: {
                nr = 14;
                break;
            }
            default: {
                return -3;
            }
        }
        addRoundKey(aState, aRoundKeys[nr], (byte)nb);
        substituteBytes(aState, RijndaelTables.invSBox, (byte)nb);
        // Argument order is (state, direction, column count), so 1 here selects the decryption
        // offsets.
        shiftRows(aState, (byte)1, (byte)nb);
        // Middle rounds count down from nr-1 to 1. invMixColumns follows the round key here,
        // mirroring encryption, where mixColumns precedes it.
        for(int i = nr - 1; i > 0; --i) {
            addRoundKey(aState, aRoundKeys[i], (byte)nb);
            invMixColumns(aState, (byte)nb);
            substituteBytes(aState, RijndaelTables.invSBox, (byte)nb);
            shiftRows(aState, (byte)1, (byte)nb);
        }
        addRoundKey(aState, aRoundKeys[0], (byte)nb);
        return 0;
    }

    /**
     * Adds the initial key, runs nr-1 full rounds, then a final round without mixColumns. Return
     * codes match rijndaelDecrypt.
     */
    public static int rijndaelEncrypt(byte[][] aState, int aKeySize, int aBlockSize, byte[][][] aRoundKeys) throws Exception {
        ByteArrayChecks.checkSize2d(aState, 4, 8);
        ByteArrayChecks.checkSize3d(aRoundKeys, 15, 4, 8);
        int nb=0;
        switch(aBlockSize) {
            case 128: {
                nb = 4;
                break;
            }
            case 192: {
                nb = 6;
                break;
            }
            case 256: {
                nb = 8;
                break;
            }
            default: {
                return -2;
            }
        }
        int nk = aKeySize < aBlockSize?aBlockSize:aKeySize;
        int nr;
        switch(nk) {
            case 128: {
                nr = 10;
                break;
            }
            case 192: {
                nr = 12;
                break;
            }
            case 256: {
                nr = 14;
                break;
            }
            default: {
                return -3;
            }
        }
        addRoundKey(aState, aRoundKeys[0], (byte)nb);
        for(int i = 1; i < nr; ++i) {
            substituteBytes(aState, RijndaelTables.sBox, (byte)nb);
            shiftRows(aState, (byte)0, (byte)nb);
            mixColumns(aState, (byte)nb);
            addRoundKey(aState, aRoundKeys[i], (byte)nb);
        }
        substituteBytes(aState, RijndaelTables.sBox, (byte)nb);
        shiftRows(aState, (byte)0, (byte)nb);
        addRoundKey(aState, aRoundKeys[nr], (byte)nb);
        return 0;
    }

    /**
     * Returns -1 for an unsupported key size, -2 for an unsupported block size, -3 if the larger
     * size is unsupported, and otherwise 0 after filling (nr+1)*nb four-byte words. Word w lands
     * in aRoundKeys[w / nb], column w % nb. With nb 4, word 5 goes to round 1, column 1; 128-bit
     * key and block need 11*4 = 44 words.
     */
    public static int expandKey(byte[][] aKey, int aKeySize, int aBlockSize, byte[][][] aRoundKeys) throws Exception {
        ByteArrayChecks.checkSize2d(aKey, 4, 8);
        ByteArrayChecks.checkSize3d(aRoundKeys, 15, 4, 8);
        byte[] arr = new byte[8];
        byte[] arr2 = new byte[8];
        byte[] arr3 = new byte[8];
        byte[][] temp = { arr,arr2,arr3,new byte[8]};
        int nk;
        switch(aKeySize) {
            case 128: {
                nk = 4;
                break;
            }
            case 192: {
                nk = 6;
                break;
            }
            case 256: {
                nk = 8;
                break;
            }
            default: {
                return -1;
            }
        }
        int nb=0;
        switch(aBlockSize) {
            case 128: {
                nb = 4;
                break;
            }
            case 192: {
                nb = 6;
                break;
            }
            case 256: {
                nb = 8;
                break;
            }
            default: {
                return -2;
            }
        }
        // nr first holds the larger size in bits and is then overwritten with the round count.
        int nr = aKeySize < aBlockSize?aBlockSize:aKeySize;
        switch(nr) {
            case 128: {
                nr = 10;
                break;
            }
            case 192: {
                nr = 12;
                break;
            }
            case 256: {
                nr = 14;
                break;
            }
            default: {
                return -3;
            }
        }
        int j1;
        int t;
        for(t = 0; t < nk; ++t) {
            for(j1 = 0; j1 < 4; ++j1) {
                temp[j1][t] = aKey[j1][t];
            }
        }
        // Key columns become the first words directly. The bound on j1 stops early if the key has
        // more words than all rounds need.
        for(t = 0, j1 = 0; t < nk&& j1 < (nr + 1) * nb; ++t, ++j1) {
            for(int i2 = 0; i2 < 4; ++i2) {
                aRoundKeys[j1 / nb][i2][j1 % nb] = temp[i2][t];
            }
        }
        // Each pass derives nk new words in temp from the previous nk; the last pass may store
        // only some of them.
        for(int rCon = 0; j1 < (nr + 1) * nb; ) {
            for(int j = 0; j < 4; ++j) {
                // Reads the last column one row down, (j+1)%4, which rotates that word by one byte
                // before the S-box lookup.
                temp[j][0] = (byte)(temp[j][0] ^ RijndaelTables.sBox[temp[((j + 1) % 4)][(nk - 1)]<0?temp[((j + 1) % 4)][(nk - 1)]+256:(int)temp[((j + 1) % 4)][(nk - 1)]]);
            }
            // rCon counts passes, so each pass uses the next round constant.
            temp[0][0] = (byte)(temp[0][0] ^ RijndaelTables.rcon[rCon++]);
            // For 256-bit keys, the column before the middle one also goes through the S-box
            // before the chain continues.
            if(nk == 8) {
                for(int i2 = 1; i2 < nk / 2; ++i2) {
                    for(int j = 0; j < 4; ++j) {
                        temp[j][i2] = (byte)(temp[j][i2] ^ temp[j][(i2 - 1)]);
                    }
                }
                for(int j = 0; j < 4; ++j) {
                    temp[j][(nk / 2)] = (byte)(temp[j][(nk / 2)] ^ RijndaelTables.sBox[temp[j][(nk / 2 - 1)]<0?temp[j][(nk / 2 - 1)]+256:(int) temp[j][(nk / 2 - 1)]]);
                }
                for(int i2 = nk / 2 + 1; i2 < nk; ++i2) {
                    for(int j = 0; j < 4; ++j) {
                        temp[j][i2] = (byte)(temp[j][i2] ^ temp[j][(i2 - 1)]);
                    }
                }
            }
            else {
                for(int i2 = 1; i2 < nk; ++i2) {
                    for(int j = 0; j < 4; ++j) {
                        temp[j][i2] = (byte)(temp[j][i2] ^ temp[j][(i2 - 1)]);
                    }
                }
            }
            for(int i2 = 0; i2 < nk&& j1 < (nr + 1) * nb; i2++,j1++) {
                for(int j = 0; j < 4; ++j) {
                    aRoundKeys[j1 / nb][j][j1 % nb] = temp[j][i2];
                }
            }
        }
        return 0;
    }
}
