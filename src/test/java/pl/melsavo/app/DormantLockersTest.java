/*
 * Drives the locker screens end to end under Robolectric: each test logs in, hosts the lockers'
 * main fragment in the main menu, and walks from the cities tab through a location to the booking
 * screen. It then builds each activity from the intent the app fired. bookingScreen and book chain
 * these steps, so every test that needs a reservation makes its own through the screens.
 * Assertions check the test server's balance, the tabs, the buttons and the dialogs. The menu is
 * kept in a field so that reopening the lockers later in the same test reuses one login.
 */
package pl.melsavo.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.ui.picker.DateTimePickerFragment;
import jaltavik.JaltaVikFormat;
import pl.melsavo.app.activities.MainMenuActivity;
import pl.melsavo.app.fragments.jaltaVik.activeTicket.JaltaVikActiveTicketActivity;
import pl.melsavo.app.fragments.jaltaVik.activeTicket.qr_scanner.BarcodeCaptureActivity;
import pl.melsavo.app.fragments.jaltaVik.booking.JaltaVikBookingActivity;
import pl.melsavo.app.fragments.jaltaVik.main.JaltaVikMainFragment;
import pl.melsavo.app.fragments.jaltaVik.main.locationSelection.SelectFromTheListActivity;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikReservationEntityPojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The locker screens, started as the code starts them, against the stand-in. */
public class DormantLockersTest extends AppTestCase {

    /**
     * Null at the start of each test, as JUnit builds a new instance for every test method; the
     * first lockers() call sets it.
     */
    private MainMenuActivity menu;

    /** The lockers' main fragment, hosted in the main menu as the code hosts its fragments, with its tabs loaded. */
    private JaltaVikMainFragment lockers() {
        // Logs in only once per test; a second call, as in x5 and x9, reopens the fragment in the
        // same menu so it reloads the reservations made meanwhile.
        if (menu == null) {
            menu = AppFlow.logIn(this, USER, PASSWORD);
        }
        // A new fragment on each call, so its tabs show the current state on the server rather
        // than what an earlier instance loaded.
        JaltaVikMainFragment fragment = new JaltaVikMainFragment();
        menu.openFragment(fragment);
        // The main container becomes visible only once loading is done; waiting for the view alone
        // would return before the tabs and lists exist.
        waitUntil(() -> fragment.getView() != null
                && fragment.getView().findViewById(R.id.main_container_view).getVisibility() == View.VISIBLE);
        return fragment;
    }

    private static TabLayout tabs(JaltaVikMainFragment fragment) {
        return fragment.getView().findViewById(R.id.tab_layout);
    }

    /**
     * performItemClick needs the row's view, which the adapter builds here; the row index is also
     * passed as the item id.
     */
    private static void clickRow(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** Cities tab → first city → its first location: the booking screen, loaded with the tariff. */
    private JaltaVikBookingActivity bookingScreen() {
        JaltaVikMainFragment fragment = lockers();
        ViewFlipper pages = fragment.getView().findViewById(R.id.npt_viewFlipper);
        // Child 1 of the flipper is the cities list, the page of tab 1 that x5 finds selected; row
        // 0 is the first city.
        clickRow((ListView) pages.getChildAt(1), 0);
        Intent city = DormantFlow.started(this, SelectFromTheListActivity.class);
        // The activity is built from the captured intent, since Robolectric records activity
        // starts but does not launch them.
        SelectFromTheListActivity select = Robolectric.buildActivity(SelectFromTheListActivity.class, city).setup().get();
        ViewGroup root = select.findViewById(R.id.select_location_main_view);
        // The locations list is taken as the last child of the screen's root view; the test
        // expects two locations in it.
        ListView locations = (ListView) root.getChildAt(root.getChildCount() - 1);
        assertEquals(2, locations.getAdapter().getCount());
        clickRow(locations, 0);
        Intent booking = DormantFlow.started(this, JaltaVikBookingActivity.class);
        JaltaVikBookingActivity activity = Robolectric.buildActivity(JaltaVikBookingActivity.class, booking).setup().get();
        // The info button gets its click listener only after the tariff has loaded, so the test
        // uses the listener as its signal that the screen is ready.
        waitUntil(() -> activity.findViewById(R.id.mobike_show_info_button).hasOnClickListeners());
        return activity;
    }

    /** Books a box for the coming hour and returns the active-ticket screen the booking opens. */
    private JaltaVikActiveTicketActivity book() {
        JaltaVikBookingActivity booking = bookingScreen();
        Button confirm = booking.findViewById(R.id.mobike_confirm_button);
        // The first click changes the button's label, and the second click on the new label
        // confirms the booking; waiting for the label to change keeps both clicks from landing in
        // the same state.
        String check = confirm.getText().toString();
        confirm.performClick();
        waitUntil(() -> !confirm.getText().toString().equals(check));
        confirm.performClick();
        Intent ticket = DormantFlow.started(this, JaltaVikActiveTicketActivity.class);
        JaltaVikActiveTicketActivity activity = Robolectric.buildActivity(JaltaVikActiveTicketActivity.class, ticket).setup().get();
        waitUntil(() -> {
            // Each check advances the main looper by 100 ms so delayed posts run; the screen
            // counts as ready when the open button shows and the last dialog exists but is no
            // longer showing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return activity.findViewById(R.id.mobike_confirm_button).getVisibility() == View.VISIBLE
                    && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing();
        });
        return activity;
    }

    private static String nummer(JaltaVikActiveTicketActivity activity) {
        // Reads the reservation number from the serialized reservation in the intent that started
        // the screen.
        return ((JaltaVikReservationEntityPojo) activity.getIntent().getSerializableExtra(JaltaVikActiveTicketActivity.reservationExtraKey)).getNummer();
    }

    @Test
    public void x5BrowseCitiesLocationsAndReservations() {
        JaltaVikMainFragment fragment = lockers();
        TabLayout tabs = tabs(fragment);
        assertEquals(2, tabs.getTabCount());
        assertEquals(menu.getString(R.string.jaltavik_tab_active), tabs.getTabAt(0).getText().toString());
        assertEquals(menu.getString(R.string.jaltavik_tab_cities), tabs.getTabAt(1).getText().toString());
        assertEquals(1, tabs.getSelectedTabPosition());   // no reservation yet: the cities are shown
        ViewFlipper pages = fragment.getView().findViewById(R.id.npt_viewFlipper);
        assertEquals(2, ((ListView) pages.getChildAt(1)).getAdapter().getCount());

        // The booking screen of a chosen location, then the reservation in the active tab.
        book();
        JaltaVikMainFragment again = lockers();
        // After a booking, the reopened fragment selects tab 0, whose list holds the one active
        // reservation.
        assertEquals(0, tabs(again).getSelectedTabPosition());
        ListView active = (ListView) ((ViewFlipper) again.getView().findViewById(R.id.npt_viewFlipper)).getChildAt(0);
        assertEquals(1, active.getAdapter().getCount());
        clickRow(active, 0);
        // Only checks that tapping the row starts the active-ticket screen; that screen is not
        // built here.
        DormantFlow.started(this, JaltaVikActiveTicketActivity.class);
    }

    @Test
    public void x6BookBox() {
        // Read before booking, so that the difference counts only the booking: 200 cents.
        long before = server.balance(USER);
        JaltaVikBookingActivity booking = bookingScreen();
        assertEquals("Dworzec - boksy rowerowe", ((TextView) booking.findViewById(R.id.mobike_booking_headline)).getText().toString());
        JaltaVikActiveTicketActivity ticket = book();
        assertEquals(200, before - server.balance(USER));
        // The number must start with ZGDW- and must also appear in the box number text on the
        // ticket screen.
        assertTrue(nummer(ticket).startsWith("ZGDW-"));
        assertTrue(((TextView) ticket.findViewById(R.id.box_nummer_textview)).getText().toString().contains(nummer(ticket)));
    }

    private void scan(JaltaVikActiveTicketActivity ticket, String value) {
        ticket.findViewById(R.id.mobike_confirm_button).performClick();
        // The open button starts the scanner for a result; the test hands back a Barcode holding
        // the given value, so no camera is involved.
        Intent scanner = shadowOf(ticket).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeCaptureActivity.class.getName(), scanner.getComponent().getClassName());
        Intent result = new Intent().putExtra(BarcodeCaptureActivity.BarcodeObject, new Barcode(value));
        shadowOf(ticket).receiveResult(scanner, android.app.Activity.RESULT_OK, result);
    }

    @Test
    public void x7OpenBoxByQrCode() {
        JaltaVikActiveTicketActivity ticket = book();
        // The code of another box is refused and the box stays closed.
        scan(ticket, JaltaVikFormat.qrInfoUrl("ZGPM-01"));
        // The refusal for another box's code is checked at once, with no wait.
        assertEquals(ticket.getString(R.string.jaltavik_number_mismatch), DormantFlow.dialogText());

        scan(ticket, JaltaVikFormat.qrInfoUrl(nummer(ticket)));
        // For the matching code the test waits, since the opened message appears only later.
        waitUntil(() -> DormantFlow.dialogText().equals(ticket.getString(R.string.jaltavik_box_is_opened)));
    }

    @Test
    public void x8ExtendReservation() {
        JaltaVikActiveTicketActivity ticket = book();
        // Taken after book(), so the difference counts only the extension.
        long before = server.balance(USER);
        ticket.findViewById(R.id.mobike_confirm_button3).performClick();
        // The picker opens its date field at once; the user keeps the proposed day (one hour after the end).
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.DatePickerDialog);
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // This is the DateTimePickerFragment's own dialog; its set button accepts the day and time
        // chosen.
        Dialog picker = ticket.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DateTimePickerFragment)
                .map(f -> ((DialogFragment) f).getDialog()).findFirst().get();
        picker.findViewById(R.id.date_time_set).performClick();
        // Waits for a new showing dialog, other than the picker, that has the list dialog's
        // positive button; pressing that button confirms the extension.
        waitUntil(() -> ShadowDialog.getLatestDialog() != picker && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_positive_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_positive_button).performClick();
        waitUntil(() -> server.balance(USER) < before);
        // The extension costs 200 cents; the price label then reads 400 cents, the 200 of the
        // booking plus the 200 of the extension.
        assertEquals(200, before - server.balance(USER));
        TextView price = ticket.findViewById(R.id.jaltavik_price_label);
        waitUntil(() -> price.getText().toString().equals(JaltaVikFormat.Formatter.formatPriceCents(400L)));
    }

    @Test
    public void x9EndReservation() {
        JaltaVikActiveTicketActivity ticket = book();
        ticket.findViewById(R.id.mobike_destructive_button2).performClick();
        // Ending asks for confirmation first; the dialog's text is checked before it is accepted.
        assertEquals(ticket.getString(R.string.jaltavik_before_end_confirmation), DormantFlow.dialogText());
        DormantFlow.confirmDialog();
        // Once the reservation has ended, both the end button and the extend button are hidden.
        waitUntil(() -> ticket.findViewById(R.id.mobike_destructive_button2).getVisibility() == View.GONE);
        assertEquals(View.GONE, ticket.findViewById(R.id.mobike_confirm_button3).getVisibility());

        // The ended reservation has left the active tab for the archive.
        JaltaVikMainFragment fragment = lockers();
        // After the end, the reopened fragment has three tabs and opens on tab 1 rather than on
        // tab 0.
        assertEquals(3, tabs(fragment).getTabCount());
        assertEquals(1, tabs(fragment).getSelectedTabPosition());
    }
}
