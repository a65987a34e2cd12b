package pl.melsavo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import pl.melsavo.app.activities.MainMenuActivity;
import pl.melsavo.app.fragments.public_transport.NewPublicTransportTicketPreviewFragment;
import pl.melsavo.app.fragments.public_transport.PublicTransportMainFragment;
import pl.melsavo.app.fragments.public_transport.PublicTransportNewTicketFragment;
import pl.melsavo.app.fragments.public_transport.PublicTransportTicketSummaryFragment;
import pl.melsavo.app.fragments.public_transport.bar_code.WarsawScannerActivity;
import pl.melsavo.app.model.pojo.TransportTicket;
import pl.melsavo.app.model.pojo.publictransport.TicketContainer;
import pl.melsavo.app.accessors.PublicTransportHistoryAccessor;
import pl.melsavo.app.fragments.public_transport.SelectPublicTransportProviderFragment;

import static org.robolectric.Shadows.shadowOf;

/** Steps of the public transport screens, done through the app's own views. */
final class TransportFlow {

    static final String CITY = "Zielonogród", QR_CITY = "Nadrzecze";

    private final AppTestCase test;
    final MainMenuActivity main;

    TransportFlow(AppTestCase test) {
        this(test, AppFlow.mainMenu(test));
    }

    /** On a main menu that is already open (on its main screen). */
    TransportFlow(AppTestCase test, MainMenuActivity main) {
        this.test = test;
        this.main = main;
    }

    /** The fragment shown in the main activity's container. */
    Fragment shown() {
        return AppFlow.currentFragment(main);
    }

    <T extends Fragment> T waitFor(Class<T> type) {
        test.waitUntil(() -> type.isInstance(shown()) && shown().getView() != null && shown().isResumed());
        AppFlow.idle();
        return type.cast(shown());
    }

    /** Taps the transport tile; the first time, answers the "no provider" prompt and picks these cities. */
    PublicTransportMainFragment open(String... cities) {
        main.findViewById(R.id.icon_public_transport_container).performClick();
        waitFor(PublicTransportMainFragment.class);
        AppFlow.tapButton(AppFlow.waitForDialog(test, ""), DialogInterface.BUTTON_POSITIVE);
        for (String city : cities) {
            if (city.equals(cities[0])) {
                chooseCity(city);
            } else {
                addCity(city);
            }
        }
        PublicTransportMainFragment fragment = waitFor(PublicTransportMainFragment.class);
        test.waitUntil(() -> page() != null && java.util.Arrays.stream(cities).allMatch(c -> row(page(), c) >= 0) && tabsBuilt(cities));
        return fragment;
    }

    /** Opens the tile (choosing the city the first time) and walks the tariff to a ticket's preview; city null: already on the tariff. */
    View preview(String city, String... path) {
        if (city != null) {
            if (!(shown() instanceof PublicTransportMainFragment)) {
                open(city);
            }
            tapPage(city);
        } else {
            tapPage(QR_CITY);
        }
        for (String step : path) {
            tapPage(step);
        }
        View preview = waitFor(NewPublicTransportTicketPreviewFragment.class).getView();
        if (rowLines(preview)) {
            ((android.widget.TextView) preview.findViewById(R.id.availableLines)).setText("5");
        }
        return preview;
    }

    private static boolean rowLines(View preview) {
        View lines = preview.findViewById(R.id.line_number_container);
        return lines != null && lines.getVisibility() == View.VISIBLE
                && ((android.widget.TextView) preview.findViewById(R.id.availableLines)).getText().length() == 0;
    }

    /** Taps "buy" on the preview (dialogs left from earlier screens closed first). */
    void tapBuy() {
        AppFlow.dismissDialogs();
        shown().getView().findViewById(R.id.buy_ticket_button).performClick();
        AppFlow.idle();
    }

    /** Confirms the "purchase completed" message and returns the screen that shows the bought ticket. */
    <T extends Fragment> View afterPurchase(Class<T> type) {
        test.waitUntil(() -> message() != null && AppFlow.texts(message().getWindow().getDecorView()).contains("completed"));
        AppFlow.tapButton(message(), DialogInterface.BUTTON_POSITIVE);
        return waitFor(type).getView();
    }

    /** Buys a ticket of the city on its tariff path and returns the summary that shows it. */
    View buy(String city, String... path) {
        preview(city, path);
        tapBuy();
        return afterPurchase(PublicTransportTicketSummaryFragment.class);
    }

    /** Buys a QR ticket of the QR city on this line and starts it with the scanned vehicle code; returns its summary. */
    View buyAndActivate(String ticket, String line, String code) {
        View preview = preview(QR_CITY, ticket);
        ((android.widget.TextView) preview.findViewById(R.id.availableLines)).setText(line);
        tapBuy();
        View fresh = afterPurchase(PublicTransportNewTicketFragment.class);
        fresh.findViewById(R.id.start_qr).performClick();
        scanResult(WarsawScannerActivity.class, Activity.RESULT_OK, scanned(code));
        return waitFor(PublicTransportTicketSummaryFragment.class).getView();
    }

    /** The tickets as the app keeps them in its history. */
    java.util.List<TransportTicket> history() {
        java.util.List<TransportTicket> tickets = new java.util.ArrayList<>();
        for (Object o : PublicTransportHistoryAccessor.getInstance(main).getSortedHistory(main)) {
            if (o instanceof TicketContainer) {
                tickets.addAll(java.util.Arrays.asList(((TicketContainer) o).getTransportTickets()));
            } else {
                tickets.add((TransportTicket) o);
            }
        }
        return tickets;
    }

    /** The ticket bought last, as the app keeps it in its history. */
    TransportTicket lastTicket() {
        TransportTicket last = null;
        for (Object o : PublicTransportHistoryAccessor.getInstance(main).getSortedHistory(main)) {
            TransportTicket t = (TransportTicket) o;
            if (last == null || t.getId() > last.getId()) {
                last = t;
            }
        }
        return last;
    }

    static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Goes back (as the back key does) to the transport screen, through the tile when back reaches the main screen, and shows the tab. */
    void backToTab(int tab) {
        for (int i = 0; i < 4 && !(shown() instanceof PublicTransportMainFragment); i++) {
            AppFlow.dismissDialogs();
            main.getOnBackPressedDispatcher().onBackPressed();
            AppFlow.idle();
            if (main.findViewById(R.id.icon_public_transport_container) != null
                    && main.findViewById(R.id.icon_public_transport_container).isShown()) {
                main.findViewById(R.id.icon_public_transport_container).performClick();
            }
            test.waitUntil(() -> shown() != null && shown().isResumed());
        }
        waitFor(PublicTransportMainFragment.class);
        com.google.android.material.tabs.TabLayout tabs = shown().getView().findViewById(R.id.tab_layout);
        test.waitUntil(() -> tabs.getTabCount() > tab);
        tabs.selectTab(tabs.getTabAt(tab));
        AppFlow.idle();
        test.waitUntil(() -> page() != null && page().getAdapter() != null && page().getAdapter().getCount() > 0);
    }

    /** Presses a finger on the screen long enough for a long-press. */
    void longPressScreen() {
        AppFlow.dismissDialogs();
        long now = android.os.SystemClock.uptimeMillis();
        main.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 200, 400, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        long up = android.os.SystemClock.uptimeMillis();
        main.dispatchTouchEvent(android.view.MotionEvent.obtain(now, up, android.view.MotionEvent.ACTION_UP, 200, 400, 0));
        AppFlow.idle();
    }

    /** Adds a city with the "city" menu of the transport screen. */
    void addCity(String city) {
        tapMenu(R.id.action_public_city);
        chooseCity(city);
    }

    /** Picks the city on the provider list and waits until the transport screen lists it. */
    private void chooseCity(String city) {
        SelectPublicTransportProviderFragment select = waitFor(SelectPublicTransportProviderFragment.class);
        ListView list = select.getView().findViewById(R.id.list_view);
        test.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        tapRow(list, city);
        waitFor(PublicTransportMainFragment.class);
        test.waitUntil(() -> page() != null && row(page(), city) >= 0 && tabsBuilt(city));
    }

    /** The screen rebuilds its tabs once the chosen cities' tariffs are checked for QR tickets: three with a QR city, else two. */
    private boolean tabsBuilt(String... cities) {
        com.google.android.material.tabs.TabLayout tabs = shown().getView().findViewById(R.id.tab_layout);
        return tabs.getTabCount() == (java.util.Arrays.asList(cities).contains(QR_CITY) ? 3 : 2);
    }

    /** Taps a toolbar menu item as the user would. */
    void tapMenu(int itemId) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        test.waitUntil(() -> toolbar.getMenu().findItem(itemId) != null && toolbar.getMenu().findItem(itemId).isVisible());
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        AppFlow.idle();
    }

    /** The list the view flipper of the main fragment shows now. */
    ListView page() {
        ViewFlipper flipper = shown().getView().findViewById(R.id.npt_viewFlipper);
        return (ListView) flipper.getCurrentView();
    }

    /** Waits until the shown page lists a row with this text and taps it. */
    void tapPage(String text) {
        try {
            test.waitUntil(() -> shown().getView() != null && page() != null && row(page(), text) >= 0);
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + shown() + " " + (page() == null ? null : rows(page())) + " dialog " + AppFlow.dialogText(), e);
        }
        tapRow(page(), text);
    }

    static int row(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (AppFlow.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            sb.append(AppFlow.texts(list.getAdapter().getView(i, null, list))).append("\n");
        }
        return sb.toString();
    }

    void tapRow(ListView list, String text) {
        int i = row(list, text);
        View view = list.getAdapter().getView(i, null, list);
        list.performItemClick(view, i, list.getAdapter().getItemId(i));
        AppFlow.idle();
    }

    void longPress(ListView list, String text) {
        longPressRow(list, row(list, text));
    }

    void longPressRow(ListView list, int i) {
        View view = list.getChildAt(i - list.getFirstVisiblePosition());
        view = view != null ? view : list.getAdapter().getView(i, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, view, i, list.getAdapter().getItemId(i));
        AppFlow.idle();
    }

    /** Answers the scan the app started (of this scanner class) as the capture activity would: its result to the host. */
    void scanResult(Class<? extends Activity> scanner, int resultCode, Intent data) {
        Intent request = AppFlow.startedActivity(test, main, scanner);
        shadowOf(main).receiveResult(request, resultCode, data);
        AppFlow.idle();
    }

    /** The showing message dialog (not a progress dialog), or null. */
    static Dialog message() {
        Dialog found = null;
        for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && !(d instanceof android.app.ProgressDialog)) {
                found = d;
            }
        }
        return found;
    }

    /** Waits for a message dialog and returns its texts. */
    String waitMessage() {
        test.waitUntil(() -> message() != null);
        return AppFlow.texts(message().getWindow().getDecorView());
    }

    /** Waits for a message dialog and taps its button. */
    void answer(int which) {
        waitMessage();
        AppFlow.tapButton(message(), which);
    }

    static Intent scanned(String contents) {
        return new Intent().putExtra("SCAN_RESULT", contents);
    }

    static String texts(View v) {
        return AppFlow.texts(v);
    }

}
