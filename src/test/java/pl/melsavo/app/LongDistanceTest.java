/*
 * Drives the long-distance screens of MainMenuActivity through LdtFlow and checks what they show
 * against the server's state, read with server.balance(USER). Each test starts at AppFlow.mainMenu
 * and searches the one route LdtFlow picks. It then either inspects the connection list or goes on
 * to the ticket preview to buy, to be refused, or to reopen a bought ticket from the history tab.
 * Balances are in the server's units: a shown price of 31.40 PLN counts as 3140, and the account
 * starts at 5000.
 */
package pl.melsavo.app;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import pl.melsavo.app.activities.MainMenuActivity;
import pl.melsavo.app.fragments.ldt.LDTMainFragment;
import pl.melsavo.app.fragments.ldt.LDTNewTicketPreviewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Long-distance transport from the main menu's tile: search, buy, history and favourite connections. */
public class LongDistanceTest extends AppTestCase {

    /**
     * Reads the text of the view with the given id inside a row or other view; the cast fails if
     * that id is not a TextView.
     */
    private static String line(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsTheConnectionsWithTheirPrices() {
        MainMenuActivity main = AppFlow.mainMenu(this);
        ListView connections = LdtFlow.searchConnections(this, main);

        // The searched route has exactly two connections: row 0 is the full fare (normalny) at
        // 31.40 PLN, and row 1 costs 15.70 PLN, half of that.
        assertEquals(2, connections.getAdapter().getCount());
        View first = connections.getAdapter().getView(0, null, connections);
        assertEquals("Zielonogród Dworzec - Stare Pole (normalny)", line(first, R.id.item_first_line));
        assertEquals("31.40 PLN", line(first, R.id.item_third_line));
        assertEquals("15.70 PLN", line(connections.getAdapter().getView(1, null, connections), R.id.item_third_line));
    }

    @Test
    public void favouriteConnectionStaysMarkedWhenTheListIsShownAgain() {
        MainMenuActivity main = AppFlow.mainMenu(this);
        ListView connections = LdtFlow.searchConnections(this, main);
        // Passing a null convertView makes getView build a fresh row from the adapter's current
        // data, so the star shows what the adapter holds, not a reused view.
        CheckBox star = connections.getAdapter().getView(0, null, connections).findViewById(R.id.add_to_favorite);
        assertFalse(star.isChecked());

        star.performClick();
        AppFlow.idle();

        // The rows are built again after the click, which checks that the mark was stored in the
        // adapter's data: only row 0 is checked and row 1 stays unchecked.
        assertTrue(((CheckBox) connections.getAdapter().getView(0, null, connections)
                .findViewById(R.id.add_to_favorite)).isChecked());
        assertFalse(((CheckBox) connections.getAdapter().getView(1, null, connections)
                .findViewById(R.id.add_to_favorite)).isChecked());
    }

    @Test
    public void buyingChargesTheAccountAndShowsTheTicket() {
        MainMenuActivity main = AppFlow.mainMenu(this);
        LdtFlow.preview(this, main);
        // The preview is prefilled with one ticket of the first connection, so its price equals
        // row 0's 31.40 PLN.
        assertEquals("31.40 PLN", ((TextView) main.findViewById(R.id.tickets_price)).getText().toString());
        // The name field fills in later, so the test waits for it before pressing start and the
        // form is complete when the purchase begins.
        waitUntil(() -> ((EditText) main.findViewById(R.id.user_name)).getText().length() > 0);

        main.findViewById(R.id.npt_start_ticket).performClick();
        AppFlow.tapButton(AppFlow.waitForDialog(this, main.getString(R.string.msg_purchase_success)),
                android.content.DialogInterface.BUTTON_POSITIVE);

        View summary = LdtFlow.summary(this, main);
        assertEquals("Zielonogród Dworzec", ((TextView) summary.findViewById(R.id.ticket_start_station)).getText().toString());
        assertEquals("Stare Pole", ((TextView) summary.findViewById(R.id.ticket_end_station)).getText().toString());
        // The 31.40 PLN ticket is charged as 3140, leaving 1860 of the starting 5000.
        assertEquals(5000 - 3140, server.balance(USER));
    }

    @Test
    public void anAmountOfZeroIsRefusedAndNothingIsBought() {
        MainMenuActivity main = AppFlow.mainMenu(this);
        LdtFlow.preview(this, main);
        EditText amount = main.findViewById(R.id.tickets_amount);

        // Zero is below the minimum of 1 that the expected validation message is formatted with.
        amount.setText("0");
        main.findViewById(R.id.npt_start_ticket).performClick();
        // Nothing should change here, so the test runs pending work for a fixed time instead of
        // waiting for a condition. It then checks the field error, that the preview is still shown
        // and that the balance is untouched.
        AppFlow.settle(300);

        assertEquals(main.getString(R.string.validation_min_value, 1), String.valueOf(amount.getError()));
        assertTrue(AppFlow.currentFragment(main) instanceof LDTNewTicketPreviewFragment);
        assertEquals(5000, server.balance(USER));
    }

    @Test
    public void ticketsDearerThanTheBalanceAreRefused() {
        MainMenuActivity main = AppFlow.mainMenu(this);
        LdtFlow.preview(this, main);
        ((EditText) main.findViewById(R.id.tickets_amount)).setText("2");

        // The amount set above is 2, so the order costs 2 × 3140 = 6280, more than the 5000
        // balance; the refusal text appears inside the failure dialog.
        main.findViewById(R.id.npt_start_ticket).performClick();

        AppFlow.waitForDialog(this, main.getString(R.string.msg_purchase_failed));
        assertNotNull(AppFlow.dialogWith(main.getString(R.string.BALANCE_TOO_LOW)));
        assertEquals(5000, server.balance(USER));
    }

    @Test
    public void historyTabOpensABoughtTicket() {
        MainMenuActivity main = AppFlow.mainMenu(this);
        LdtFlow.buy(this, main);
        // Back from the summary, back from the preview: the long-distance screen again.
        main.getOnBackPressedDispatcher().onBackPressed();
        AppFlow.idle();
        main.getOnBackPressedDispatcher().onBackPressed();
        AppFlow.waitForFragment(this, main, LDTMainFragment.class);

        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The history list is the flipper's second child and is shown after tab 1 is selected; it
        // is read straight from the flipper.
        ListView history = (ListView) ((ViewFlipper) main.findViewById(R.id.ldt_viewFlipper)).getChildAt(1);
        // Only the ticket bought above exists, so the list must hold exactly one row; its first
        // line names the route without the fare type that connection rows carry.
        waitUntil(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
        assertEquals("Zielonogród Dworzec - Stare Pole", line(history.getAdapter().getView(0, null, history), R.id.item_first_line));
        // A null view is enough here: the click reaches the list's item listener with position 0,
        // and the summary checked below comes from it.
        history.performItemClick(null, 0, 0);

        assertEquals("Stare Pole", ((TextView) LdtFlow.summary(this, main).findViewById(R.id.ticket_end_station)).getText().toString());
    }
}
