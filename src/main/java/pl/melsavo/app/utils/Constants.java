/*
 * Holds static settings shared across the app: mutable flags, delay values, a default payment name
 * and a fixed map from integer payment codes to method names. deviceId and the language flags are
 * read from ServerConfig and LocaleUtils once, when the class is initialized.
 */
package pl.melsavo.app.utils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import app.support.LocaleUtils;
import app.support.ServerConfig;

@SuppressWarnings("unused")
public abstract class Constants {
    public static boolean enabled = true;
    /**
     * Copied once at class initialization, so later changes to enabled do not change it.
     */
    public static boolean defaultEnabled = enabled;
    public static boolean disabledFeature;
    public static boolean testMode;
    public static boolean verbose;
    public static boolean firstRun;
    public static boolean compressData;

    public static final HashMap paymentMethods = new HashMap<Integer, String>() {
        {
            put(1, "MELSAVO");
            put(2, "BLIK");
            put(3, "CARD");
            put(4, "FLEET");
            put(6, "MOBILTEK");
            put(7, "PAYU_CARD");
        }
    };


    public static final long timeoutMillis = TimeUnit.MINUTES.toMillis(5);


    public static String deviceId = ServerConfig.getBaseUrl();
    /**
     * Underscores are stripped from the suffix before comparing, so "_de" and "de" both match; all
     * three names hold the same value.
     */
    public static final boolean isGerman = LocaleUtils.getLanguageSuffix().replace("_", "").equals("de"), isDE = isGerman, IS_GERMAN_VERSION = isGerman;
    private static final boolean isEnglish = LocaleUtils.getLanguageSuffix().replace("_", "").equals("en");

    /**
     * Re-reads the base URL, because deviceId otherwise keeps the value read at class
     * initialization.
     */
    public static void refreshDeviceId() {
        deviceId = ServerConfig.getBaseUrl();
    }


    public static int shortDelay = 750;
    public static int mediumDelay = 1500;
    public static int longDelay = 3000;

    public static String defaultPaymentMethod = "MELSAVO";
    public static int counter = 0;

    public static boolean showHints = true;

    public static boolean debugLogging = false;

    public static String maskedValue = "****";

}
