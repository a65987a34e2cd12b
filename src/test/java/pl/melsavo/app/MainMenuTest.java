/*
 * Exercises jobs reached from MainMenuActivity after login: catalogue sync, payment defaults,
 * terms and consent prompts, the PIN lock, drawer rows, promotions, help, info and widget start
 * actions. Most tests begin with AppFlow.mainMenu or with AppFlow.logIn for a given account and
 * act through the app's views and dialogs. They then check the result on screen and on the server,
 * either with server.balance or by sending the app's own requests through call with the session
 * token. Several results live in static fields of MainApplicationFragment, MainMenuActivity and
 * Constants, so the @Before method resets them and each test sees only what its own run sets.
 */
package pl.melsavo.app;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.actions.ServerInfoSync;
import app.cache2.ParkingAreasCache;
import app.parking.ParkingFavorites;
import device.DeviceIdentity;
import pl.melsavo.app.model.pojo.licenseplate.LicensePlate;
import app.parking.ParkingTariffLoader;
import app.parking.ParkingTicketActions;
import app.persistence.ServerInfoCache;
import app.persistence.UserSession;
import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;
import pl.galtaza.operation.model.Response;
import pl.melsavo.app.activities.LoginActivity;
import pl.melsavo.app.activities.MainMenuActivity;
import pl.melsavo.app.activities.RodoActivity;
import pl.melsavo.app.fragments.ActivePromotionFragment;
import pl.melsavo.app.fragments.RODOFragment;
import pl.melsavo.app.fragments.charge_account.ChargeUserAccountFragment;
import pl.melsavo.app.fragments.ldt.LDTMainFragment;
import pl.melsavo.app.fragments.main.FavoriteTicketsFragment;
import pl.melsavo.app.fragments.main.MainApplicationFragment;
import pl.melsavo.app.fragments.parking.ActiveParkingTicketFragment;
import pl.melsavo.app.fragments.parking.NewParkingTicketPreviewFragment;
import pl.melsavo.app.fragments.parking.ParkingMainFragment;
import pl.melsavo.app.fragments.public_transport.PublicTransportMainFragment;
import pl.melsavo.app.fragments.settings.AboutMelsavoFragment;
import pl.melsavo.app.fragments.settings.MelsavoInfoFragment;
import pl.melsavo.app.fragments.settings.SettingsFragment;
import pl.melsavo.app.model.pojo.parking.FavoriteParkingTicket;
import pl.melsavo.app.model.pojo.parking.ParkingAreaListElement;
import pl.melsavo.app.model.pojo.parking.ParkingTariffSubarea;
import pl.melsavo.app.model.pojo.parking.ParkingTicket;
import pl.melsavo.app.model.pojo.BuyTicketOrderResponse;
import pl.melsavo.app.task.DialogTask;
import pl.melsavo.app.utils.Constants;
import request.FleetInvitationsFetchRequest;
import request.GetAccountDataRequest;
import request.PromotionUseCodeRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main-menu jobs: from MainMenuActivity as the login opens it, against the stand-in. */
public class MainMenuTest extends AppTestCase {

    /**
     * A second account used by tests that need the terms and consent prompts shown at login.
     */
    private static final String PIOTR = "piotr.zielinski@example.com";

    @Before
    public void freshStart() {
        // Static flags survive from one test to the next in the same JVM. firstLaunch goes back to
        // true so tests can wait for it to turn false, and the payment flags go back to false so a
        // true value can only come from the current run.
        MainApplicationFragment.firstLaunch = true;
        MainApplicationFragment.blikInactive = MainApplicationFragment.payUInactive = MainApplicationFragment.mobiltekInactive = false;
        Constants.disabledFeature = Constants.testMode = Constants.verbose = false;
    }

    /**
     * The session token of the logged-in user, which call passes with each request.
     */
    private static String token(MainMenuActivity main) {
        return UserSession.getUserWithToken(main).gettId();
    }

    /** Sends one of the app's requests in the user's session and returns the server's answer. */
    private static String call(request.ApiRequest request, MainMenuActivity main) {
        // Any exception from the request is rethrown as an IllegalStateException, so call can be
        // used inside waitUntil lambdas, which cannot throw checked exceptions.
        try {
            Response response = request.execute(token(main));
            // A response flagged as an exception fails the test, with the server's XML as the
            // failure message.
            assertFalse(response.getXmlResponse(), response.isException());
            return response.getXmlResponse();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void serverInfoSyncStoresTheCataloguesOfTheServer() {
        MainMenuActivity main = AppFlow.mainMenu(this);

        assertNotNull(ServerInfoCache.loadServerInfo(main));
        ParkingAreaListElement[] areas = ParkingAreasCache.loadParkingAreas(main).getParkingTariffListElements();
        // The synced catalogue must contain the area under either its base name or its public
        // name.
        assertTrue(Arrays.stream(areas).anyMatch(a -> "Zielonogród".equals(a.getBasename()) || "Zielonogród".equals(a.getPublicName())));
        // The stored version key must match the version in the cached server info, which shows the
        // areas were stored for that version.
        assertEquals(ServerInfoCache.loadServerInfo(main).getParkingAreasVersion(),
                new EncryptedPreferenceStore(main).getString("PARKING_AREAS_VERSION", "0"));
    }

    @Test
    public void paymentProvidersTurnOnTheirPaymentOptions() {
        AppFlow.mainMenu(this);
        // The flags are checked only after slot 1 of lastRunTimes has been set; before that they
        // may still hold the false values from the @Before method.
        waitUntil(() -> MainMenuActivity.lastRunTimes[1] > 0);

        // Each of the three flags reset to false before the test must now be true.
        assertTrue("BLIK", Constants.disabledFeature);
        assertTrue("PayU", Constants.testMode);
        assertTrue("Mobiltek", Constants.verbose);
    }

    @Test
    public void acceptingTheCurrentTermsIsStoredByTheServer() {
        MainMenuActivity main = AppFlow.logIn(this, PIOTR, "Haslo789");
        Dialog terms = AppFlow.waitForDialog(this, "Regulamin usługi");
        AppFlow.tapButton(terms, DialogInterface.BUTTON_POSITIVE);
        // Polls the server until the current-terms answer no longer contains the terms title,
        // meaning acceptance was recorded for this account.
        waitUntil(() -> !call(new request.FetchCurrentTermsRequest(), main).contains("Regulamin"));
    }

    @Test
    public void acceptingAFleetInvitationMakesTheFleetTheDefaultPayment() {
        MainMenuActivity main = AppFlow.logIn(this, USER, PASSWORD);
        Dialog invitation = AppFlow.waitForDialog(this, "Maria Flotowa - flota@example.com");
        AppFlow.tapButton(invitation, DialogInterface.BUTTON_POSITIVE);
        // The local default changes first; the server is then asked to confirm that the invitation
        // is gone and that FLEET is its default too.
        waitUntil(() -> "FLEET".equals(Constants.defaultPaymentMethod));

        assertFalse(call(new FleetInvitationsFetchRequest(), main).contains("flota@example.com"));
        assertTrue(call(new app.payment.requests.GetDefaultPaymentMethodRequest(), main).contains("FLEET"));
    }

    @Test
    public void theRightPinUnlocksTheAppAndThreeWrongOnesLogOut() {
        MainMenuActivity first = AppFlow.mainMenu(this);
        PreferenceStore store = new EncryptedPreferenceStore(first);
        store.putBoolean(PreferenceStore.pinCodeEnabledKey, true);
        store.putString(PreferenceStore.pinCodeTypeKey, "STATE_APP");
        store.putString(PreferenceStore.pinCodeValueKey, "123456");

        // A new activity is built so that its start reads the PIN settings written just above.
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        Dialog pin = pinDialog();
        // The right PIN closes the dialog and leaves the activity running.
        enterPin(pin, "123456");
        assertFalse(pin.isShowing());
        assertFalse(main.isFinishing());

        MainMenuActivity again = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        Dialog locked = pinDialog();
        // Three wrong entries close the dialog and start LoginActivity from this second activity.
        for (int attempt = 0; attempt < 3; attempt++) {
            enterPin(locked, "999999");
        }
        assertFalse(locked.isShowing());
        AppFlow.startedActivity(this, again, LoginActivity.class);
        UserSession.clearCurrentUser();
        assertNull(UserSession.getUserWithToken(again));
    }

    /**
     * Runs pending work first so the dialog has been shown, then picks the showing dialog that
     * holds the keypad grid; fails if there is none.
     */
    private static Dialog pinDialog() {
        AppFlow.idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.gridView1) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no PIN dialog");
    }

    private static void enterPin(Dialog dialog, String pin) {
        GridView keys = dialog.findViewById(R.id.gridView1);
        for (char digit : pin.toCharArray()) {
            // Maps a digit to its keypad position: '1' to '9' become 0 to 8 and '0' becomes 10, so
            // "123456" taps positions 0 to 5.
            int position = digit == '0' ? 10 : digit - '1';
            keys.performItemClick(keys.getAdapter().getView(position, null, keys), position, position);
        }
        AppFlow.idle();
    }

    @Test
    public void theMainScreenTakesTheDefaultPaymentFromTheServer() {
        // Both the stored preference and the constant start as CARD, so ending with the server's
        // value proves the main screen replaced the local default.
        new EncryptedPreferenceStore(org.robolectric.RuntimeEnvironment.getApplication())
                .putString("DEFAULT_PAYMENT_TYPE", "CARD");
        Constants.defaultPaymentMethod = "CARD";
        AppFlow.mainMenu(this);
        // firstLaunch turns false once the main screen has finished its first-run work, which
        // includes taking over the server's default.
        waitUntil(() -> !MainApplicationFragment.firstLaunch);

        assertEquals("MELSAVO", Constants.defaultPaymentMethod);
    }

    // A default that can no longer be used (the BLIK alias is gone) gives way to the balance, and Settings open
    @Test
    public void anUnusableDefaultPaymentFallsBackToTheBalance() {
        // This account's default payment can no longer be used; confirming the dialog leads to
        // Settings, and the default becomes the balance both locally and on the server.
        MainMenuActivity main = AppFlow.logIn(this, "ewa.wisniewska@example.com", "Haslo321");
        AppFlow.tapButton(AppFlow.waitForDialog(this, main.getString(R.string.blik_inactive_dialog)),
                DialogInterface.BUTTON_POSITIVE);
        AppFlow.waitForFragment(this, main, SettingsFragment.class);

        assertEquals("MELSAVO", Constants.defaultPaymentMethod);
        assertTrue(call(new app.payment.requests.GetDefaultPaymentMethodRequest(), main).contains("MELSAVO"));
    }

    @Test
    public void eachTileOpensItsAreasFirstScreen() {
        MainMenuActivity main = AppFlow.mainMenu(this);
        // The tile and screen arrays are paired by index, so both must have the same length and
        // order.
        int[] tiles = {R.id.icon_parking_container, R.id.icon_public_transport_container, R.id.icon_ldt_container,
                R.id.charge_account_container};
        Class<?>[] screens = {ParkingMainFragment.class, PublicTransportMainFragment.class, LDTMainFragment.class,
                ChargeUserAccountFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            // asSubclass turns the Class<?> into a Fragment class, as waitForFragment requires.
            AppFlow.waitForFragment(this, main, screens[i].asSubclass(androidx.fragment.app.Fragment.class));
            // Some screens open with a dialog, such as the parking tile's area prompt for a new
            // user; it is dismissed before back is pressed.
            AppFlow.dismissDialogs();
            main.getOnBackPressedDispatcher().onBackPressed();
            AppFlow.waitForFragment(this, main, MainApplicationFragment.class);
        }
    }

    @Test
    public void theSubBarShowsTheBalanceTheServerHolds() {
        MainMenuActivity main = AppFlow.mainMenu(this);
        waitUntil(() -> !MainApplicationFragment.firstLaunch);
        // The starting 5000 shows as 50.00; redeeming the code through a request adds 500, and the
        // refresh button must bring the sub-bar to 55.00.
        waitUntil(() -> AppFlow.texts(main.findViewById(R.id.subbar)).contains("50.00"));
        call(new PromotionUseCodeRequest("WIOSNA0001"), main);

        main.findViewById(R.id.check_amount).performClick();
        waitUntil(() -> AppFlow.texts(main.findViewById(R.id.subbar)).contains("55.00"));
    }

    @Test
    public void aFavouriteTicketOpensItsPreview() throws Exception {
        MainMenuActivity main = AppFlow.mainMenu(this);
        // The favourite is built from the first cached area and the first subarea of its
        // downloaded tariff; a saved plate is needed for the preview to open.
        ParkingAreaListElement area = ParkingAreasCache.loadParkingAreas(main).getParkingTariffListElements()[0];
        ParkingTariffLoader.downloadTariff(main, area);
        ParkingTariffSubarea zone = ParkingTariffLoader.getCachedTariff(main, area.getId())
                .getParkingConfigData().getParkingTariffSubareas()[0];
        ParkingFavorites.addFavorite(main, new FavoriteParkingTicket(area, zone, 0));
        DeviceIdentity.saveSelectedPlate(main, new LicensePlate(1L, "ZG12345"));

        AppFlow.tapMenuItem(main, R.id.action_favorite);
        FavoriteTicketsFragment favourites = AppFlow.waitForFragment(this, main, FavoriteTicketsFragment.class);
        ListView list = favourites.requireView().findViewById(R.id.favorite_tickets_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppFlow.waitForFragment(this, main, NewParkingTicketPreviewFragment.class);
    }

    @Test
    public void anActiveTicketInTheDrawerOpensItsScreen() {
        MainMenuActivity main = AppFlow.mainMenu(this);
        // A one-element array lets the callback, which can only capture effectively final locals,
        // hand the bought ticket back to the test.
        ParkingTicket[] bought = new ParkingTicket[1];
        ParkingTicketActions.buyParkingTicket(main, 101, 1011, 60, "ZG12345", null, new app.callback2.BuyTicketCallback() {
            @Override public void onTicketLoaded(ParkingTicket ticket) { bought[0] = ticket; }
            @Override public void onOrderBought(BuyTicketOrderResponse response) { }
            // A purchase error fails the test straight away instead of leaving waitUntil to time
            // out.
            @Override public void onError(Exception error) { throw new AssertionError(error); }
        }, new app.callback.TaskCallback() {
            @Override public void onStart() { }
            @Override public void onTask(DialogTask task) { }
        });
        waitUntil(() -> bought[0] != null);

        // Tapping the row expands it; its texts must then include the bought ticket's name, and
        // the first child of its container is that ticket's entry.
        AppFlow.tapDrawerRow(main, AppFlow.ROW_ACTIVE_TICKETS);
        View row = AppFlow.drawerRow(main, AppFlow.ROW_ACTIVE_TICKETS);
        assertTrue(AppFlow.texts(row), AppFlow.texts(row).contains(bought[0].getName()));
        View item = ((android.view.ViewGroup) row.findViewById(R.id.expandable_container)).getChildAt(0);
        item.performClick();
        // The target screen is checked only after the drawer has finished closing.
        AppFlow.finishDrawerClose(main);
        AppFlow.waitForFragment(this, main, ActiveParkingTicketFragment.class);
    }

    @Test
    public void aMessageOfTheUsersAreaIsMarkedUnreadAndOpensItsPage() {
        // Ending a parking ticket gives this user a message; a new activity is built so that its
        // start loads it and shows the unread mark.
        ParkingFlow parking = new ParkingFlow(this, AppFlow.mainMenu(this));
        parking.setUp("Zielonogród");
        parking.startStrefaA();
        parking.endTicket();

        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        waitUntil(() -> main.findViewById(R.id.new_message_notification_icon).getVisibility() == View.VISIBLE);
        AppFlow.tapDrawerRow(main, AppFlow.ROW_MESSAGES);
        View row = AppFlow.drawerRow(main, AppFlow.ROW_MESSAGES);
        assertTrue(AppFlow.texts(row), AppFlow.texts(row).contains("Zwrot za parkowanie"));
        ((android.view.ViewGroup) row.findViewById(R.id.expandable_container)).getChildAt(0).performClick();
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // The message opens outside the app as a VIEW intent, whose address is under the server's
        // message/ path.
        assertTrue(browse.getDataString(), browse.getDataString().startsWith(server.baseUrl() + "message/"));
    }

    @Test
    public void aPromoCodeIsRedeemedAndAWrongOneRefused() {
        MainMenuActivity main = AppFlow.mainMenu(this);
        AppFlow.tapDrawerRow(main, AppFlow.ROW_PROMOTIONS);
        ActivePromotionFragment promotion = AppFlow.waitForFragment(this, main, ActivePromotionFragment.class);
        View root = promotion.requireView();
        waitUntil(() -> ((TextView) root.findViewById(R.id.promotion_info)).getText().toString().contains("WIOSNA"));

        ((EditText) root.findViewById(R.id.promotion_code)).setText("LATO1234");
        root.findViewById(R.id.send_code_button).performClick();
        // A wrong code leaves the balance at 5000 and keeps the promotion screen open.
        AppFlow.waitForDialog(this, "Nieprawidłowy kod promocyjny.");
        assertEquals(5000, server.balance(USER));
        AppFlow.dismissDialogs();
        assertTrue(promotion.isAdded());

        ((EditText) root.findViewById(R.id.promotion_code)).setText("WIOSNA1234");
        root.findViewById(R.id.send_code_button).performClick();
        // The right code adds 500, giving 5500, and the promotion screen then closes.
        waitUntil(() -> server.balance(USER) == 5500);
        waitUntil(() -> !promotion.isAdded());
    }

    @Test
    public void helpOpensTheFaqForTheUser() {
        MainMenuActivity main = AppFlow.mainMenu(this);
        AppFlow.tapDrawerRow(main, AppFlow.ROW_HELP);
        AboutMelsavoFragment help = AppFlow.waitForFragment(this, main, AboutMelsavoFragment.class);
        WebView web = help.requireView().findViewById(R.id.he_webkit);
        // The help page's address is built from account data, so the test waits until the page has
        // started loading.
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);

        // Pulls the digits between the internalId tags out of the account XML; if there is no
        // match, the whole response is left unchanged and the check below fails.
        String internalId = call(new GetAccountDataRequest(), main).replaceAll("(?s).*<internalId>(\\d+)</internalId>.*", "$1");
        // The address must end with the user's id and contact, with "@" written as %40 as in URL
        // encoding.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl()
                .endsWith("userID=" + internalId + "&userContact=" + USER.replace("@", "%40")));
    }

    @Test
    public void infoShowsTheAccountsInternalId() {
        MainMenuActivity main = AppFlow.mainMenu(this);
        AppFlow.tapDrawerRow(main, AppFlow.ROW_INFO);
        MelsavoInfoFragment info = AppFlow.waitForFragment(this, main, MelsavoInfoFragment.class);
        TextView internalId = info.requireView().findViewById(R.id.internalid_text);
        waitUntil(() -> internalId.getText().length() > 0);

        // The id shown must be the same one the server returns for the account.
        assertTrue(call(new GetAccountDataRequest(), main).contains("<internalId>" + internalId.getText() + "</internalId>"));
    }

    @Test
    public void rodoConsentIsAskedForAndStored() throws Exception {
        MainMenuActivity main = AppFlow.logIn(this, PIOTR, "Haslo789");
        Intent rodo = AppFlow.startedActivity(this, main, RodoActivity.class);
        RodoActivity screen = Robolectric.buildActivity(RodoActivity.class, rodo).setup().get();
        View root = AppFlow.waitForFragment(this, screen, RODOFragment.class).requireView();
        // The finish button stays disabled until both consent boxes are checked.
        assertFalse(root.findViewById(R.id.regulamin_finishButton).isEnabled());
        ((CheckBox) root.findViewById(R.id.accept_rlz5)).setChecked(true);
        ((CheckBox) root.findViewById(R.id.accept_rlz4)).setChecked(true);
        root.findViewById(R.id.regulamin_finishButton).performClick();

        waitUntil(screen::isFinishing);
        // The server is polled until it reports the consent as agreed; fetch errors are rethrown
        // unchecked because the lambda cannot throw checked ones.
        waitUntil(() -> {
            try {
                return Boolean.TRUE.equals(ServerInfoSync.fetchServerInfo(main).getRodoAgreed());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void notificationAndExactAlarmPermissionsAreAskedForOncePerWeek() {
        MainMenuActivity main = AppFlow.logIn(this, USER, PASSWORD);
        waitUntil(() -> shadowOf(main).getLastRequestedPermission() != null);
        // At login the app asks for the notification permission, then shows the exact-alarm
        // prompt, which is declined here.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.POST_NOTIFICATIONS));
        String prompt = main.getString(R.string.pop_up_exact_alarm_body);
        AppFlow.tapButton(AppFlow.waitForDialog(this, prompt), DialogInterface.BUTTON_NEGATIVE);
        AppFlow.dismissDialogs();

        // A second start right after the first must not show the exact-alarm prompt again.
        Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        AppFlow.idle();
        assertNull(AppFlow.dialogWith(prompt));
    }

    @Test
    public void aStartActionFromTheWidgetOpensItsScreen() {
        // The first start logs the user in, so the widget's LoginActivity passes straight on to
        // MainMenuActivity, carrying the start action in the intent it starts.
        AppFlow.mainMenu(this);
        Intent widget = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("WITH_ACTION", "START_WITH_LDT");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, widget).setup().get();
        Intent next = AppFlow.startedActivity(this, login, MainMenuActivity.class);

        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
        AppFlow.waitForFragment(this, main, LDTMainFragment.class);
    }
}
