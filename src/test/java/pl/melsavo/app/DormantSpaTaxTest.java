/*
 * Walks the spa-tax screens inside the main menu: the providers list, a provider's categories, the
 * buy screen, the summary after a purchase, and the history tab. The screens are fragments, so
 * shown() polls the menu's fragment manager for a resumed instance of the wanted class instead of
 * reading started intents. Each test logs in once through spaTax() and then checks prices, the
 * charge to the test server's balance and the stored history.
 */
package pl.melsavo.app;

import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.util.function.Supplier;

import app.support.MoneyFormat;
import pl.melsavo.app.accessors.BririnexHistoryAccessor;
import pl.melsavo.app.activities.MainMenuActivity;
import pl.melsavo.app.fragments.bririnex.BririnexMainFragment;
import pl.melsavo.app.fragments.bririnex.BririnexProviderFragment;
import pl.melsavo.app.fragments.bririnex.BririnexTicketSummaryFragment;
import pl.melsavo.app.fragments.bririnex.BuyBririnexFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The spa-tax screens, hosted in the main menu as the code hosts its fragments. */
public class DormantSpaTaxTest extends AppTestCase {

    private MainMenuActivity menu;

    /** Waits until the main menu shows a fragment of the class (with its view) and returns it. */
    private <T extends Fragment> T shown(Class<T> type) {
        // Only resumed fragments that have a view count, so a fragment that is leaving or not yet
        // laid out is skipped; the first match is taken.
        Supplier<T> find = () -> menu.getSupportFragmentManager().getFragments().stream()
                .filter(f -> type.isInstance(f) && f.isResumed() && f.getView() != null).map(type::cast).findFirst().orElse(null);
        waitUntil(() -> find.get() != null);
        // Looked up again after the wait, since the supplier returns null until a match exists.
        return find.get();
    }

    private static void clickRow(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** The spa-tax main fragment in the main menu, with its providers loaded. */
    private BririnexMainFragment spaTax() {
        if (menu == null) {
            menu = AppFlow.logIn(this, USER, PASSWORD);
        }
        menu.openFragment(new BririnexMainFragment());
        BririnexMainFragment main = shown(BririnexMainFragment.class);
        // The flipper gets its children once the providers have loaded; child 0 is the providers
        // list and child 1 the history list used in x12.
        waitUntil(() -> ((ViewFlipper) main.getView().findViewById(R.id.bririnex_viewFlipper)).getChildCount() > 0);
        return main;
    }

    /** Provider → first category: the buy screen of its ticket kind. */
    private BuyBririnexFragment buyScreen() {
        BririnexMainFragment main = spaTax();
        ListView providers = (ListView) ((ViewFlipper) main.getView().findViewById(R.id.bririnex_viewFlipper)).getChildAt(0);
        clickRow(providers, 0);
        BririnexProviderFragment provider = shown(BririnexProviderFragment.class);
        ListView categories = provider.getView().findViewById(R.id.bririnex_list);
        // The categories load after the provider fragment is shown, and the adapter stays null
        // until then.
        waitUntil(() -> categories.getAdapter() != null);
        clickRow(categories, 0);   // a category of one ticket kind opens its buy screen at once
        return shown(BuyBririnexFragment.class);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void x10BrowseProvidersAndCategories() {
        BririnexMainFragment main = spaTax();
        ListView providers = (ListView) ((ViewFlipper) main.getView().findViewById(R.id.bririnex_viewFlipper)).getChildAt(0);
        assertEquals(1, providers.getAdapter().getCount());
        TabLayout tabs = main.getView().findViewById(R.id.tab_layout);
        assertEquals(menu.getString(R.string.bririnex_title), tabs.getTabAt(0).getText().toString());
        assertEquals(menu.getString(R.string.historry_title), tabs.getTabAt(1).getText().toString());

        clickRow(providers, 0);
        ListView categories = shown(BririnexProviderFragment.class).getView().findViewById(R.id.bririnex_list);
        waitUntil(() -> categories.getAdapter() != null);
        assertEquals(2, categories.getAdapter().getCount());
        clickRow(categories, 1);
        // Category 1 leads to a buy screen whose per-person label shows 250 cents.
        assertTrue(text(shown(BuyBririnexFragment.class), R.id.bririnex_person_label).contains(MoneyFormat.formatCents(250)));
    }

    @Test
    public void x11BuyTicket() {
        long before = server.balance(USER);
        BuyBririnexFragment buy = buyScreen();
        ((EditText) buy.getView().findViewById(R.id.bririnex_person)).setText("2");
        ((EditText) buy.getView().findViewById(R.id.bririnex_halfperson)).setText("1");
        ((EditText) buy.getView().findViewById(R.id.bririnex_day)).setText("3");
        // For 2 persons, 1 half-price person and 3 days, the screen must show 3375 cents; buying
        // later debits exactly this amount.
        assertEquals(MoneyFormat.formatCents(3375), text(buy, R.id.tickets_price));

        // More days than the ticket allows: the field turns red and nothing is ordered.
        ((EditText) buy.getView().findViewById(R.id.bririnex_day)).setText("31");
        buy.getView().findViewById(R.id.buy_ticket_button).performClick();
        // 31 days exceeds what the ticket allows: the day field turns red and the balance stays
        // unchanged.
        assertEquals(Color.RED, ((EditText) buy.getView().findViewById(R.id.bririnex_day)).getCurrentTextColor());
        assertEquals(before, server.balance(USER));

        ((EditText) buy.getView().findViewById(R.id.bririnex_day)).setText("3");
        buy.getView().findViewById(R.id.buy_ticket_button).performClick();
        BririnexTicketSummaryFragment summary = shown(BririnexTicketSummaryFragment.class);
        // The charge equals the total shown before buying.
        assertEquals(3375, before - server.balance(USER));
        assertEquals("2", text(summary, R.id.bririnex_person));
        assertEquals("Opłata uzdrowiskowa dzienna", text(summary, R.id.ticket_provider));
    }

    @Test
    public void x12HistoryAndTicketSummary() {
        BuyBririnexFragment buy = buyScreen();
        // Buys with the screen's starting values, without editing any field.
        buy.getView().findViewById(R.id.buy_ticket_button).performClick();
        shown(BririnexTicketSummaryFragment.class);
        int stored = BririnexHistoryAccessor.getInstance(menu).getTickets(menu).size();
        // The test requires at least one stored ticket, not exactly one.
        assertTrue(stored >= 1);

        BririnexMainFragment main = spaTax();
        TabLayout tabs = main.getView().findViewById(R.id.tab_layout);
        // Selecting tab 1 shows the history list, which is child 1 of the flipper.
        tabs.getTabAt(1).select();
        ListView history = (ListView) ((ViewFlipper) main.getView().findViewById(R.id.bririnex_viewFlipper)).getChildAt(1);
        waitUntil(() -> history.getAdapter() != null && history.getAdapter().getCount() >= 1);
        int row = history.getAdapter().isEnabled(0) ? 0 : 1;   // a day header may come first
        clickRow(history, row);
        // Tapping a history row opens the same summary fragment that a purchase opens.
        BririnexTicketSummaryFragment summary = shown(BririnexTicketSummaryFragment.class);
        assertEquals("Opłata uzdrowiskowa dzienna", text(summary, R.id.ticket_provider));
    }
}
