/*
 * Starts the splash, login and main-menu activities with Robolectric and drives the start,
 * sign-in, registration, password-reset and logout screens against the test server from
 * AppTestCase. Before each test the user is logged out and LoginActivity's saved state is reset,
 * so every case begins signed out. Codes the server sends, such as two-factor, activation and
 * reset codes, are read back with server.lastCode. The captcha answer is found from the id held in
 * the fragment's private mCaptchaCode field. Wrong codes are chosen so they always differ from the
 * real one, and each refusal is checked by an error or dialog, by no activity having started, and
 * by the old state still working.
 */
package pl.melsavo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.persistence.UserSession;
import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;
import device.identity.DeviceIdentifiers;
import pl.galtaza.operation.model.Response;
import pl.melsavo.app.activities.LoginActivity;
import pl.melsavo.app.activities.MainMenuActivity;
import pl.melsavo.app.activities.SplashScreenActivity;
import pl.melsavo.app.fragments.login_register_forgotten.ForgottenPasswordFragment;
import pl.melsavo.app.fragments.login_register_forgotten.LogInFragment;
import pl.melsavo.app.fragments.login_register_forgotten.RegisterFragment;
import pl.melsavo.app.fragments.login_register_forgotten.two_fa.TwoFaFragment;
import pl.melsavo.app.model.pojo.CaptchaCode;
import request.GetAccountDataRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and sign-in jobs: from the splash and LoginActivity as the program opens them, against the stand-in. */
public class StartLoginTest extends AppTestCase {

    /**
     * Runs before every test so a session stored by an earlier test cannot send the splash or
     * login screen down the signed-in path.
     */
    @Before
    public void freshSession() throws Exception {
        UserSession.logout(RuntimeEnvironment.getApplication());
        LoginActivity.resetSavedState();
    }

    private LoginActivity loginScreen() {
        // setup takes the activity through create, start and resume; the method returns only once
        // LogInFragment is shown, so its fields can be typed into.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppFlow.waitForFragment(this, login, LogInFragment.class);
        return login;
    }

    /**
     * Reads an EditText by id under root; a view that is not an EditText throws
     * ClassCastException.
     */
    private static String text(View root, int id) {
        return ((EditText) root.findViewById(id)).getText().toString();
    }

    private static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    /** The captcha the screen shows, as a person reads it off the picture (the stand-in keeps the answer). */
    private String captchaAnswer(Fragment fragment) throws Exception {
        // getDeclaredField looks only at the fragment's own runtime class, so this throws
        // NoSuchFieldException if mCaptchaCode is declared in a superclass.
        Field field = fragment.getClass().getDeclaredField("mCaptchaCode");
        field.setAccessible(true);
        // The captcha arrives asynchronously, so this polls until the field is set; the lambda
        // cannot throw a checked exception, so IllegalAccessException is wrapped.
        waitUntil(() -> {
            try {
                return field.get(fragment) != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        // The server gives back the answer for a captcha id, which lets the test fill the field
        // the way a person reading the picture would.
        return server.captchaAnswer(String.valueOf(((CaptchaCode) field.get(fragment)).getId()));
    }

    private static void storeSession(String token) throws Exception {
        // Stores USER with an empty password and the given token, so the app sees a signed-in user
        // without going through the login screen.
        UserSession.createUser(RuntimeEnvironment.getApplication(), USER, "", token);
    }

    @Test
    public void restartAfterACrashLogsOutAndTellsTheUser() throws Exception {
        storeSession("t-1");
        // The app must have installed a default uncaught-exception handler by now, since the crash
        // restart tested here starts from it.
        assertNotNull(Thread.getDefaultUncaughtExceptionHandler());
        Intent restart = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("WITH_ACTION", "FATAL_ERROR_OCURRED");
        // Starts LoginActivity the way a crash restart would, with WITH_ACTION set to
        // FATAL_ERROR_OCURRED, spelled exactly as the app expects.
        Robolectric.buildActivity(LoginActivity.class, restart).setup().get();
        AppFlow.idle();

        // Clears the user held in memory before the lookup, so the null result shows the stored
        // session was removed too.
        UserSession.clearCurrentUser();
        assertNull(UserSession.getUserWithToken(RuntimeEnvironment.getApplication()));
        assertTrue(AppFlow.dialogText(), AppFlow.dialogText().contains(
                RuntimeEnvironment.getApplication().getString(R.string.msg_uncaught_exception)));
    }

    @Test
    public void splashOpensLoginWithoutASessionAndTheMainMenuWithOne() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // With no session, the splash must go to LoginActivity.
        assertEquals(LoginActivity.class.getName(), AppFlow.nextActivity(this, splash).getComponent().getClassName());

        storeSession("t-2");
        UserSession.clearCurrentUser();
        // A second splash built after a session is stored must open the main menu and finish
        // itself.
        SplashScreenActivity again = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(MainMenuActivity.class.getName(), AppFlow.nextActivity(this, again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void anUpgradeKeepsTheBankSettingsAndStoresTheProtocolVersion() {
        Context app = RuntimeEnvironment.getApplication();
        EncryptedPreferenceStore store = new EncryptedPreferenceStore(app);
        // A stored version one below the current one makes the splash take the upgrade path.
        store.putInt(PreferenceStore.applicationVersionKey, DeviceIdentifiers.getCurrentVersion(app) - 1);
        store.putBoolean(PreferenceStore.saveBankDataKey, true);
        // commit writes at once, so the splash built next already reads "27".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PROTOCOL_VERSION", "27").commit();

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AppFlow.nextActivity(this, splash);
        assertFalse(DeviceIdentifiers.needsUpgrade(app));
        assertTrue(store.getBoolean(PreferenceStore.saveBankDataKey, false));
        // After the upgrade the bank-data setting must be kept and the protocol version must read
        // "28" instead of "27".
        assertEquals("28", PreferenceManager.getDefaultSharedPreferences(app).getString("PROTOCOL_VERSION", null));
    }

    @Test
    public void rightPasswordOpensTheMainMenuAndAWrongOneShowsTheError() {
        LoginActivity login = loginScreen();
        type(login.findViewById(R.id.fragment_container), R.id.email, USER);
        type(login.findViewById(R.id.fragment_container), R.id.password, "Zle-haslo");
        login.findViewById(R.id.lo_loginButton).performClick();
        AppFlow.waitForDialog(this, login.getString(R.string.INVALID_AUTH));
        // A refused login must not start any activity; peekNextStartedActivity returns null when
        // none was started.
        assertNull(shadowOf(login).peekNextStartedActivity());
        AppFlow.dismissDialogs();

        MainMenuActivity main = AppFlow.logIn(this, USER, PASSWORD);
        assertNotNull(UserSession.getUserWithToken(main).gettId());
    }

    @Test
    public void twoFactorCodeCompletesTheLoginAndAWrongCodeDoesNot() {
        String user = "anna.nowak@example.com";
        LoginActivity login = loginScreen();
        type(login.getWindow().getDecorView(), R.id.email, user);
        type(login.getWindow().getDecorView(), R.id.password, "Haslo456");
        login.findViewById(R.id.lo_loginButton).performClick();
        TwoFaFragment twoFa = AppFlow.waitForFragment(this, login, TwoFaFragment.class);
        View root = twoFa.requireView();

        // Picks a code that always differs from the real one: if the server's code is "000000" it
        // types "111111", otherwise "000000".
        type(root, R.id.authCode, server.lastCode(user).equals("000000") ? "111111" : "000000");
        root.findViewById(R.id.confirmBtn).performClick();
        AppFlow.waitForDialog(this, login.getString(R.string.login_two_fa_error));
        assertNull(shadowOf(login).peekNextStartedActivity());
        AppFlow.dismissDialogs();

        type(root, R.id.authCode, server.lastCode(user));
        root.findViewById(R.id.confirmBtn).performClick();
        assertEquals(MainMenuActivity.class.getName(), AppFlow.nextActivity(this, login).getComponent().getClassName());
        // The right code must open the main menu and leave a stored session with a token.
        assertNotNull(UserSession.getUserWithToken(login).gettId());
    }

    /** Opens registration and fills the form but the e-mail: password Nowe12345, this retyped password, the captcha, the consents. */
    private RegisterFragment registrationForm(String retype) throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.lo_registrationButton).performClick();
        RegisterFragment register = AppFlow.waitForFragment(this, login, RegisterFragment.class);
        View form = register.requireView();
        type(form, R.id.reg2_passwordEditText, "Nowe12345");
        type(form, R.id.reg2_retypePasswordEditText, retype);
        // The captcha is answered last, after the passwords are typed, because captchaAnswer waits
        // until the fragment has loaded its captcha.
        type(form, R.id.reg2_oneTimeCodeEditText, captchaAnswer(register));
        ((CheckBox) form.findViewById(R.id.accept_rlz2)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.accept_rlz3)).setChecked(true);
        return register;
    }

    @Test
    public void registrationRefusesBadEmailsAndCreatesAnAccountThatLogsInAfterActivation() throws Exception {
        String email = "nowy.uzytkownik@example.com";
        RegisterFragment register = registrationForm("Nowe12345");
        LoginActivity login = (LoginActivity) register.requireActivity();
        View form = register.requireView();
        EditText emailField = form.findViewById(R.id.reg2_emailEditText);

        // Each bad address (empty, no domain, no at sign) must set an error on the e-mail field;
        // clearing the error first keeps an earlier error from passing the check.
        for (String bad : new String[] {"", "nowy.uzytkownik@", "nowy uzytkownik.example.com"}) {
            emailField.setText(bad);
            emailField.setError(null);
            form.findViewById(R.id.reg2_finishButton).performClick();
            AppFlow.idle();
            assertNotNull("refused: '" + bad + "'", emailField.getError());
        }
        // No code was sent for the address, which shows none of the refused forms reached the
        // server.
        assertNull(server.lastCode(email));

        emailField.setText(email);
        form.findViewById(R.id.reg2_finishButton).performClick();
        waitUntil(() -> AppFlow.dialogText().contains(login.getString(R.string.activate_account_by_email)));
        String code = server.lastCode(email);
        assertNotNull(code);

        // Opens the activation link the e-mail would hold and reads the whole page, so the request
        // completes before the login is tried.
        try (InputStream page = new URL(server.baseUrl() + "activate?login=" + URLEncoder.encode(email, StandardCharsets.UTF_8)
                + "&code=" + code).openStream()) {
            page.readAllBytes();
        }
        MainMenuActivity main = AppFlow.logIn(this, email, "Nowe12345");
        assertNotNull(UserSession.getUserWithToken(main).gettId());
    }

    /** On the forgotten-password screen, asks for a reset code for the user (with the captcha) and waits until it is sent. */
    private ForgottenPasswordFragment askForResetCode() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.lo_passwdForgottenButton).performClick();
        ForgottenPasswordFragment reset = AppFlow.waitForFragment(this, login, ForgottenPasswordFragment.class);
        View root = reset.requireView();
        type(root, R.id.reg2_phoneNumberEditText_pl, USER);
        type(root, R.id.reg2_oneTimeCodeEditText, captchaAnswer(reset));
        root.findViewById(R.id.continue_button).performClick();
        // Waits until the fragment's childId is 1 and the server holds a reset code for USER.
        waitUntil(() -> reset.childId == 1 && server.lastCode(USER) != null);
        return reset;
    }

    @Test
    public void passwordResetLetsTheNewPasswordLogIn() throws Exception {
        ForgottenPasswordFragment reset = askForResetCode();
        LoginActivity login = (LoginActivity) reset.requireActivity();
        View root = reset.requireView();

        type(root, R.id.fp_smscode, server.lastCode(USER));
        type(root, R.id.fp_new_password, "Nowe-haslo-1");
        type(root, R.id.fp_repeat_password, "Nowe-haslo-1");
        root.findViewById(R.id.change_passwd).performClick();
        // The server's code being gone shows it was used up, and the login screen must be shown
        // again before the prefilled password is checked.
        waitUntil(() -> server.lastCode(USER) == null && AppFlow.currentFragment(login) instanceof LogInFragment);
        AppFlow.dismissDialogs();
        AppFlow.idle();
        assertEquals("Nowe-haslo-1", text(AppFlow.currentFragment(login).requireView(), R.id.password));

        MainMenuActivity main = AppFlow.logIn(this, USER, "Nowe-haslo-1");
        assertNotNull(UserSession.getUserWithToken(main).gettId());
    }

    @Test
    public void aStoredUserWithoutTokenIsLoggedInAgainSilently() throws Exception {
        // A plain Activity with the app theme is enough context for UserSession here, without
        // starting the app's own screens.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        UserSession.createUser(activity, USER, PASSWORD, null);

        assertNotNull(UserSession.getUserWithToken(activity));
        // The user exists right after createUser but gets its token only later, so the test polls
        // for it.
        waitUntil(() -> UserSession.getUserWithToken(activity).gettId() != null);
        UserSession.clearCurrentUser();
        String token = UserSession.getUserWithToken(activity).gettId();
        // The stored token must work against the server: an account request made with it must not
        // end in an exception.
        Response account = new GetAccountDataRequest().execute(token);
        assertFalse(account.getXmlResponse(), account.isException());
    }

    @Test
    public void logOutFromTheDrawerReturnsToALockedLoginScreen() {
        MainMenuActivity main = AppFlow.mainMenu(this);
        AppFlow.tapDrawerRow(main, AppFlow.ROW_LOGOUT);

        Intent next = AppFlow.nextActivity(this, main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        UserSession.clearCurrentUser();
        assertNull(UserSession.getUserWithToken(main));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        AppFlow.waitForFragment(this, login, LogInFragment.class);
        EditText email = login.findViewById(R.id.email);
        assertEquals(USER, email.getText().toString());
        // After logout the login screen keeps the last e-mail filled in but disabled.
        assertFalse(email.isEnabled());
    }

    // Error paths the sign-in jobs rest on

    @Test
    public void registrationRefusesMismatchedPasswordsAndAWrongCaptcha() throws Exception {
        RegisterFragment register = registrationForm("Nowe54321");
        LoginActivity login = (LoginActivity) register.requireActivity();
        View form = register.requireView();
        // Saved before the form is sent, so a wrong captcha that always differs from it can be
        // picked later.
        String captcha = text(form, R.id.reg2_oneTimeCodeEditText);
        type(form, R.id.reg2_emailEditText, "inny@example.com");
        form.findViewById(R.id.reg2_finishButton).performClick();
        AppFlow.idle();
        assertEquals(login.getString(R.string.validation_newRetype_different),
                String.valueOf(((EditText) form.findViewById(R.id.reg2_retypePasswordEditText)).getError()));

        type(form, R.id.reg2_retypePasswordEditText, "Nowe12345");
        // Same choice as for codes: "11111" if the real captcha is "00000", otherwise "00000".
        type(form, R.id.reg2_oneTimeCodeEditText, captcha.equals("00000") ? "11111" : "00000");
        form.findViewById(R.id.reg2_finishButton).performClick();
        // A refused captcha empties the field; no code may be sent to the address, and the
        // fragment must still hold a captcha the server can answer.
        waitUntil(() -> text(form, R.id.reg2_oneTimeCodeEditText).isEmpty());
        assertNull(server.lastCode("inny@example.com"));
        assertNotNull(captchaAnswer(register));
    }

    @Test
    public void aWrongResetCodeIsRefusedAndThePasswordStays() throws Exception {
        ForgottenPasswordFragment reset = askForResetCode();
        LoginActivity login = (LoginActivity) reset.requireActivity();
        View root = reset.requireView();

        // A wrong reset code must show the wrong-password dialog; logging in with the old PASSWORD
        // afterwards shows the password did not change.
        type(root, R.id.fp_smscode, server.lastCode(USER).equals("000000") ? "111111" : "000000");
        type(root, R.id.fp_new_password, "Nowe-haslo-1");
        type(root, R.id.fp_repeat_password, "Nowe-haslo-1");
        root.findViewById(R.id.change_passwd).performClick();
        AppFlow.waitForDialog(this, login.getString(R.string.fp_wrong_pswd));
        AppFlow.dismissDialogs();

        assertNotNull(UserSession.getUserWithToken(AppFlow.logIn(this, USER, PASSWORD)).gettId());
    }

    @Test
    public void theMainMenuWithoutASessionReturnsToLogin() {
        // Built with no session, the main menu must start LoginActivity and finish itself.
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        AppFlow.startedActivity(this, main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }
}
