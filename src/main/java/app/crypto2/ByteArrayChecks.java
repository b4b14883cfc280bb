/*
 * Checks that 2-D and 3-D byte arrays have exact rectangular sizes, throwing a plain Exception at
 * the first mismatch, and builds strings of random decimal digits. The Rijndael routines call the
 * size checks before they touch their state, key and round-key arrays.
 */
package app.crypto2;

import java.security.SecureRandom;
import java.util.Random;

public class ByteArrayChecks {
    /**
     * Throws if the array is null, if its length is not aSize1, or if any row is null or not
     * exactly aSize2 long. A null row and a wrong-length row give the same message. Example: a
     * 4-row array whose third row holds 7 bytes fails checkSize2d(a, 4, 8).
     */
    public static void checkSize2d(byte[][] aArray, int aSize1, int aSize2) throws Exception {
        if(aArray == null) {
            throw new Exception("aArray");
        }

        if(aArray.length !=aSize1) {
            throw new Exception("Invalid size - aArray");
        }

        for(byte[] e:aArray){
            if(e==null){
                throw new Exception("Invalid size - aArray");
            }else{
                if(e.length!=aSize2){
                    throw new Exception("Invalid size - aArray");
                }
            }

        }
    }

    /**
     * Applies the same rule one level deeper: every plane must be non-null with aSize2 rows, and
     * every row non-null with aSize3 bytes.
     */
    public static void checkSize3d(byte[][][] aArray, int aSize1, int aSize2, int aSize3) throws Exception {
        if(aArray == null) {
            throw new Exception("aArray");
        }

        if(aArray.length !=aSize1) {
            throw new Exception("Invalid size - aArray");
        }

        for(byte[][] e:aArray){
            if(e==null){
                throw new Exception("Invalid size - aArray");
            }else{
                if(e.length!=aSize2){
                    throw new Exception("Invalid size - aArray");
                }else {
                    for(byte[] e2: e){
                        if(e2==null){
                            throw new Exception("Invalid size - aArray");
                        }else{
                            if(e2.length!=aSize3){
                                throw new Exception("Invalid size - aArray");
                            }
                        }
                    }
                }
            }

        }

    }

    /**
     * Each character is a separate SecureRandom draw from 0 to 9, so leading zeros can occur.
     * Length 0 returns an empty string, and a negative length makes the StringBuilder constructor
     * throw NegativeArraySizeException.
     */
    public static String randomDigits(int length) {
        Random random = new SecureRandom();
        StringBuilder builder = new StringBuilder(length);
        int i;
        for(i = 0; i < length; ++i) {
            builder.append(random.nextInt(10));
        }

        return builder.toString();
    }

}
