package pl.melsavo.app;

import org.junit.Test;

import pl.melsavo.app.fragments.public_transport.PublicTransportMainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The public transport jobs P1-P15, from the main menu's transport tile against the server stand-in. */
public class PublicTransportTest extends AppTestCase {

    @Test
    public void explore() {
        TransportFlow flow = new TransportFlow(this);
        flow.open(TransportFlow.CITY);
        System.out.println("PAGE " + TransportFlow.rows(flow.page()));
        flow.tapPage(TransportFlow.CITY);
        AppFlow.idle();
        waitUntil(() -> flow.page().getAdapter() != null);
        System.out.println("PAGE2 " + TransportFlow.rows(flow.page()));
        flow.tapPage("Bilety jednorazowe");
        for (int k = 0; k < 20; k++) { AppFlow.idle(); waitUntil(() -> true); }
        android.widget.ViewFlipper vf = flow.shown().getView().findViewById(R.id.npt_viewFlipper);
        System.out.println("VF " + vf.getChildCount() + " shown " + vf.getDisplayedChild());
        for (int k = 0; k < vf.getChildCount(); k++) System.out.println(k + ": " + vf.getChildAt(k) + " " + TransportFlow.rows((android.widget.ListView) vf.getChildAt(k)));
        flow.tapPage("20 min, normalny");
        System.out.println("TOP " + flow.shown());
        AppFlow.idle();
        TransportFlow.dump(flow.shown().getView(), "");
        AppFlow.dismissDialogs();
        flow.shown().getView().findViewById(R.id.buy_ticket_button).performClick();
        System.out.println("DIALOG " + flow.waitMessage() + flow.message());
        flow.answer(android.content.DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> flow.shown() instanceof pl.melsavo.app.fragments.public_transport.PublicTransportTicketSummaryFragment);
        AppFlow.idle();
        TransportFlow.dump(flow.shown().getView(), "");
        System.out.println("BAL " + server.balance(USER));
    }
}
