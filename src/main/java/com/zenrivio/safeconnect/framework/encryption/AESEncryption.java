/*
 * Provides two separate ways to encrypt strings. The hex-key path works as follows.
 * createKeySchedule turns a hex key string into a RijndaelCipher key schedule. encryptBytes
 * zero-pads UTF-8 text to 16-byte blocks and runs CBC through RijndaelCipher. The result is then
 * Base64-encoded. Decryption reverses these steps, and decryptToString trims the zero padding at
 * the first NUL character. The password path, encryptWithDerivedKeys, first calls deriveKeys to
 * leave a PBKDF2 key and IV in the static keyBytes and ivBytes fields, then encrypts with the
 * platform AES/CBC/PKCS5Padding cipher. The method is synchronized so two calls to it cannot
 * interleave their derive and encrypt steps.
 */
package com.zenrivio.safeconnect.framework.encryption;

import android.util.Base64;
import android.util.Log;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import app.logging.LoggerFacade;

public class AESEncryption {
	
	private static final String TAG = "AESEncryption";
	/**
	 * Replaced with a fresh AES/CBC/PKCS5Padding instance on each encryptWithDerivedKeys call.
	 */
	public static  Cipher cipher;
	/**
	 * Passed in the iteration-count slot of PBEKeySpec when deriving the key, so key derivation
	 * runs 1357 PBKDF2 rounds.
	 */
	public static int keySalt = 1357;
	/**
	 * Passed in the iteration-count slot when deriving the IV; because it differs from keySalt,
	 * the IV differs from the key even though password and salt are the same.
	 */
	public static int ivSalt = 2468;
	/**
	 * deriveKeys writes keyBytes before ivBytes, so a failure during the IV step leaves keyBytes
	 * new and ivBytes from the previous call.
	 */
	public static byte[] keyBytes;
	public static byte[] ivBytes;

	/**
	 * byteVal matches the MODE_ECB (1) and MODE_CBC (2) codes that RijndaelCipher.initCipher
	 * accepts.
	 */
	public enum EncryptionMode
	 {
		EModeECB((byte)1),		///< Electronic Code Book encryption mode
	    EModeCBC((byte)2);		///< Cipher block chaining encryption mode
	    
	    	public byte byteVal;
	    	private EncryptionMode(byte bVal) {
	    		byteVal = bVal;
	    	}
	    	
	    	public static EncryptionMode[] allValues() {
	    		EncryptionMode[] temp = new EncryptionMode[2];
	    		temp[0] = EModeECB;
	    		temp[1] = EModeCBC;
	    		return temp;
	    	}
	    	
	};

	/**
	 * byteVal matches RijndaelCipher's DIR_ENCRYPT (0) and DIR_DECRYPT (1), which initKey stores
	 * and the block methods check.
	 */
	public enum Direction
	 {
		EEncrypt((byte)0),	///< Are we encrypting?
		EDecrypt((byte)1);	///< Are we decrypting?
	    
	    	public byte byteVal;
	    	private Direction(byte bVal) {
	    		byteVal = bVal;
	    	}
	    	
	    	public static Direction[] allValues() {
	    		Direction[] temp = new Direction[2];
	    		temp[0] = EEncrypt;
	    		temp[1] = EDecrypt;
	    		return temp;
	    	}
	    	
	};
	
	
	/**
	 * A null IV makes initCipher fill the chaining IV with zeros, so this pairs with encryptString
	 * under the same hex key.
	 */
	public static String decryptString(String cipherString, String key) throws Exception
	{
		return decryptBase64WithIv(cipherString, key, null);
	}

	public static String decryptBase64WithIv(String base64CipherString,
			String key, String iv) throws Exception
	{
		String result = "";
		// DEFAULT decoding tolerates line breaks, so NO_WRAP output from encryptToBase64 and
		// wrapped input both decode.
		byte[] bytes = Base64.decode(base64CipherString, Base64.DEFAULT);
		
		result = decryptToString(bytes, key, iv, EncryptionMode.EModeCBC);
		
		return result;
	}
	
	
	public static String encryptString(String plainString, String key) throws Exception {
		return encryptToBase64(plainString, key, null) ;
	}

	public static String encryptToBase64(String plainString, String key,
			String iv) throws Exception {
		String result = "";
		
		byte[] encryptedBytes = encryptStringToBytes(plainString, key, iv, EncryptionMode.EModeCBC);
		result = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
		
		return result;
	}
	
	/**
	 * Builds a fresh key schedule and cipher state per call. Input beyond whole 16-byte blocks is
	 * ignored and the matching output bytes stay zero; for example, 40 input bytes decrypt 2
	 * blocks and the last 8 output bytes remain 0.
	 */
	public static synchronized byte[] decryptBytes(byte[] _cipherData,
			String _keyMaterial, String _iv, EncryptionMode _mode) throws Exception {
		
		byte[] recoveredPlainText = null;
		byte[] paddedPlainText = null; // this has no padding removed
		
	    RijndaelCipher r = new RijndaelCipher();
	    // decryptBlocks rejects schedules built for the encrypt direction, so the direction must
	    // be EDecrypt here.
	    RijndaelCipher.KeySchedule keySchedule = createKeySchedule(_keyMaterial, Direction.EDecrypt);
	    
	    RijndaelCipher.CipherState cipherState = r.new CipherState();
	    
	    // Must be set before initCipher, which reads blockBits to know how many IV bytes to parse,
	    // and must equal the key schedule's 128 or decryptBlocks returns an error code.
	    cipherState.blockBits = 128;
	    
	    
		    byte[] iv = null;
		    
		    // The IV is hex text, 32 characters for a 16-byte block; a blank or whitespace-only
		    // string is treated like null and gives an all-zero IV.
		    if (_iv != null && _iv.trim().length() > 0) {
		    	iv = _iv.getBytes();
		    }
		    
		    int cipherInitResult = RijndaelCipher.initCipher(cipherState, _mode.byteVal, iv);
		    // initCipher returns 1 on success and a negative code for an unknown mode or a non-hex
		    // IV character.
		    if (cipherInitResult != 1)
		    {
		    	String errStr = "Error initializing cipher";
		        throw new Exception(errStr);
		    }
	    
	    // Same length as the input, so any zero padding added by encryptBytes is still present in
	    // the result.
	    paddedPlainText = new byte[_cipherData.length];
	
	    // data is decrypted in 16 byte blocks
	    int blockSizeBytes = 16;
	    int blockSizeBytesOver8 = blockSizeBytes * 8;	    
	    
	    int numBlocksToDecrypt = _cipherData.length / blockSizeBytes;
	    
	    // The length argument is in bits. For example, 48 bytes give 3 blocks, and 3 × 128 = 384;
	    // decryptBlocks divides 384 by 128 to get back 3.
	    RijndaelCipher.decryptBlocks(cipherState, keySchedule, _cipherData, numBlocksToDecrypt * blockSizeBytesOver8,
	    													paddedPlainText);
	
	    
	    // No padding is stripped at the byte level; decryptToString does the trimming on the
	    // decoded text.
	    recoveredPlainText = paddedPlainText;
		
	    return recoveredPlainText;
	}
	
	public static String decryptToString(byte[] _cipherData,
			String _keyMaterial, String _iv, EncryptionMode _mode) throws Exception {
		String recoveredPlainText = "";
		
		byte[] bytes = decryptBytes(_cipherData, _keyMaterial, _iv, _mode);
		// Zero padding decodes to NUL characters in the string.
		recoveredPlainText = new String(bytes, "UTF-8");
		
	    //cut off anything from the first null character on, unless it is the first character
		int nullChar = recoveredPlainText.indexOf('\0');
	    // For a 2-byte message "hi", the 16 decrypted bytes hold 14 padding zeros; indexOf returns
	    // 2 and the result is "hi". A result of 0 keeps the whole string, and -1 (no padding,
	    // length a multiple of 16) leaves it untouched.
	    if (nullChar > 0)
	    {
	    	recoveredPlainText = recoveredPlainText.substring(0, nullChar);
	    }
	    
		return recoveredPlainText;
	}
	
	public static synchronized byte[] encryptBytes(byte[] _plainText,
			String _keyMaterial, String _iv, EncryptionMode _mode) throws Exception {
		
	    RijndaelCipher r = new RijndaelCipher();
	    RijndaelCipher.KeySchedule keySchedule = createKeySchedule(_keyMaterial, Direction.EEncrypt);
	
	    RijndaelCipher.CipherState cipherState = r.new CipherState();
	    
	    cipherState.blockBits = 128;
	    
	    byte[] iv = null;
	    
	    if (_iv != null && _iv.trim().length() > 0) {
	    	iv = _iv.getBytes();
	    }
	    
	    int cipherInitResult = RijndaelCipher.initCipher(cipherState, _mode.byteVal, iv);
	    if (cipherInitResult != 1)
	    {
	    	String errStr = "Error initializing cipher";
	    	throw new Exception(errStr);
	    	
	    }
	    
	    // Rounds up to whole 16-byte blocks. For example, 20 bytes gives 1 block plus a remainder
	    // of 4, so 2 blocks and a 32-byte buffer; 32 bytes gives exactly 2 blocks; empty input
	    // gives 0 blocks and an empty result.
	    int _numBlocks = _plainText.length / 16;
		if (_plainText.length % 16 != 0) {
			_numBlocks++;
		}
	    
	    // Java zero-fills new arrays, so the bytes after the copied plaintext become the zero
	    // padding.
	    byte[] smallerText = new byte[_numBlocks * 16];
	    byte[] encryptedBytes;
	    
	    System.arraycopy(_plainText, 0, smallerText, 0, _plainText.length);
	    
	    // Output is the padded length, and the bit count 128 × blocks tells encryptBlocks how many
	    // blocks to process.
	    encryptedBytes = new byte[smallerText.length];
	    
	    //Note that the zeros in the last block are actually padding, and are necessary to encrypt the entire thing
		RijndaelCipher.encryptBlocks(cipherState, keySchedule, smallerText, 128 * _numBlocks,
				encryptedBytes);
	    
	    
	    return encryptedBytes;
	}

	public static byte[] encryptStringToBytes(String _message, String _keyString,
			String iv, EncryptionMode _mode) throws Exception{
		
		// UTF-8 here matches the UTF-8 decoding in decryptToString, so multi-byte characters
		// round-trip; lengths are counted in bytes, not characters.
		byte[] messageBytes = _message.getBytes("UTF-8");
		
		return encryptBytes(messageBytes, _keyString, iv, _mode);
		
	}

	/**
	 * Validates the key as an even-length hex string whose length maps to a legal Rijndael key
	 * size before handing it to initKey; every rejection throws rather than returning a code.
	 */
	public static RijndaelCipher.KeySchedule createKeySchedule(String key, Direction keyDirection) throws Exception
{
		RijndaelCipher r = new RijndaelCipher();
    RijndaelCipher.KeySchedule keySchedule = r.new KeySchedule();
    String inputKeyMaterial = key;
    
    // check parameters
    
    if (inputKeyMaterial.length() % 2 != 0) {
    	throw new Exception("Bad key material length");
    }
    
    // Only 0-9, A-F and a-f pass, so every pair of characters is one key byte.
    for (int i = 0; i < inputKeyMaterial.length(); i++) {
    	char c = inputKeyMaterial.charAt(i);
    	if ( (c < 'A' || c > 'F') && (c < '0' || c > '9') && (c < 'a' || c > 'f')) {
    		throw new Exception("Bad key material data");
    	}
    }
    
    // Each hex character carries 4 bits. For example, 32 characters give 128 bits, 48 give 192,
    // and 64 give 256; an empty string gives 0 and is rejected.
    int rijndaelKeyLength = inputKeyMaterial.length() * 4;
    
    if (rijndaelKeyLength != 128 && rijndaelKeyLength != 192 && rijndaelKeyLength != 256) {
    	throw new Exception("Bad key material length");
    }
    
	// Must be set before initKey because expandKey reads it, and decryptBlocks requires it to
	// equal the cipher state's blockBits.
	keySchedule.blockBits = 128;
    
	RijndaelCipher.initKey(keySchedule, keyDirection.byteVal, rijndaelKeyLength, inputKeyMaterial);
    
    return keySchedule;
}
	
	
	/**
	 * Returns null if key derivation fails or any exception is thrown, otherwise the Base64
	 * ciphertext without line breaks.
	 */
	public static synchronized String encryptWithDerivedKeys(String message, String password,
			String salt, int iterations) {
		String encryptedBase64 = "";
		// The Base64 encode and decode cancel out, leaving the message's default-charset bytes.
		String plainTextBase64 = Base64.encodeToString(message.getBytes(), Base64.NO_WRAP);
		byte[] plainTextBytes = Base64.decode(plainTextBase64, Base64.DEFAULT);
		try {
			if(deriveKeys(password, salt, iterations)){
				// PKCS5 padding always adds 1 to 16 bytes. For example, 20 plaintext bytes give 32
				// bytes of ciphertext, and 32 bytes give 48.
				cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				if(LoggerFacade.isLoggable(TAG, Log.DEBUG)){
					LoggerFacade.debug(TAG,
							"MSC" + ".RetroAPI.key.length = " + keyBytes.length);
					LoggerFacade.debug(TAG,
							"MSC" + ".RetroAPI.iv.length = "
									+ ivBytes.length);
				}
				// The IV is derived at the same length as the key, and CBC needs a 16-byte IV, so
				// only a derived length of 128 bits passes init; any other length throws here and
				// the method returns null.
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes,"AES"), new IvParameterSpec(ivBytes));
				byte[] encryptedBytes = cipher.doFinal(plainTextBytes);
				encryptedBase64 = Base64.encodeToString(encryptedBytes,
						Base64.NO_WRAP);
			}
			else{
				return null;
			}
		} catch (Exception e) {
			if(LoggerFacade.isLoggable(TAG, Log.ERROR)){
				LoggerFacade.error(TAG, "Exception", e);
			}
			return null;
		}
		return encryptedBase64;
	}

	/**
	 * Runs PBKDF2-HMAC-SHA1 twice with the same password and salt, using keySalt and ivSalt as the
	 * iteration counts. The iterations argument fills the key-length slot, in bits. Spec and
	 * algorithm errors return false; other exceptions reach the caller.
	 */
	public static boolean deriveKeys(String password, String vendorSalt, int iterations) {
		byte[] vSalt = vendorSalt.getBytes();
		
		SecretKeyFactory factory = null;
		Key tmp = null;
		Key ivKey = null;
		try {
			factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1"); // PBKDF2WithHmacSHA1 algorithm
			tmp = factory.generateSecret(new PBEKeySpec(
					password.toCharArray(), vSalt, keySalt, iterations));  // (password, salt, iterations, derived key length)
			if(LoggerFacade.isLoggable(TAG, Log.DEBUG)){
				LoggerFacade.debug(TAG, "SecretKey gen is "+ tmp + " - string is - " + tmp.toString());
			}
			// Stored before the IV is derived, so the two fields update one after the other, not
			// together.
			keyBytes = tmp.getEncoded();
			ivKey = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(
					password.toCharArray(), vSalt, ivSalt, iterations));  // (password, salt, iterations, derived key length)
			if(LoggerFacade.isLoggable(TAG, Log.DEBUG)){
				LoggerFacade.debug(TAG, "IV gen is "+ tmp + " - string is - " + ivKey.toString());
			}
			ivBytes = ivKey.getEncoded();
		} catch (InvalidKeySpecException e) {
			if(LoggerFacade.isLoggable(TAG, Log.ERROR)){
				LoggerFacade.error(TAG, " InvalidKeySpecException exception  " + e);
			}
			return false;
		} catch (NoSuchAlgorithmException e) {
			if(LoggerFacade.isLoggable(TAG, Log.ERROR)){
				LoggerFacade.error(TAG, " NoSuchAlgorithmException exception  " + e);
			}
			return false;
		}
		return true;
	}
	
	/**
	 * For example, bytes {1, -1} give "[ 0x01 0xFF ]", since %X prints a negative byte as its
	 * unsigned value; an empty array gives "[ ]".
	 */
	public static String formatBytesHex(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("[ ");
		for (byte b : bytes)
		{
			sb.append(String.format("0x%02X ", b));
		}
		sb.append("]");
		return sb.toString();
	}

}
