package pl.melsavo.app;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

import app.parking.ParkingFavorites;
import device.DeviceIdentity;
import pl.melsavo.app.fragments.main.FavoriteTicketsFragment;
import pl.melsavo.app.fragments.main.MainApplicationFragment;
import pl.melsavo.app.fragments.parking.ActiveParkingTicketFragment;
import pl.melsavo.app.fragments.parking.NewParkingTicketPreviewFragment;
import pl.melsavo.app.fragments.parking.ParkingMainFragment;
import pl.melsavo.app.fragments.parking.ParkingTicketSummaryFragment;
import pl.melsavo.app.fragments.parking.SelectLicensePlatesFragment;
import pl.melsavo.app.fragments.parking.SelectParkingProviderFragment;
import pl.melsavo.app.fragments.parking.parkfield.ParkfieldDetailsFragment;
import pl.melsavo.app.fragments.parking.parkfield.ParkfieldDownloadTicketFragment;
import pl.melsavo.app.fragments.parking.parkfield.ParkfieldPaidFragment;
import pl.melsavo.app.fragments.parking.villa_pro.VillaProDetailsFragment;
import pl.melsavo.app.fragments.parking.villa_pro.VillaProPaidFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.melsavo.app.ParkingFlow.PLATE;
import static pl.melsavo.app.AppFlow.shownDialog;
import static pl.melsavo.app.AppFlow.texts;
import static pl.melsavo.app.ParkingFlow.rows;

/** The parking jobs, from the main menu's parking tile against the server stand-in. */
public class ParkingTest extends AppTestCase {

    private ParkingFlow flow;

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Before
    public void logIn() {
        // the app is used in Poland: its pickers and the server's date strings are in Warsaw time
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
        flow = new ParkingFlow(this, AppFlow.mainMenu(this));
    }

    private ListView list() {
        return flow.main.findViewById(R.id.list_view);
    }

    /** The tile asks for an area; the chosen area is listed; the "city" menu adds another after a refresh. */
    @Test
    public void choosesParkingAreas() {
        flow.setUp("Nadrzecze");
        assertEquals("Nadrzecze | \n", rows(flow.page()));

        flow.menu(R.id.action_city);
        flow.waitFor(SelectParkingProviderFragment.class);
        flow.menu(R.id.action_refresh);
        flow.until(() -> list() != null && list().getAdapter() != null && rows(list()).contains("Zielonogród"));
        ParkingFlow.tapRow(list(), 0);
        flow.waitFor(ParkingMainFragment.class);
        flow.until(() -> flow.page() != null && rows(flow.page()).contains("Zielonogród"));
        assertTrue(rows(flow.page()), rows(flow.page()).contains("Nadrzecze"));
    }

    /** A long press marks an area and the delete item removes it from my list. */
    @Test
    public void removesAreaFromMyList() {
        flow.setUp("Zielonogród");
        ListView areas = flow.page();
        areas.getOnItemLongClickListener().onItemLongClick(areas, areas.getAdapter().getView(0, null, areas), 0, 0);
        flow.menu(R.id.action_delete_element);
        flow.until(() -> flow.page().getAdapter().getCount() == 0);
    }

    /** The "vehicle" menu lists the plates; one is added (asked twice), one removed, one chosen as active. */
    @Test
    public void managesLicensePlates() {
        flow.setUp("Zielonogród");
        assertEquals(PLATE, DeviceIdentity.getSelectedPlate(flow.main));

        flow.menu(R.id.action_bryka);
        flow.waitFor(SelectLicensePlatesFragment.class);
        flow.menu(R.id.action_add);
        flow.enterPlate("KR 5555");
        flow.until(() -> rows(list()).contains("KR5555"));

        ListView plates = list();
        int mine = rows(plates).split("\n")[0].contains(PLATE) ? 0 : 1;
        plates.getOnItemLongClickListener().onItemLongClick(plates, plates.getAdapter().getView(mine, null, plates), mine, mine);
        flow.menu(R.id.action_delete_element);
        flow.confirm(PLATE);
        flow.until(() -> !rows(list()).contains(PLATE));
        assertEquals(1, list().getAdapter().getCount());

        ParkingFlow.tapRow(list(), 0);
        flow.waitFor(ParkingMainFragment.class);
        assertEquals("KR5555", DeviceIdentity.getSelectedPlate(flow.main));
    }

    /** Rules: an empty number, a too long one and a confirmation that differs are refused; nothing is sent. */
    @Test
    public void addPlateRefusesBadNumbers() {
        flow.setUp("Zielonogród");
        flow.menu(R.id.action_bryka);
        flow.waitFor(SelectLicensePlatesFragment.class);
        for (String bad : new String[] {"", "ABCDEFGHIJK"}) {
            flow.menu(R.id.action_add);
            flow.waitDialog("Enter the new licence plate number");
            Dialog first = shownDialog();
            EditText number = first.findViewById(R.id.addlic_licensePlateEditText);
            number.setText(bad);
            AppFlow.tapButton(shownDialog(), DialogInterface.BUTTON_POSITIVE);
            assertEquals(bad.isEmpty() ? "Enter at least 1 characters" : "Enter at most 10 characters", String.valueOf(number.getError()));
            assertTrue(first.isShowing());
            first.dismiss();
        }
        flow.menu(R.id.action_add);
        flow.waitDialog("Enter the new licence plate number");
        ((EditText) shownDialog().findViewById(R.id.addlic_licensePlateEditText)).setText("KR5555");
        AppFlow.tapButton(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        flow.waitDialog("again");
        ((EditText) shownDialog().findViewById(R.id.addlic_licensePlateEditText)).setText("KR5556");
        AppFlow.tapButton(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("The two plate numbers differ. Please start again.", ShadowToast.getTextOfLatestToast());

        Object shownBefore = list().getAdapter();
        flow.menu(R.id.action_refresh);
        flow.until(() -> list().getAdapter() != shownBefore);
        assertEquals(PLATE + " | \n", rows(list()));
    }

    /** Area, subarea group, subarea, the tariff's prices per duration; a duration gives the ticket preview. */
    @Test
    public void choosesZoneDurationAndSeesPrice() {
        flow.setUp("Zielonogród");
        flow.tapPage("PARKING_PROVIDERS_LIST_VIEW", "Zielonogród");
        flow.until(() -> "PARKING_TARIFF_LIST_VIEW".equals(flow.page().getTag()));
        assertEquals("Centrum | \nParkingi | \n", rows(flow.page()));
        flow.tapPage("PARKING_TARIFF_LIST_VIEW", "Centrum");
        flow.until(() -> "PARKING_SUBAREA_LIST_VIEW".equals(flow.page().getTag()));
        assertEquals("Strefa A | \nStrefa B | \n", rows(flow.page()));
        flow.tapPage("PARKING_SUBAREA_LIST_VIEW", "Strefa A");
        flow.confirm("Strefa płatna całą dobę");
        String prices = rows(flow.page());
        assertTrue(prices, prices.contains("1 h | 3.00 PLN") && prices.contains("2 h | 6.60 PLN"));

        flow.tapPage("PARKING_TARIFF_LIST_VIEW", "2 h");
        flow.waitFor(NewParkingTicketPreviewFragment.class);
        flow.until(() -> flow.screen().contains("Price"));
        String preview = flow.screen();
        assertTrue(preview, preview.contains("Strefa A") && preview.contains(PLATE) && preview.contains("6.60 PLN"));
    }

    /** Option list: a subarea with fixed options is priced by the server for the chosen option. */
    @Test
    public void pricesAFixedOption() {
        flow.openDworzecOptions();
        flow.tapPage("PARKING_OPTION_LIST_VIEW", "3 godziny");
        flow.waitFor(NewParkingTicketPreviewFragment.class);
        flow.until(() -> flow.screen().contains("Price"));
        assertTrue(flow.screen(), flow.screen().contains("12.00 PLN"));
    }

    /** In the end-time dialog, picks the day of this end and goes on to its time picker, which it returns. */
    private TimePicker pickEndDay(Calendar end) {
        flow.until(() -> shownDialog() != null && shownDialog().findViewById(R.id.tetp_datePicker) != null);
        ((DatePicker) shownDialog().findViewById(R.id.tetp_datePicker)).updateDate(end.get(Calendar.YEAR),
                end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        shownDialog().findViewById(R.id.tetp_extendButton).performClick();
        flow.until(() -> shownDialog() != null && shownDialog().findViewById(R.id.tetp_timePicker).getVisibility() == View.VISIBLE);
        return shownDialog().findViewById(R.id.tetp_timePicker);
    }

    /** Own time: the last row asks for the end date and time; the preview is priced for the minutes chosen. */
    @Test
    public void pricesAnOwnEndTime() {
        flow.setUp("Zielonogród");
        flow.openStrefaA();
        ListView pricing = flow.page();
        ParkingFlow.tapRow(pricing, pricing.getAdapter().getCount() - 1);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MINUTE, 90);
        TimePicker time = pickEndDay(end);
        time.setHour(end.get(Calendar.HOUR_OF_DAY));
        time.setMinute(end.get(Calendar.MINUTE));
        shownDialog().findViewById(R.id.tetp_extendButton).performClick();
        flow.waitFor(NewParkingTicketPreviewFragment.class);
        flow.until(() -> flow.screen().contains("Price"));
        String preview = flow.screen();
        // 60 min at 3.00 and 30 min at 3.60 a hour
        assertTrue(preview, preview.contains("4.80 PLN")
                && preview.contains(String.format("%02d:%02d", end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE))));
    }

    /**
     * The subarea list asks for location; once granted, Play services are checked (none under Robolectric, so no
     * tracker runs) and a location in Strefa B is looked up on the server, named and marked in the list.
     */
    @Test
    public void detectsZoneByLocation() {
        ParkingMainFragment parking = flow.setUp("Zielonogród");
        flow.tapPage("PARKING_PROVIDERS_LIST_VIEW", "Zielonogród");
        flow.tapPage("PARKING_TARIFF_LIST_VIEW", "Centrum");
        flow.until(() -> "PARKING_SUBAREA_LIST_VIEW".equals(flow.page().getTag()));
        ShadowActivity.PermissionsRequest asked = shadowOf(flow.main).getLastRequestedPermission();
        assertEquals(500, asked.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);

        shadowOf(flow.main.getApplication()).grantPermissions(asked.requestedPermissions);
        parking.onRequestPermissionsResult(500, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Robolectric has no location service: the location the tracker would deliver is handed over here.
        Location here = new Location("fused");
        here.setLatitude(51.950);
        here.setLongitude(15.505);
        parking.onLocationReceived(here);
        String info = flow.waitDialog("Your zone");
        assertTrue(info, info.contains("Strefa B"));
        AppFlow.tapButton(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        ListView subareas = flow.page();
        View marked = subareas.getAdapter().getView(1, null, subareas);
        View other = subareas.getAdapter().getView(0, null, subareas);
        assertEquals(flow.main.getColor(R.color.melsavo_red), ((android.graphics.drawable.ColorDrawable) marked.getBackground()).getColor());
        assertEquals(flow.main.getColor(R.color.white), ((android.graphics.drawable.ColorDrawable) other.getBackground()).getColor());
    }

    /** Ticking a duration's star keeps it as a favourite, shown ticked when the list is built again. */
    @Test
    public void marksOptionAsFavourite() {
        flow.setUp("Zielonogród");
        flow.openStrefaA();
        ListView pricing = flow.page();
        View twoHours = pricing.getAdapter().getView(2, null, pricing);
        assertTrue(texts(twoHours), texts(twoHours).contains("2 h"));
        twoHours.findViewById(R.id.action_favorite_id).performClick();
        assertEquals(1, ParkingFavorites.getFavorites(flow.main).size());
        CheckBox again = pricing.getAdapter().getView(2, null, pricing).findViewById(R.id.add_to_favorite);
        assertTrue(again.isChecked());
        CheckBox threeHours = pricing.getAdapter().getView(3, null, pricing).findViewById(R.id.add_to_favorite);
        assertFalse(threeHours.isChecked());
    }

    /** Option list: a starred option is listed on the favourites screen with its title and price. */
    @Test
    public void listsAFavouriteOption() {
        flow.openDworzecOptions();
        ListView options = flow.page();
        options.getAdapter().getView(1, null, options).findViewById(R.id.action_favorite_id).performClick();

        AppFlow.tapMenuItem(flow.main, R.id.action_favorite);
        ListView favourites = flow.waitFor(FavoriteTicketsFragment.class).requireView().findViewById(R.id.favorite_tickets_list);
        assertEquals("Zielonogród | Parking Dworzec | 3 godziny - 12.00 PLN | \n", rows(favourites));
    }

    /** Starting the previewed ticket charges the balance and shows the active ticket. */
    @Test
    public void startsParking() {
        flow.setUp("Zielonogród");
        flow.startStrefaA();
        String active = flow.screen();
        assertTrue(active, active.contains(PLATE) && active.contains("Zielonogród, Strefa A")
                && active.contains("Booked for 60 min") && active.contains("3.00 PLN"));
        assertEquals(5000 - 300, server.balance(USER));
    }

    /** Resident card: a card number typed on the preview re-prices the ticket at half, and is offered next time. */
    @Test
    public void startsParkingWithResidentCard() {
        flow.setUp("Zielonogród");
        flow.openStrefaA();
        flow.tapPage("PARKING_TARIFF_LIST_VIEW", "1 h");
        flow.waitFor(NewParkingTicketPreviewFragment.class);
        flow.until(() -> flow.screen().contains("3.00 PLN") && flow.screen().contains("Karta mieszkańca (zniżka 50%)"));
        ((android.widget.TextView) flow.main.findViewById(R.id.cityCard)).setText("12345");
        flow.main.findViewById(R.id.cityCardBtn).performClick();
        flow.confirm("Zniżka z kartą mieszkańca 12345");
        flow.until(() -> flow.screen().contains("1.50 PLN"));
        flow.main.findViewById(R.id.npt_start_ticket).performClick();
        flow.confirm("The purchase was completed.");
        flow.waitFor(ActiveParkingTicketFragment.class);
        flow.until(() -> flow.screen().contains("Booked for 60 min"));
        assertEquals(5000 - 150, server.balance(USER));

        flow.back();
        flow.waitFor(MainApplicationFragment.class);
        flow.main.findViewById(R.id.icon_parking_container).performClick();
        flow.waitFor(ActiveParkingTicketFragment.class);
        flow.endTicket();
        flow.back();
        flow.waitFor(MainApplicationFragment.class);
        flow.main.findViewById(R.id.icon_parking_container).performClick();
        flow.waitFor(ParkingMainFragment.class);
        flow.until(() -> flow.main.findViewById(R.id.npt_viewFlipper) != null && flow.page() != null && flow.page().getAdapter() != null);
        flow.openStrefaA();
        flow.tapPage("PARKING_TARIFF_LIST_VIEW", "1 h");
        flow.waitFor(NewParkingTicketPreviewFragment.class);
        flow.until(() -> "12345".equals(((android.widget.TextView) flow.main.findViewById(R.id.cityCard)).getText().toString()));
    }

    /** Extending by an hour through the date and time pickers pays the difference and books 120 min. */
    @Test
    public void extendsParking() {
        flow.setUp("Zielonogród");
        flow.startStrefaA();
        flow.main.findViewById(R.id.extend_ticket).performClick();
        // the new end: an hour after the current one (which is about an hour from now)
        Calendar until = Calendar.getInstance();
        until.add(Calendar.MINUTE, 120);
        TimePicker time = pickEndDay(until);
        time.setHour((time.getHour() + 1) % 24);
        shownDialog().findViewById(R.id.tetp_extendButton).performClick();
        flow.confirm("Parking has been extended.");
        flow.until(() -> flow.screen().contains("Booked for 120 min"));
        assertTrue(flow.screen(), flow.screen().contains("6.60 PLN"));
        assertEquals(5000 - 660, server.balance(USER));
    }

    /** Ending now after a confirmation shows the summary and gives back the unused time. */
    @Test
    public void endsParking() {
        flow.setUp("Zielonogród");
        flow.startStrefaA();
        flow.endTicket();
        flow.until(() -> flow.screen().contains(PLATE));
        assertEquals(5000 - 100, server.balance(USER));
    }

    /** With a ticket running, the parking tile opens the active ticket filled from the server's state. */
    @Test
    public void refreshesActiveTicket() {
        flow.setUp("Zielonogród");
        String number = flow.startStrefaA().getView().<android.widget.TextView>findViewById(R.id.ticket_id_text).getText().toString();
        flow.back();
        flow.waitFor(MainApplicationFragment.class);
        flow.main.findViewById(R.id.icon_parking_container).performClick();
        flow.waitFor(ActiveParkingTicketFragment.class);
        flow.until(() -> flow.screen().contains("Booked for 60 min"));
        assertTrue(flow.screen(), flow.screen().contains(number) && flow.screen().contains("Zielonogród, Strefa A"));
    }

    /** The history tab lists the ended ticket; its row opens the ticket's summary. */
    @Test
    public void browsesParkingHistory() {
        flow.setUp("Zielonogród");
        flow.startStrefaA();
        flow.endTicket();
        flow.back();
        flow.waitFor(MainApplicationFragment.class);
        flow.main.findViewById(R.id.icon_parking_container).performClick();
        flow.waitFor(ParkingMainFragment.class);
        flow.until(() -> flow.main.findViewById(R.id.npt_viewFlipper) != null && flow.page() != null);
        ((TabLayout) flow.main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        flow.until(() -> "PARKING_HISTORY_LIST_VIEW".equals(flow.page().getTag()));
        assertTrue(rows(flow.page()), rows(flow.page()).contains("Strefa A"));
        flow.tapPage("PARKING_HISTORY_LIST_VIEW", "Strefa A");
        flow.waitFor(ParkingTicketSummaryFragment.class);
        flow.until(() -> flow.screen().contains(PLATE));
    }

    /** A barrier lot (Parkfield) is paid by plate: the fee due is shown, paid from the balance, and confirmed. */
    @Test
    public void paysBarrierParkingByPlate() {
        server.vehicleEntered("PF-01", PLATE, 90);
        flow.askBarrierLot("Parking przy ratuszu");
        flow.waitFor(ParkfieldDetailsFragment.class);
        flow.until(() -> flow.screen().contains("8.00 PLN"));
        flow.main.findViewById(R.id.npt_start_ticket).performClick();
        flow.confirm("The purchase was completed.");
        flow.waitFor(ParkfieldPaidFragment.class);
        flow.until(() -> server.balance(USER) == 5000 - 800);
    }

    /** Error: a plate that is not in the lot is refused with the server's message. */
    @Test
    public void barrierLotRefusesUnknownPlate() {
        flow.askBarrierLot("Parking przy ratuszu");
        flow.waitDialog("Nie znaleziono postoju pojazdu " + PLATE);
        assertTrue(AppFlow.currentFragment(flow.main) instanceof ParkfieldDownloadTicketFragment);
        assertEquals(5000, server.balance(USER));
    }

    /** A VillaPro lot is paid by plate the same way. */
    @Test
    public void paysVillaProParkingByPlate() {
        server.vehicleEntered("VP-7", PLATE, 30);
        flow.askBarrierLot("Parking Galeria");
        flow.waitFor(VillaProDetailsFragment.class);
        flow.until(() -> flow.screen().contains("4.00 PLN"));
        flow.main.findViewById(R.id.npt_start_ticket).performClick();
        flow.waitFor(VillaProPaidFragment.class);
        flow.until(() -> server.balance(USER) == 5000 - 400);
    }
}
