package com.zenrivio.encryption.algorithm

import android.util.Base64
import cipher.NativeCipher
import java.nio.charset.Charset

public class AESEncryption {

    companion object {
        public const val TAG = "AESEncryption"
        public const val keySize: Int = 128
        public const val magicOne = 1357
        public const val magicTwo = 2468

        public enum class Direction(val byteVal: Byte) { EEncrypt(0.toByte()), EDecrypt(1.toByte()) }

        public enum class EncryptionMode(val byteVal: Byte) {
            EModeECB(1.toByte()), EModeCBC(2.toByte())
        }

        /**
         * Performs AES decryption of Base64 encoded cipher text using the provided key material and CBC mode.
         * @param aEncodedEncryptedText Base64 encoded cipher text.
         * @param aKeyMaterial Hex encoded key material.
         * @return Generated plain text.
         */
        @Throws(Exception::class)
        public fun decryptBase64(aEncodedEncryptedText: String?, aKeyMaterial: String): String {
            return decryptBase64WithIv(aEncodedEncryptedText, aKeyMaterial, null)
        }

        /**
         * Performs AES decryption.
         * @param aEncryptedText Cipher text.
         * @param aKeyMaterial Hex encoded key material.
         * @param aInitVector String that represents the initialization vector.
         * @param mode Encryption mode used to decrypt data.
         * @return Generated plain text.
         */
        @Throws(Exception::class)
        public fun decryptToString(
            aEncryptedText: ByteArray,
            aKeyMaterial: String,
            aInitVector: String?,
            mode: EncryptionMode
        ): String {
            val bytes = decryptBytes(aEncryptedText, aKeyMaterial, aInitVector, mode)
            val s = String(bytes, Charset.forName("UTF-8"))
            val i = s.indexOf(0.toChar(), 0)
            return if (i > 0) {
                s.substring(0, i)
            } else s
        }

        /**
         * Performs AES decryption.
         * @param aEncryptedText Cipher text.
         * @param aKeyMaterial Hex encoded key material.
         * @param aInitVector String that represents the initialization vector.
         * @param mode Encryption mode used to decrypt data.
         * @return Generated plain text encoded.
         */
        @Throws(Exception::class)
        public fun decryptBytes(
            aEncryptedText: ByteArray,
            aKeyMaterial: String,
            aInitVector: String?,
            mode: EncryptionMode
        ): ByteArray {
            val keySchedule = createKey(aKeyMaterial, Direction.EDecrypt)
            val params = NativeCipher.Companion.CipherParams()
            params.keySize = keySize
            params.keySize = keySize
            var iv: ByteArray? = null
            if (aInitVector != null) {
                // a blank init vector counts as none
                if (aInitVector.trim { it <= ' ' }.length > 0) {
                    iv = aInitVector.toByteArray()
                }
            }
            val cipher = NativeCipher
            val rc = cipher.initialize(params, mode.byteVal, iv)
            if (rc != 1) {
                throw Exception("Error initializing cipher")
            }
            val plainText = ByteArray(aEncryptedText.size)
            cipher.decrypt(
                params,
                keySchedule,
                aEncryptedText,
                aEncryptedText.size / (keySize / 8) * keySize,
                plainText
            )
            return plainText
        }

        /**
         * Encrypts plain text with the given key using CBC mode.
         * @param aPlainText Text to be encrypted.
         * @param aKeyMaterial Hex encoded key material.
         * @return Base64 encoded cipher text.
         */
        @Throws(Exception::class)
        public fun encrypt(aPlainText: String, aKeyMaterial: String): String {
            return encryptBase64WithIv(aPlainText, aKeyMaterial, null)
        }

        /**
         * Performs AES encryption.
         * @param aPlainText Text to be encrypted.
         * @param aKeyMaterial Hex encoded key material.
         * @param aInitVector String that represents the initialization vector.
         * @param mode Encryption mode used to encrypt data.
         * @return Cipher text.
         */
        @Throws(Exception::class)
        public fun encryptStringToBytes(
            aPlainText: String,
            aKeyMaterial: String,
            aInitVector: String?,
            mode: EncryptionMode
        ): ByteArray {
            val plainAsBytes = aPlainText.toByteArray(charset("UTF-8"))
            return encryptBytes(
                plainAsBytes,
                aKeyMaterial,
                aInitVector,
                mode
            )
        }

        /**
         * Performs AES encryption.
         * @param src Text to be encrypted.
         * @param aKeyMaterial Hex encoded key material.
         * @param aInitVector String that represents the initialization vector.
         * @param mode Encryption mode used to encrypt data.
         * @return Cipher text.
         */
        @Throws(Exception::class)
        public fun encryptBytes(
            src: ByteArray,
            aKeyMaterial: String,
            aInitVector: String?,
            mode: EncryptionMode
        ): ByteArray {
            val keySchedule = createKey(aKeyMaterial, Direction.EEncrypt)
            val params = NativeCipher.Companion.CipherParams()
            params.keySize = keySize
            var iv: ByteArray? = null
            if (aInitVector != null) {
                // a blank init vector counts as none
                if (aInitVector.trim { it <= ' ' }.length > 0) {
                    iv = aInitVector.toByteArray()
                }
            }
            val cipher = NativeCipher
            val rc = cipher.initialize(params, mode.byteVal, iv)
            if (rc != 1) {
                throw Exception("Error initializing cipher")
            }
            // the input is zero-padded to whole blocks
            val blocks = src.size / (keySize / 8) + if (src.size % (keySize / 8) != 0) 1 else 0
            val valid_src = ByteArray(blocks * keySize / 8)
            System.arraycopy(src, 0, valid_src, 0, src.size)

            val cipherText = ByteArray(blocks * keySize / 8)
            cipher.encrypt(params, keySchedule, valid_src, blocks * keySize, cipherText)

            return cipherText
        }

        /**
         * Performs AES encryption in CBC mode.
         * @param aPlainText Text to be encrypted.
         * @param aKeyMaterial Hex encoded key material.
         * @param aInitVector String that represents the initialization vector.
         * @return Base64 encoded cipher text.
         */
        @Throws(Exception::class)
        public fun encryptBase64WithIv(
            aPlainText: String,
            aKeyMaterial: String,
            aInitVector: String?
        ): String {
            val m = EncryptionMode.EModeCBC
            val encrypted = encryptStringToBytes(
                aPlainText,
                aKeyMaterial,
                aInitVector,
                m
            )
            return Base64.encodeToString(encrypted, Base64.NO_WRAP)
        }

        /**
         * Generates a key schedule. The length of the supplied key
         * material determines the size of the key. (128 bit/32 char, 192 bit/48 char or 256 bit/64 char).
         * @param aKeyMaterial Hex encoded key material.
         * @param aDirection Encryption/decryption.
         * @return New key schedule.
         */
        @Throws(Exception::class)
        public fun createKey(
            aKeyMaterial: String,
            aDirection: Direction
        ): NativeCipher.Companion.KeySchedule {
            val keySchedule = NativeCipher.Companion.KeySchedule()
            if (aKeyMaterial.length % 2 != 0) {
                throw Exception("Bad key material length")
            }
            aKeyMaterial.chars().forEach { c ->
                if (!(c in 65..70 || c in 48..57 || c in 97..102)) {
                    throw Exception("Bad key material data")
                }
            }
            // 128, 192 or 256 bit key length are valid
            when (aKeyMaterial.length * 4) {
                128, 192, 256 -> {}
                else -> throw Exception("Bad key material length")
            }
            keySchedule.setBits(keySize)
            val cipher = NativeCipher
            cipher.setKey(keySchedule, aDirection.byteVal, aKeyMaterial.length * 4, aKeyMaterial)

            return keySchedule
        }

        /**
         * Performs AES decryption of Base64 encoded cipher text using the provided key material and initialization vector in CBC mode.
         *
         * @param aEncodedEncryptedText Base64 encoded cipher text.
         * @param aKeyMaterial Hex encoded key material.
         * @param aInitVector String that represents the initialization vector.
         * @return Generated plain text.
         * @throws Exception
         */
        @Throws(Exception::class)
        public fun decryptBase64WithIv(
            aEncodedEncryptedText: String?,
            aKeyMaterial: String,
            aInitVector: String?
        ): String {
            return decryptToString(
                Base64.decode(aEncodedEncryptedText, Base64.DEFAULT),
                aKeyMaterial,
                aInitVector,
                EncryptionMode.EModeCBC
            )
        }
    }
}
