/*
 * Drives the payment settings screens from a logged-in main menu: choosing the default payment
 * method, listing and removing a card, adding a BLIK alias and activating and withdrawing carrier
 * billing. Each test walks the real UI with the PaymentsFlow and AppFlow helpers, then checks the
 * screen shown, Constants.defaultPaymentMethod (static state the screens share) and the server's
 * balance, which starts at 5000 cents. The field main is set first by every test and is read by
 * the @After hook and by the waitUntil override. activateCarrierBilling is shared: the purchase
 * test needs carrier billing active before it can reach the fee-consent dialog.
 */
package pl.melsavo.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;

import pl.melsavo.app.activities.MainMenuActivity;
import pl.melsavo.app.fragments.settings.AddNewPaymentBlikAliasFragment;
import pl.melsavo.app.fragments.settings.AddNewPaymentCardFragment;
import pl.melsavo.app.fragments.settings.PaymentBlikAliasesManagerFragment;
import pl.melsavo.app.fragments.settings.PaymentCardsManagerFragment;
import pl.melsavo.app.fragments.settings.PaymentMobiltekManagerFragment;
import pl.melsavo.app.utils.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static pl.melsavo.app.PaymentsFlow.*;

/** Payment settings reached from the drawer's Settings rows. */
public class PaymentsSettingsTest extends AppTestCase {

    /**
     * Positions of rows in the Settings list, as passed to openSettingsRow; if the app reorders
     * its rows these must follow.
     */
    private static final int ROW_DEFAULT_METHOD = 3, ROW_CARDS = 4, ROW_BLIK = 5, ROW_CARRIER = 6;

    /**
     * Null until a test logs in, so both the teardown and the time-out message must cope with
     * null.
     */
    private MainMenuActivity main;

    /**
     * Runs after every test, including one that failed, so leave may get null if login never
     * finished.
     */
    @After
    public void leaveApp() {
        leave(main);
    }

    /** As AppTestCase.waitUntil, telling on a time-out what the user sees. */
    @Override
    public void waitUntil(java.util.function.BooleanSupplier condition) {
        // Only the time-out AssertionError is replaced; the new error carries just this summary,
        // so the fragment, dialog text and latest toast are what a failure report shows.
        try {
            super.waitUntil(condition);
        } catch (AssertionError e) {
            // main can still be null here because a wait may run inside AppFlow.mainMenu, before
            // the field is set.
            throw new AssertionError("timed out on " + (main == null ? null : AppFlow.currentFragment(main))
                    + ", dialog: " + AppFlow.dialogText() + ", toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Resolves the resource through main, so main must be set; waits for a dialog showing that
     * text and taps its positive button.
     */
    private void confirm(int messageRes) {
        AppFlow.tapButton(AppFlow.waitForDialog(this, main.getString(messageRes)), DialogInterface.BUTTON_POSITIVE);
    }

    /** How many cards the manager's list shows now (its view is made anew when the screen returns). */
    private static int shownCards(PaymentCardsManagerFragment cards) {
        // Looked up on every call rather than kept, because the screen builds a new list view each
        // time it returns.
        ListView list = (ListView) view(cards, R.id.list_view);
        // A list not yet given an adapter counts as empty, so waits on 0 can pass before the first
        // load.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void defaultMethodChooserOffersToAddACardWhenThereIsNone() {
        main = AppFlow.mainMenu(this);
        openSettingsRow(this, main, ROW_DEFAULT_METHOD);

        // With no card registered, picking the card option asks whether to add one; confirming
        // opens the add-card screen and the default stays unchanged.
        chooseItem(listDialog(this), "Payment card");
        confirm(R.string.dp_msg_user_settings_payment_card_add_new_cardr);
        AppFlow.waitForFragment(this, main, AddNewPaymentCardFragment.class);
        assertEquals("MELSAVO", Constants.defaultPaymentMethod);
    }

    @Test
    public void defaultMethodTheServerRefusesIsNotTaken() {
        main = AppFlow.mainMenu(this);
        openSettingsRow(this, main, ROW_DEFAULT_METHOD);

        // Jan has not joined a fleet, so the server refuses the fleet account.
        chooseItem(listDialog(this), "Fleet account");
        // The chooser dialog itself contains "Fleet account", so requiring a non-empty dialog
        // without that text waits until the server's refusal has replaced it.
        waitUntil(() -> AppFlow.shownDialog() != null && !AppFlow.dialogText().isEmpty()
                && !AppFlow.dialogText().contains("Fleet account"));
        assertEquals("MELSAVO", Constants.defaultPaymentMethod);
    }

    @Test
    public void cardAddedByARegistrationTransferIsListedMadeDefaultAndRemoved() {
        main = AppFlow.mainMenu(this);
        // Both conditions are needed: the manager must be the shown fragment again and its list
        // must hold exactly the one new card.
        PaymentCardsManagerFragment cards = registerDefaultCard(this, main);
        waitUntil(() -> AppFlow.currentFragment(main) == cards && shownCards(cards) == 1);
        ListView list = (ListView) view(cards, R.id.list_view);

        // Long-press the card, delete it and confirm: the list empties and the balance is the default again.
        View row = list.getAdapter().getView(0, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, list.getAdapter().getItemId(0));
        tapMenu(this, main, R.id.action_delete_element);
        confirm(R.string.pclf_delete_card_question);
        // The default is checked first because deleting the default card moves it back to the
        // balance before the list is redrawn empty.
        waitUntil(() -> "MELSAVO".equals(Constants.defaultPaymentMethod));
        waitUntil(() -> shownCards(cards) == 0);
    }

    @Test
    public void blikAliasIsAddedWithACodeThenListedAsTheDefault() {
        main = AppFlow.mainMenu(this);
        openSettingsRow(this, main, ROW_BLIK);
        PaymentBlikAliasesManagerFragment aliases = AppFlow.waitForFragment(this, main, PaymentBlikAliasesManagerFragment.class);
        // blik_inactive being visible means no alias exists yet, which is the state this test
        // needs before activating.
        waitUntil(() -> view(aliases, R.id.blik_inactive).getVisibility() == View.VISIBLE);

        view(aliases, R.id.activate_blik_button).performClick();
        AddNewPaymentBlikAliasFragment add = AppFlow.waitForFragment(this, main, AddNewPaymentBlikAliasFragment.class);
        // The first-payment notice must be confirmed before the code is typed, or the dialog would
        // still sit over the form.
        confirm(R.string.npbaf_firstpay_info);
        ((EditText) view(add, R.id.faud_blik)).setText("777123");
        tapMenu(this, main, R.id.user_data_menu_item);

        // paymentSessionId is private, read by reflection; it becomes non-null once the server has
        // opened the alias's first payment.
        waitUntil(() -> field(add, "paymentSessionId") != null);
        assertTrue(server.markPaid((String) field(add, "paymentSessionId")));
        // waitLong is used because the app learns of the payment only by polling its status.
        waitLong(this, () -> "BLIK".equals(Constants.defaultPaymentMethod));
        PaymentBlikAliasesManagerFragment shown = AppFlow.waitForFragment(this, main, PaymentBlikAliasesManagerFragment.class);
        waitLong(this, () -> view(shown, R.id.blik_active).getVisibility() == View.VISIBLE);
        // The alias's first payment is credited: 5000 plus 100 gives 5100.
        assertEquals(5100, server.balance(USER));
    }

    /** Settings row 6: registers the phone, activates with the SMS PIN and accepts making carrier billing the default. */
    private void activateCarrierBilling() {
        // The carrier screen moves through four panels, not configured, SMS, positive and active,
        // and each step waits for the next panel to become visible.
        openSettingsRow(this, main, ROW_CARRIER);
        PaymentMobiltekManagerFragment carrier = AppFlow.waitForFragment(this, main, PaymentMobiltekManagerFragment.class);
        waitUntil(() -> view(carrier, R.id.mobiltek_not_configured_scroll).getVisibility() == View.VISIBLE);

        ((EditText) view(carrier, R.id.mobiltek_input_number)).setText("600 100 200");
        view(carrier, R.id.mobiltek_new_next_button).performClick();
        waitUntil(() -> view(carrier, R.id.mobiltek_configure_sms_scroll).getVisibility() == View.VISIBLE);
        // The PIN the server sent for this user; null would mean no SMS step was started.
        String pin = server.lastCode(USER);
        assertNotNull(pin);
        ((EditText) view(carrier, R.id.mobiltek_input_pin)).setText(pin);
        ((android.widget.CompoundButton) view(carrier, R.id.mobiltek_accept)).setChecked(true);
        view(carrier, R.id.mobiltek_new_next_button_sms).performClick();
        waitLong(this, () -> view(carrier, R.id.mobiltek_configure_positive_scroll).getVisibility() == View.VISIBLE);

        view(carrier, R.id.mobiltek_new_next_button_finish).performClick();
        // Accepting this dialog is what makes carrier billing the default, checked together with
        // the active panel.
        confirm(R.string.mobiltek_ask_default_payment);
        waitUntil(() -> "MOBILTEK".equals(Constants.defaultPaymentMethod)
                && view(carrier, R.id.mobiltek_configure_active_scroll).getVisibility() == View.VISIBLE);
        // Lets remaining main-thread work finish so callers start from a settled screen.
        AppFlow.idle();
    }

    @Test
    public void carrierBillingIsRegisteredActivatedWithTheSmsPinAndWithdrawn() {
        main = AppFlow.mainMenu(this);
        activateCarrierBilling();

        // On the screen again it is active; withdrawing consent deactivates it and the balance pays again.
        openSettingsRow(this, main, ROW_CARRIER);
        PaymentMobiltekManagerFragment again = AppFlow.waitForFragment(this, main, PaymentMobiltekManagerFragment.class);
        waitUntil(() -> view(again, R.id.mobiltek_configure_active_scroll).getVisibility() == View.VISIBLE);
        view(again, R.id.mobiltek_active_disable_button).performClick();
        confirm(R.string.mobiltek_disagree_dialog_content);
        // Withdrawing consent leaves the carrier screen, and the default returns to the balance.
        waitUntil(() -> !(AppFlow.currentFragment(main) instanceof PaymentMobiltekManagerFragment));
        waitUntil(() -> "MELSAVO".equals(Constants.defaultPaymentMethod));
        openSettingsRow(this, main, ROW_CARRIER);
        PaymentMobiltekManagerFragment third = AppFlow.waitForFragment(this, main, PaymentMobiltekManagerFragment.class);
        waitUntil(() -> view(third, R.id.mobiltek_not_configured_scroll).getVisibility() == View.VISIBLE);
        // Opening the row a third time shows the unconfigured panel and not the active one.
        assertTrue(view(third, R.id.mobiltek_configure_active_scroll).getVisibility() != View.VISIBLE);
    }

    @Test
    public void carrierBillingAsksForConsentToTheFeeBeforeAPurchase() {
        TransportFlow flow = new TransportFlow(this);
        main = flow.main;
        activateCarrierBilling();
        // Pops everything above the first back-stack entry so the ticket flow starts from the main
        // screen and not the carrier settings.
        while (main.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            main.getSupportFragmentManager().popBackStackImmediate();
        }
        AppFlow.dismissDialogs();

        flow.preview(TransportFlow.CITY, "Bilety jednorazowe", "20 min, normalny");
        // Clears the static pending order so the later wait can only succeed on the task this
        // purchase creates.
        setStaticField(app.ticket2.TicketUtils.class, "pendingOrderTask", null);
        flow.tapBuy();
        Dialog preBuy = AppFlow.waitForDialog(this, "Zapłać z rachunkiem telefonu");
        // The operator's fee (the stand-in's operator 1: 0.30) is shown next to the ticket's price.
        String shown = AppFlow.texts(preBuy.getWindow().getDecorView());
        // The shown text is the assertion message, so a failure prints what the dialog actually
        // said; formatCents(30) matches the app's own money formatting of 30 cents.
        assertTrue(shown, shown.contains(app.support.MoneyFormat.formatCents(30)) && shown.contains("20 min, normalny"));

        // Without the consent ticked the purchase does not start.
        preBuy.findViewById(R.id.mobiltek_buy_button).performClick();
        // Buying without consent raises a prompt to agree; dismissing it with the positive button
        // still leaves the pre-buy dialog open.
        AppFlow.tapButton(AppFlow.waitForDialog(this, main.getString(R.string.mobiltek_check_agree)), DialogInterface.BUTTON_POSITIVE);
        assertTrue(preBuy.isShowing());

        ((android.widget.CompoundButton) preBuy.findViewById(R.id.mobiltek_accept)).setChecked(true);
        preBuy.findViewById(R.id.mobiltek_buy_button).performClick();
        waitUntil(() -> !preBuy.isShowing());
        // The ticket goes on the phone bill: the order waits for the operator and the balance is not touched.
        waitUntil(() -> staticField(app.ticket2.TicketUtils.class, "pendingOrderTask") != null);
        // The pending task's request holds the order number the server knows the order by.
        Object poll = field(staticField(app.ticket2.TicketUtils.class, "pendingOrderTask"), "request");
        // Balance is 5000 both before and after the order is paid, since the ticket goes on the
        // phone bill.
        assertEquals(5000, server.balance(USER));
        assertTrue(server.markPaid((String) field(poll, "orderNumber")));
        flow.afterPurchase(pl.melsavo.app.fragments.public_transport.PublicTransportTicketSummaryFragment.class);
        assertEquals(5000, server.balance(USER));
    }

    /**
     * Writes a static field by reflection; passing null as the instance is what makes it static
     * access.
     */
    private static void setStaticField(Class<?> type, String name, Object value) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionError so a renamed field fails the test rather
            // than erroring out.
            throw new AssertionError(e);
        }
    }

    /**
     * Reads a static field by reflection, with the same failure handling as setStaticField.
     */
    private static Object staticField(Class<?> type, String name) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
