/*
 * Sits under AESEncryption at the block level. initKey turns hex key text into round keys, and
 * initCipher turns hex IV text into IV bytes. The block methods then run ECB or CBC over whole
 * blocks. They do this by copying bytes into a 4-row state array and calling the Rijndael
 * primitives. Callers set blockBits on both CipherState and KeySchedule before initKey and
 * initCipher, and both must run before encryptBlocks or decryptBlocks. Errors come back as
 * negative int codes, not exceptions. On success, the init methods return 1 and the block methods
 * return the number of bits processed.
 */
package com.zenrivio.safeconnect.framework.encryption;

import android.util.Log;

import app.crypto2.Rijndael;
import app.logging.LoggerFacade;

public class RijndaelCipher {
	/**
	 * An inner class, so it is created through an instance, as in r.new CipherState().
	 */
	public class CipherState
	{
	    public byte mode;		///< MODE_ECB, MODE_CBC, or MODE_CFB1
	    /**
	     * 32 bytes covers the largest 256-bit block; only the first blockBits/8 bytes are used.
	     */
	    public byte [] iv=new byte[MAX_IV_SIZE];	///< A possible Initialization Vector for ciphering
	    public int blockBits;  ///< Sets the block size of the algorithm
	}

	/**
	 * roundKeys is preallocated as 15 rounds of 4 rows by 8 columns, enough for 14 rounds and a
	 * 256-bit block of 8 four-byte columns. blockBits starts at -1, so decryptBlocks' equality
	 * check fails until a caller sets it.
	 */
	public class KeySchedule
    {
	    public byte direction;	///< Key used for encrypting or decrypting?
	    public int  keySize;		///< Bit length of the key 
	    /**
	     * A 65-byte zero array until initKey replaces it with the bytes of the key text.
	     */
	    public byte keyBytes[]=new byte[(MAX_KEY_SIZE+1)]; ///< The raw key information
	    public int blockBits = -1;  ///< Sets the block size of the algorithm
	    public byte [][][] roundKeys=new byte[(MAX_ROUNDS+1)][][];
    
	public KeySchedule(){
		for(int i = 0;i<(MAX_ROUNDS+1);i++){
			roundKeys[i] = new byte[4][];
			for (int j=0; j<4; j++) {
				roundKeys[i][j] = new byte[8];
				
	        }
	        
		}
    }
    };

	/**
	 * inputLen is in bits and is truncated to whole blocks. The input and outBuffer arrays must be
	 * distinct, because CBC reads the previous ciphertext back from input after writing output.
	 */
	public static int decryptBlocks(CipherState cipherInfo,
		    KeySchedule keyInfo,
		    byte[] input,
		    int inputLen,
		    byte[] outBuffer) throws Exception
	{

	    int i, j, t, numBlocks;
	    byte [][] block=new byte[4][8]; // Hold block

	    // Rejects missing objects, an encrypt-direction key, and cipher and key block sizes that
	    // differ.
	    if ((cipherInfo == null) || (keyInfo == null) ||
	        (keyInfo.direction == DIR_ENCRYPT) ||
	        (cipherInfo.blockBits != keyInfo.blockBits))
	        return BAD_CIPHER_STATE;

	    if (keyInfo.direction == DIR_DECRYPT &&
	        (keyInfo.keySize == 128 || keyInfo.keySize == 192 || keyInfo.keySize == 256))
	        /*EMPTY*/;
	    else
	        return BAD_KEY_MAT;

	    switch (cipherInfo.mode)
	    {
	    case MODE_ECB:
	    case MODE_CBC:
	    // Mode 3 passes this check but falls to the default branch of the second switch, which
	    // returns BAD_CIPHER_STATE.
	    case MODE_CFB1:
	        break;
	    default:
	        return BAD_CIPHER_STATE;
	    }

	    if (cipherInfo.blockBits == 128 || cipherInfo.blockBits == 192 ||
	        cipherInfo.blockBits == 256)
	        /*EMPTY*/;
	    else
	        return BAD_CIPHER_STATE;

	    // For example, 384 / 128 = 3 blocks; any leftover bits below a full block are dropped.
	    numBlocks = inputLen/cipherInfo.blockBits;

	    switch (cipherInfo.mode)
	    {
	    case MODE_ECB:
	        for (i = 0; i < numBlocks; i++)
	        {
	            for (j = 0; j < cipherInfo.blockBits/32; j++)
	            {
	                // Byte blockBits/8·i + t + 4j goes to row t, column j, filling columns first.
	                // For example, byte 5 of the first 128-bit block lands at row 1, column 1.
	                for (t = 0; t < 4; t++)  /* parse input stream into rectangular array */
	                    block[t][j] =  (byte) (input[cipherInfo.blockBits / 8 * i + t + 4 * j]&0xff);
	            }

	            Rijndael.rijndaelDecrypt(block, keyInfo.keySize, cipherInfo.blockBits, keyInfo.roundKeys);

	            for (j = 0; j < cipherInfo.blockBits/32; j++)
	            {
	                for (t = 0; t < 4; t++)  /* place block back into the output */
	                    outBuffer[cipherInfo.blockBits / 8 * i + t + 4 * j] =
	                    		block[t][j];
	            }
	        }
	        break;
	        
	    // The first block is decrypted even when numBlocks is 0, so CBC input and output must hold
	    // at least one block.
	    case MODE_CBC:
	        for (j = 0; j < cipherInfo.blockBits/32; j++)
	        {
	            for (t = 0; t < 4; t++)  /* decrypt the first block */
	            {
	                block[t][j] = (byte) (input[t +4*j]&0xff);
	            }
	        }
	        Rijndael.rijndaelDecrypt(block, keyInfo.keySize, cipherInfo.blockBits, keyInfo.roundKeys);

	        for (j = 0; j < cipherInfo.blockBits/32; j++)
	        {
	            // The first plaintext block is the decrypted block XORed with the IV set by
	            // initCipher.
	            for (t = 0; t < 4; t++)  /* XOR with the IV */
	                outBuffer[t + 4*j] = (byte) (block[t][j] ^ cipherInfo.iv[t + 4*j]);
	        }

	        // Starts at 1 because the first block was handled above with the IV.
	        for (i = 1; i < numBlocks; i++)
	        {
	            for (j = 0; j < cipherInfo.blockBits/32; j++)
	            {
	                for (t = 0; t < 4; t++)  
	                {
	                	byte b = (byte) (input[cipherInfo.blockBits / 8 * i + t + 4*j]&0xff);
	                	if(i==2&&t==0&&j==4)
	                	{
	                		if(LoggerFacade.isLoggable("RijndaelApi", Log.DEBUG)){
		                		LoggerFacade.debug("Here", "" + b);
		                	}
	                	}
	                    block[t][j] = b;
	                }
	            }

	            Rijndael.rijndaelDecrypt(block, keyInfo.keySize, cipherInfo.blockBits,
	                keyInfo.roundKeys);

	            for (j = 0; j < cipherInfo.blockBits/32; j++)
	            {
	                // Subtracting 4·blockBits/32 (16 bytes at 128 bits) reads the previous
	                // ciphertext block. For example, block 1 byte 0 is XORed with input byte 0.
	                // This only works because input is never overwritten.
	                for (t = 0; t < 4; t++)  /* XOR with the previous block */
	                    outBuffer[cipherInfo.blockBits / 8 * i + t + 4 * j] =
	                    		(byte) (block[t][j] ^
	                        input[cipherInfo.blockBits / 8 * i + t + 4 * j - 
	                               4 * cipherInfo.blockBits / 32]);
	            }
	        }
	        break;
	        
	    default: return BAD_CIPHER_STATE;
	    }

	    return numBlocks*cipherInfo.blockBits;

	}

	/**
	 * Same layout and bit-count rules as decryptBlocks; the key schedule must have been built for
	 * the encrypt direction.
	 */
	public static int encryptBlocks(CipherState cipherInfo,
								    KeySchedule keyInfo,
								    byte[] input,
								    int inputLen,
								    byte[] outBuffer) throws Exception
	{

	    int i, j, t, numBlocks;
	    
	    byte [][] block= new byte[4][8];

	    if (keyInfo == null || keyInfo.direction != DIR_ENCRYPT)
	        return BAD_KEY_MAT;

	    if (keyInfo.keySize == 128 || keyInfo.keySize == 192 || keyInfo.keySize == 256)
	        /*EMPTY*/;
	    else
	        return BAD_KEY_MAT;

	    if (cipherInfo == null)
	        return BAD_CIPHER_STATE;

	    switch (cipherInfo.mode)
	    {
	    case MODE_ECB :
	    case MODE_CBC :
	    case MODE_CFB1:
	        break;
	    default:
	        return BAD_CIPHER_STATE;
	    }

	    if (cipherInfo.blockBits == 128 || cipherInfo.blockBits == 192 
	    			|| cipherInfo.blockBits == 256)
	        /*EMPTY*/;
	    else
	        return BAD_CIPHER_STATE;

	    numBlocks = inputLen / cipherInfo.blockBits;

	    switch (cipherInfo.mode)
	    {
	    case MODE_ECB:
	        for (i = 0; i < numBlocks; i++)
	        {
	            for (j = 0; j < cipherInfo.blockBits/32; j++)
	            {
	                for (t = 0; t < 4; t++)  /* parse input stream into rectangular array */
	                    block[t][j] = (byte) (input[cipherInfo.blockBits / 8 * i + t + 4 * j]&0xff);
	            }

	            Rijndael.rijndaelEncrypt(block, keyInfo.keySize, cipherInfo.blockBits, keyInfo.roundKeys);

	            for (j = 0; j < cipherInfo.blockBits/32; j++)
	            {
	                for (t = 0; t < 4; t++)  /* place block back into the output */
	                    outBuffer[cipherInfo.blockBits / 8 * i + t + 4 * j] =
	                    		block[t][j];
	            }
	        }
	        break;
	
	    case MODE_CBC:
	        // Seeds the state with the IV; each plaintext block is then XORed into it.
	        for (j = 0; j < cipherInfo.blockBits/32; j++)
	        {
	            for (t = 0; t < 4; t++)  /* XOR with the IV */
	                block[t][j] = (byte) (cipherInfo.iv[t + 4 * j]&0xff);
	        }

	        // The state is kept across iterations, so after encryption it already holds the
	        // previous ciphertext block to XOR into the next plaintext, with no need to reread
	        // output.
	        for (i = 0; i < numBlocks; i++)
	        {
	            for (j = 0; j < cipherInfo.blockBits/32; j++)
	            {
	                for (t = 0; t < 4; t++)  /* parse input stream into rectangular array */
	                    block[t][j] ^= (byte) (input[cipherInfo.blockBits / 8 * i + t + 4 * j]&0xff);
	            }

	            Rijndael.rijndaelEncrypt(block, keyInfo.keySize, cipherInfo.blockBits, keyInfo.roundKeys);

	            for (j = 0; j < cipherInfo.blockBits/32; j++)
	            {
	                for (t = 0; t < 4; t++)  /* ciphertext is placed straight in output */
	                    outBuffer[cipherInfo.blockBits / 8 * i + t + 4 * j] = block[t][j];
	            }
	        }
	        break;

	    // Only mode 3 reaches here, since the first switch already rejected unknown modes.
	    default: return BAD_CIPHER_STATE;
	    }

	    return numBlocks*cipherInfo.blockBits;

	}

	/**
	 * Sets the mode first, then parses the IV as hex text. blockBits must already be set, because
	 * it fixes how many bytes are parsed. A 128-bit block needs at least 32 characters; shorter
	 * text indexes past the array and throws.
	 */
	public static int initCipher(CipherState cipherInfo, byte mode, byte[] IV)
	{
		if (mode == MODE_ECB || mode == MODE_CBC || mode == MODE_CFB1)
	    cipherInfo.mode = mode;
	else
	    return BAD_CIPHER_MODE;

	int j, t, index;

	if (IV != null)
	{
	    // IV[2j] supplies the high nibble and IV[2j+1] the low nibble. For example, "3f" gives
	    // 3<<4 = 0x30, then 0x30 ^ 0x0F = 0x3F.
	    for (j = 0; j < cipherInfo.blockBits / 8; j++)
	    {
	        index = j * 2;
	        switch (IV[index])
	        {
	        case '0':
	            t = 0 << 4;
	            break;
	        case '1':
	            t = 1 << 4;
	            break;
	        case '2':
	            t = 2 << 4;
	            break;
	        case '3':
	            t = 3 << 4;
	            break;

	        case '4':
	            t = 4 << 4;
	            break;
	        case '5':
	            t = 5 << 4;
	            break;
	        case '6':
	            t = 6 << 4;
	            break;
	        case '7':
	            t = 7 << 4;
	            break;

	        case '8':
	            t = 8 << 4;
	            break;
	        case '9':
	            t = 9 << 4;
	            break;

	        case 'a':
	        case 'A':
	            t = 10 << 4;
	            break;
	        case 'b':
	        case 'B':
	            t = 11 << 4;
	            break;
	        case 'c':
	        case 'C':
	            t = 12 << 4;
	            break;
	        case 'd':
	        case 'D':
	            t = 13 << 4;
	            break;
	        case 'e':
	        case 'E':
	        	t = 14 << 4;
	            break;
	        case 'f':
	        case 'F':
	            t = 15 << 4;
	            break;
	        default:
	            // On a bad character, the mode and any bytes already parsed stay set in
	            // cipherInfo.
	            return BAD_IV_MAT;
	        }
	    	index += 1;
	    	// The high nibble's low four bits are zero, so XOR here acts like OR.
	    	switch (IV[index++])
	        {
	        case '0': t ^= 0; break;
	        case '1': t ^= 1; break;
	        case '2': t ^= 2; break;
	        case '3': t ^= 3; break;
	        case '4': t ^= 4; break;
	        case '5': t ^= 5; break;
	    	case '6': t ^= 6; break;
	        case '7': t ^= 7; break;
	        case '8': t ^= 8; break;
	        case '9': t ^= 9; break;
	        case 'a':
	        case 'A': t ^= 10; break;
	        case 'b':
	        case 'B': t ^= 11; break;
	        case 'c':
	        case 'C': t ^= 12; break;
	        case 'd':
	        case 'D': t ^= 13; break;
	        case 'e':
	        case 'E': t ^= 14; break;
	        case 'f':
	        case 'F': t ^= 15; break;
	        default:
	            return BAD_IV_MAT;
	        }
	    	cipherInfo.iv[j] = (byte) t;
	    }
	}
	else
	{
	    // With no IV, the bytes are zeroed, so CBC's first block is XORed with nothing.
	    for (j = 0; j < cipherInfo.blockBits / 8; j++)
	        cipherInfo.iv[j] = 0;
	}
	
	return TRUE;
	}

	/**
	 * Hex parsing works as in initCipher, using ASCII ranges for 0-9, a-f and A-F.
	 * keyInfo.blockBits must already be set, because expandKey reads it.
	 */
	public static int initKey(KeySchedule keyInfo, byte direction, int keyLen,
		    String keyMaterial) throws Exception
	{
		int j, t, index;
	
		// Key state for the expandKey function
		byte [][] k=new byte[4][8];
	
		byte[][] keyState = k;
		
		if (keyInfo == null)
		    return BAD_KEY_INSTANCE;
	
		if (direction == DIR_ENCRYPT || direction == DIR_DECRYPT)
		    keyInfo.direction = direction;
		else
		    return BAD_KEY_DIR;
	
		if (keyLen == 128 || keyLen == 192 || keyLen == 256)
		    keyInfo.keySize = keyLen;
		else
		    return BAD_KEY_MAT;
	
		// A null or blank keyMaterial keeps whatever keyBytes the schedule already holds.
		if (keyMaterial != null && keyMaterial.trim().length() > 0)
		{
		    keyInfo.keyBytes = keyMaterial.getBytes();
		}
	
		// keySize/8 bytes are read, two characters each. For example, a 128-bit key consumes 32
		// characters.
		for (j = 0; j < keyInfo.keySize/8; j++)
		{
		    index = j * 2;
		    int keyByte = keyInfo.keyBytes[index] ;
	
		    if (keyByte >= 0x30 && keyByte <= 0x39)
		    {
		        t = (keyByte - 0x30) << 4;
		    }
		    else if (keyByte >= 0x61 && keyByte <= 0x66)
		    {
		        t = (keyByte - 0x61 + 10) << 4;
		    }
		    else if (keyByte >= 0x41 && keyByte <= 0x46)
		    {
		        t = (keyByte - 0x41 + 10) << 4;
		    }
		    else
		    {
		        return BAD_KEY_MAT;
		    }
		    int val = keyInfo.keyBytes[++index];
		    if (val >= 0x30 && val <= 0x39)
		    {
		        t ^= (val - 0x30);
		    }
		    else if (val >= 0x61 && val <= 0x66)
		    {
		        t ^= (val - 0x61) + 10;
		    }
		    else if (val >= 0x41 && val <= 0x46)
		    {
		        t ^= (val - 0x41) + 10;
		    }
		    else
		    {
		        return BAD_KEY_MAT;
		    }
		    // Fills columns first, with byte j at row j%4 and column j/4. A 256-bit key's 32 bytes
		    // fill columns 0 through 7 of the 4×8 array.
		    keyState[j % 4][j / 4] = (byte) t ; 
		}
	    // Writes the expanded round keys into keyInfo.roundKeys, which the block methods later
	    // read.
	    Rijndael.expandKey(keyState, keyInfo.keySize, keyInfo.blockBits, keyInfo.roundKeys);
	
		return TRUE;
	}


	/**
	 * Max number of hex characters in the key material.
	 */
	private final static int MAX_KEY_SIZE = 64;

	/**
	 * Max number of bytes in an Initialization Vector.
	 */
	private final static int MAX_IV_SIZE  = 32;
	
	/**
	 * Max number of rounds.
	 */
	private final static int MAX_ROUNDS  = 14;

	// General constants
	private static final int TRUE = 1;
	
	// Error Codes
	/**
	 * Bad encryption direction.
	 */
	private static final int BAD_KEY_DIR                = -1;
	
	/**
	 * Bad key size, key direction or key material.
	 */
	private static final int BAD_KEY_MAT                = -2;
	
	/**
	 * Missing key schedule.
	 */
	private static final int BAD_KEY_INSTANCE           = -3;
	
	/**
	 * Unsupported cipher mode.
	 */
	private static final int BAD_CIPHER_MODE            = -4;
	
	/**
	 * Bad cipher state.
	 */
	private static final int BAD_CIPHER_STATE           = -5;
	
	/**
	 * Bad Initialization Vector material.
	 */
	private static final int BAD_IV_MAT                 = -7;
	
	/**
	 * Cipher direction encrypt.
	 */
	private static final byte DIR_ENCRYPT = 0;
	
	/**
	 * Cipher direction decrypt.
	 */
	private static final byte DIR_DECRYPT = 1;
	
	/**
	 * Cipher mode electronic code book (ECB).
	 */
	private static final byte MODE_ECB    = 1;
	
	/**
	 * Cipher mode cipher block chaining (CBC).
	 */
	private static final byte MODE_CBC    = 2;
	
	/**
	 * Cipher mode CFB1, accepted but not implemented.
	 */
	private static final byte MODE_CFB1   = 3; 
}
