/*
 * Builds AES/CBC/PKCS5Padding ciphers whose key and IV are tied to the current device. A password
 * is formed by joining the device id and installation id. It is stretched into a 256-bit AES key
 * through a secret-key factory that is looked up by name after KeyDerivationProvider is installed.
 * The IV comes from the device seed. Encrypt and decrypt ciphers are built the same way, so data
 * encrypted on a device decrypts there only while those identifiers stay the same.
 */
package pl.melsavo.app.model.files

import android.content.Context
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import pl.melsavo.app.MelsavoApplication
import device.identity.DeviceIdentifiers

object SecureCipher {
    /**
     * The application instance is resolved on first use rather than when the object is
     * initialised.
     */
    private val contextLazy = lazy { MelsavoApplication.instance }
    private var encryptCipher: Cipher? = null
    private var decryptCipher: Cipher? = null

    private val context: MelsavoApplication get() = contextLazy.value

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        NoSuchPaddingException::class
    )
    private fun createDecryptCipher(): Cipher? {
        val password = buildPassword(context)
        val key = deriveKey(password) ?: return null
        // The same seed-based IV is used for both modes; the two ciphers must match in key and IV
        // to round-trip data.
        val iv = IvParameterSpec(DeviceIdentifiers.getSeed(context))
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // Mode 2 is Cipher.DECRYPT_MODE.
        cipher.init(2, key, iv)
        return cipher
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        NoSuchPaddingException::class
    )
    private fun createEncryptCipher(): Cipher? {
        val password = buildPassword(context)
        val key = deriveKey(password) ?: return null
        val iv = IvParameterSpec(DeviceIdentifiers.getSeed(context))
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // Mode 1 is Cipher.ENCRYPT_MODE.
        cipher.init(1, key, iv)
        return cipher
    }

    private fun buildPassword(context: Context): String {
        val identifier = DeviceIdentifiers.getDeviceId(context)
        val address = DeviceIdentifiers.getInstallationId(context)
        // Plain concatenation, so changing either identifier changes the derived key and makes
        // earlier ciphertext unreadable.
        return identifier + address
    }

    private fun salt(): ByteArray = byteArrayOf(
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0
    )

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    private fun deriveKey(password: String): SecretKey? {
        val salt = salt()
        val chars = password.toCharArray()
        val iterationCount = 20
        val keyLength = 256
        val pbeKeySpec = PBEKeySpec(chars, salt, iterationCount, keyLength)
        // The provider must be installed before the factory lookup below, or getInstance throws
        // NoSuchAlgorithmException for that name.
        KeyDerivationProvider.install()
        val secretKeyFactory = SecretKeyFactory.getInstance("PBCQohuQJA076Ddo992UnhNDE-GGL-SY")
        // Requesting 256 bits gives a 32-byte encoded key, which SecretKeySpec labels as AES-256.
        val encoded = secretKeyFactory.generateSecret(pbeKeySpec).encoded
        val secretKeySpec = SecretKeySpec(encoded, "AES")
        return secretKeySpec
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        NoSuchPaddingException::class
    )
    /**
     * A fresh cipher is built on every call and stored in the field, replacing any previous one.
     * Callers therefore get an initialised cipher even after an earlier one was used up.
     */
    fun getDecryptCipher(): Cipher? {
        decryptCipher = createDecryptCipher()
        return decryptCipher
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        NoSuchPaddingException::class
    )
    fun getEncryptCipher(): Cipher? {
        encryptCipher = createEncryptCipher()
        return encryptCipher
    }
}
