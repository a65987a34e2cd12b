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
import pl.melsavo.app.fragments.public_transport.PublicTransportMainFragment;
import pl.melsavo.app.fragments.public_transport.SelectPublicTransportProviderFragment;

import static org.robolectric.Shadows.shadowOf;

/** Steps of the public transport screens, done through the app's own views. */
final class TransportFlow {

    static final String CITY = "Zielonogród", QR_CITY = "Nadrzecze";

    private final AppTestCase test;
    final MainMenuActivity main;

    TransportFlow(AppTestCase test) {
        this.test = test;
        this.main = AppFlow.mainMenu(test);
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
        for (String city : cities) {
            if (city.equals(cities[0])) {
                AppFlow.tapButton(AppFlow.waitForDialog(test, ""), DialogInterface.BUTTON_POSITIVE);
            } else {
                tapMenu(R.id.action_public_city);
            }
            SelectPublicTransportProviderFragment select = waitFor(SelectPublicTransportProviderFragment.class);
            ListView list = select.getView().findViewById(R.id.list_view);
            test.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            tapRow(list, city);
            waitFor(PublicTransportMainFragment.class);
        }
        PublicTransportMainFragment fragment = waitFor(PublicTransportMainFragment.class);
        test.waitUntil(() -> page() != null && page().getAdapter() != null);
        return fragment;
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
        test.waitUntil(() -> shown().getView() != null && page() != null && row(page(), text) >= 0);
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
        int i = row(list, text);
        View view = list.getAdapter().getView(i, null, list);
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
            if (d.isShowing() && !(d instanceof android.app.ProgressDialog) && !(d instanceof MaterialDialogLike)) {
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

    private interface MaterialDialogLike {
    }

    static Intent scanned(String contents) {
        return new Intent().putExtra("SCAN_RESULT", contents);
    }

    static String texts(View v) {
        return AppFlow.texts(v);
    }

    static void dump(View v, String ind) {
        String t = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        if (v.getVisibility() == View.VISIBLE) System.out.println(ind + v.getClass().getSimpleName() + " " + id + t);
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
