package pl.melsavo.app;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import pl.melsavo.app.activities.MainMenuActivity;
import pl.melsavo.app.activities.P243dsActivity;
import pl.melsavo.app.fragments.public_transport.NewPublicTransportTicketPreviewFragment;
import pl.melsavo.app.fragments.public_transport.PublicTransportMainFragment;
import pl.melsavo.app.fragments.public_transport.PublicTransportNewTicketFragment;
import pl.melsavo.app.fragments.public_transport.PublicTransportTicketSummaryFragment;
import pl.melsavo.app.fragments.public_transport.bar_code.KrakowScannerActivity;
import pl.melsavo.app.fragments.public_transport.bar_code.ScannerActivity;
import pl.melsavo.app.fragments.public_transport.bar_code.WarsawScannerActivity;
import pl.melsavo.app.model.pojo.TransportTicket;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pl.melsavo.app.TransportFlow.CITY;
import static pl.melsavo.app.TransportFlow.QR_CITY;
import static pl.melsavo.app.TransportFlow.rows;
import static pl.melsavo.app.TransportFlow.texts;

/** The public transport jobs, from the main menu's transport tile against the server stand-in. */
public class PublicTransportTest extends AppTestCase {

    /** The "no provider" prompt leads to the list of cities; the "city" menu adds another one. */
    @Test
    public void chosenProvidersAreListed() {
        TransportFlow flow = new TransportFlow(this);
        flow.open(CITY);
        assertEquals("Zielonogród - komunikacja miejska | \n", rows(flow.page()));

        flow.addCity(QR_CITY);
        assertTrue(rows(flow.page()), rows(flow.page()).contains(CITY) && rows(flow.page()).contains(QR_CITY));
    }

    /** A long-pressed provider is removed from my list with the delete menu. */
    @Test
    public void aProviderIsRemovedFromMyList() {
        TransportFlow flow = new TransportFlow(this);
        flow.open(CITY, QR_CITY);
        flow.longPress(flow.page(), QR_CITY);
        flow.tapMenu(R.id.action_delete_element);

        waitUntil(() -> !rows(flow.page()).contains(QR_CITY));
        assertTrue(rows(flow.page()).contains(CITY));
    }

    /** Provider, category, subcategory and ticket lead to the ticket's preview. */
    @Test
    public void theTariffLeadsToATicketsPreview() {
        TransportFlow flow = new TransportFlow(this);
        flow.open(CITY);
        flow.tapPage(CITY);
        flow.tapPage("Bilety okresowe");
        flow.tapPage("Na okaziciela");
        assertTrue(rows(flow.page()), rows(flow.page()).contains("3 dni, normalny | " + CITY));
        flow.tapPage("3 dni, normalny");

        View preview = flow.waitFor(NewPublicTransportTicketPreviewFragment.class).getView();
        assertTrue(texts(preview), texts(preview).contains("3 dni, normalny | 24.00 PLN"));
    }

    /** The star of a tariff row marks the ticket as a favourite; it stays marked when the row is shown again. */
    @Test
    public void aTicketIsMarkedAsFavourite() {
        TransportFlow flow = new TransportFlow(this);
        flow.open(CITY);
        flow.tapPage(CITY);
        flow.tapPage("Bilety jednorazowe");
        waitUntil(() -> TransportFlow.row(flow.page(), "60 min, normalny") >= 0);
        ListView list = flow.page();
        int row = TransportFlow.row(list, "60 min, normalny");
        list.getAdapter().getView(row, null, list).findViewById(R.id.action_favorite_id).performClick();

        assertTrue(((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.add_to_favorite)).isChecked());
        assertFalse(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.add_to_favorite)).isChecked());
        assertEquals(1, app.ticket2.TicketFavorites.loadFavorites(flow.main).size());
    }

    /** A ticket is bought from the balance; the summary shows it running. */
    @Test
    public void aTicketIsBoughtFromTheBalance() {
        TransportFlow flow = new TransportFlow(this);
        View summary = flow.buy(CITY, "Bilety jednorazowe", "20 min, normalny");

        assertTrue(texts(summary), texts(summary).contains("Bilet 20-minutowy | normalny"));
        assertTrue(texts(summary), texts(summary).contains("Valid until"));
        assertEquals(5000 - 340, server.balance(USER));
    }

    /** A ticket bought with the default card waits for the bank's 3-D Secure page; once the bank confirms, it is shown. */
    @Test
    public void aCardPurchaseIsConfirmedWith3DSecure() {
        MainMenuActivity main = AppFlow.mainMenu(this);
        PaymentsFlow.registerDefaultCard(this, main);
        while (main.getSupportFragmentManager().getBackStackEntryCount() > 1
                && main.getSupportFragmentManager().popBackStackImmediate()) {
            AppFlow.idle();
        }
        AppFlow.dismissDialogs();
        TransportFlow flow = new TransportFlow(this, main);
        flow.preview(CITY, "Bilety jednorazowe", "20 min, normalny");
        flow.tapBuy();

        String page = AppFlow.startedActivity(this, main, P243dsActivity.class).getStringExtra("ACTION_GO_TO_URL");
        assertTrue(page, server.markPaid(page.substring(page.lastIndexOf('/') + 1)));
        View summary = flow.afterPurchase(PublicTransportTicketSummaryFragment.class);
        assertTrue(texts(summary), texts(summary).contains("Bilet 20-minutowy | normalny"));
    }

    /** A ticket with a CODE param first opens the code scanner; the scanned vehicle code buys and starts it. */
    @Test
    public void aTicketIsBoughtWithTheScannedVehicleCode() {
        TransportFlow flow = new TransportFlow(this);
        flow.preview(QR_CITY, "30 min, normalny");
        flow.tapBuy();
        flow.scanResult(ScannerActivity.class, Activity.RESULT_OK, TransportFlow.scanned("NDZ-12-4410"));

        View summary = flow.afterPurchase(PublicTransportTicketSummaryFragment.class);
        assertTrue(texts(summary), texts(summary).contains("Bilet kupowany w pojeździe"));
        assertEquals("12", ((TextView) summary.findViewById(R.id.ticket_line_text)).getText().toString());
        assertEquals(5000 - 400, server.balance(USER));
    }

    /** The line icon opens the line scanner; the scanned line fills the line field. */
    @Test
    public void theLineNumberIsScanned() {
        TransportFlow flow = new TransportFlow(this);
        View preview = flow.preview(QR_CITY, "45 min, normalny");
        preview.findViewById(R.id.availableLinesIcon).performClick();
        flow.scanResult(KrakowScannerActivity.class, Activity.RESULT_OK, TransportFlow.scanned("KMK_12"));

        assertEquals("12", ((TextView) preview.findViewById(R.id.availableLines)).getText().toString());
    }

    /** A bought QR ticket is started by scanning the vehicle's code. */
    @Test
    public void aQrTicketIsActivatedByTheVehicleCode() {
        TransportFlow flow = new TransportFlow(this);
        View summary = flow.buyAndActivate("45 min, normalny", "5", "NDZ-5-1234");

        assertTrue(texts(summary), texts(summary).contains("Bilet jednorazowy"));
        assertEquals("5", ((TextView) summary.findViewById(R.id.ticket_line_text)).getText().toString());
        assertTrue(texts(summary), texts(summary).contains("Valid until"));
    }

    /** "buy another" on a summary opens the transport screen for the next purchase. */
    @Test
    public void theNextTicketIsBoughtFromTheSummary() {
        TransportFlow flow = new TransportFlow(this);
        View summary = flow.buy(CITY, "Bilety jednorazowe", "20 min, normalny");
        summary.findViewById(R.id.buy_more).performClick();

        flow.waitFor(PublicTransportMainFragment.class);
        flow.tapPage(CITY);
        flow.tapPage("Bilety jednorazowe");
        flow.tapPage("60 min, normalny");
        flow.waitFor(NewPublicTransportTicketPreviewFragment.class);
    }

    /** After "buy another" on a running ticket, the new unused ticket extends it: it starts when the first ends. */
    @Test
    public void anUnusedTicketExtendsTheRunningOne() {
        TransportFlow flow = new TransportFlow(this);
        View first = flow.buyAndActivate("45 min, normalny", "5", "NDZ-5-1234");
        String firstEnds = ((TextView) first.findViewById(R.id.ticket_valid_to_text)).getText().toString();
        first.findViewById(R.id.buy_more).performClick();
        flow.waitFor(PublicTransportMainFragment.class);
        flow.preview(null, "45 min, normalny");
        flow.tapBuy();
        View ticket = flow.afterPurchase(PublicTransportNewTicketFragment.class);
        assertEquals(View.VISIBLE, ticket.findViewById(R.id.extend_previous_ticket).getVisibility());
        ticket.findViewById(R.id.extend_previous_ticket).performClick();

        View second = flow.waitFor(PublicTransportTicketSummaryFragment.class).getView();
        assertEquals(firstEnds, ((TextView) second.findViewById(R.id.ticket_valid_from_text)).getText().toString());
        assertEquals(5000 - 800, server.balance(USER));
    }

    /** Two unused QR tickets long-pressed on the tickets tab are started together with one scan. */
    @Test
    public void severalTicketsAreValidatedWithOneScan() {
        TransportFlow flow = new TransportFlow(this);
        for (int i = 0; i < 2; i++) {
            View preview = flow.preview(i == 0 ? QR_CITY : null, "45 min, normalny");
            ((TextView) preview.findViewById(R.id.availableLines)).setText("5");
            flow.tapBuy();
            flow.afterPurchase(PublicTransportNewTicketFragment.class);
            flow.backToTab(i);
        }
        ListView tickets = flow.page();
        flow.longPressRow(tickets, 1);
        flow.longPressRow(tickets, 2);
        flow.tapMenu(R.id.action_scan);
        flow.scanResult(WarsawScannerActivity.class, Activity.RESULT_OK, TransportFlow.scanned("NDZ-5-1234"));

        waitUntil(() -> flow.history().stream().allMatch(TransportTicket::isActiveAndValid));
        assertEquals(2, flow.history().size());
    }

    /** The summary asks for the inspector's codeword; the right one marks the ticket checked. */
    @Test
    public void aTicketIsShownForInspection() {
        TransportFlow flow = new TransportFlow(this);
        View summary = flow.buy(CITY, "Bilety jednorazowe", "20 min, normalny");
        pl.melsavo.app.model.pojo.TransportTicket ticket = flow.lastTicket();
        assertTrue(texts(summary), texts(summary).contains(ticket.getCodeword()));
        flow.longPressScreen();
        waitUntil(() -> AppFlow.shownDialog() != null && AppFlow.shownDialog().findViewById(R.id.hidden_code_edit_text) != null);
        android.app.Dialog check = AppFlow.shownDialog();
        ((EditText) check.findViewById(R.id.hidden_code_edit_text)).setText(ticket.getHiddenCodeword());
        check.findViewById(R.id.okButton).performClick();
        AppFlow.idle();

        assertFalse(check.isShowing());
        assertEquals(android.graphics.Color.parseColor("#04c804"),
                ((android.graphics.drawable.ColorDrawable) summary.findViewById(R.id.first_view_container).getBackground()).getColor());
    }

    /** A running two-line ticket gets its second line. */
    @Test
    public void aDualLineTicketIsValidatedOnASecondLine() {
        TransportFlow flow = new TransportFlow(this);
        View summary = flow.buyAndActivate("90 min, normalny", "5", "NDZ-5-1234");
        summary.findViewById(R.id.dual_buy_button).performClick();
        android.app.Dialog ask = AppFlow.waitForDialog(this, "Wprowadź nr linii");
        EditText line = TransportFlow.find(ask.getWindow().getDecorView(), EditText.class);
        line.setText("12");
        AppFlow.tapButton(ask, BUTTON_POSITIVE);

        waitUntil(() -> summary.findViewById(R.id.dual_buy_button).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, summary.findViewById(R.id.dual_purchase_time_container).getVisibility());
    }

    /** An online-validated ticket that has not started yet is returned; its price goes back to the balance. */
    @Test
    public void aTicketIsReturnedAndRefunded() {
        TransportFlow flow = new TransportFlow(this);
        View preview = flow.preview(CITY, "Bilety okresowe", "Na okaziciela", "3 dni, normalny");
        String tomorrow = new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)));
        ((EditText) preview.findViewById(R.id.params_container).findViewById(R.id.param_input)).setText(tomorrow);
        flow.tapBuy();
        flow.afterPurchase(PublicTransportTicketSummaryFragment.class);
        assertEquals(5000 - 2400, server.balance(USER));
        AppFlow.dismissDialogs();
        flow.tapMenu(R.id.return_ticket);
        flow.answer(BUTTON_POSITIVE);

        waitUntil(() -> server.balance(USER) == 5000);
    }

    /** The too-low balance: 3 × 24 zł with 50 zł on the account is refused and nothing is charged. */
    @Test
    public void aPurchaseAboveTheBalanceIsRefused() {
        TransportFlow flow = new TransportFlow(this);
        View preview = flow.preview(CITY, "Bilety okresowe", "Na okaziciela", "3 dni, normalny");
        ((EditText) preview.findViewById(R.id.tickets_amount)).setText("3");
        flow.tapBuy();

        AppFlow.waitForDialog(this, "The purchase could not be completed.");
        assertEquals(5000, server.balance(USER));
    }

    /** The bought ticket is listed in the history; refresh reloads the list from the server; a tap opens it. */
    @Test
    public void ticketsAndHistoryAreListedAndRefreshed() {
        TransportFlow flow = new TransportFlow(this);
        flow.buy(CITY, "Bilety jednorazowe", "20 min, normalny");
        flow.backToTab(1);
        assertTrue(rows(flow.page()), rows(flow.page()).contains("Bilet 20-minutowy"));
        flow.tapMenu(R.id.action_refresh);
        waitUntil(() -> flow.page().getAdapter() != null && rows(flow.page()).contains("Bilet 20-minutowy"));
        flow.tapPage("Bilet 20-minutowy");

        View summary = flow.waitFor(PublicTransportTicketSummaryFragment.class).getView();
        assertTrue(texts(summary), texts(summary).contains("Bilet 20-minutowy"));
    }

    /** Refusals: a code of another provider's vehicle, then a return of a ticket that is already running. */
    @Test
    public void wrongCodesAndReturnsOfRunningTicketsAreRefused() {
        TransportFlow flow = new TransportFlow(this);
        flow.open(CITY, QR_CITY);
        flow.preview(QR_CITY, "45 min, normalny");
        flow.tapBuy();
        View fresh = flow.afterPurchase(PublicTransportNewTicketFragment.class);
        fresh.findViewById(R.id.start_qr).performClick();
        flow.scanResult(WarsawScannerActivity.class, Activity.RESULT_OK, TransportFlow.scanned("ZG-5-1234"));
        String refused = flow.waitMessage();
        assertFalse(refused, flow.shown() instanceof PublicTransportTicketSummaryFragment);
        assertTrue(flow.lastTicket().notValidated);

        flow.backToTab(0);
        flow.buy(CITY, "Bilety jednorazowe", "20 min, normalny");
        AppFlow.dismissDialogs();
        flow.tapMenu(R.id.return_ticket);
        flow.answer(BUTTON_POSITIVE);
        flow.waitMessage();
        assertEquals(5000 - 400 - 340, server.balance(USER));
    }
}
