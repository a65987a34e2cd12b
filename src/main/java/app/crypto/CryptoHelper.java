package app.crypto;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import pl.melsavo.app.exceptions.CryptoException;

/**
 * AES for the preference store. The IV is fixed, so equal plaintext always gives equal
 * ciphertext: the store looks entries up by their encrypted key names.
 */
public class CryptoHelper {
    private final String packageName;

    public CryptoHelper(Context context) {
        this.packageName = context.getPackageName();
    }

    public AesCipher getCipher() {
        return new AesCipher(packageName);
    }

    public static class AesCipher {
        private final String salt;

        AesCipher(String salt) {
            this.salt = salt;
        }

        /**
         * SHA-256 of the key material and the package name: a 256-bit AES key.
         */
        public byte[] deriveKey(byte[] keyMaterial) throws CryptoException {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(keyMaterial);
                return digest.digest(salt.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new CryptoException(e);
            }
        }

        public byte[] encrypt(byte[] key, byte[] data) throws CryptoException {
            return run(Cipher.ENCRYPT_MODE, key, data);
        }

        public byte[] decrypt(byte[] key, byte[] data) throws CryptoException {
            return run(Cipher.DECRYPT_MODE, key, data);
        }

        private byte[] run(int mode, byte[] key, byte[] data) throws CryptoException {
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
                return cipher.doFinal(data);
            } catch (Exception e) {
                throw new CryptoException(e);
            }
        }
    }
}
