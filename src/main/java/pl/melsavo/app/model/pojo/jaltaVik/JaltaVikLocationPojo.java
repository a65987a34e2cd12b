/*
 * A single location with an id, a name and float coordinates, shown as a leaf item in
 * ListViewModel: it has no children, and only the first line carries text. getId and getLocationId
 * both return locationId. parentCity is a public field that JaltaVikCityPojo assigns from outside,
 * linking the location back to its city.
 */
package pl.melsavo.app.model.pojo.jaltaVik;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.melsavo.app.view.adapters.jaltavik.ListViewModel;

public class JaltaVikLocationPojo implements ListViewModel.Item, Serializable {

    private Long locationId;
    private String locationName;
    private Float longitude;
    private Float latitude;

    public JaltaVikLocationPojo() {
    }

    /**
     * Set by JaltaVikCityPojo.attachChildrenToParent and null until then.
     */
    public JaltaVikCityPojo parentCity;

    @Override
    public List<ListViewModel.Item> getChildren() {
        // Returns a new empty list on each call, so callers can add to it without affecting other
        // calls.
        List<ListViewModel.Item> ints = new ArrayList<>();

        return ints;
    }

    @Override
    public String getFirstLineText(Context c) {
        return locationName;
    }

    public Long getId() {
        return locationId;
    }

    public Float getLatitude() {
        return latitude;
    }

    public Long getLocationId() {
        return locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public Float getLongitude() {
        return longitude;
    }

    @Override
    public String getSecondLineText(Context c) {
        return "";
    }

    @Override
    public String getThirdLineText(Context c) {
        return "";
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    /**
     * Leaves out parentCity, so printing a location does not include its city.
     */
    @Override
    public String toString() {
        return "JaltaVikLocationPojo{" +
                "locationId=" + locationId +
                ", locationName='" + locationName + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                '}';
    }
}
