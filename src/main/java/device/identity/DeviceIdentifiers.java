/*
 * Lazily creates and persists per-install values in EncryptedPreferenceStore: a device id, a
 * random installation UUID, a 16-byte random seed and a version number. Each public getter first
 * reads its key and only on null calls a private generator, which writes the value back, so later
 * calls return the stored copy. Version handling compares the stored number against the fixed
 * current version 369. getStoredVersion writes the current version on first read, so on a fresh
 * store needsUpgrade reports false.
 */
package device.identity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.UUID;

/**
 * Class that retrieves Device ID and Device Installation UUID
 */
public abstract class DeviceIdentifiers {

    @SuppressWarnings("deprecation")
    private static String readHardwareId(Context context) {
        String hardwareId = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // From Android Q on, ANDROID_ID is used. Below Q, the telephony id is read only when
        // READ_PHONE_STATE has been granted, so a device without that permission falls through to
        // the placeholder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hardwareId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            if (telephonyManager != null) {
                hardwareId = telephonyManager.getDeviceId();
            }
        }
        // The placeholder makes the result non-null. Because it is stored like a real id,
        // getDeviceId keeps returning it and never reads the hardware again.
        if (hardwareId == null) {
            hardwareId = "010101 00 010101 00";
        }
        // Persisting here is what lets getDeviceId skip the hardware read on every later call.
        storeDeviceId(context, hardwareId);
        return hardwareId;
    }

    private static void storeDeviceId(Context context, String deviceId) {
        new EncryptedPreferenceStore(context)
                .putString(PreferenceStore.applicationImeiKey, deviceId);
    }

    /**
     * Returns null if the SHA1PRNG provider is unavailable. Nothing is stored then, so the next
     * getSeed call tries again.
     */
    private static byte[] generateSeed(Context context) {
        try {
            // Get the SecureRandom instance of the SHA1PRNG algorithm
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");

            // Create a seed with length of 128 bits (16 bytes)
            byte[] seed = new byte[16];

            // Generate a random seed
            sr.nextBytes(seed);

            // store seed for future use
            storeSeed(context, seed);

            return seed;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }


    }


    private static void storeSeed(Context context, byte[] seed) {
        new EncryptedPreferenceStore(context)
                .putBytes(PreferenceStore.applicationIvKey, seed);
    }

    /**
     * A fresh random UUID is produced only when none is stored, so the value stays fixed for the
     * life of the stored preferences.
     */
    private static String generateInstallationId(Context context) {
        String installationUuid = UUID.randomUUID().toString();
        //store installationUuid for future use
        storeInstallationId(context, installationUuid);
        return installationUuid;
    }

    private static void storeInstallationId(Context context, String installationId) {
        new EncryptedPreferenceStore(context)
                .putString(PreferenceStore.applicationUuidKey, installationId);
    }

    private static void storeVersion(Context context, int version) {
        new EncryptedPreferenceStore(context)
                .putInt(PreferenceStore.applicationVersionKey, version);
    }

    /**
     * @return true if the stored version is lower than the current version
     */
    public static boolean needsUpgrade(Context context) {
        // Example on an empty store: getStoredVersion writes and returns 369, and 369 < 369 is
        // false. Only an older stored value, such as 368, yields true.
        return getStoredVersion(context) < getCurrentVersion(context);
    }

    public static int getCurrentVersion(Context context) {
        // Fixed constant; the Context argument is not used.
        return 369;
    }

    public static void updateStoredVersion(Context context) {
        storeVersion(context, getCurrentVersion(context));
    }

    public static int getStoredVersion(Context context) {
        // -1 marks a missing entry. It is replaced by the current version and written back, so the
        // missing case is seen only once.
        int version = new EncryptedPreferenceStore(context).getInt(PreferenceStore.applicationVersionKey, -1);
        if (version == -1) {
            version = getCurrentVersion(context);
            storeVersion(context, version);
        }
        return version;
    }

    public static String getDeviceId(Context context) {
        String deviceId = new EncryptedPreferenceStore(context).getString(PreferenceStore.applicationImeiKey, null);
        if (deviceId == null) {
            // Runs only when nothing is stored yet; readHardwareId also persists what it finds.
            deviceId = readHardwareId(context);
        }
        return deviceId;
    }

    public static String getInstallationId(Context context) {
        String installationId = new EncryptedPreferenceStore(context).getString(PreferenceStore.applicationUuidKey, null);
        if (installationId == null) {
            installationId = generateInstallationId(context);
        }
        return installationId;
    }

    public static byte[] getSeed(Context context) {
        // The result can still be null if generateSeed could not obtain its random source.
        byte[] seed = new EncryptedPreferenceStore(context).getEncryptedBytes(PreferenceStore.applicationIvKey, null);
        if (seed == null) {
            seed = generateSeed(context);
        }
        return seed;
    }
}
