package pl.melsavo.app;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.function.BooleanSupplier;

import pl.melsavo.app.activities.MainMenuActivity;
import pl.melsavo.app.fragments.parking.ActiveParkingTicketFragment;
import pl.melsavo.app.fragments.parking.ParkingMainFragment;
import pl.melsavo.app.fragments.parking.ParkingTicketSummaryFragment;
import pl.melsavo.app.fragments.parking.parkfield.ParkfieldDownloadTicketFragment;

import static pl.melsavo.app.AppFlow.texts;

/** Steps of the parking screens, done through the app's own views. */
final class ParkingFlow {

    static final String PLATE = "WA12345";

    private final AppTestCase test;
    final MainMenuActivity main;

    ParkingFlow(AppTestCase test, MainMenuActivity main) {
        this.test = test;
        this.main = main;
    }

    /** Waits for the condition; a time-out names the screen and dialog shown then. */
    void until(BooleanSupplier condition) {
        try {
            test.waitUntil(condition);
        } catch (AssertionError e) {
            throw new AssertionError("timed out on " + AppFlow.currentFragment(main) + ": " + screen()
                    + " / dialog: " + AppFlow.dialogText());
        }
    }

    /** Waits until the container shows a fragment of the given class. */
    <T extends Fragment> T waitFor(Class<T> type) {
        return AppFlow.waitForFragment(test, main, type);
    }

    /** Waits for a showing dialog whose texts contain the given text and returns all its texts. */
    String waitDialog(String text) {
        until(() -> AppFlow.dialogWith(text) != null);
        return texts(AppFlow.dialogWith(text).getWindow().getDecorView());
    }

    /** All texts the main activity shows. */
    String screen() {
        return texts(main.getWindow().getDecorView());
    }

    /** Waits for a dialog with the text and confirms it. */
    void confirm(String text) {
        waitDialog(text);
        AppFlow.tapButton(AppFlow.dialogWith(text), DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps a row of a list as the user would. */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** The page the parking screen's flipper shows. */
    ListView page() {
        return (ListView) ((ViewFlipper) main.findViewById(R.id.npt_viewFlipper)).getCurrentView();
    }

    /** Waits until the flipper shows the page with the tag, then taps the row whose texts contain the label. */
    void tapPage(String tag, String label) {
        until(() -> main.findViewById(R.id.npt_viewFlipper) != null && page() != null
                && tag.equals(page().getTag()) && page().getAdapter() != null);
        ListView list = page();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(label)) {
                tapRow(list, i);
                return;
            }
        }
        throw new AssertionError(label + " not on " + tag + ": " + rows(list));
    }

    /** The texts of all rows of a list, one row a line. */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            sb.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return sb.toString();
    }

    /**
     * Taps a toolbar menu item as the user would: through the real menu, so the click listeners that the parking
     * screens set on their items run (AppFlow.tapMenuItem reaches only onOptionsItemSelected).
     */
    void menu(int id) {
        main.invalidateOptionsMenu();
        AppFlow.idle();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
    }

    /** Taps the toolbar's back arrow. */
    void back() {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no back arrow");
    }

    /** Types a plate into the add-plate dialog and saves it (the dialog asks twice). */
    void enterPlate(String plate) {
        for (int k = 0; k < 2; k++) {
            waitDialog(k == 0 ? "Enter the new licence plate number" : "again");
            ((EditText) AppFlow.shownDialog().findViewById(R.id.addlic_licensePlateEditText)).setText(plate);
            AppFlow.tapButton(AppFlow.shownDialog(), DialogInterface.BUTTON_POSITIVE);
        }
    }

    /**
     * First visit of a new user: the parking tile asks for an area (the row with the name is picked), then for a
     * plate, which is added and chosen; ends on the areas page.
     */
    ParkingMainFragment setUp(String area) {
        main.findViewById(R.id.icon_parking_container).performClick();
        confirm("Choose at least one city or parking area.");
        until(() -> main.findViewById(R.id.list_view) != null
                && ((ListView) main.findViewById(R.id.list_view)).getAdapter() != null);
        ListView areas = main.findViewById(R.id.list_view);
        until(() -> rows(areas).contains(area));
        tapRow(areas, rows(areas).split("\n")[0].contains(area) ? 0 : 1);
        confirm("You have no licence plate yet.");
        enterPlate(PLATE);
        until(() -> main.findViewById(R.id.list_view) != null && rows(main.findViewById(R.id.list_view)).contains(PLATE));
        tapRow(main.findViewById(R.id.list_view), 0);
        ParkingMainFragment parking = waitFor(ParkingMainFragment.class);
        until(() -> main.findViewById(R.id.npt_viewFlipper) != null && page() != null && page().getAdapter() != null);
        return parking;
    }

    /** From the areas page: Zielonogród, Centrum, Strefa A, its zone note; ends on the pricing list. */
    void openStrefaA() {
        tapPage("PARKING_PROVIDERS_LIST_VIEW", "Zielonogród");
        tapPage("PARKING_TARIFF_LIST_VIEW", "Centrum");
        tapPage("PARKING_SUBAREA_LIST_VIEW", "Strefa A");
        confirm("Strefa płatna całą dobę");
    }

    /** Sets up Zielonogród and opens Parkingi, Parking Dworzec and its zone note; ends on the option list. */
    void openDworzecOptions() {
        setUp("Zielonogród");
        tapPage("PARKING_PROVIDERS_LIST_VIEW", "Zielonogród");
        tapPage("PARKING_TARIFF_LIST_VIEW", "Parkingi");
        tapPage("PARKING_SUBAREA_LIST_VIEW", "Parking Dworzec");
        confirm("Strefa płatna całą dobę");
        until(() -> "PARKING_OPTION_LIST_VIEW".equals(page().getTag()));
    }

    /** Buys a 1 h ticket of Strefa A from the areas page; ends on the active ticket. */
    ActiveParkingTicketFragment startStrefaA() {
        openStrefaA();
        tapPage("PARKING_TARIFF_LIST_VIEW", "1 h");
        until(() -> main.findViewById(R.id.npt_start_ticket) != null && screen().contains("3.00 PLN"));
        main.findViewById(R.id.npt_start_ticket).performClick();
        confirm("The purchase was completed.");
        ActiveParkingTicketFragment active = waitFor(ActiveParkingTicketFragment.class);
        until(() -> screen().contains("Booked for"));
        return active;
    }

    /** Ends the active ticket now, after its confirmation; ends on the ticket's summary. */
    void endTicket() {
        main.findViewById(R.id.end_ticket).performClick();
        confirm("End parking now?");
        waitFor(ParkingTicketSummaryFragment.class);
    }

    /** Opens a barrier lot of Nadrzecze and asks for the fee of the user's plate (the download button). */
    void askBarrierLot(String lot) {
        setUp("Nadrzecze");
        tapPage("PARKING_PROVIDERS_LIST_VIEW", "Nadrzecze");
        tapPage("PARKING_TARIFF_LIST_VIEW", "Parkingi z bramką");
        tapPage("PARKING_SUBAREA_LIST_VIEW", lot);
        waitFor(ParkfieldDownloadTicketFragment.class);
        main.findViewById(R.id.npt_start_ticket).performClick();
    }
}
