/*
 * Stand-in for the maps SDK's GoogleMap (not served): no rendering. It keeps the markers in a
 * list and the camera state, and calls the listeners where the real map would: the idle listener
 * after each camera move, the marker/map click listeners on a tap (clickMarker/clickMap, the
 * renderer's touch handling) and once after loading. The single-letter methods are the SDK's shrunk names as the app
 * calls them: c() clear, i() setMapType, j() setMyLocationEnabled, h() setBuildingsEnabled,
 * g() setIndoorEnabled, l() setOnMapClickListener, k() setOnCameraIdleListener, f() moveCamera,
 * b() animateCamera.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private boolean buildingsEnabled;
    private boolean indoorEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraIdleListener cameraIdleListener;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void c() {
        markers.clear();
    }

    public void i(int type) {
        mapType = type;
    }

    public void j(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void h(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void g(boolean enabled) {
        indoorEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void l(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** Like the real map, the camera reports idle once after the map has loaded. */
    public void k(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
        handler.post(() -> {
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void f(CameraUpdate update) {
        camera = new CameraPosition(update.target != null ? update.target : camera.target,
                update.zoom != null ? update.zoom : camera.c);
        handler.post(() -> {
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    public void b(CameraUpdate update) {
        f(update);
    }

    /** A tap on a marker: the listener runs, and unless it consumed the tap the info window opens. */
    public void clickMarker(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.b();
        }
    }

    /** A tap on the map outside the markers. */
    public void clickMap(LatLng latLng) {
        if (mapClickListener != null) mapClickListener.onMapClick(latLng);
    }
}
