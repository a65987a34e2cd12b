/*
 * Migrates stored settings into the encrypted preference store, running whenever the old version
 * is below the new one. Values come from two sources: legacy entries inside the encrypted store
 * itself, read with getLegacyString, getLegacyInt or getPlainBytes, and the default
 * SharedPreferences. Most blocks follow one pattern: read the old value with a null or -1
 * fallback, write it only if one was found, then remove the old entry. The progress dialog shows a
 * preferences message at the start and a refresh message at the end.
 */
package app.upgrade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;

import pl.melsavo.app.R;

public class PreferencesUpgradeStep implements UpgradeRunner.UpgradeStep {
    /**
     * Legacy key names that run looks up in the default SharedPreferences.
     */
    String usernameKey = "USERNAME";
    String licensePlateKey = "SELECTED_LICENSE_PLATE";
    String parkingProviderKey = "SELECTED_PARKING_SERVICE_PROVIDER";
    String publicTransportKey = "SELECTED_PUBLIC_TRANSPORT";

    String publicServiceProvidersKey = "SELECTED_PUBLIC_SERVICE_PROVIDERS";
    String parkingServiceProvidersKey = "SELECTED_PARKING_SERVICE_PROVIDERS";

    /**
     * Applies on any version increase; equal versions migrate nothing.
     */
    public boolean isApplicable(int oldVersion, int newVersion) {
        return oldVersion < newVersion;
    }

    @Override
    public void run(Context context, ProgressDialog progressDialog) {
        String string = context.getString(R.string.upgrade_preferences);
        // Requires an Activity context; dialog text is set on the UI thread.
        Activity activity = (Activity) context;
        activity.runOnUiThread(() -> progressDialog.setMessage(string));

        EncryptedPreferenceStore encryptedPreferenceStore = new EncryptedPreferenceStore(context);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // A null fallback marks an absent legacy value, so the copy and removal run only when one
        // was stored.
        String legacyString = encryptedPreferenceStore.getLegacyString(PreferenceStore.applicationUuidKey, null);
        if (legacyString != null) {
            encryptedPreferenceStore.putString(PreferenceStore.applicationUuidKey, legacyString);
            encryptedPreferenceStore.removeLegacy(PreferenceStore.applicationUuidKey);
        }

        if (encryptedPreferenceStore.contains(PreferenceStore.configurationStateKey)) {
            encryptedPreferenceStore.putInt(PreferenceStore.configurationStateKey, PreferenceStore.stateZero);
            encryptedPreferenceStore.removeLegacy(PreferenceStore.configurationStateKey);
        }

        // This block runs after the stateZero write above, so when both keys exist the
        // configuration state ends as stateFirstRun.
        if (encryptedPreferenceStore.contains(PreferenceStore.firstRunKey)) {
            encryptedPreferenceStore.putBoolean(PreferenceStore.firstRunKey, true);
            sharedPreferences.edit().remove(PreferenceStore.firstRunKey).commit();
            encryptedPreferenceStore.putInt(PreferenceStore.configurationStateKey, PreferenceStore.stateFirstRun);
        }

        if (sharedPreferences.contains(PreferenceStore.sortTicketKey)) {
            // "NORMAL" maps to 1 and any other stored string maps to 0.
            String ticketSortType = sharedPreferences.getString(PreferenceStore.sortTicketKey, "NORMAL");
            if (ticketSortType.equals("NORMAL")) {
                encryptedPreferenceStore.putInt(PreferenceStore.sortingTypeKey, 1);
            } else {
                encryptedPreferenceStore.putInt(PreferenceStore.sortingTypeKey, 0);
            }
            sharedPreferences.edit().remove(PreferenceStore.sortTicketKey).commit();
        }

        legacyString = encryptedPreferenceStore.getLegacyString("DEFAULT_PAYMENT_TYPE", null);
        if (legacyString != null) {
            encryptedPreferenceStore.putString("DEFAULT_PAYMENT_TYPE", legacyString);
            encryptedPreferenceStore.removeLegacy("DEFAULT_PAYMENT_TYPE");
        }

        legacyString = sharedPreferences.getString(this.licensePlateKey, null);
        if (legacyString != null) {
            encryptedPreferenceStore.putString(PreferenceStore.selectedLicensePlateKey, legacyString);
            sharedPreferences.edit().remove(PreferenceStore.selectedLicensePlateKey).commit();
        }

        // Bytes read in plain form are rewritten with putBytes, then the legacy entry is removed.
        byte[] iv = encryptedPreferenceStore.getPlainBytes(PreferenceStore.applicationIvKey, null);
        if (iv != null) {
            encryptedPreferenceStore.putBytes(PreferenceStore.applicationIvKey, iv);
            encryptedPreferenceStore.removeLegacy(PreferenceStore.applicationIvKey);
        }

        int selectedParkingProviderOldKey = sharedPreferences.getInt(this.parkingProviderKey, -1);
        if (sharedPreferences.contains(PreferenceStore.selectedParkingProviderKey)) {
            encryptedPreferenceStore.putInt(PreferenceStore.selectedParkingProviderKey, selectedParkingProviderOldKey);
            sharedPreferences.edit().remove(PreferenceStore.selectedParkingProviderKey).commit();
        }

        // The -1 fallback is not reached here, because contains has already confirmed the key
        // exists.
        if (sharedPreferences.contains(this.publicTransportKey)) {
            int selectedPublicTransportOldKey = sharedPreferences.getInt(this.publicTransportKey, -1);
            encryptedPreferenceStore.putInt(PreferenceStore.selectedPublicTransportKey, selectedPublicTransportOldKey);
            sharedPreferences.edit().remove(PreferenceStore.selectedPublicTransportKey).commit();
        }

        int parkingNotificationsAsInt = sharedPreferences.getInt(PreferenceStore.parkingNotificationsKey, 0);
        // Values other than 0 and 1 count as 0, and 0 is not migrated. A stored 1 is copied, while
        // a stored 5 or 0 leaves the encrypted store unchanged.
        if (parkingNotificationsAsInt == 1 || parkingNotificationsAsInt == 0) {
            parkingNotificationsAsInt = parkingNotificationsAsInt;
        } else {
            parkingNotificationsAsInt = 0;
        }
        if (parkingNotificationsAsInt != 0) {
            encryptedPreferenceStore.putInt(PreferenceStore.parkingNotificationsKey, parkingNotificationsAsInt);
            sharedPreferences.edit().remove(PreferenceStore.parkingNotificationsKey).commit();
        }

        legacyString = encryptedPreferenceStore.getLegacyString(PreferenceStore.accountBalanceKey, null);
        if (legacyString != null) {
            encryptedPreferenceStore.putString(PreferenceStore.accountBalanceKey, legacyString);
            encryptedPreferenceStore.removeLegacy(PreferenceStore.accountBalanceKey);
        }

        legacyString = encryptedPreferenceStore.getLegacyString(PreferenceStore.applicationIdentifierKey, null);
        if (legacyString != null) {
            encryptedPreferenceStore.putString(PreferenceStore.applicationIdentifierKey, legacyString);
            encryptedPreferenceStore.removeLegacy(PreferenceStore.applicationIdentifierKey);
        }

        // -1 is the absence marker for ints, so a stored -1 is never migrated.
        int parkingNotificationsId = encryptedPreferenceStore.getLegacyInt(PreferenceStore.counterKey, -1);
        if (parkingNotificationsId != -1) {
            encryptedPreferenceStore.putInt(PreferenceStore.counterKey, parkingNotificationsId);
            encryptedPreferenceStore.removeLegacy(PreferenceStore.counterKey);
        }

        // Same -1 absence marker, here read from the default SharedPreferences.
        int osVersionKey = sharedPreferences.getInt(PreferenceStore.osVersionKey, -1);
        if (osVersionKey != -1) {
            encryptedPreferenceStore.putInt(PreferenceStore.osVersionKey, osVersionKey);
            sharedPreferences.edit().remove(PreferenceStore.osVersionKey).commit();
        }

        int applicationVersionKey = encryptedPreferenceStore.getLegacyInt(PreferenceStore.applicationVersionKey, -1);
        if (applicationVersionKey != -1) {
            encryptedPreferenceStore.putInt(PreferenceStore.applicationVersionKey, applicationVersionKey);
            encryptedPreferenceStore.removeLegacy(PreferenceStore.applicationVersionKey);
        }

        // The username is removed under both the PreferenceStore key and the USERNAME key.
        String string2 = sharedPreferences.getString(this.usernameKey, null);
        if (string2 != null) {
            encryptedPreferenceStore.putString(PreferenceStore.usernameKey, string2);
            sharedPreferences.edit().remove(PreferenceStore.usernameKey).commit();
            sharedPreferences.edit().remove(this.usernameKey).commit();
        }

        String string3 = context.getString(R.string.msg_user_data_refreshing);
        activity.runOnUiThread(() -> progressDialog.setMessage(string3));
    }
}
