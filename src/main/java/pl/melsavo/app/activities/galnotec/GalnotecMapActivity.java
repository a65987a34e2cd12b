/*
 * Shows charging locations as map pins colored by EVSE status, and lets the user pick one to see
 * its details or start a charge. onCreate wires the buttons and requests the map, and onMapReady
 * then sets up the icons, the listeners and the starting camera. Each camera idle event schedules
 * loadLocations after 1500 ms. Its result reaches onLocationsLoaded, which rebuilds every marker
 * and the markerLocations lookup and then reruns updateSelection. The static currentActivity lets
 * closeMap finish the open screen from other code.
 */
package pl.melsavo.app.activities.galnotec;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.melsavo.app.R;
import pl.melsavo.app.activities.galnotec.emobilityhistory.GalnotecHistoryActivity;
import app.dialogs.AlertDialogs;
import pl.melsavo.app.model.pojo.galnotec.EvsPojo;
import pl.melsavo.app.model.pojo.galnotec.EvsTariff.PriceComponentViewModel;
import pl.melsavo.app.model.pojo.galnotec.LocationContainer;
import pl.melsavo.app.model.pojo.galnotec.LocationPojo;
import galnotec.GalnotecRequests;

public class GalnotecMapActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap map;

    /**
     * Raw map from each Marker now on the map to the LocationPojo it was built from.
     * refreshMarkers rebuilds it, and the info, charge and selection code look locations up here
     * by selectedMarker.
     */
    private Map markerLocations = new HashMap();

    private BitmapDescriptor greenIcon;
    private BitmapDescriptor yellowIcon;
    private BitmapDescriptor redIcon;

    private ImageView zoomIcon;
    private LinearLayout infoLayout;
    private ImageView historyButton;
    private List locations;

    private ImageView chargeButton;
    private ImageView infoButton;

    private LocationManager locationManager;

    /**
     * Last created instance, so closeMap can finish it without holding a reference. onDestroy
     * clears it only while it still points to the instance being destroyed.
     */
    private static Activity currentActivity;

    /**
     * Marker the user tapped, or null when nothing is selected. It can belong to an older marker
     * set until updateSelection rebinds it.
     */
    private Marker selectedMarker;

    /**
     * Pending location request: onCameraIdle posts it with a delay, and the next idle event
     * removes it again.
     */
    private Runnable zoomCheck = this::loadLocations;
    private Handler handler = new Handler();

    private void loadLocations() {
        // The request is centered on the current camera target, so map must already have been set
        // by onMapReady.
        GalnotecRequests.loadLocations(this, this::onLocationsLoaded, getCenter());
    }

    public static void closeMap() {
        if (currentActivity != null) currentActivity.finish();
    }

    /**
     * Scans EVSE statuses in order. The first "AVAILABLE" returns green at once; otherwise any
     * "OCCUPIED" gives yellow; a null location, no EVSEs or only other statuses give red. For
     * example, [OCCUPIED, AVAILABLE] is green and [OCCUPIED, any other] is yellow. It returns the
     * very instances held in the icon fields, which updateSelection relies on by comparing with
     * ==.
     */
    private BitmapDescriptor iconFor(LocationPojo location) {
        if (location == null) return redIcon;
        List<EvsPojo> evses = location.getEvses();
        if (evses == null || evses.isEmpty())
            return redIcon;
        boolean occupied = false;
        for (EvsPojo evs : evses) {
            if (evs.getStatus().equals("AVAILABLE")) {
                return greenIcon;
            }
            if (!occupied && evs.getStatus().equals("OCCUPIED")) {
                occupied = true;
            }
        }
        if (occupied) {
            return yellowIcon;
        }
        return redIcon;
    }

    private LatLng getCenter() {
        return map.getCameraPosition().target;
    }

    private void onLocationsLoaded(LocationContainer locationContainer) {
        // Only a non-null container with a non-null list replaces the markers. Otherwise locations
        // becomes empty, while the markers already drawn and markerLocations stay as they were.
        if (locationContainer != null && locationContainer.getLocations() != null) {
            locations = locationContainer.getLocations();
            refreshMarkers();
        } else locations = new ArrayList();

        // Runs after refreshMarkers so the selection is matched against the new markers.
        runOnUiThread(this::updateSelection);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onHistoryClicked(View view) {
        Intent intent = new Intent(this, GalnotecHistoryActivity.class);
        startActivityForResult(intent, 1);
    }

    private void onInfoClicked(View view) {
        LocationPojo location = (LocationPojo) markerLocations.get(selectedMarker);
        if (location == null) return;
        showDetailsFor(location);
    }

    private void onChargeClicked(View view) {
        LocationPojo location = (LocationPojo) markerLocations.get(selectedMarker);
        Intent galnotecIntent = new Intent(this, GalnotecChargeActivity.class);
        Bundle bundle = new Bundle();
        // The charge screen receives the selected location as a serializable extra under
        // "selectedLocation". The button is only enabled while that location has an available
        // EVSE.
        bundle.putSerializable("selectedLocation", location);
        galnotecIntent.putExtras(bundle);

        startActivityForResult(galnotecIntent, 1);
    }

    private boolean onMarkerClick(Marker marker) {
        selectedMarker = marker;
        updateSelection();
        return false; // False so that standard behaviour of displaying the info window will happen
    }

    private void onMapClick(LatLng latLng) {
        selectedMarker = null;
        updateSelection();
    }

    private void onCameraIdle() {
        // Removing the pending load first means a burst of idle events within 1500 ms ends in a
        // single request. That request uses the camera center at the time it runs.
        handler.removeCallbacks(zoomCheck);
        // Stations are only loaded when the map is zoomed in far enough
        if (map.getCameraPosition().c >= 9) {
            zoomIcon.setVisibility(View.GONE);
            handler.postDelayed(zoomCheck, 1500);
        } else {
            // In this branch nothing is scheduled, and the zoom hint is shown instead.
            map.c();
            zoomIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds HTML rows for the name, the address, the operator name and hotline, and the tariff
     * text made from priceInfoMap. It shows them in a dialog whose button only dismisses it.
     */
    private void showDetails(LocationPojo location, Context context, Map priceInfoMap) {
        final StringBuilder builder = new StringBuilder();

        AlertDialogs.appendHtmlRow(builder, getString(R.string.galnotec_station), location.getName());
        AlertDialogs.appendHtmlRow(builder, getString(R.string.galnotec_adres), location.getAddress() + location.getPostalCode() + " " + location.getCity() + "<br/></br/>");
        AlertDialogs.appendHtmlRow(builder, getString(R.string.galnotec_operator), location.getOperator().getName() + "<br/>" + location.getOperator().getHotline());

        AlertDialogs.appendHtmlRow(builder, getString(R.string.galnotec_tariff), new PriceComponentViewModel.Factory().getHTMLBasedForAlertDialog(context, priceInfoMap).getText());
        AlertDialogs.showHtmlMessageDialog(context, builder.toString(), (dialog, which) -> dialog.dismiss());
    }

    private void refreshMarkers() {
        markerLocations.clear();
        map.c();
        for (Object obj : locations) {
            LocationPojo location = (LocationPojo) obj;
            BitmapDescriptor icon = iconFor(location);
            LatLng coordinates = new LatLng(location.getCoordinates().getDoubleLatitude(),
                    location.getCoordinates().getDoubleLongitude());

            // Each location gets one marker at its coordinates with the icon from iconFor, and is
            // stored as the value for that marker.
            Marker mapmarker = map.addMarker(new MarkerOptions().g0(location.getName()).icon(icon).position(coordinates));
            markerLocations.put(mapmarker, location);
        }
    }

    /**
     * Shows the info bar only while a marker is selected, and enables the charge button only for a
     * location with an available EVSE.
     */
    private synchronized void updateSelection() {
        if (selectedMarker != null) {
            infoLayout.setVisibility(View.VISIBLE);
            // refreshMarkers replaces every Marker object, so the selection is rebound to the new
            // marker whose position matches it exactly on both compared fields. Without this, the
            // lookup below would miss and yield a null location.
            for (Marker m : (Set<Marker>) markerLocations.keySet()) {
                LatLng pos1 = selectedMarker.getPosition();
                LatLng pos2 = m.getPosition();

                if (pos1.a == pos2.a && pos1.c == pos2.c) {
                    selectedMarker = m;
                    m.b();
                }
            }
            // Compares by identity, since iconFor returns the greenIcon instance itself. A null
            // lookup gives red and so disables the button.
            if (iconFor((LocationPojo) markerLocations.get(selectedMarker)) == greenIcon) {
                chargeButton.setEnabled(true);
                chargeButton.setColorFilter(null);
            } else {
                chargeButton.setEnabled(false);
                int fillColor = Color.argb(200, 185, 185, 185);
                chargeButton.setColorFilter(fillColor, PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            infoLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onMapReady(GoogleMap mapObject) {
        map = mapObject;
        MapsInitializer.initialize(this);
        map.i(GoogleMap.MAP_TYPE_NORMAL);
        try {
            map.j(true);
        } catch (SecurityException s) {
            // Location permission not granted
        }

        greenIcon = BitmapDescriptorFactory.fromResource(R.drawable.pin_green);
        yellowIcon = BitmapDescriptorFactory.fromResource(R.drawable.pin_yellow);
        redIcon = BitmapDescriptorFactory.fromResource(R.drawable.pin_red);

        map.h(true);
        map.g(true);
        map.getUiSettings().a(true);
        map.getUiSettings().b(true);

        map.setOnMarkerClickListener(this::onMarkerClick);
        map.l(this::onMapClick);
        map.k(this::onCameraIdle);

        // With enabledOnly false the provider may be disabled, so getLastKnownLocation can still
        // return null, which moveToLocation handles.
        String best = locationManager.getBestProvider(new Criteria(), false);
        if (best != null) {
            List<String> permissions = new ArrayList<String>() {{
                add(Manifest.permission.ACCESS_FINE_LOCATION);
                add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }};

            // If either permission is missing, the method returns here. The camera keeps its
            // default position, and updateSelection is not called.
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            Location lastKnown = locationManager.getLastKnownLocation(best);
            moveToLocation(lastKnown);
        } else {
            moveCamera(new LatLng(52.518611, 13.408333));
        }
        updateSelection();
    }

    public void moveCamera(LatLng latLng) {
        // A null target leaves the camera untouched. Otherwise the camera is centered on the
        // point, and then a second update with argument 12 is applied.
        if (latLng == null) return;
        CameraUpdate cs = CameraUpdateFactory.newLatLng(latLng);
        map.f(cs);
        CameraUpdate b = CameraUpdateFactory.b(12);
        map.b(b);
    }

    public void moveToLocation(Location location) {
        CameraUpdate cs, b;
        // A null location, or one at exactly 0,0, counts as unknown and uses the fixed fallback
        // point with argument 6 instead of 12. A fix at latitude 0 and longitude 5 still counts as
        // known.
        if (location != null && (location.getLongitude() != 0 || location.getLatitude() != 0)) {
            cs = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
            map.f(cs);
            b = CameraUpdateFactory.b(12);
        } else {
            cs = CameraUpdateFactory.newLatLng(new LatLng(51.1657, 10.4515));
            map.f(cs);
            b = CameraUpdateFactory.b(6);
        }
        map.b(b);
    }

    void showDetailsFor(LocationPojo location) {
        // Tariffs for the location's valid EVSEs are loaded first. The dialog is built only in the
        // callback, once the price map arrives.
        GalnotecRequests.loadTariffs(this, priceInfoMap -> showDetails(location, this, priceInfoMap), location.getValidEvs());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this, SystemBarStyle.auto(0, 0), SystemBarStyle.auto(0, 0));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galnotec_map);

        SupportMapFragment frag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is delivered later, so map stays null until then. onMapReady also reads
        // locationManager, which is assigned at the end of this method.
        frag.getMapAsync(this);

        ((ImageView) findViewById(R.id.map_back_arrow)).setOnClickListener(this::onBackClicked);
        zoomIcon = (ImageView) findViewById(R.id.zoomIcon);
        infoLayout = (LinearLayout) findViewById(R.id.map_info_layout);
        chargeButton = (ImageView) findViewById(R.id.map_charge_button);
        infoButton = (ImageView) findViewById(R.id.map_info_button);
        historyButton = (ImageView) findViewById(R.id.map_history_button);
        historyButton.setOnClickListener(this::onHistoryClicked);

        infoButton.setOnClickListener(this::onInfoClicked);
        currentActivity = this;
        chargeButton.setOnClickListener(this::onChargeClicked);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

    }

    @Override
    protected void onDestroy() {
        if (currentActivity == this) currentActivity = null;
        super.onDestroy();
    }
}
