/*
 * Implements the login screen: it builds the form after confirming phone-state permission, sends
 * the typed credentials with a device id, and routes the returned token. A token that carries an
 * authorization code opens the two-factor screen with the user name and that code; any other token
 * goes to performLogin. performLogin copies stored preferences once into the encrypted store,
 * creates the user session and, after the language is applied, starts the main menu and closes the
 * current activity. Flags from the launching intent, read in onCreate, decide in initViews whether
 * the stored account number is prefilled and locked.
 */
package pl.melsavo.app.fragments.login_register_forgotten;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.actions.LanguageChanger;
import app.actions.ServerInfoSync;

import app.support.LocaleUtils;
import app.support.ServerConfig;

import request.LoginRequest;

import app.persistence.AccountPrefs;
import app.persistence.SelectionPrefs;
import app.persistence.UserSession;

import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;

import app.callback.SuccessCompleteCallback;

import app.dialogs.AlertDialogs;

import dialogs.DialogUtils;

import androidx.core.content.ContextCompat;

import pl.melsavo.app.R;
import pl.melsavo.app.activities.MainMenuActivity;
import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.fragments.login_register_forgotten.two_fa.TwoFaFragment;
import pl.melsavo.app.model.pojo.InitToken;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.ViewRequestTask;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.view.MelsavoSubBar;

/**
 * Implements the Login screen.
 */
public class LogInFragment extends MelsavoBaseFragment {

    /**
     * Bound in initViews, so they stay null until phone-state permission has been granted or
     * skipped.
     */
    private EditText usernameEditText;
    private EditText passwordEditText;
    ImageView mLogoImage = null;

    private View mLoginFormButton;
    private View mRegisterButton;
    private View mForgottenPasswdButton;
    /**
     * Copied from the launching intent in onCreate and cleared by initViews after their first use.
     */
    private boolean mTimeOutOccurred = false;
    private boolean mLogoutOccurred = false;
    /**
     * Kept from setupActionBar so onResume can reapply the title and the click handlers; null
     * until that call.
     */
    private Toolbar mToolbar;
    /**
     * Assigns the two final listener fields once as method references, so every later binding in
     * initViews reuses the same objects.
     */
    public LogInFragment() {
        registerClickListener = this::openRegisterFragment;
        forgottenPasswdClickListener = this::openForgottenPasswordFragment;
    }

    /**
     * Handles the login button; the fields are read at click time, so the request carries whatever
     * is typed at that moment.
     */
    private final View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Captured as final so the same user name reaches both the two-factor arguments and
            // performLogin, even if the field changes while the request runs.
            final String username = usernameEditText.getText().toString();
            final String password = passwordEditText.getText().toString();
            final LoginRequest request = new LoginRequest(
                    username,
                    password,
                    ServerInfoSync.getDeviceId(requireContext()));
            // No third argument is given; the progress message comes from setMessageRes.
            final ViewRequestTask task = new ViewRequestTask(LogInFragment.this.getActivity(), request, null);
            task.setMessageRes(R.string.lo_logging);
            task.setListener(new AbstractAsyncTask.TaskListener() {
                @Override
                public void onSuccess(Object response) {
                    // The cast assumes the task always returns an InitToken; any other type throws
                    // ClassCastException here.
                    InitToken token = (InitToken) response;
                    handleToken(token);
                }

                @Override
                public void onEmpty() {

                }

                @Override
                public void onFailure(Exception e) {

                }

                // A null or empty authorization code both mean no second factor, so both go
                // straight to performLogin.
                private void handleToken(final InitToken token) {
                    if (token.getAuthCodeToken() != null && !token.getAuthCodeToken().isEmpty()) {
                        Bundle bundle = new Bundle();
                        // These keys are how TwoFaFragment receives the user name and code through
                        // its arguments.
                        bundle.putString("USER_NAME", username);
                        bundle.putString("AUTH_CODE_TOKEN", token.getAuthCodeToken());
                        TwoFaFragment twoFaFragment = new TwoFaFragment();
                        twoFaFragment.setArguments(bundle);
                        getCallback().showFragment(twoFaFragment);
                    } else {
                        performLogin(requireActivity(), LogInFragment.this, token, username);
                    }
                }
            });

            task.execute();

        }
    };

    private final View.OnClickListener registerClickListener;

    private final View.OnClickListener forgottenPasswdClickListener;

    /**
     * Matches the dialog-click listener signature so it can be passed as a method reference;
     * dialog and button index are ignored.
     */
    private void onParkingDialogConfirmed(DialogInterface dialog, int which) {
        openStore();
    }

    private void openRegisterFragment(View view) {

        getCallback().showFragment(new RegisterFragment());
    }

    private void openForgottenPasswordFragment(View view) {

        getCallback().showFragment(new ForgottenPasswordFragment());
    }

    /**
     * Non-cancelable dialog whose only button closes it without further action, so the user must
     * acknowledge it.
     */
    public static void showPermissionDialog(final FragmentActivity activity, final String msg) {
        new AlertDialog.Builder(activity).setTitle("Permission Request").setMessage(msg).setCancelable(false).setPositiveButton(android.R.string.yes, (dialog, which) -> {
        }).setIcon(R.drawable.parking_icon).show();
    }

    /**
     * Starts the main menu only from the language-change success callback, so that screen opens
     * after the language is applied; a call that never succeeds leaves the user on this screen.
     */
    static void navigateToMainMenu(final FragmentActivity activity) {
        LanguageChanger.changeLanguage(activity, LocaleUtils.getLanguageTag(), new SuccessCompleteCallback() {
            @Override
            public void onSuccess(Object result) {
                Intent intent = new Intent(activity, MainMenuActivity.class);
                // CLEAR_TOP finishes activities above an existing MainMenuActivity in the task
                // instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                DialogUtils.showMessage(activity, R.string.lo_logging_succeeded);
                // Finishing the host activity means Back from the main menu does not return to the
                // login form.
                activity.finish();
            }

            @Override
            public void onComplete() {
            }
        });

    }

    /**
     * Runs at most once per install: selection id 1 marks completion, and it is written before the
     * values are put back.
     */
    static void migrateLegacyPreferences(final FragmentActivity activity) {
        // Already migrated
        if (SelectionPrefs.loadSelectionId(activity) == 1) return;


        final PreferenceStore plainStore = new EncryptedPreferenceStore(activity);

        // All values are read into locals first so the later writes cannot affect what is read.
        final String language = plainStore.getString(PreferenceStore.LANGUAGE, null);
        final String baseUrl = plainStore.getString(PreferenceStore.BASE_URL, null);
        final String accountBalance = plainStore.getString(PreferenceStore.ACCOUNT_BALANCE, null);
        final String counter = plainStore.getString(PreferenceStore.COUNTER, null);
        final String srcAppId = plainStore.getString(PreferenceStore.SRC_APP_ID, null);
        final String appUuid = plainStore.getString(PreferenceStore.APP_UUID, null);
        final String sortTicket = plainStore.getString(PreferenceStore.SORT_TICKET, null);
        final String accountNumber = plainStore.getString(PreferenceStore.ACCOUNT_NUMBER, null);
        final String ticketCategory = plainStore.getString(PreferenceStore.TICKET_CATEGORY, null);
        final String pinCode = plainStore.getString(PreferenceStore.PIN_CODE, null);
        final String pinType = plainStore.getString(PreferenceStore.PIN_TYPE, null);
        // Defaults matter because every int and boolean is written back unconditionally: an absent
        // wrong-PIN count becomes 3, an absent provider choice becomes -1.
        final int wrongPinAttempts = plainStore.getInt(PreferenceStore.WRONG_PIN_ATTEMPTS, 3);
        final int account = plainStore.getInt(PreferenceStore.ACCOUNT, 0);
        final int probeFinished = plainStore.getInt(PreferenceStore.PROBE_FINISHED, 0);
        final int srcAppVersion = plainStore.getInt(PreferenceStore.SRC_APP_VERSION, -1);
        final int osVersion = plainStore.getInt(PreferenceStore.OS_VERSION, -1);
        final int sortOrder = plainStore.getInt(PreferenceStore.SORT_ORDER, -1);
        final int noParkNotifications = plainStore.getInt(PreferenceStore.NO_PARK_NOTIFICATIONS, 0);
        final int chosenParkingProvider = plainStore.getInt(PreferenceStore.CHOSEN_PARKING_PROVIDER, -1);
        final int chosenPublicTransport = plainStore.getInt(PreferenceStore.CHOSEN_PUBLIC_TRANSPORT, -1);
        final int displayedActiveTicketsCount = plainStore.getInt(PreferenceStore.DISPLAYED_ACTIVE_TICKETS_COUNT, 3);
        final boolean saveBank = plainStore.getBoolean(PreferenceStore.SAVE_BANK, false);
        final boolean saveBankMobileLayout = plainStore.getBoolean(PreferenceStore.SAVE_BANK_MOBILE_LAYOUT, true);
        final boolean fancyAnim = plainStore.getBoolean(PreferenceStore.FANCY_ANIM, false);
        final boolean pinIsEnabled = plainStore.getBoolean(PreferenceStore.PIN_IS_ENABLED, false);
        final boolean fingerPrintEnabled = plainStore.getBoolean(PreferenceStore.FINGER_PRINT_ENABLED, false);
        final boolean activateFingerPrintWhenMelsavoWillBeOpen = plainStore.getBoolean(PreferenceStore.ACTIVATE_FINGER_PRINT_WHEN_MELSAVO_WILL_BE_OPEN, false);
        final boolean activateFingerPrintWhenBuyingATicket = plainStore.getBoolean(PreferenceStore.ACTIVATE_FINGER_PRINT_WHEN_BUYING_A_TICKET, false);

        SelectionPrefs.saveSelectionId(activity, 1);

        final PreferenceStore encryptedStore = new EncryptedPreferenceStore(activity);

        // Strings are written only when present, so a missing key stays missing instead of being
        // stored as null.
        if (language != null) encryptedStore.putString(PreferenceStore.LANGUAGE, language);
        if (accountBalance != null) encryptedStore.putString(PreferenceStore.ACCOUNT_BALANCE, accountBalance);

        if (counter != null) encryptedStore.putString(PreferenceStore.COUNTER, counter);
        if (srcAppId != null) encryptedStore.putString(PreferenceStore.SRC_APP_ID, srcAppId);

        if (appUuid != null) encryptedStore.putString(PreferenceStore.APP_UUID, appUuid);
        if (sortTicket != null) encryptedStore.putString(PreferenceStore.SORT_TICKET, sortTicket);
        if (accountNumber != null) encryptedStore.putString(PreferenceStore.ACCOUNT_NUMBER, accountNumber);

        if (pinCode != null) encryptedStore.putString(PreferenceStore.PIN_CODE, pinCode);
        if (pinType != null) encryptedStore.putString(PreferenceStore.PIN_TYPE, pinType);

        if (baseUrl != null) encryptedStore.putString(PreferenceStore.BASE_URL, baseUrl);
        if (ticketCategory != null) encryptedStore.putString(PreferenceStore.TICKET_CATEGORY, ticketCategory);

        encryptedStore.putInt(PreferenceStore.ACCOUNT, account);
        encryptedStore.putInt(PreferenceStore.PROBE_FINISHED, probeFinished);
        encryptedStore.putInt(PreferenceStore.SRC_APP_VERSION, srcAppVersion);
        encryptedStore.putInt(PreferenceStore.OS_VERSION, osVersion);
        encryptedStore.putInt(PreferenceStore.SORT_ORDER, sortOrder);
        encryptedStore.putInt(PreferenceStore.NO_PARK_NOTIFICATIONS, noParkNotifications);

        encryptedStore.putInt(PreferenceStore.CHOSEN_PARKING_PROVIDER, chosenParkingProvider);
        encryptedStore.putInt(PreferenceStore.CHOSEN_PUBLIC_TRANSPORT, chosenPublicTransport);
        encryptedStore.putInt(PreferenceStore.DISPLAYED_ACTIVE_TICKETS_COUNT, displayedActiveTicketsCount);
        encryptedStore.putInt(PreferenceStore.WRONG_PIN_ATTEMPTS, wrongPinAttempts);

        encryptedStore.putBoolean(PreferenceStore.SAVE_BANK, saveBank);
        encryptedStore.putBoolean(PreferenceStore.SAVE_BANK_MOBILE_LAYOUT, saveBankMobileLayout);
        encryptedStore.putBoolean(PreferenceStore.FANCY_ANIM, fancyAnim);
        encryptedStore.putBoolean(PreferenceStore.PIN_IS_ENABLED, pinIsEnabled);
        encryptedStore.putBoolean(PreferenceStore.FINGER_PRINT_ENABLED, fingerPrintEnabled);
        encryptedStore.putBoolean(PreferenceStore.ACTIVATE_FINGER_PRINT_WHEN_MELSAVO_WILL_BE_OPEN, activateFingerPrintWhenMelsavoWillBeOpen);
        encryptedStore.putBoolean(PreferenceStore.ACTIVATE_FINGER_PRINT_WHEN_BUYING_A_TICKET, activateFingerPrintWhenBuyingATicket);

        // Called only after every value has been written back.
        ServerConfig.initBaseUrl(activity);
        LocaleUtils.initLanguage(activity);
    }


    /**
     * Migration runs before the session is created so session setup and later screens use the
     * migrated store.
     */
    public static void performLogin(final FragmentActivity activity, final Fragment fragment, final InitToken token, final String username) {
        migrateLegacyPreferences(activity);
        try {
            // The second argument is always empty; the session is keyed on the token's id.
            UserSession.createUser(activity, username, "", token.gettId());
            navigateToMainMenu(activity);
        } catch (SecurityException ex) {
            // A SecurityException means phone-state access is missing; the request goes to the
            // passed fragment with code 113, so that fragment's onRequestPermissionsResult
            // receives the answer.
            fragment.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 113);
        } catch (FatalException ex) {
        }
    }


    /**
     * Used by the toolbar text views, so tapping them behaves like pressing the login button; it
     * does nothing before initViews has bound that button.
     */
    private void performLoginClick(View v) {

        if (mLoginFormButton != null) {
            mLoginFormButton.performClick();
        }
    }

    /**
     * Requests the permission when a rationale is due or on Android versions before Q; on Q and
     * later without a rationale, it builds the form without asking.
     */
    private void requestPhoneStatePermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 113);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                onPhoneStatePermissionGranted();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 113);
            }
        }
    }

    /**
     * Puts the second of two given values into the password field.
     */
    public void restoreSavedPassword(Object[] fragmentValues) {
        // Any other array length, or null, is ignored; the first element is never used.
        if (fragmentValues != null && fragmentValues.length == 2) {
            passwordEditText.setText((String) fragmentValues[1]);
        }
    }

    /**
     * The back-arrow icon is removed although home-as-up is enabled, and the title is set on both
     * the toolbar and the action bar.
     */
    @Override
    protected void setupActionBar(ActionBar ab, Toolbar tb, MelsavoSubBar msb) {

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        tb.setTitle(R.string.lo_login_header);
        tb.setNavigationIcon(null);
        if (ab != null) ab.setTitle(R.string.lo_login_header);
        mToolbar = tb;
        setupBackArrow(tb);
    }


    /**
     * Attaches the login click to every direct TextView child, which includes the title view once
     * a title is set.
     */
    @Override
    protected void setupBackArrow(Toolbar tb) {
        for (int i = 0; i < tb.getChildCount(); i++) {
            if (tb.getChildAt(i) instanceof TextView) {
                tb.getChildAt(i).setOnClickListener(
                        (v) -> { this.performLoginClick(v); });
            }
        }
    }

    @Override
    public void onDialogResult(int type) {

    }


    /**
     * Only reads intent extras here; the view-related flags take effect in initViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getActivity().getIntent();
        mTimeOutOccurred = intent.getBooleanExtra("TIME_OUT_OCCURRED", false);
        mLogoutOccurred = intent.getBooleanExtra("LOG_IN_WITH_NEW_USER", false);

        // The acknowledgement listener is empty; the dialog only informs the user.
        if (intent.getBooleanExtra("TIME_OUT_OCCURRED_QR", false)) {
            AlertDialogs.showCancelableResDialog(getActivity(), false, R.string.msg_buying_ticket_time_elapsed_title, R.string.msg_buying_ticket_time_elapsed_content_qr,
                    (a, b) -> {
                    });
        }
    }

    /**
     * Hidden here and again in onPrepareOptionsMenu so the group stays hidden each time the menu
     * is prepared.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.setGroupVisible(R.id.group_favorite, false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Kept in the inherited mRootView field so initViews can run later from the permission
        // callback with the same view.
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_login, container, false);

        setHasOptionsMenu(true);

        mLogoImage = mRootView.findViewById(R.id.melsavo_logo);

        final DisplayMetrics display = new DisplayMetrics();

        // A failure here leaves the metrics at zero, giving the logo zero width and height rather
        // than crashing.
        try {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);

        } catch (final Exception e) {
        }

        // Logo width is half the screen width and height follows the fixed ratio: on a 1080 px
        // wide screen, width is 540 and height is (int)(540 × 0.315165877) = 170.
        final float factor = 0.5f;
        final double ratio = 0.315165877;

        final float width = display.widthPixels * factor;

        final LinearLayout.LayoutParams pic = (LinearLayout.LayoutParams) mLogoImage.getLayoutParams();

        pic.width = (int) width;
        pic.height = (int) (width * ratio);

        mLogoImage.setLayoutParams(pic);

        // The null check comes first, so hasPhoneStatePermission never runs without an activity;
        // without one, the form is built directly.
        if (getActivity() != null && !hasPhoneStatePermission()) {
            requestPhonePermission();
        } else {
            initViews(mRootView);
        }

        return mRootView;
    }


    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.setGroupVisible(R.id.group_favorite, false);
    }

    /**
     * Grant requires exactly one result; an empty array, as after a cancelled request, is treated
     * as a denial and only shows the dialog, so initViews is not called.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        if (requestCode == 113) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPhoneStatePermissionGranted();
            } else {
                showPermissionDialog(requireActivity(), getString(R.string.msg_read_phone_state_permission_msg));
            }
        }
    }

    /**
     * mToolbar is null until setupActionBar has run, so the first resume before that skips this
     * step.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mToolbar != null) {
            mToolbar.setTitle(R.string.lo_login_header);
            setupBackArrow(mToolbar);
        }
    }

    public void onPhoneStatePermissionGranted() {
        initViews(mRootView);
    }

    public void requestPhonePermission() {
        requestPhoneStatePermission();
    }

    public boolean hasPhoneStatePermission() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Binds fields and listeners; phone-state permission must be granted or skipped before this
     * runs, since both the permission callback and onCreateView end here.
     */
    public void initViews(final View view) {
        usernameEditText = view.findViewById(R.id.email);
        // Constants.isDE picks both the hint text and whether the fullscreen dialog below is
        // shown.
        usernameEditText.setHint(Constants.isDE ? R.string.lo_login_de : R.string.lo_login_pl);

        passwordEditText = view.findViewById(R.id.password);

        mLoginFormButton = view.findViewById(R.id.lo_loginButton);

        if (Constants.isDE)
            AlertDialogs.showFullscreenDialog(getActivity(), true, getString(R.string.parking_diabled_pop_up_title), "", this::onParkingDialogConfirmed);

        // Both branches prefill and lock the username with the stored account number and hide
        // registration; this branch also clears the intent flags so a repeat call takes the else
        // path.
        if (mTimeOutOccurred || mLogoutOccurred) {
            String oldLogin = AccountPrefs.loadAccountNumber(getActivity());

            // A null or empty stored number leaves the field editable and the registration button
            // visible.
            if (oldLogin != null && oldLogin.length() > 0) {
                usernameEditText.setText(oldLogin);
                usernameEditText.setEnabled(false);
                view.findViewById(R.id.lo_registrationButton).setVisibility(View.GONE);
            }

            mTimeOutOccurred = false;
            mLogoutOccurred = false;
        } else {
            String oldLogin = AccountPrefs.loadAccountNumber(getActivity());

            if (oldLogin != null && oldLogin.length() > 0) { //if somebody is already logged return to him
                usernameEditText.setText(oldLogin);
                usernameEditText.setEnabled(false);
                view.findViewById(R.id.lo_registrationButton).setVisibility(View.GONE);
            }
        }

        // Register a listener for the registration button
        mRegisterButton = view.findViewById(R.id.lo_registrationButton);
        // The listener is attached even when the button was hidden above.
        mRegisterButton.setOnClickListener(registerClickListener);

        mForgottenPasswdButton = view.findViewById(R.id.lo_passwdForgottenButton);
        mForgottenPasswdButton.setOnClickListener(forgottenPasswdClickListener);

        // Register a listener for the login button
        mLoginFormButton.setOnClickListener(loginClickListener);
    }
}
