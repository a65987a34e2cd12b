/*
 * Drives settings rows and the combined history screen from the drawer of a MainMenuActivity that
 * AppFlow opens, then checks the result in the encrypted preference store, in the history
 * accessors, in a dialog or in the activity started next. Every test first assigns the main field,
 * and all the private helpers read it, so they may only run after that assignment. Settings rows
 * are reached by their position constants through PaymentsFlow.openSettingsRow, and the history's
 * ticket list by LDT_TAB. After each test the language is set back to Polish, so the German switch
 * in one test does not carry into the next.
 */
package pl.melsavo.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;

import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;
import app.support.LocaleUtils;
import pl.melsavo.app.activities.LoginActivity;
import pl.melsavo.app.activities.MainMenuActivity;
import pl.melsavo.app.activities.SplashScreenActivity;
import pl.melsavo.app.fragments.settings.AdvancedPreferenceFragment;
import pl.melsavo.app.fragments.settings.MainHistoryFragment;
import pl.melsavo.app.fragments.settings.MelsavoSecurityFragment;
import pl.melsavo.app.fragments.settings.SettingsFragment;
import pl.melsavo.app.fragments.settings.UpdateUserDataFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Settings rows other than payment and the combined history, from the drawer. */
public class SettingsHistoryTest extends AppTestCase {

    /** Settings row ids as SettingsFragment.onSubMenuItemClick dispatches them. */
    private static final int SORT = 0, PERSONAL_DATA = 1, ADVANCED = 7, SECURITY = 8, LANGUAGE = 9;
    /**
     * Used both as the tab to select in openHistory and as the ViewFlipper child that
     * ldtHistoryList reads, so the tests assume the tab and its page share one position.
     */
    private static final int LDT_TAB = 2;

    /**
     * Stays null until a test reaches the main menu; restoreLanguage skips its work in that case
     * because setLanguage needs this activity as context.
     */
    private MainMenuActivity main;

    /**
     * Runs after every test, including failed ones, and undoes changingTheLanguageRestartsTheApp,
     * which leaves the language set to "de".
     */
    @After
    public void restoreLanguage() {
        // Null here means the test never opened the main menu, so there is no context to pass to
        // setLanguage.
        if (main != null) {
            LocaleUtils.setLanguageTag("pl-PL");
            LocaleUtils.setLanguage(main, "pl");
        }
    }

    /**
     * Returns a new store over main on each call, so it can only be used once main is set.
     */
    private PreferenceStore store() {
        return new EncryptedPreferenceStore(main);
    }

    /**
     * Waits for the dialog whose text is the given string resource, then taps its positive button.
     */
    private void confirm(int messageRes) {
        AppFlow.tapButton(AppFlow.waitForDialog(this, main.getString(messageRes)), DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Opens the row at position ADVANCED and returns once AdvancedPreferenceFragment is shown, so
     * later main.findViewById calls reach its views.
     */
    private AdvancedPreferenceFragment advanced() {
        PaymentsFlow.openSettingsRow(this, main, ADVANCED);
        return AppFlow.waitForFragment(this, main, AdvancedPreferenceFragment.class);
    }

    // --- settings ---

    @Test
    public void sortOrderRowSwitchesTheOrderAndShowsIt() {
        main = AppFlow.mainMenu(this);
        AppFlow.tapDrawerRow(main, AppFlow.ROW_SETTINGS);
        SettingsFragment settings = AppFlow.waitForFragment(this, main, SettingsFragment.class);
        ListView list = settings.requireView().findViewById(R.id.settings_list);
        // The same row view is passed to performItemClick and read afterwards, so the message
        // assertion checks that the click updated this view.
        android.view.View row = list.getAdapter().getView(SORT, null, list);

        list.performItemClick(row, SORT, list.getAdapter().getItemId(SORT));

        // The default 1 differs from the expected 0, so the check only passes if the click really
        // wrote the sorting type.
        assertEquals(0, store().getInt(PreferenceStore.sortingTypeKey, 1));
        assertEquals("Discounted tickets first", ((TextView) row.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void personalDataAreSavedOnTheServer() {
        main = AppFlow.mainMenu(this);
        PaymentsFlow.openSettingsRow(this, main, PERSONAL_DATA);
        AppFlow.waitForFragment(this, main, UpdateUserDataFragment.class);
        // The form is filled asynchronously; waiting for the loaded name keeps a late load from
        // overwriting the edit made below.
        waitUntil(() -> ((EditText) main.findViewById(R.id.faud_name)).getText().toString().equals("Jan"));

        ((EditText) main.findViewById(R.id.faud_name)).setText("Janina");
        main.findViewById(R.id.faud_update_data_button).performClick();
        AppFlow.waitForDialog(this, main.getString(R.string.faud_user_data_changed));
        AppFlow.dismissDialogs();

        // The screen opened again loads the data from the server.
        PaymentsFlow.openSettingsRow(this, main, PERSONAL_DATA);
        // The reopened screen only shows "Janina" if the update reached the server, because the
        // data is loaded from there again.
        waitUntil(() -> ((EditText) main.findViewById(R.id.faud_name)).getText().toString().equals("Janina"));
    }

    @Test
    public void advancedPreferencesAreStored() {
        main = AppFlow.mainMenu(this);
        advanced();

        main.findViewById(R.id.active_tickets_count_6).performClick();
        main.findViewById(R.id.fap_animation_disable).performClick();

        // Both defaults differ from the expected values, so each assertion fails if the matching
        // click stored nothing.
        assertEquals(6, store().getInt(PreferenceStore.activeTicketDisplayCountKey, 0));
        assertFalse(store().getBoolean(PreferenceStore.animationsEnabledKey, true));
    }

    @Test
    public void clearingTheTicketHistoryRemovesBoughtTickets() throws Exception {
        main = AppFlow.mainMenu(this);
        LdtFlow.buy(this, main);
        LdtFlow.backToMainMenu(this, main);
        advanced();

        main.findViewById(R.id.clear_the_history_container).performClick();
        confirm(R.string.msg_clear_all_history);
        AppFlow.waitForDialog(this, main.getString(R.string.msg_clear_all_tickets_history_done));

        // Counts tickets through the accessor rather than the list view, so it checks stored data
        // and not what is on screen.
        assertEquals(0, ldtHistoryRows());
        // A new app process reads the history back from its files: the cleared tickets stay gone.
        java.lang.reflect.Field history = pl.melsavo.app.accessors.LDTHistoryAccessor.class.getDeclaredField("instance");
        history.setAccessible(true);
        // Sets the static instance field to null, so the next ldtHistoryRows call goes through
        // getInstance without the accessor held until now.
        history.set(null, null);
        assertEquals(0, ldtHistoryRows());
    }

    @Test
    public void clearingTheTicketHistoryKeepsTheActiveParkingTicket() {
        main = AppFlow.mainMenu(this);
        ParkingFlow parking = new ParkingFlow(this, main);
        parking.setUp("Zielonogród");
        parking.startStrefaA();
        // Taken before the clear; the assertion below looks in the parking history for a ticket
        // with this id, casting each entry to ParkingTicket to read it.
        long active = pl.melsavo.app.accessors.ActiveTicketsAccessor.getInstance(main).getActiveParkingTicketId();
        advanced();

        main.findViewById(R.id.clear_the_history_container).performClick();
        confirm(R.string.msg_clear_all_history);
        AppFlow.waitForDialog(this, main.getString(R.string.msg_clear_all_tickets_history_done));

        assertTrue(pl.melsavo.app.accessors.ParkingHistoryAccessor.getInstance(main).getTickets(main).stream()
                .anyMatch(ticket -> ((pl.melsavo.app.model.pojo.parking.ParkingTicket) ticket).getId() == active));
    }

    @Test
    public void factoryResetWipesThePinAndGoesToLogin() {
        main = AppFlow.mainMenu(this);
        // The PIN flag is set to true first; the final assertion, with default false, passes only
        // if the reset removed the key or wrote false.
        store().putBoolean(PreferenceStore.pinCodeEnabledKey, true);
        advanced();

        main.findViewById(R.id.reset_all_the_user_data).performClick();
        confirm(R.string.msg_factory_reset_warning);

        Intent login = AppFlow.startedActivity(this, main, LoginActivity.class);
        // The login screen must be started with LOG_IN_WITH_NEW_USER set to true; the default
        // false makes a missing extra fail the test.
        assertTrue(login.getBooleanExtra("LOG_IN_WITH_NEW_USER", false));
        assertTrue(main.isFinishing());
        assertFalse(store().getBoolean(PreferenceStore.pinCodeEnabledKey, false));
    }

    /** Opens the PIN setter from the security row and enters the PIN and its repeat. */
    private Dialog enterNewPin(String pin, String repeat) {
        PaymentsFlow.openSettingsRow(this, main, SECURITY);
        AppFlow.waitForFragment(this, main, MelsavoSecurityFragment.class);
        main.findViewById(R.id.activate_pin_button).performClick();
        // Lets the click's work run on the main looper, so the PIN dialog is the one shownDialog
        // returns.
        AppFlow.idle();
        Dialog dialog = AppFlow.shownDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.pin_code_1)).setText(pin);
        ((EditText) dialog.findViewById(R.id.pin_code_2)).setText(repeat);
        dialog.findViewById(R.id.checkPinApp).performClick();
        dialog.findViewById(R.id.okButton).performClick();
        AppFlow.idle();
        // Returned so callers can check the field error and whether the dialog stayed open.
        return dialog;
    }

    @Test
    public void pinIsSetFromTheSecurityRow() {
        main = AppFlow.mainMenu(this);
        enterNewPin("1234", "1234");

        waitUntil(() -> ((TextView) main.findViewById(R.id.fragment_header_pin)).getText().toString()
                .equals(main.getString(R.string.fms_security_header_pin_off)));
        assertTrue(store().getBoolean(PreferenceStore.pinCodeEnabledKey, false));
        // The PIN value is read back with an empty default, so an unstored value fails the match
        // with "1234".
        assertEquals("1234", store().getString(PreferenceStore.pinCodeValueKey, ""));
        assertTrue(main.findViewById(R.id.change_pin_button).isShown());
    }

    @Test
    public void pinThatDoesNotMatchItsRepeatIsRefused() {
        main = AppFlow.mainMenu(this);
        Dialog dialog = enterNewPin("1234", "4321");

        // A mismatch must put an error on the repeat field, keep the dialog open and leave the PIN
        // disabled, with the activate button still shown.
        assertNotNull(((EditText) dialog.findViewById(R.id.pin_code_2)).getError());
        assertTrue(dialog.isShowing());
        assertFalse(store().getBoolean(PreferenceStore.pinCodeEnabledKey, false));
        assertTrue(main.findViewById(R.id.activate_pin_button).isShown());
    }

    @Test
    public void changingTheLanguageRestartsTheApp() {
        main = AppFlow.mainMenu(this);
        PaymentsFlow.openSettingsRow(this, main, LANGUAGE);
        ListView languages = PaymentsFlow.listDialog(this).getListView();

        // Picks position 2 with no row view; the assertions below expect this choice to switch to
        // "de" and restart through the splash screen.
        languages.performItemClick(null, 2, 2);

        AppFlow.startedActivity(this, main, SplashScreenActivity.class);
        assertEquals("de", LocaleUtils.getLanguage());
        assertTrue(main.isFinishing());
    }

    // --- combined history ---

    private MainHistoryFragment openHistory() {
        AppFlow.tapDrawerRow(main, AppFlow.ROW_HISTORY);
        MainHistoryFragment history = AppFlow.waitForFragment(this, main, MainHistoryFragment.class);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(LDT_TAB).select();
        // Idles after selecting the tab so the ViewFlipper has switched before ldtHistoryList
        // reads its child.
        AppFlow.idle();
        return history;
    }

    private ListView ldtHistoryList() {
        ViewFlipper flipper = main.findViewById(R.id.ldt_viewFlipper);
        // Returns the list inside the flipper child at LDT_TAB; it can be read only after
        // openHistory has shown that screen.
        return flipper.getChildAt(LDT_TAB).findViewById(R.id.history_tickets_list);
    }

    private int ldtHistoryRows() {
        return pl.melsavo.app.accessors.LDTHistoryAccessor.getInstance(main).getTickets(main).size();
    }

    private void clearHistory() {
        PaymentsFlow.tapMenu(this, main, R.id.action_delete_element);
        confirm(R.string.msg_clear_all_history);
        // A null adapter counts as an empty list here, because the screen may drop the adapter
        // instead of keeping an empty one.
        waitUntil(() -> ldtHistoryList().getAdapter() == null || ldtHistoryList().getAdapter().getCount() == 0);
    }

    @Test
    public void historyListsABoughtTicketAndOpensIt() {
        main = AppFlow.mainMenu(this);
        LdtFlow.buy(this, main);
        LdtFlow.backToMainMenu(this, main);
        openHistory();

        ListView list = ldtHistoryList();
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Row 0 is the only ticket bought above; tapping it must open that ticket's summary, whose
        // end station is then checked.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));

        assertEquals("Stare Pole", ((TextView) LdtFlow.summary(this, main).findViewById(R.id.ticket_end_station)).getText().toString());
    }

    @Test
    public void clearingTheHistoryEmptiesItsLists() {
        main = AppFlow.mainMenu(this);
        LdtFlow.buy(this, main);
        LdtFlow.backToMainMenu(this, main);
        openHistory();
        waitUntil(() -> ldtHistoryList().getAdapter() != null && ldtHistoryList().getAdapter().getCount() == 1);

        clearHistory();

        assertEquals(0, ldtHistoryRows());
    }

    @Test
    public void refreshingTheHistoryReloadsTicketsFromTheServer() {
        main = AppFlow.mainMenu(this);
        LdtFlow.buy(this, main);
        LdtFlow.backToMainMenu(this, main);
        openHistory();
        // The history is cleared first, so the single row that appears after refresh can only have
        // come from the server.
        clearHistory();

        PaymentsFlow.tapMenu(this, main, R.id.action_refresh);

        waitUntil(() -> ldtHistoryList().getAdapter() != null && ldtHistoryList().getAdapter().getCount() == 1);
        assertEquals(1, ldtHistoryRows());
    }
}
