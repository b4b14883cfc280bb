/*
 * Recovers text from encoded byte payloads in three stages: Base64 decoding, XOR with a repeating
 * mask key, then a per-character substitution through two fixed 63-character strings. decodeString
 * runs these stages on one payload with maskKeyB. decodeCombined first joins two caller fragments
 * with one of three fixed byte runs, chosen by operationMode, and then masks with maskKeyA. The
 * mask arrays and byte runs are shared static state that every call reads.
 */
package app.crypto2;

import android.util.Base64;

import app.logging.LoggerFacade;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PayloadCodec {
    public static final String logTag = "r9.c";
    // mask key placeholder
    public static final byte[] maskKeyA = new byte[32];
    // mask key placeholder
    public static final byte[] maskKeyB = new byte[8];
    /**
     * Written before both fragments in mode 1.
     */
    public static final byte[] prefixBytes = new byte[]{103, 114, 111, 115, 108};
    /**
     * Written between the two fragments in mode 2.
     */
    public static final byte[] middleBytes = new byte[]{109, 68, 98, 82, 103, 79, 109, 78, 67, 57, 100, 90, 77, 98, 121, 55};
    /**
     * Written after both fragments in mode 3.
     */
    public static final byte[] suffixBytes = new byte[]{100, 79, 97, 68, 78, 112, 86, 98, 89, 105, 109, 97, 80, 71, 90, 57, 112, 89, 89, 48, 51, 99};

    public String decodeString(byte[] unmaskedPayload) {
        // Flag value 3 is Base64.NO_PADDING combined with NO_WRAP. The masked bytes become a
        // String in the platform default charset before the alphabet mapping.
        byte[] unmaskedBytes = Base64.decode(unmaskedPayload, 3);
        unmaskedBytes = this.xorMaskB(unmaskedBytes, unmaskedBytes.length);

        return this.translateAlphabet(new String(unmaskedBytes));
    }

    /**
     * Returns null when either fragment is null, when operationMode is not 1, 2 or 3, or when a
     * stream write throws. Otherwise the joined bytes are read as Base64 text, decoded, masked
     * with maskKeyA and mapped through translateAlphabet.
     */
    public String decodeCombined(byte[] variableBytesArg, byte[] generalAddressArg, int operationMode) {
        if(variableBytesArg == null || generalAddressArg == null) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // OutputStream.write(byte[]) declares IOException, so this block must catch it even though
        // the target is an in-memory buffer.
        try {
            switch(operationMode) {
                case 1: {
                    baos.write(prefixBytes);
                    baos.write(variableBytesArg);
                    baos.write(generalAddressArg);
                    break;
                }
                case 2: {
                    baos.write(variableBytesArg);
                    baos.write(middleBytes);
                    baos.write(generalAddressArg);
                    break;
                }
                case 3: {
                    baos.write(variableBytesArg);
                    baos.write(generalAddressArg);
                    baos.write(suffixBytes);
                    break;
                }
                default: {
                    return null;
                }
            }
        }
        catch(IOException e) {
            LoggerFacade.error(PayloadCodec.logTag, "IOException " + e);
            return null;
        }

        String payloadText = new String(baos.toByteArray());
        byte[] payloadDecoded = Base64.decode(payloadText, 3);
        return this.translateAlphabet(new String(this.xorMaskA(payloadDecoded, payloadDecoded.length)));
    }

    /**
     * Maps each character by position: its index in the second alphabet string selects the
     * character at the same index in the first. Example: 'j' sits at index 0 of the second string,
     * so it becomes 'A'. A character absent from the second string gives index -1, and charAt then
     * throws StringIndexOutOfBoundsException. Null input returns null.
     */
    public final String translateAlphabet(String textArg) {
        if(textArg == null)
            return null;

        char[] transformed = new char[textArg.length()];
        String alphabetStandard = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvwxyz.";
        String alphabetObfuscated = "jQa9lAb8ZWmS7XcEnDoCy6RzdFpVqT5eGrBu.Y4fHsNtU3Jv2iMgI1KhO0kLxPw";

        for(int i = 0; i < textArg.length(); i++) {
            char sourceChar = textArg.charAt(i);
            int alphabetPosition = alphabetObfuscated.indexOf(sourceChar);

            char mappedChar = alphabetStandard.charAt(alphabetPosition);
            transformed[i] = mappedChar;
        }

        String result = new String(transformed);
        return result;
    }

    /**
     * The key index k steps by 3 and resets to 0 once it reaches maskLen, rather than wrapping
     * modulo. With the 32-byte key it visits 0, 3, ..., 30 and then 33 resets to 0, so 11 key
     * bytes repeat in a cycle of 11. Output has the input's size, and only the first length bytes
     * are written. A length beyond the input size throws ArrayIndexOutOfBoundsException.
     */
    public final byte[] xorMaskA(byte[] operationBytesArg, int length) {
        int maskLen = maskKeyA.length;
        byte[] output = new byte[operationBytesArg.length];

        for(int i = 0, k = 0; i < length; ++i) {
            if(k >= maskLen) {
                k = 0;
            }

            output[i] = (byte)(operationBytesArg[i] ^ maskKeyA[k]);
            k += 3;
        }

        return output;
    }

    /**
     * Uses the same stepping as xorMaskA over the 8-byte key: k goes 0, 3, 6, then 9 resets to 0,
     * so key bytes 0, 3 and 6 repeat in a cycle of three.
     */
    public final byte[] xorMaskB(byte[] sourceBytesArg, int length) {
        int maskLen = maskKeyB.length;
        byte[] output = new byte[sourceBytesArg.length];

        for(int i = 0, k = 0; i < length; ++i) {
            if(k >= maskLen) {
                k = 0;
            }

            output[i] = (byte)(sourceBytesArg[i] ^ maskKeyB[k]);
            k += 3;
        }

        return output;
    }
}
