/*
 * Represents a city as a ListViewModel item whose children are its locations. getChildren copies
 * the locations into a new item list. The second line shows a localized label followed by the
 * location count, and the third line is empty. attachChildrenToParent has to run after locations
 * are set, so that each location's parentCity points back to this city.
 */
package pl.melsavo.app.model.pojo.jaltaVik;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.melsavo.app.R;
import pl.melsavo.app.view.adapters.jaltavik.ListViewModel;

public class JaltaVikCityPojo implements ListViewModel.Item {

    private Long cityId;
    private String cityName;

    private List<JaltaVikLocationPojo> locations;

    public JaltaVikCityPojo() {
    }

    /**
     * Needs a non-null locations list, otherwise iterator() throws NullPointerException; calling
     * it again just reassigns the same parent.
     */
    public void attachChildrenToParent() {
        Iterator<JaltaVikLocationPojo> itt = getLocations().iterator();

        while (itt.hasNext()) {
            itt.next().parentCity = this;
        }
    }

    @Override
    public List<ListViewModel.Item> getChildren() {
        // A new list on every call, so changing it does not alter locations; a null locations list
        // makes addAll throw.
        List<ListViewModel.Item> ints = new ArrayList<>();

        ints.addAll(locations);

        return ints;
    }

    public Long getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    @Override
    public String getFirstLineText(Context c) {
        return cityName;
    }

    public Long getId() {
        return getCityId();
    }

    public List<JaltaVikLocationPojo> getLocations() {
        return locations;
    }

    @Override
    public String getSecondLineText(Context c) {
        // Example: with three locations this gives the localized label, a space, then "3".
        return c.getString(R.string.jaltavik_locations) + " " + locations.size();
    }

    @Override
    public String getThirdLineText(Context c) {
        return "";
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setLocations(List<JaltaVikLocationPojo> locations) {
        this.locations = locations;
    }
}
