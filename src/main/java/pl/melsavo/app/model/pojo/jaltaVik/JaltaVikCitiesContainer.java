/*
 * Response extending OK holding the list of JaltaVikCityPojo entries, set by the constructor or
 * the setter and returned as the same reference.
 */
package pl.melsavo.app.model.pojo.jaltaVik;

import java.util.List;

import pl.galtaza.operation.model.OK;

public class JaltaVikCitiesContainer extends OK {

    private List<JaltaVikCityPojo> cities;

    public JaltaVikCitiesContainer() {
    }

    public List<JaltaVikCityPojo> getCities() {
        return cities;
    }

    public void setCities(List<JaltaVikCityPojo> cities) {
        this.cities = cities;
    }

    public JaltaVikCitiesContainer(List<JaltaVikCityPojo> cities) {
        this.cities = cities;
    }
}
