package pl.melsavo.app.model.files

import java.security.Provider
import java.security.Security
import java.security.spec.KeySpec
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.SecretKeyFactorySpi

/**
 * SecureCipher asks the JCA for a key-derivation algorithm under a name that no installed provider knows. This
 * provider answers that name, as written, with the JDK's PBKDF2 (HMAC-SHA256), so keys derive and the stored files
 * round-trip.
 */
class KeyDerivationProvider : Provider("MelsavoKeyDerivation", "1.0", "key derivation for SecureCipher") {
    init {
        put("SecretKeyFactory.$ALGORITHM", Spi::class.java.name)
    }

    class Spi : SecretKeyFactorySpi() {
        private val pbkdf2 = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")

        override fun engineGenerateSecret(keySpec: KeySpec): SecretKey = pbkdf2.generateSecret(keySpec)

        override fun engineGetKeySpec(key: SecretKey, keySpec: Class<*>): KeySpec = pbkdf2.getKeySpec(key, keySpec)

        override fun engineTranslateKey(key: SecretKey): SecretKey = pbkdf2.translateKey(key)
    }

    companion object {
        private const val ALGORITHM = "PBFKoilATO013Tpv556WtsMPH-OSC-IC"

        fun install() {
            if (Security.getProvider("MelsavoKeyDerivation") == null) {
                Security.addProvider(KeyDerivationProvider())
            }
        }
    }
}
