/*
 * Drives the charging screens against the stub server: a fake location near the first station, the
 * map and its marker tap, the charge screen's connectors and tariff, then the dialog exchanges
 * that start and stop a charge. The helpers build on each other: mapWithSelectedStation feeds
 * chargeScreen, which feeds startCharging, and stopCharging or disconnect end the charge. The
 * tests then check the stub's balance or order status, the stored charge ID, the main menu's entry
 * routing and the history screens. AppTestCase starts a fresh stub for each test, so server state
 * does not carry over between tests.
 */
package pl.melsavo.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;
import com.payu.android.front.sdk.payment_add_card_module.service.CvvValidationService;
import pl.melsavo.app.accessors.GalnotecHistoryAccessor;
import pl.melsavo.app.activities.MainMenuActivity;
import pl.melsavo.app.activities.galnotec.GalnotecChargeActivity;
import pl.melsavo.app.activities.galnotec.GalnotecMapActivity;
import pl.melsavo.app.activities.galnotec.emobilityhistory.GalnotecHistoryActivity;
import pl.melsavo.app.activities.galnotec.emobilityhistory.emobilityreportdetails.GalnotecReportDetailsActivity;
import pl.melsavo.app.utils.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.melsavo.app.DormantFlow.app;

/** The charging screens, opened by intent against the stand-in. */
public class DormantChargingTest extends AppTestCase {

    /**
     * Only advances the looper clock and runs the tasks due by then, with no real sleep. It is
     * called inside waitUntil rounds to move animations and delayed work forward faster.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The driver stands near the first station and has allowed the location. */
    private void standAtStation() {
        // The permissions are granted before the map is built, so the map can read the location
        // without asking for it.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Every provider gets the same fix, so any provider the app queries reports a spot near
        // the first station.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            Location here = new Location(provider);
            here.setLatitude(51.9305);
            here.setLongitude(15.5201);
            shadowOf(manager).setLastKnownLocation(provider, here);
        }
    }

    /**
     * getMapAsync hands the map over through a callback, so it is kept in an AtomicReference, and
     * the looper runs until the callback has fired.
     */
    private GoogleMap mapOf(GalnotecMapActivity activity) {
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map::set);
        waitUntil(() -> map.get() != null);
        return map.get();
    }

    /** Opens the map, waits for the stations around the driver and taps the nearest one. */
    private GalnotecMapActivity mapWithSelectedStation() {
        standAtStation();
        GalnotecMapActivity activity = Robolectric.buildActivity(GalnotecMapActivity.class).setup().get();
        GoogleMap map = mapOf(activity);
        // Each round moves the clock 500 ms; the markers appear only once the stations around the
        // driver have loaded.
        waitUntil(() -> {
            idle(500);
            return !map.getMarkers().isEmpty();
        });
        assertEquals(View.GONE, activity.findViewById(R.id.zoomIcon).getVisibility());
        // The station panel must show after the marker tap, because the callers then use its
        // charge and info buttons.
        map.clickMarker(map.getMarkers().get(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_info_layout).getVisibility());
        return activity;
    }

    /** Opens the charge screen for the nearest station as the map's charge button does. */
    private GalnotecChargeActivity chargeScreen() {
        GalnotecMapActivity map = mapWithSelectedStation();
        map.findViewById(R.id.map_charge_button).performClick();
        // The button only records the intent, so the charge screen is built from that intent here,
        // which passes on the extras the map set.
        Intent charge = shadowOf(map).getNextStartedActivity();
        assertEquals(GalnotecChargeActivity.class.getName(), charge.getComponent().getClassName());
        GalnotecChargeActivity activity = Robolectric.buildActivity(GalnotecChargeActivity.class, charge).setup().get();
        RecyclerView connectors = activity.findViewById(R.id.recyclerView);
        // The connector list stays empty until the station's connectors arrive, so the test waits
        // for one row before tapping the first.
        waitUntil(() -> {
            idle(100);
            return connectors.getChildCount() > 0;
        });
        connectors.getChildAt(0).performClick();
        // The tariff text stays empty until the tapped connector's tariff has loaded; text there
        // means the charge button can be used.
        TextView tariff = activity.findViewById(R.id.galnotec_tarif);
        waitUntil(() -> {
            idle(500);
            return tariff.getText().length() > 0;
        });
        return activity;
    }

    /** Starts charging on the charge screen: status check, start, the plug-in dialogs, until the charge runs. */
    private GalnotecChargeActivity startCharging() {
        GalnotecChargeActivity activity = chargeScreen();
        activity.findViewById(R.id.galnotec_charge_button).performClick();
        // First dialog: the confirmation to start, found by its text and not by position.
        waitUntil(() -> DormantFlow.dialogText().contains(activity.getString(R.string.galnotec_plugin_start)));
        DormantFlow.confirmDialog();
        waitUntil(() -> {
            idle(500);
            return DormantFlow.dialogText().contains(activity.getString(R.string.galnotec_plugin));
        });
        // The stub is told the car is plugged in before the plug-in dialog is confirmed, so its
        // state already shows a connection when the app continues.
        server.plugIn(USER);
        DormantFlow.confirmDialog();
        // The stop button becoming visible marks the charge as running.
        waitUntil(() -> {
            idle(500);
            return activity.findViewById(R.id.galnotec_stop_charge_button).getVisibility() == View.VISIBLE;
        });
        return activity;
    }

    /** Stops the running charge and waits for the finished state (paid from the account). */
    private void stopCharging(GalnotecChargeActivity activity) {
        // This method only taps stop; the wait is kept in disconnect, because the PayU tests tap
        // stop themselves and then share it.
        activity.findViewById(R.id.galnotec_stop_charge_button).performClick();
        disconnect(activity);
    }

    /** Confirms the "disconnect" message that follows the stop and waits for the finished state. */
    private void disconnect(GalnotecChargeActivity activity) {
        waitUntil(() -> {
            idle(200);
            return DormantFlow.dialogText().contains(activity.getString(R.string.galnotec_disconnect));
        });
        DormantFlow.confirmDialog();
        // The end time becoming visible marks the charge as finished.
        waitUntil(() -> {
            idle(500);
            return activity.findViewById(R.id.galnotec_end_time).getVisibility() == View.VISIBLE;
        });
    }

    /** A charge runs for a German-server account whose default method is a PayU card; stop pays it by that card. */
    private GalnotecChargeActivity chargeWithPayUCard() {
        DormantFlow.session(this);
        PaymentsWalletTest.addDefaultCard(this);
        GalnotecChargeActivity activity = startCharging();
        // ServerConfig sets this for the German server, the only one that offers PayU card payments.
        Constants.firstRun = true;
        // The method returns right after tapping stop without waiting: each caller decides how the
        // CVV step ends and which order status to wait for.
        activity.findViewById(R.id.galnotec_stop_charge_button).performClick();
        return activity;
    }

    /**
     * Reads the ID the app stored when the charge started, or null when there is none. The PayU
     * tests use it as the key of the charge's order on the stub.
     */
    private static String chargeId(GalnotecChargeActivity activity) {
        return new EncryptedPreferenceStore(activity).getString(PreferenceStore.galnotecChargingIdKey, null);
    }

    /** The main menu's location-permission answer (code 993), denied: after the disclaimer the charging status decides. */
    private Intent chargingEntry(MainMenuActivity menu, Class<? extends android.app.Activity> target) {
        // Calling the callback directly stands in for the system permission dialog; 993 has to
        // match the main menu's request code.
        menu.onRequestPermissionsResult(993, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        // The test checks with equals, not contains, so the dialog must show the disclaimer and
        // nothing else.
        waitUntil(() -> DormantFlow.dialogText().equals(menu.getString(R.string.emobillity_location_disabled_disclaimer)));
        DormantFlow.confirmDialog();
        return DormantFlow.started(this, target);
    }

    @Test
    public void x1ResumeChargeOrOpenMap() {
        MainMenuActivity menu = AppFlow.logIn(this, USER, PASSWORD);
        // The test waits for the menu's first fragment, so the permission answer reaches a menu
        // that has started up.
        waitUntil(() -> !menu.getSupportFragmentManager().getFragments().isEmpty());
        chargingEntry(menu, GalnotecMapActivity.class);

        // The charge runs in activities built apart from the menu, so the menu's second entry now
        // routes to the charge screen instead of the map.
        startCharging();
        Intent resume = chargingEntry(menu, GalnotecChargeActivity.class);
        // "ZG*01*1" is the station the charge runs on; the resumed screen is given it under
        // "selectedEVS".
        assertEquals("ZG*01*1", resume.getStringExtra("selectedEVS"));
    }

    @Test
    public void x2FindStationAndSeeItsTariff() {
        DormantFlow.session(this);
        GalnotecMapActivity map = mapWithSelectedStation();
        assertTrue(map.findViewById(R.id.map_charge_button).isEnabled());
        map.findViewById(R.id.map_info_button).performClick();
        waitUntil(() -> DormantFlow.dialogText().contains("Ładowarka Dworcowa"));
        String info = DormantFlow.dialogText();
        assertTrue(info, info.contains("Energia Miejska"));
        // Both decimal separators are accepted, since the locale decides how 1.80 is formatted.
        assertTrue(info, info.contains("1,80") || info.contains("1.80"));

        // A tap beside the markers hides the station panel.
        mapOf(map).clickMap(new com.google.android.gms.maps.model.LatLng(51.0, 15.0));
        // The panel becomes INVISIBLE rather than GONE, which keeps its place in the layout.
        assertEquals(View.INVISIBLE, map.findViewById(R.id.map_info_layout).getVisibility());
    }

    @Test
    public void x3StartStopAndPay() {
        DormantFlow.session(this);
        long before = server.balance(USER);
        GalnotecChargeActivity activity = startCharging();
        assertEquals("ZG*01*1", ((TextView) activity.findViewById(R.id.galnotec_selected_evs)).getText().toString());
        stopCharging(activity);
        // The balance is read from the stub before and after, so the difference is what the charge
        // cost, in the stub's balance units.
        long paid = before - server.balance(USER);
        assertTrue("charge not paid: " + paid, paid >= 200);
        assertEquals(View.GONE, activity.findViewById(R.id.galnotec_stop_charge_button).getVisibility());
        // Exactly one report is expected: the charge that was just stopped.
        assertEquals(1, GalnotecHistoryAccessor.getInstance(activity).getSortedRaports(activity).size());
    }

    /** The PayU deposit asks for the card's CVV; once it is given and PayU is paid, the charge ends paid. */
    @Test
    public void x3PaidByPayUCardAfterTheCvv() {
        // The CVV answer is set up before the stop, since the stop's PayU deposit is what asks for
        // the CVV.
        CvvValidationService.completeNext(true);
        GalnotecChargeActivity activity = chargeWithPayUCard();
        // PENDING shows the order went out after the CVV; markPaid then plays the payment on the
        // stub, and disconnect waits for the finished state.
        waitUntil(() -> "PENDING".equals(server.orderStatus(chargeId(activity))));
        server.markPaid(chargeId(activity));
        disconnect(activity);
    }

    /** Cancelling the CVV check cancels the charge's PayU order. */
    @Test
    public void x3CancelledCvvCancelsThePayUOrder() {
        // Unlike the test above, nothing sets up a CVV answer here, and the test expects the order
        // to end CANCELLED.
        GalnotecChargeActivity activity = chargeWithPayUCard();
        waitUntil(() -> "CANCELLED".equals(server.orderStatus(chargeId(activity))));
    }

    @Test
    public void x4HistoryAndReportDetails() {
        DormantFlow.session(this);
        stopCharging(startCharging());
        GalnotecHistoryActivity history = Robolectric.buildActivity(GalnotecHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.galnotec_history_list);
        // At least two rows are expected: the day header plus the report of the charge just
        // stopped.
        assertTrue(list.getAdapter().getCount() >= 2);
        int row = list.getAdapter().isEnabled(0) ? 0 : 1;   // the day header above the reports is not clickable
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The row tap only records the intent, so the details screen is built from it, which
        // passes on the chosen report.
        Intent details = shadowOf(history).getNextStartedActivity();
        assertEquals(GalnotecReportDetailsActivity.class.getName(), details.getComponent().getClassName());
        GalnotecReportDetailsActivity report = Robolectric.buildActivity(GalnotecReportDetailsActivity.class, details).setup().get();
        // The details must show the stopped charge's station, with a non-empty price and end time.
        assertEquals("Ładowarka Dworcowa", ((TextView) report.findViewById(R.id.galnotec_station_name)).getText().toString());
        assertFalse(((TextView) report.findViewById(R.id.galnotec_price)).getText().toString().isEmpty());
        assertFalse(((TextView) report.findViewById(R.id.galnotec_end_time)).getText().toString().isEmpty());
    }
}
