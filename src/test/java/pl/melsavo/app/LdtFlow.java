package pl.melsavo.app;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import pl.melsavo.app.activities.MainMenuActivity;
import pl.melsavo.app.fragments.main.MainApplicationFragment;
import pl.melsavo.app.fragments.ldt.LDTMainFragment;
import pl.melsavo.app.fragments.ldt.LDTNewTicketPreviewFragment;
import pl.melsavo.app.fragments.ldt.LDTTicketSummaryFragment;

/** Steps of the long-distance screens, done through the app's own views. */
final class LdtFlow {

    private LdtFlow() {
    }

    /** Opens the long-distance screen from the main menu's tile. */
    static LDTMainFragment open(AppTestCase test, MainMenuActivity main) {
        main.findViewById(R.id.icon_ldt_container).performClick();
        return AppFlow.waitForFragment(test, main, LDTMainFragment.class);
    }

    /** The choice list shown by the long-distance screen (providers, stations, connections). */
    static ListView choices(MainMenuActivity main) {
        return main.findViewById(R.id.ldt_choice_container);
    }

    /** Taps a button of the form and waits until the choice list shows what it loaded. */
    static ListView tapAndWaitForChoices(AppTestCase test, MainMenuActivity main, int buttonId) {
        ListAdapter before = choices(main).getAdapter();
        main.findViewById(buttonId).performClick();
        test.waitUntil(() -> choices(main).getAdapter() != null && choices(main).getAdapter() != before
                && choices(main).getAdapter().getCount() > 0 && choices(main).isShown());
        return choices(main);
    }

    static void pick(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        AppFlow.idle();
    }

    /**
     * From the main menu: provider (the first), from (the first station), to (the last destination), then the
     * connection list, which is returned.
     */
    static ListView searchConnections(AppTestCase test, MainMenuActivity main) {
        open(test, main);
        pick(tapAndWaitForChoices(test, main, R.id.providers), 0);
        pick(tapAndWaitForChoices(test, main, R.id.first_station), 0);
        ListView dest = tapAndWaitForChoices(test, main, R.id.last_station);
        pick(dest, dest.getAdapter().getCount() - 1);
        test.waitUntil(() -> ((Button) main.findViewById(R.id.last_station)).getText().toString().equals("Stare Pole"));
        return tapAndWaitForChoices(test, main, R.id.tickets_button);
    }

    /** Taps the first connection and waits for its ticket preview. */
    static LDTNewTicketPreviewFragment preview(AppTestCase test, MainMenuActivity main) {
        pick(searchConnections(test, main), 0);
        LDTNewTicketPreviewFragment preview = AppFlow.waitForFragment(test, main, LDTNewTicketPreviewFragment.class);
        test.waitUntil(() -> main.findViewById(R.id.main_view).isShown());
        return preview;
    }

    /** Buys the first connection's ticket with the preview's prefilled values and returns its summary. */
    static LDTTicketSummaryFragment buy(AppTestCase test, MainMenuActivity main) {
        preview(test, main);
        main.findViewById(R.id.npt_start_ticket).performClick();
        AppFlow.tapButton(AppFlow.waitForDialog(test, main.getString(R.string.msg_purchase_success)),
                DialogInterface.BUTTON_POSITIVE);
        return AppFlow.waitForFragment(test, main, LDTTicketSummaryFragment.class);
    }

    /** Waits for the ticket summary and for its views, which it fills from a background thread; returns its root view. */
    static android.view.View summary(AppTestCase test, MainMenuActivity main) {
        android.view.View summary = AppFlow.waitForFragment(test, main, LDTTicketSummaryFragment.class).requireView();
        android.widget.TextView end = summary.findViewById(R.id.ticket_end_station);
        test.waitUntil(() -> end.getText().length() > 0);
        return summary;
    }

    /** Steps back as the user would (the drawer is locked on inner screens) until the main menu shows. */
    static void backToMainMenu(AppTestCase test, MainMenuActivity main) {
        for (int i = 0; i < 5 && !(AppFlow.currentFragment(main) instanceof MainApplicationFragment); i++) {
            main.getOnBackPressedDispatcher().onBackPressed();
            AppFlow.idle();
        }
        AppFlow.waitForFragment(test, main, MainApplicationFragment.class);
    }
}
