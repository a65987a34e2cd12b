/*
 * Tests the screens the app opens by intent: the PayU card wallet activity, where a card is added,
 * checked with a small payment, made default and deleted, and P243dsActivity, the 3-D Secure page,
 * by the result code it finishes with. The wallet helpers read the fragment in R.id.container;
 * cards returns -1 until the list fragment has a view, so waits on 0 or 1 only pass once the list
 * is up. NewCardView.tokenizeNext and WebPaymentActivity.completeNext are set before the click or
 * build that uses them. addDefaultCard is package-visible so other tests can start with a default
 * PayU card.
 */
package pl.melsavo.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.payu.android.front.sdk.payment_add_card_module.view.NewCardView;
import com.payu.android.front.sdk.payment_library_payment_methods.model.CardPaymentMethod;
import com.payu.android.front.sdk.payment_library_webview_module.web.service.WebPaymentActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import pl.melsavo.app.activities.MainMenuActivity;
import pl.melsavo.app.activities.P243dsActivity;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.view.payu.PayUAddCardFragment;
import pl.melsavo.app.view.payu.PayUCardActivity;
import pl.melsavo.app.view.payu.PayUCardListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.melsavo.app.PaymentsFlow.*;

/** Screens that open by intent: the PayU card wallet and the 3-D Secure page. */
public class PaymentsWalletTest extends AppTestCase {

    private MainMenuActivity main;

    @After
    public void leaveApp() {
        leave(main);
    }

    private static Fragment shownIn(PayUCardActivity wallet) {
        // Whatever fragment fills the wallet's container: the card list, or the add form after the
        // menu's add item.
        return wallet.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The wallet's card list, laid out so its rows exist. */
    private static RecyclerView cardList(PayUCardActivity wallet) {
        // The list is the first child of the swipe-refresh layout; it is measured and laid out at
        // a fixed 720 by 1200 so the RecyclerView creates its row holders, without which
        // findViewHolderForAdapterPosition finds nothing.
        RecyclerView list = (RecyclerView) ((ViewGroup) shownIn(wallet).requireView().findViewById(R.id.swipe_refresh)).getChildAt(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list;
    }

    private static int cards(PayUCardActivity wallet) {
        if (!(shownIn(wallet) instanceof PayUCardListFragment) || shownIn(wallet).getView() == null) {
            // -1 keeps "list not shown yet" apart from an empty list, so a wait on 0 cannot pass
            // while the form is still showing.
            return -1;
        }
        RecyclerView list = cardList(wallet);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The bank confirms the check payment of the card just added, and PayU's web page comes back paid. */
    private static void confirmCardCheck(AppTestCase test, PayUCardActivity wallet, Intent web) {
        // The check payment is keyed on the card token, so confirming TOK_4111 pays it.
        assertTrue(test.server.markPaid("TOK_4111"));
        // Set before the page is built so the web payment reports success.
        WebPaymentActivity.completeNext(true);
        Activity page = Robolectric.buildActivity(WebPaymentActivity.class, web).setup().get();
        // Delivers the page's result to the wallet as the system would, which triggers the
        // confirmation dialog awaited next.
        shadowOf(wallet).receiveResult(web, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        AppFlow.waitForDialog(test, wallet.getString(R.string.payu_card_check_done));
        AppFlow.dismissDialogs();
    }

    /** Adds a PayU card in the wallet and makes it the default method, as a user does before paying by it elsewhere. */
    static void addDefaultCard(AppTestCase test) {
        PayUCardActivity wallet = Robolectric.buildActivity(PayUCardActivity.class).setup().get();
        test.waitUntil(() -> cards(wallet) == 0);
        shadowOf(wallet).clickMenuItem(R.id.addCard);
        test.waitUntil(() -> shownIn(wallet) instanceof PayUAddCardFragment && shownIn(wallet).getView() != null);
        // The card the form will report on the next add; the token matches the one
        // confirmCardCheck marks paid.
        NewCardView.tokenizeNext(new CardPaymentMethod("TOK_4111", null, "12", "2030", "4111 11** **** 1111", false, "ACTIVE"));
        shownIn(wallet).requireView().findViewById(R.id.addCard).performClick();
        confirmCardCheck(test, wallet, AppFlow.startedActivity(test, wallet, WebPaymentActivity.class));
        test.waitUntil(() -> cards(wallet) == 1);
        // Tapping the first row makes the card the default, awaited through Constants.
        cardList(wallet).findViewHolderForAdapterPosition(0).itemView.performClick();
        test.waitUntil(() -> "PAYU_CARD".equals(Constants.defaultPaymentMethod));
        AppFlow.dismissDialogs();
        wallet.finish();
    }

    @Test
    public void payUWalletRefusesAnUnfinishedFormThenAddsSetsDefaultAndRemovesACard() {
        main = AppFlow.mainMenu(this);
        PayUCardActivity wallet = Robolectric.buildActivity(PayUCardActivity.class).setup().get();
        // The wallet starts with no cards.
        waitUntil(() -> cards(wallet) == 0);

        shadowOf(wallet).clickMenuItem(R.id.addCard);
        waitUntil(() -> shownIn(wallet) instanceof PayUAddCardFragment && shownIn(wallet).getView() != null);
        View add = shownIn(wallet).requireView().findViewById(R.id.addCard);
        // The card form has produced no card: the app says so and sends nothing.
        add.performClick();
        // The first click comes before any card is tokenized, so the app reports an invalid card
        // and starts no payment.
        AppFlow.waitForDialog(this, wallet.getString(R.string.payu_card_invalid));
        AppFlow.dismissDialogs();

        NewCardView.tokenizeNext(new CardPaymentMethod("TOK_4111", null, "12", "2030", "4111 11** **** 1111", false, "ACTIVE"));
        add.performClick();
        // The new card is checked with a small payment: PayU's page opens, and nothing is said until the bank confirms it.
        Intent web = AppFlow.startedActivity(this, wallet, WebPaymentActivity.class);
        // The check payment stays pending until the bank confirms it, and no success dialog
        // appears before then.
        assertEquals("PENDING", server.orderStatus("TOK_4111"));
        assertNull(AppFlow.dialogWith(wallet.getString(R.string.payu_card_check_done)));
        assertTrue(shownIn(wallet) instanceof PayUAddCardFragment);
        confirmCardCheck(this, wallet, web);
        waitUntil(() -> cards(wallet) == 1);
        // The list shows the masked number given to tokenizeNext.
        assertTrue(AppFlow.texts(cardList(wallet)).contains("4111 11** **** 1111"));

        // A tap makes the card the default method.
        cardList(wallet).findViewHolderForAdapterPosition(0).itemView.performClick();
        AppFlow.waitForDialog(this, wallet.getString(R.string.pclf_setting_active_payment_cards_done));
        assertEquals("PAYU_CARD", Constants.defaultPaymentMethod);
        AppFlow.dismissDialogs();

        // Long-press, delete and confirm: the card is gone.
        cardList(wallet).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // The delete action is in the menu the long press brings up and still needs the
        // confirmation dialog.
        shadowOf(wallet).clickMenuItem(R.id.action_delete_element);
        AppFlow.tapButton(AppFlow.waitForDialog(this, wallet.getString(R.string.pclf_delete_card_question)),
                DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> cards(wallet) == 0);
    }

    /** Opens the 3-D Secure page as SecurePaymentAuth's callers do and returns its controller. */
    private ActivityController<P243dsActivity> open3ds(String url) {
        // The page's URL goes in the ACTION_GO_TO_URL extra.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), P243dsActivity.class)
                .putExtra("ACTION_GO_TO_URL", url);
        return Robolectric.buildActivity(P243dsActivity.class, intent).setup();
    }

    private static WebView webViewOf(Activity activity) {
        return findWebView(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first search returning the first WebView in the hierarchy, or null if there is none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void threeDSecurePageClosesWithTheBankOutcome() {
        String url = "http://127.0.0.1/sgtw/pay/3ds/1";
        P243dsActivity paid = open3ds(url).get();
        WebView web = webViewOf(paid);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // An ordinary page finishing leaves the activity open; only the special schemes close it.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertTrue(!paid.isFinishing());
        // The paymentFinished URL closes the page with result code 1.
        shadowOf(web).getWebViewClient().onPageFinished(web, "lib.welrilin://paymentFinished");
        assertTrue(paid.isFinishing());
        assertEquals(1, shadowOf(paid).getResultCode());

        P243dsActivity refused = open3ds(url).get();
        WebView web2 = webViewOf(refused);
        // The paymentError URL closes the page with result code 2.
        shadowOf(web2).getWebViewClient().onPageFinished(web2, "lib.welrilin://paymentError");
        assertEquals(2, shadowOf(refused).getResultCode());

        // The app closes the page through the ACTION_CLOSE preference; the user with Back.
        P243dsActivity closed = open3ds(url).get();
        // commit writes at once, so the activity has already closed with result 3 when the next
        // lines check it.
        PreferenceManager.getDefaultSharedPreferences(closed).edit().putBoolean("ACTION_CLOSE", true).commit();
        assertTrue(closed.isFinishing());
        assertEquals(3, shadowOf(closed).getResultCode());

        P243dsActivity backed = open3ds(url).get();
        // Back closes the page with code 2, the same as a refused payment.
        backed.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(backed.isFinishing());
        assertEquals(2, shadowOf(backed).getResultCode());
    }
}
