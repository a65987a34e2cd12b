/*
 * Tests topping up the balance through each option on the charge screen: bank transfer, Sofort,
 * BLIK, PayU and PayPal. chargeWith logs in, selects an option by its view id inside the options
 * layout and types the amount; tapContinue submits it. Each test follows the app to the operator's
 * activity, page or browser intent, marks the session paid on the server and checks that the
 * balance, starting at 5000 cents, grows by the amount in cents, e.g. "20" gives 7000. Unpaid or
 * invalid attempts must leave it at 5000.
 */
package pl.melsavo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import pl.melsavo.app.activities.MainMenuActivity;
import pl.melsavo.app.fragments.charge_account.ChargeUserAccountFragment;
import pl.melsavo.app.fragments.main.MainApplicationFragment;
import pl.melsavo.app.fragments.settings.PayUPaymentFragment;
import pl.melsavo.app.fragments.settings.SofortPaymentFragment;
import pl.welrilin.p24lib.transfer.TransferActivity;
import transfer.DirectTransferParams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.melsavo.app.PaymentsFlow.*;

/** Topping up the account from the main screen's charge tile. */
public class PaymentsTopUpTest extends AppTestCase {

    /**
     * Set inside chargeWith, so every test has it before waiting or teardown.
     */
    private MainMenuActivity main;

    @After
    public void leaveApp() {
        leave(main);
    }

    /** Logs in, opens the charge tile, picks the payment option with this id and types the amount. */
    private ChargeUserAccountFragment chargeWith(int optionId, String amount) {
        // Assigns main as a side effect for the rest of the test and the @After hook.
        main = AppFlow.mainMenu(this);
        ChargeUserAccountFragment charge = openChargeTile(this, main, ChargeUserAccountFragment.class);
        LinearLayout options = (LinearLayout) view(charge, R.id.payment_options);
        // The option views are added once the options load, so the wait is needed before the
        // click; the tests use ids 0 to 4 for transfer, Sofort, BLIK, PayU and PayPal.
        waitUntil(() -> options.findViewById(optionId) != null);
        options.findViewById(optionId).performClick();
        ((EditText) view(charge, R.id.faud_amount)).setText(amount);
        return charge;
    }

    private void tapContinue() {
        tapMenu(this, main, R.id.user_data_menu_item);
    }

    /** The page a payment screen's WebView was sent to, once it has been. */
    private String loadedUrl(WebView web) {
        // The shadow reports null until the screen has called loadUrl, so reading it at once could
        // miss the page.
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String lastPart(String url) {
        // Text after the last slash, the id the server put at the end of the payment URL, e.g.
        // ".../pay/sofort/abc" gives "abc"; a URL without a slash is returned whole.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    @Test
    public void bankTransferTopUpStaysUnpaidUntilTheOperatorMarksItPaid() {
        chargeWith(0, "20");
        tapContinue();

        Intent transfer = AppFlow.startedActivity(this, main, TransferActivity.class);
        DirectTransferParams params = (DirectTransferParams) transfer.getSerializableExtra(TransferActivity.EXTRA_PARAMS);
        // Amount in cents: "20" becomes 2000.
        assertEquals(2000, params.getParams().amount);
        assertEquals(USER, params.getParams().email);

        // The bank screen comes back unpaid: the top-up screen stays and nothing is credited.
        Activity bank = Robolectric.buildActivity(TransferActivity.class, transfer).setup().get();
        shadowOf(main).receiveResult(transfer, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppFlow.currentFragment(main) instanceof ChargeUserAccountFragment);
        assertEquals(5000, server.balance(USER));

        // The operator confirms the session: the balance grows.
        assertTrue(server.markPaid(params.getParams().sessionId));
        // 5000 plus 2000.
        assertEquals(7000, server.balance(USER));
    }

    @Test
    public void blikTopUpWaitsForTheBankThenReturnsToTheMainScreen() {
        ChargeUserAccountFragment charge = chargeWith(2, "15");
        ((EditText) view(charge, R.id.faud_blik)).setText("123456");
        tapContinue();

        // Both are needed: the session exists on the server and the waiting dialog has been shown.
        waitUntil(() -> field(charge, "paymentSessionId") != null && ShadowDialog.getLatestDialog() != null);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // Pending: the status is polled and nothing is credited yet.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(21));
        assertTrue(waiting.isShowing());
        assertEquals(5000, server.balance(USER));

        assertTrue(server.markPaid((String) field(charge, "paymentSessionId")));
        waitUntil(() -> AppFlow.currentFragment(main) instanceof MainApplicationFragment);
        assertTrue(!waiting.isShowing());
        // 5000 plus 1500.
        assertEquals(6500, server.balance(USER));
    }

    @Test
    public void blikTopUpRefusesAnEmptyAmountAndAShortCode() {
        ChargeUserAccountFragment charge = chargeWith(2, "");
        EditText code = (EditText) view(charge, R.id.faud_blik);
        EditText amount = (EditText) view(charge, R.id.faud_amount);
        code.setText("123456");
        tapContinue();
        // With the amount empty only the amount field is marked; the code gets no error even
        // though it is valid.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(amount.getError());
        assertNull(code.getError());

        amount.setText("15");
        // A three-digit code is refused before any session is opened, so paymentSessionId stays
        // null.
        code.setText("123");
        tapContinue();
        waitUntil(() -> code.getError() != null);
        assertNull(field(charge, "paymentSessionId"));
        assertTrue(AppFlow.currentFragment(main) instanceof ChargeUserAccountFragment);
        assertEquals(5000, server.balance(USER));
    }

    @Test
    public void sofortTopUpOpensTheOperatorPageAndClosesOnItsOkPage() {
        chargeWith(1, "30");
        tapContinue();

        SofortPaymentFragment sofort = AppFlow.waitForFragment(this, main, SofortPaymentFragment.class);
        WebView web = (WebView) view(sofort, R.id.webview);
        String page = loadedUrl(web);
        assertTrue(page, page.startsWith(server.baseUrl() + "pay/sofort/"));

        assertTrue(server.markPaid(lastPart(page)));
        // Reporting the operator's OK page as a loaded resource is what closes the payment screen.
        shadowOf(web).getWebViewClient().onLoadResource(web, "http://www.app.example/trnok.html");
        waitUntil(() -> AppFlow.currentFragment(main) instanceof ChargeUserAccountFragment);
        // 5000 plus 3000.
        assertEquals(8000, server.balance(USER));
    }

    @Test
    public void payUTopUpLetsTheUserChooseAMethodThenOpensItsPage() {
        // The comma is read as the decimal separator: "12,50" is 1250 cents, giving 6250.
        chargeWith(3, "12,50");
        tapContinue();

        chooseItem(listDialog(this), "Karta płatnicza");
        PayUPaymentFragment payU = AppFlow.waitForFragment(this, main, PayUPaymentFragment.class);
        WebView web = (WebView) view(payU, R.id.webview);
        String page = loadedUrl(web);
        assertTrue(page, page.startsWith(server.baseUrl() + "pay/payu/"));

        assertTrue(server.markPaid(lastPart(page)));
        // A return URL carrying status=OK closes the PayU screen.
        shadowOf(web).getWebViewClient().onLoadResource(web, "http://www.payment-return.example/?status=OK");
        waitUntil(() -> AppFlow.currentFragment(main) instanceof ChargeUserAccountFragment);
        assertEquals(6250, server.balance(USER));
    }

    @Test
    public void payPalTopUpOpensThePayPalPageInTheBrowser() {
        chargeWith(4, "10");
        tapContinue();

        // One-element array so the lambda can assign it.
        Intent[] opened = new Intent[1];
        waitUntil(() -> {
            // Each poll drains every started activity and keeps the last ACTION_VIEW intent,
            // skipping other starts such as internal screens.
            for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) {
                    opened[0] = next;
                }
            }
            return opened[0] != null;
        });
        Intent browser = opened[0];
        assertNotNull(browser);
        assertTrue(browser.getDataString(), browser.getDataString().startsWith(server.baseUrl() + "pay/paypal/"));
        assertEquals(5000, server.balance(USER));
        assertTrue(server.markPaid(lastPart(browser.getDataString())));
        // 5000 plus 1000, credited only once the server marks the session paid.
        assertEquals(6000, server.balance(USER));
    }
}
