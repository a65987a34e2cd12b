/*
 * Abstract typed key-value store, together with the shared key names and state constants used with
 * it. Most keys are fixed strings. User-specific ones end with ServerConfig.getSuffix(), evaluated
 * at class initialisation and again whenever refreshUserKeys runs. The capitalised aliases copy
 * key values; the non-final ones must be reassigned after their source keys change, and
 * refreshUserKeys does so in that order. Implementations decide how keys and values are encoded.
 */
package app.settings;

import app.support.ServerConfig;

public abstract class PreferenceStore {
    /**
     * Key names passed to implementations; EncryptedPreferenceStore stores them encrypted unless a
     * Plain or legacy accessor is used.
     */
    public static String userLanguageKey = "USER_LANGUAGE";
    public static String sgtwUrlKey = "SGTW_URL";
    public static String accountBalanceKey = "ACCOUNT_BALANCE_STRING";
    public static String counterKey = "COUNTER_INT";
    public static String configurationStateKey = "CONFIGURATION_STATE_INT";
    public static String handleCounterKey = "PREF_HANDLE_COUNTER";
    public static String encryptKey = "PREF_ENCRYPT";
    public static String applicationIdentifierKey = "APPLICATION_IDENTIFIER";
    public static String applicationUuidKey = "APPLICATION_UUID";
    public static String applicationImeiKey = "APPLICATION_IMEI";
    public static String applicationIvKey = "APPLICATION_IV";
    public static String applicationVersionKey = "APPLICATION_VERSION";
    public static String osVersionKey = "OS_VERSION";
    public static String sortingTypeKey = "SORTING_TYPE_NORMAL_AT_THE_TOP";
    public static String sortTicketKey = "PREF_SORT_TICKET";
    public static String parkingNotificationsKey = "PARKING_NOTIFICATIONS";
    public static String firstRunKey = "FIRST_RUN";
    public static String saveBankDataKey = "SAVE_BANK_DATA";
    public static String bankMobileLayoutKey = "BANK_MOBILE_LAYOUT";
    public static String animationsEnabledKey = "ANIMATIONS_ENABLED";
    /**
     * The suffix is read here once, at class load; if it changes later, refreshUserKeys must run
     * to pick it up.
     */
    public static String usernameKey = "USERNAME" + ServerConfig.getSuffix();
    public static String selectedLicensePlateKey = "SELECTED_LICENSE_PLATE" + ServerConfig.getSuffix();
    public static String pinCodeEnabledKey = "SECURITY_PIN_CODE_ENABLED" + ServerConfig.getSuffix();
    public static String pinCodeValueKey = "SECURITY_PIN_CODE_VALUE" + ServerConfig.getSuffix();
    public static String pinCodeTypeKey = "SECURITY_PIN_CODE_TYPE" + ServerConfig.getSuffix();
    public static String wrongPinCounterKey = "WRONG_PIN_CODE_COUNTER" + ServerConfig.getSuffix();
    public static String fingerprintEnabledKey = "SECURITY_FINGERPRINT_ENABLED" + ServerConfig.getSuffix();
    public static String fingerprintOnResumeKey = "SECURITY_FINGERPRINT_ONRESUME" + ServerConfig.getSuffix();
    public static String fingerprintOnBuyKey = "SECURITY_FINGERPRINT_ONBUY" + ServerConfig.getSuffix();
    public static String selectedPublicProvidersKey = "SELECTED_PUBLIC_SERVICE_PROVIDERS" + ServerConfig.getSuffix();
    public static String selectedParkingProvidersKey = "SELECTED_PARKING_SERVICE_PROVIDERS" + ServerConfig.getSuffix();
    public static String selectedParkingProviderKey = "SELECTED_PARKING_SERVICE_PROVIDER" + ServerConfig.getSuffix();
    public static String selectedPublicTransportKey = "SELECTED_PUBLIC_TRANSPORT" + ServerConfig.getSuffix();
    public static String activeTicketDisplayCountKey = "ACTIVE_TICKET_DISPLAY_COUNT" + ServerConfig.getSuffix();
    public static String lastLaunchTimeKey = "APPLICATION_LAST_LAUNCHING_TIME";
    public static String galnotecChargingIdKey = "GALNOTEC_CHARGING_ID";
    public static String pinLockTimeKey = "PIN_LOCK_TIME";
    public static String pinLockProviderKey = "PIN_LOCK_PROVIDER";
    public static String pinLockTypeKey = "PIN_LOCK_TYPE";
    public static String internalIdKey = "INTERNAL_ID";
    public static String lockTriesKey = "LOCK_TRIES";
    public static String lockTriesTempKey = "LOCK_TRIES_TEMP";
    public static String exactAlarmKey = "EXACT_ALARM" + ServerConfig.getSuffix();
    /**
     * Names LogInFragment.migrateLegacyPreferences copies settings under. Each names the same
     * setting as the key it is set from; TICKET_CATEGORY, ACCOUNT and PROBE_FINISHED have no
     * other key. The suffixed ones are rebuilt by refreshUserKeys.
     */
    public static final String LANGUAGE = userLanguageKey;
    /**
     * The final aliases copy their source once, at class initialisation, so a later reassignment
     * of the mutable source field does not reach them.
     */
    public static final String BASE_URL = sgtwUrlKey;
    public static final String ACCOUNT_BALANCE = accountBalanceKey;
    public static final String COUNTER = counterKey;
    public static final String SRC_APP_ID = applicationIdentifierKey;
    public static final String APP_UUID = applicationUuidKey;
    public static final String SORT_TICKET = sortTicketKey;
    public static final String TICKET_CATEGORY = "TICKET_CATEGORY";
    public static final String ACCOUNT = "ACCOUNT";
    public static final String PROBE_FINISHED = "PROBE_FINISHED";
    public static final String SRC_APP_VERSION = applicationVersionKey;
    public static final String OS_VERSION = osVersionKey;
    public static final String SORT_ORDER = sortingTypeKey;
    public static final String NO_PARK_NOTIFICATIONS = parkingNotificationsKey;
    public static final String SAVE_BANK = saveBankDataKey;
    public static final String SAVE_BANK_MOBILE_LAYOUT = bankMobileLayoutKey;
    public static final String FANCY_ANIM = animationsEnabledKey;
    /**
     * Not final, because refreshUserKeys reassigns these aliases after rebuilding the suffixed
     * keys.
     */
    public static String ACCOUNT_NUMBER = usernameKey;
    public static String PIN_CODE = pinCodeValueKey;
    public static String PIN_TYPE = pinCodeTypeKey;
    public static String WRONG_PIN_ATTEMPTS = wrongPinCounterKey;
    public static String PIN_IS_ENABLED = pinCodeEnabledKey;
    public static String FINGER_PRINT_ENABLED = fingerprintEnabledKey;
    public static String ACTIVATE_FINGER_PRINT_WHEN_MELSAVO_WILL_BE_OPEN = fingerprintOnResumeKey;
    public static String ACTIVATE_FINGER_PRINT_WHEN_BUYING_A_TICKET = fingerprintOnBuyKey;
    public static String CHOSEN_PARKING_PROVIDER = selectedParkingProviderKey;
    public static String CHOSEN_PUBLIC_TRANSPORT = selectedPublicTransportKey;
    public static String DISPLAYED_ACTIVE_TICKETS_COUNT = activeTicketDisplayCountKey;
    /**
     * Values for the state stored under configurationStateKey; ConfigurationState reads a missing
     * value as stateZero.
     */
    public static int stateTwo = 2;
    public static int stateOne = 1;
    public static int stateZero = 0;
    /**
     * Stored by the upgrade for installs whose legacy prefs show an earlier run.
     */
    public static int stateFirstRun = stateOne;
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604800000 milliseconds, one week, which fits in an int whose
     * maximum is about 2.1 billion.
     */
    public static int weekMillis = 604800000;

    /**
     * Rebuilds the suffixed keys listed here from the current ServerConfig.getSuffix(), then
     * reassigns the aliases. Keys come first because each alias copies its source value at the
     * moment of assignment. Example: if the suffix becomes X, usernameKey becomes USERNAME
     * followed by X, and ACCOUNT_NUMBER then takes that value. Run it after the suffix changes and
     * before reading user-specific settings.
     */
    public static void refreshUserKeys() {
        usernameKey = "USERNAME" + ServerConfig.getSuffix();
        selectedLicensePlateKey = "SELECTED_LICENSE_PLATE" + ServerConfig.getSuffix();
        pinCodeEnabledKey = "SECURITY_PIN_CODE_ENABLED" + ServerConfig.getSuffix();
        pinCodeValueKey = "SECURITY_PIN_CODE_VALUE" + ServerConfig.getSuffix();
        wrongPinCounterKey = "WRONG_PIN_CODE_COUNTER" + ServerConfig.getSuffix();
        fingerprintEnabledKey = "SECURITY_FINGERPRINT_ENABLED" + ServerConfig.getSuffix();
        selectedPublicProvidersKey = "SELECTED_PUBLIC_SERVICE_PROVIDERS" + ServerConfig.getSuffix();
        selectedParkingProvidersKey = "SELECTED_PARKING_SERVICE_PROVIDERS" + ServerConfig.getSuffix();
        selectedParkingProviderKey = "SELECTED_PARKING_SERVICE_PROVIDER" + ServerConfig.getSuffix();
        selectedPublicTransportKey = "SELECTED_PUBLIC_TRANSPORT" + ServerConfig.getSuffix();
        activeTicketDisplayCountKey = "ACTIVE_TICKET_DISPLAY_COUNT" + ServerConfig.getSuffix();
        exactAlarmKey = "EXACT_ALARM" + ServerConfig.getSuffix();
        ACCOUNT_NUMBER = usernameKey;
        PIN_CODE = pinCodeValueKey;
        PIN_TYPE = pinCodeTypeKey;
        WRONG_PIN_ATTEMPTS = wrongPinCounterKey;
        PIN_IS_ENABLED = pinCodeEnabledKey;
        FINGER_PRINT_ENABLED = fingerprintEnabledKey;
        ACTIVATE_FINGER_PRINT_WHEN_MELSAVO_WILL_BE_OPEN = fingerprintOnResumeKey;
        ACTIVATE_FINGER_PRINT_WHEN_BUYING_A_TICKET = fingerprintOnBuyKey;
        CHOSEN_PARKING_PROVIDER = selectedParkingProviderKey;
        CHOSEN_PUBLIC_TRANSPORT = selectedPublicTransportKey;
        DISPLAYED_ACTIVE_TICKETS_COUNT = activeTicketDisplayCountKey;
    }

    /**
     * Whether an entry exists for key under the implementation's key encoding;
     * EncryptedPreferenceStore checks the encrypted key name.
     */
    public abstract boolean contains(String key);

    public abstract boolean getBoolean(String key, boolean defaultValue);

    /**
     * In EncryptedPreferenceStore, the Plain variants use key exactly as given, unlike getInt and
     * putInt, so an int written by one pair is not found by the other.
     */
    public abstract int getPlainInt(String key, int defaultValue);

    public abstract int getInt(String key, int defaultValue);

    public abstract long getLong(String key, long defaultValue);

    /**
     * Returns defaultValue when key is absent; EncryptedPreferenceStore also returns it when
     * decryption fails.
     */
    public abstract String getString(String key, String defaultValue);

    public abstract void putBoolean(String key, boolean value);

    /**
     * No byte getter is declared here; EncryptedPreferenceStore adds getEncryptedBytes and
     * getPlainBytes.
     */
    public abstract void putBytes(String key, byte[] value);

    public abstract void putPlainInt(String key, int value);

    public abstract void putInt(String key, int value);

    public abstract void putLong(String key, long value);

    public abstract void putString(String key, String value);
}
