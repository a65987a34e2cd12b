/*
 * Implements PreferenceStore on the default SharedPreferences, storing every value as a string.
 * The encrypted accessors encrypt with CryptoHelper's cipher, using a key derived from keyBytes,
 * and encode the ciphertext as text with BinaryCodec. Reads look up the encrypted key name, so a
 * stored entry is found only if encrypting the same name gives the same text each time. Typed
 * values are stored as String.valueOf text and parsed on read, and every write commits
 * synchronously.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.io.UnsupportedEncodingException;

import app.crypto.CryptoHelper;
import app.support.BinaryCodec;

import pl.melsavo.app.exceptions.CryptoException;

/*
 * Preference store whose keys and values are both stored encrypted;
 * the "plain" and "legacy" accessors read or write unencrypted keys.
 */
public class EncryptedPreferenceStore extends PreferenceStore {
    /**
     * Kept so that a new CryptoHelper can be built for each encryption or decryption.
     */
    private Context context;
    // Key material for deriving the preference cipher key (placeholder)
    byte[] keyBytes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private SharedPreferences preferences;

    public EncryptedPreferenceStore(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    /**
     * Returns null for null input, or when key derivation or decryption throws CryptoException;
     * only this path prints the stack trace.
     */
    private byte[] decryptToBytes(String encoded) {
        if (encoded != null) {
            try {
                byte[] key = new CryptoHelper(this.context).getCipher().deriveKey(this.keyBytes);
                byte[] encrypted = BinaryCodec.decode(encoded);
                return new CryptoHelper(this.context).getCipher().decrypt(key, encrypted);
            }
            catch (CryptoException cryptoException) {
                cryptoException.printStackTrace();
                return null;
            }
        }
        return null;
    }

    private String decryptToString(String encoded) {
        if (encoded != null) {
            try {
                // A decryption failure arrives here as null bytes and maps to null, as do
                // encoding errors.
                byte[] bytes = this.decryptToBytes(encoded);
                return bytes != null ? new String(bytes, "UTF-8") : null;
            }
            catch (UnsupportedEncodingException unsupportedEncodingException) {
                return null;
            }
        }
        return null;
    }

    /**
     * Encrypts the UTF-8 bytes of text and is used for values as well as key names. A null text
     * throws NullPointerException from getBytes; a CryptoException gives null.
     */
    private String encryptKeyName(String text) {
        try {
            return this.encryptBytesToString(text.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException unsupportedEncodingException) {
            return null;
        }
    }

    /**
     * Derives the key again on every call, then encodes the ciphertext with BinaryCodec so it fits
     * in a string preference. Returns null on CryptoException.
     */
    private String encryptBytesToString(byte[] data) {
        try {
            byte[] key = new CryptoHelper(this.context).getCipher().deriveKey(this.keyBytes);
            return BinaryCodec.encode(new CryptoHelper(this.context).getCipher().encrypt(key, data));
        }
        catch (CryptoException cryptoException) {
            return null;
        }
    }

    @Override
    public boolean contains(String key) {
        return this.preferences.contains(this.encryptKeyName(key));
    }

    /**
     * Boolean.parseBoolean reads any text other than true, ignoring case, as false.
     */
    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = this.decryptToString(this.preferences.getString(this.encryptKeyName(key), null));
        if (value == null) {
            return defaultValue;
        }
        return Boolean.parseBoolean(value);
    }

    /**
     * The key is read exactly as given, without encryption, which matches what putPlainInt writes.
     * Text that is not a number throws NumberFormatException.
     */
    @Override
    public int getPlainInt(String key, int defaultValue) {
        String value = this.preferences.getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        return Integer.parseInt(value);
    }

    /**
     * A missing or undecryptable value gives defaultValue. Decrypted text that is not an int, such
     * as 12a, throws NumberFormatException.
     */
    @Override
    public int getInt(String key, int defaultValue) {
        String value = this.decryptToString(this.preferences.getString(this.encryptKeyName(key), null));
        if (value == null) {
            return defaultValue;
        }
        return Integer.parseInt(value);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        String value = this.decryptToString(this.preferences.getString(this.encryptKeyName(key), null));
        if (value == null) {
            return defaultValue;
        }
        return Long.parseLong(value);
    }

    @Override
    public String getString(String key, String defaultValue) {
        // The default is encrypted too, so an absent key decrypts back to defaultValue. A null
        // default gives null, and a value that fails to decrypt gives defaultValue.
        String encryptedValue = this.preferences.getString(this.encryptKeyName(key), defaultValue != null ? this.encryptKeyName(defaultValue) : defaultValue);
        String value = this.decryptToString(encryptedValue);
        return value != null ? value : defaultValue;
    }

    @Override
    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(this.encryptKeyName(key), this.encryptKeyName(String.valueOf(value)));
        editor.commit();
    }

    /**
     * The raw bytes are encrypted directly, with no text step. Read them back with
     * getEncryptedBytes, not getString.
     */
    @Override
    public void putBytes(String key, byte[] value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(this.encryptKeyName(key), this.encryptBytesToString(value));
        editor.commit();
    }

    @Override
    public void putPlainInt(String key, int value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(key, String.valueOf(value));
        editor.commit();
    }

    /**
     * Stores decimal text: 42 is stored as the encrypted form of the string 42, which getInt
     * parses back.
     */
    @Override
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(this.encryptKeyName(key), this.encryptKeyName(String.valueOf(value)));
        editor.commit();
    }

    @Override
    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(this.encryptKeyName(key), this.encryptKeyName(String.valueOf(value)));
        editor.commit();
    }

    @Override
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(this.encryptKeyName(key), this.encryptKeyName(value));
        editor.commit();
    }

    /**
     * defaultValue is not encrypted here. When the key is absent, it goes to decryption as if it
     * were stored ciphertext; a null default gives null.
     */
    public byte[] getEncryptedBytes(String key, String defaultValue) {
        return this.decryptToBytes(this.preferences.getString(this.encryptKeyName(key), defaultValue));
    }

    /**
     * The key is looked up unencrypted, but the stored value is still decrypted.
     */
    public byte[] getPlainBytes(String key, String defaultValue) {
        return this.decryptToBytes(this.preferences.getString(key, defaultValue));
    }

    /**
     * Legacy layout: the key name is plain and the value is encrypted. getLegacyString reads the
     * same layout.
     */
    public int getLegacyInt(String key, int defaultValue) {
        String value = this.decryptToString(this.preferences.getString(key, null));
        if (value == null) {
            return defaultValue;
        }
        return Integer.parseInt(value);
    }

    public String getLegacyString(String key, String defaultValue) {
        String value = this.decryptToString(this.preferences.getString(key, null));
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Removes the entry that the encrypted putters wrote for key.
     */
    public void removeEncrypted(String key) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.remove(this.encryptKeyName(key));
        editor.commit();
    }

    /**
     * Removes the entry under key exactly as given, the form used by putPlainInt and the legacy
     * getters.
     */
    public void removeLegacy(String key) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.remove(key);
        editor.commit();
    }
}
