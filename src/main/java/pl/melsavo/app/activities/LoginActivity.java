/*
 * Hosts the login, registration and forgotten-password fragments in one container and swaps them
 * through onFragmentOpened, which adds every swap to the back stack. onCreate adds the login
 * fragment unless fragments were restored, restores the last screen from the saved bundle, and
 * sets up time sync, preferences, the server address and the language. It then handles a
 * WITH_ACTION extra: the fatal-error action logs out and shows an error dialog, while any other
 * action with a logged-in user opens the main menu. Forgotten-password field values pass through
 * the saved bundle into static fields, which every back press clears. Fragments call showMessage
 * to move on to the main menu or back to the login screen.
 */
package pl.melsavo.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.support.LocaleUtils;
import app.support.ServerConfig;
import app.support.TimeUtils;

import app.persistence.UserSession;

import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;

import dialogs.DialogUtils;

import app.dialogs.AlertDialogs;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.fragments.login_register_forgotten.ForgottenPasswordFragment;
import pl.melsavo.app.fragments.login_register_forgotten.LogInFragment;
import pl.melsavo.app.fragments.login_register_forgotten.RegisterFragment;
import pl.melsavo.app.utils.Constants;

public class LoginActivity extends MelsavoBaseActivity {

    /**
     * Static holders for the forgotten-password values that restoreState copies from the saved
     * bundle; resetSavedState clears them.
     */
    public static int childId = 0;
    public static String smsText = "";
    public static String newPassword = "";
    public static String newPasswordRepeated = "";
    Toolbar toolbar2 = null;
    /**
     * Action taken from the launching intent; launchActivity forwards it to the next activity.
     */
    private String withAction = null;

    public static void resetSavedState() {
        LoginActivity.childId = 0;
        LoginActivity.smsText = "";
        LoginActivity.newPassword = "";
        LoginActivity.newPasswordRepeated = "";
    }

    /**
     * Runs only when no saved server address preference exists; it sets a default base address and
     * refreshes the device id.
     */
    private void openWebsite() {
        ServerConfig.setBaseUrl(appContext, "https://tickets.example/sgtw/");
        Constants.refreshDeviceId();
    }

    /**
     * Only the forgotten-password screen carries field values; the register screen is simply
     * reopened. Either one opens on top of the login fragment added in onCreate, unless the
     * fragment manager has already restored the fragments.
     */
    private void restoreState(Bundle savedInstanceState) {
        boolean reopen = this.getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null;
        String lastVisible = savedInstanceState.getString("LAST_VISIBLE");
        if (lastVisible != null) {
            if (lastVisible.equals("FORGOTTEN_PASSWORD_FRAGMENT")) {
                // These values are copied whether or not the fragment is reopened.
                childId = savedInstanceState.getInt("CHILD_ID");
                smsText = savedInstanceState.getString("SMS_TEXT_BOX");
                newPassword = savedInstanceState.getString("NEW_PASSWORD");
                newPasswordRepeated = savedInstanceState.getString("NEW_PASSWORD_REPEATED");
                if (reopen) {
                    this.onFragmentOpened(new ForgottenPasswordFragment());
                }
            } else if (lastVisible.equals("REGISTER_FRAGMENT") && reopen) {
                this.onFragmentOpened(new RegisterFragment());
            }
        }
    }

    private void initServices() {
        TimeUtils.syncServerTime();
        PreferenceStore preferenceStore = new EncryptedPreferenceStore(this.appContext);
        // showHints defaults to false; it later chooses between the normal animation set and the
        // _zero set.
        Constants.showHints = preferenceStore.getBoolean(PreferenceStore.animationsEnabledKey, false);
        ServerConfig.initBaseUrl(this.appContext);
        LocaleUtils.initLanguage(this.appContext);
        if (preferenceStore.getString(PreferenceStore.sgtwUrlKey, null) == null) {
            this.openWebsite();
        }
    }

    private void launchActivity(Class clazz) {
        Intent intent = new Intent(this, clazz);
        // CLEAR_TOP is used, and the WITH_ACTION extra is carried over; every launch is followed
        // by the success toast and by finish.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (this.withAction != null) {
            intent.putExtra("WITH_ACTION", this.withAction);
        }
        this.startActivity(intent);
        if (Constants.showHints) {
            this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } else {
            this.overridePendingTransition(R.anim.slide_in_from_right_zero, R.anim.slide_out_to_left_zero);
        }
        DialogUtils.showToast(this, R.string.lo_logging_succeeded);
        this.finish();
    }

    @Override
    public void finish() {
        // After the normal exit, the scale-and-fade transition is applied only when hints are
        // enabled.
        super.finish();
        if (Constants.showHints) {
            this.overridePendingTransition(R.anim.scale_and_fade_in, R.anim.move_and_fade_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.getWindow().setSoftInputMode(16);
        this.drawerEnabled = false;
        super.onCreate(savedInstanceState);
        this.findViewById(R.id.app_bar_logo).setVisibility(View.GONE);
        this.findViewById(R.id.subbar).setVisibility(View.GONE);
        this.toolbar2 = (Toolbar) this.findViewById(R.id.toolbar);
        // Unless the fragment manager restored the fragments, the login fragment opens first, and
        // a restored screen is pushed on top of it.
        if (this.getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            this.onFragmentOpened(new LogInFragment());
        }
        if (savedInstanceState != null) {
            this.restoreState(savedInstanceState);
        }
        Intent intent = this.getIntent();
        this.initServices();
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("WITH_ACTION")) {
            this.withAction = intent.getExtras().getString("WITH_ACTION");
            // Only this exact action value triggers the logout and dialog. Otherwise, a stored
            // user with a token skips the login screen and opens the main menu, and the intent
            // extras are then replaced with an empty bundle.
            if (this.withAction != null && this.withAction.equals("FATAL_ERROR_OCURRED")) {
                try {
                    if (false) {
                        throw (FatalException) null;
                    }
                    UserSession.logout(this);
                } catch (FatalException fatalException) {
                }
                AlertDialogs.showMessageResDialog(this, R.string.msg_uncaught_exception, null);
            } else if (UserSession.getUserWithToken(this.appContext) != null) {
                this.launchActivity(MainMenuActivity.class);
                intent.replaceExtras(new Bundle());
            }
        }
        this.getWindow().setSoftInputMode(3);
        // Each back press clears the toolbar icon and the static field values. With one entry
        // left, which is the login fragment, the activity finishes; otherwise the top fragment is
        // popped.
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                LoginActivity.this.toolbar2.setNavigationIcon(null);
                if (LoginActivity.this.getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    LoginActivity.this.finish();
                } else {
                    LoginActivity.this.getSupportFragmentManager().popBackStackImmediate();
                }
                LoginActivity.resetSavedState();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Records which screen was visible and, for forgotten password, its field texts under the
        // keys restoreState reads back.
        super.onSaveInstanceState(outState);
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof ForgottenPasswordFragment) {
            ForgottenPasswordFragment forgottenPasswordFragment = (ForgottenPasswordFragment) fragment;
            outState.putString("LAST_VISIBLE", "FORGOTTEN_PASSWORD_FRAGMENT");
            outState.putInt("CHILD_ID", forgottenPasswordFragment.childId);
            outState.putString("SMS_TEXT_BOX", forgottenPasswordFragment.mSMSTextBox.getText().toString());
            outState.putString("NEW_PASSWORD", forgottenPasswordFragment.mNewPasswordEditText.getText().toString());
            outState.putString("NEW_PASSWORD_REPEATED", forgottenPasswordFragment.mNewPasswordRepeatedEditText.getText().toString());
        } else if (fragment instanceof RegisterFragment) {
            outState.putString("LAST_VISIBLE", "REGISTER_FRAGMENT");
        }
    }

    @Override
    public void onFragmentOpened(MelsavoBaseFragment fragment) {
        // Every fragment, the first login fragment included, goes on the back stack, which is why
        // the back handler finishes at a count of one.
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (Constants.showHints) {
            transaction.setCustomAnimations(R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left,
                    R.anim.slide_out_to_right);
        } else {
            transaction.setCustomAnimations(R.anim.slide_in_from_right_zero,
                    R.anim.slide_out_to_left_zero,
                    R.anim.slide_in_from_left_zero,
                    R.anim.slide_out_to_right_zero);
        }
        // Fragments are tagged with their simple class name. showMessage relies on this tag to
        // find LogInFragment.
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
        transaction.commit();
    }

    @Override
    public void showMessage(String action, Object ... params) {
        // Two actions open the main menu. PASSWORD_CHANGED pops back to the login fragment and
        // passes params to restoreSavedPassword. Any other action just pops one screen.
        this.toolbar2.setNavigationIcon(null);
        if (action.equals("LOG_IN_WITH_NEW_USER") || action.equals("START_MAIN_MENU_ACTIVITY")) {
            this.launchActivity(MainMenuActivity.class);
        } else if (action.equals("PASSWORD_CHANGED")) {
            this.getSupportFragmentManager().popBackStackImmediate();
            LogInFragment logInFragment = (LogInFragment) this.getSupportFragmentManager().findFragmentByTag(LogInFragment.class.getSimpleName());
            if (logInFragment != null) {
                logInFragment.restoreSavedPassword(params);
            }
        } else {
            this.getSupportFragmentManager().popBackStackImmediate();
        }
    }
}
