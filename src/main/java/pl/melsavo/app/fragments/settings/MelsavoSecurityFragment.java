/*
 * Settings screen that turns a PIN code on or off, changes it or resets it, and saves the PIN and
 * fingerprint options in an EncryptedPreferenceStore. It also copies that state into the static
 * Constants.debugLogging and Constants.maskedValue fields. onCreateView looks up the views, calls
 * refreshPinState to show the stored state and then wires the buttons and checkboxes. Each button
 * opens a PinDialogs or AlertDialogs dialog whose callback writes preferences and swaps which
 * buttons are visible. The active and inactive button layouts are repeated in applyPinCode,
 * onPinActivated, refreshPinState and onPinDeactivated, so a change to either layout must be made
 * in each of them.
 */
package pl.melsavo.app.fragments.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import pl.melsavo.app.R;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.view.MelsavoSubBar;

import app.maintenance.AppDataCleaner;

import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;

import app.dialogs.AlertDialogs;
import app.dialogs.PinDialogs;

public class MelsavoSecurityFragment extends MelsavoBaseFragment {
    /**
     * Decides in onCreateView whether the fingerprint feature container is shown; it starts false
     * and this class never assigns it, so that container stays hidden unless it is set before the
     * view is created.
     */
    boolean fingerprintfeatureavailable = false;

    /**
     * These view references are filled in onCreateView and are null before it runs, so every
     * handler below assumes the view already exists.
     */
    private Button mActivateFingerprintButton;
    private Button mDeactivateFingerprintButton;
    private Button mActivatePinCodeButton;
    private Button mDeactivatePinCodeButton;
    private Button mChangePinCodeButton;
    private Button mResetPinCodeButton;

    private AppCompatTextView mFragmentPincodeHeader;
    private AppCompatTextView mFragmentFingerprintHeader;
    private LinearLayout mFingerprintOptionsContainer;
    private LinearLayout mFingerprintContainer;
    private LinearLayout mPincodeContainer;

    /**
     * Fingerprint prompt options whose listeners save them under fingerprintOnResumeKey and
     * fingerprintOnBuyKey.
     */
    private AppCompatCheckBox mAlwaysOnBuyCheckbox;
    private AppCompatCheckBox mAlwaysOnResumeCheckbox;
    /**
     * Gates whether onPinDeactivated shows the fingerprint header and container again; it starts
     * false and nothing in this class sets it to true.
     */
    private boolean isFeatureEnabled_fingerprint = false;

    /**
     * The toolbar back arrow goes through onNavigateBack, which asks the callback to go back with
     * an empty argument.
     */
    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar toolbar, MelsavoSubBar mSubBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.fms_title);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        toolbar.setNavigationOnClickListener((v) -> onNavigateBack(v));
        this.setupBackArrow(toolbar);
    }

    /**
     * Asks for the current PIN first; the validation dialog's result goes to onPinDeactivated,
     * where true turns the PIN off and false ends at restartToLogin.
     */
    private void verifyPinForDeactivation(View v) {
        PinDialogs.createPinValidationDialog(getActivity(), (refresh, pin) -> onPinDeactivated(refresh, pin), true).show();
    }

    /**
     * Final step of a PIN change. On success it stores the new PIN, sets the enabled flag, resets
     * the wrong-PIN counter to 3 and copies the PIN into Constants, then shows the active-PIN
     * buttons and hides the fingerprint section. On failure nothing is written, so the old PIN
     * stays stored.
     */
    private void applyPinCode(boolean success, String pin) {
        if (success) {
            PreferenceStore preferenceStore = new EncryptedPreferenceStore(getActivity());
            preferenceStore.putBoolean(PreferenceStore.pinCodeEnabledKey, true);
            preferenceStore.putString(PreferenceStore.pinCodeValueKey, pin);
            preferenceStore.putInt(PreferenceStore.wrongPinCounterKey, 3);
            Constants.debugLogging = true;
            Constants.maskedValue = pin;

            mActivatePinCodeButton.setVisibility(View.GONE);
            mDeactivatePinCodeButton.setVisibility(View.VISIBLE);
            mChangePinCodeButton.setVisibility(View.VISIBLE);
            mResetPinCodeButton.setVisibility(View.VISIBLE);
            mFragmentPincodeHeader.setText(R.string.fms_security_header_pin_off);
            mFingerprintContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after the old PIN was checked; only a true first argument opens the setter dialog, and
     * the second argument is not read here.
     */
    private void startNewPinEntry(boolean refresh, String type) {
        if (refresh)
            PinDialogs.createPinSetterDialog(getActivity(), 0, (success, pin) -> applyPinCode(success, pin)).show();
    }

    /**
     * A PIN change is two dialogs in a row: validation of the old PIN, then startNewPinEntry, then
     * applyPinCode.
     */
    private void verifyPinForChange(View v) {
        PinDialogs.createPinValidationDialog(getActivity(), (refresh, pin) -> startNewPinEntry(refresh, pin), true).show();
    }

    /**
     * Writes the PIN off values and resets the wrong-PIN counter to 3, but leaves the fingerprint
     * flag and the internal id untouched, unlike clearPinSettings. It then dismisses the dialog
     * and calls restartToLogin without updating this fragment's views.
     */
    private void resetPinCode(DialogInterface dialog, int w) {
        PreferenceStore preferenceStore = new EncryptedPreferenceStore(getActivity());

        preferenceStore.putBoolean(PreferenceStore.pinCodeEnabledKey, false);
        preferenceStore.putString(PreferenceStore.pinCodeValueKey, "****");
        preferenceStore.putString(PreferenceStore.pinCodeTypeKey, "");
        preferenceStore.putInt(PreferenceStore.wrongPinCounterKey, 3);

        Constants.debugLogging = false;
        Constants.maskedValue = "****";

        dialog.dismiss();
        AppDataCleaner.restartToLogin(getActivity());
    }

    /**
     * The reset runs only from the listener passed third to showTitleMessageYesNoDialog; the
     * listener passed fourth does nothing.
     */
    private void confirmPinReset(View v) {
        DialogInterface.OnClickListener positiveListener = (dialog, w) -> {
        };
        DialogInterface.OnClickListener negativeListener = (dialog, w) -> {
            resetPinCode(dialog, w);
        };
        AlertDialogs.showTitleMessageYesNoDialog(getActivity(), R.string.fms_reset_pincode,
                R.string.fms_reset_pincode_dialog, negativeListener, positiveListener);
    }

    /**
     * Must run after onCreateView has looked up the views, since each call dereferences a field
     * set there.
     */
    private void bindClickListeners() {
        mActivatePinCodeButton.setOnClickListener(listener -> requestPinActivation(listener));
        mDeactivatePinCodeButton.setOnClickListener(listener -> verifyPinForDeactivation(listener));
        mChangePinCodeButton.setOnClickListener(listener -> verifyPinForChange(listener));
        mResetPinCodeButton.setOnClickListener(listener -> confirmPinReset(listener));
        mAlwaysOnResumeCheckbox.setOnCheckedChangeListener((v, c) -> onAlwaysOnResumeChanged(v, c));
        mAlwaysOnBuyCheckbox.setOnCheckedChangeListener((v, c) -> onAlwaysOnBuyChanged(v, c));
    }

    /**
     * Static, so it can clear PIN state from any Context without this fragment. It turns both PIN
     * and fingerprint off, blanks the PIN type and the internal id and resets the Constants copy.
     * It does not touch the wrong-PIN counter or any views.
     */
    public static void clearPinSettings(Context context) {
        PreferenceStore preferenceStore = new EncryptedPreferenceStore(context);
        preferenceStore.putBoolean(PreferenceStore.pinCodeEnabledKey, false);
        preferenceStore.putBoolean(PreferenceStore.fingerprintEnabledKey, false);
        preferenceStore.putString(PreferenceStore.pinCodeValueKey, "****");
        preferenceStore.putString(PreferenceStore.pinCodeTypeKey, "");
        preferenceStore.putString(PreferenceStore.internalIdKey, "");

        Constants.debugLogging = false;
        Constants.maskedValue = "****";
    }

    /**
     * Switches to the active-PIN state when a PIN is stored and otherwise leaves the views as the
     * layout inflated them. A PIN counts as absent only when the type is empty and the value is
     * empty or "****". For example, type "" with value "****" keeps the layout state, while type
     * "" with value "1234", or any non-empty type, shows the active buttons.
     */
    private void refreshPinState() {
        PreferenceStore preferenceStore = new EncryptedPreferenceStore(getActivity());

        String pinType = preferenceStore.getString(PreferenceStore.pinCodeTypeKey, "");
        String pinValue = preferenceStore.getString(PreferenceStore.pinCodeValueKey, "");

        if (!(pinType.isEmpty() && (pinValue.isEmpty() || pinValue.equals("****")))) {
            mActivatePinCodeButton.setVisibility(View.GONE);
            mDeactivatePinCodeButton.setVisibility(View.VISIBLE);
            mChangePinCodeButton.setVisibility(View.VISIBLE);
            mResetPinCodeButton.setVisibility(View.VISIBLE);
            mFragmentPincodeHeader.setText(R.string.fms_security_header_pin_off);
            mFingerprintContainer.setVisibility(View.GONE);
        }
    }

    private void onNavigateBack(View v) {
        this.getCallback().goBack("");
    }

    /**
     * Callback of the setter dialog opened by the Activate button. Unlike applyPinCode, it also
     * handles a false result by restoring the inactive-PIN view with the fingerprint section
     * visible.
     */
    private void onPinActivated(boolean refresh, String pin) {
        if (refresh) {
            PreferenceStore preferenceStore = new EncryptedPreferenceStore(getActivity());
            preferenceStore.putBoolean(PreferenceStore.pinCodeEnabledKey, true);
            preferenceStore.putString(PreferenceStore.pinCodeValueKey, pin);
            preferenceStore.putInt(PreferenceStore.wrongPinCounterKey, 3);

            Constants.debugLogging = true;
            Constants.maskedValue = pin;

            mActivatePinCodeButton.setVisibility(View.GONE);
            mDeactivatePinCodeButton.setVisibility(View.VISIBLE);
            mChangePinCodeButton.setVisibility(View.VISIBLE);
            mResetPinCodeButton.setVisibility(View.VISIBLE);
            mFragmentPincodeHeader.setText(R.string.fms_security_header_pin_off);
            mFingerprintContainer.setVisibility(View.GONE);
        } else {
            mActivatePinCodeButton.setVisibility(View.VISIBLE);
            mDeactivatePinCodeButton.setVisibility(View.GONE);
            mChangePinCodeButton.setVisibility(View.GONE);
            mResetPinCodeButton.setVisibility(View.GONE);
            mFragmentPincodeHeader.setText(R.string.fms_security_header_pin_on);
            mFingerprintContainer.setVisibility(View.VISIBLE);
        }
    }

    private void requestPinActivation(View v) {
        // The 0 passed here is the same value startNewPinEntry passes to the setter dialog.
        PinDialogs.createPinSetterDialog(getActivity(), 0, (refresh, pin) -> onPinActivated(refresh, pin)).show();
    }

    /**
     * Example: with on-buy unchecked, unchecking on-resume re-checks the box, and setChecked(true)
     * fires this listener again with c true. That second call writes fingerprintOnResumeKey true,
     * so the stored value follows the box.
     */
    private void onAlwaysOnResumeChanged(CompoundButton v, boolean c) {
        // at least one of the two options has to stay checked
        if (!c && !mAlwaysOnBuyCheckbox.isChecked())
            v.setChecked(true);
        else if (!c) {
            PreferenceStore preferenceStore = new EncryptedPreferenceStore(getActivity());
            preferenceStore.putBoolean(PreferenceStore.fingerprintOnResumeKey, false);
        } else if (c) {
            PreferenceStore preferenceStore = new EncryptedPreferenceStore(getActivity());
            preferenceStore.putBoolean(PreferenceStore.fingerprintOnResumeKey, true);
        }
    }

    /**
     * Mirrors onAlwaysOnResumeChanged for fingerprintOnBuyKey, with the on-resume box as the other
     * option.
     */
    private void onAlwaysOnBuyChanged(CompoundButton v, boolean c) {
        if (!c && !mAlwaysOnResumeCheckbox.isChecked())
            v.setChecked(true);
        else if (!c) {
            PreferenceStore preferenceStore = new EncryptedPreferenceStore(getActivity());
            preferenceStore.putBoolean(PreferenceStore.fingerprintOnBuyKey, false);
        } else if (c) {
            PreferenceStore preferenceStore = new EncryptedPreferenceStore(getActivity());
            preferenceStore.putBoolean(PreferenceStore.fingerprintOnBuyKey, true);
        }
    }

    /**
     * Result of the validation dialog from Deactivate. On true it shows the inactive-PIN buttons
     * and resets the fingerprint buttons to Activate, showing the fingerprint section only when
     * isFeatureEnabled_fingerprint is set; it then stores the off values and clears the Constants
     * copy. On false it stores nothing, hides the fingerprint section and calls restartToLogin.
     */
    private void onPinDeactivated(boolean refresh, String pin) {
        if (refresh) {
            mActivatePinCodeButton.setVisibility(View.VISIBLE);
            mDeactivatePinCodeButton.setVisibility(View.GONE);
            mChangePinCodeButton.setVisibility(View.GONE);
            mResetPinCodeButton.setVisibility(View.GONE);
            mFragmentPincodeHeader.setText(R.string.fms_security_header_pin_on);

            mActivateFingerprintButton.setVisibility(View.VISIBLE);
            mDeactivateFingerprintButton.setVisibility(View.GONE);
            if (isFeatureEnabled_fingerprint) {
                mFragmentFingerprintHeader.setText(R.string.fms_security_header_fingerprint_on);
                mFingerprintContainer.setVisibility(View.VISIBLE);
            }

            PreferenceStore preferenceStore = new EncryptedPreferenceStore(getActivity());
            preferenceStore.putBoolean(PreferenceStore.pinCodeEnabledKey, false);
            preferenceStore.putString(PreferenceStore.pinCodeValueKey, "****");
            preferenceStore.putString(PreferenceStore.pinCodeTypeKey, "");
            preferenceStore.putInt(PreferenceStore.wrongPinCounterKey, 3);

            Constants.debugLogging = false;
            Constants.maskedValue = "****";
        } else {
            mFingerprintContainer.setVisibility(View.GONE);
            AppDataCleaner.restartToLogin(getActivity());
        }
    }

    /**
     * The views are looked up before refreshPinState and bindClickListeners because both
     * dereference them; setHasOptionsMenu makes the host call onPrepareOptionsMenu below.
     */
    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup group, Bundle bundle) {
        ViewGroup vg = (ViewGroup) inf.inflate(R.layout.fragment_melsavo_security, group, false);

        mPincodeContainer = vg.findViewById(R.id.pincode_container);
        mActivatePinCodeButton = vg.findViewById(R.id.activate_pin_button);
        //DeactivateButton is for pinCode
        mDeactivatePinCodeButton = vg.findViewById(R.id.deactivate_pin_button);
        mChangePinCodeButton = vg.findViewById(R.id.change_pin_button);
        mResetPinCodeButton = vg.findViewById(R.id.reset_pin_button);
        mFragmentPincodeHeader = vg.findViewById(R.id.fragment_header_pin);

        mFingerprintContainer = vg.findViewById(R.id.fingerprint_container);
        mFingerprintOptionsContainer = vg.findViewById(R.id.fingerprint_options_container);
        mAlwaysOnResumeCheckbox = vg.findViewById(R.id.always_on_resume);
        mAlwaysOnBuyCheckbox = vg.findViewById(R.id.always_on_buy);

        mActivateFingerprintButton = vg.findViewById(R.id.activate_fingerprint_button);
        //DeactivateButton is for fingerprint
        mDeactivateFingerprintButton = vg.findViewById(R.id.deactivate_fingerprint_button_button);
        mFragmentFingerprintHeader = vg.findViewById(R.id.fragment_header_fingerprint);

        // The whole fingerprint block's visibility is fixed here once from
        // fingerprintfeatureavailable and is not changed later in this class.
        View fingerprintfeature = vg.findViewById(R.id.fingerprint_feature_container);
        fingerprintfeature.setVisibility(fingerprintfeatureavailable ? View.VISIBLE : View.GONE);

        refreshPinState();
        bindClickListeners();

        this.setHasOptionsMenu(true);

        return vg;
    }

    /**
     * Hides the favorite and parking groups and the search and refresh items. findItem returns
     * null for an id missing from the menu, so both item ids must be present or this throws
     * NullPointerException.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);

        MenuItem search = menu.findItem(R.id.action_search);
        search.setVisible(false);

        MenuItem refresh = menu.findItem(R.id.action_refresh);
        refresh.setVisible(false);
    }
}
