/*
 * Mutable holder for a city, a service provider id and a subarea name, created through the
 * implicit no-arg constructor and filled by setters.
 */
package pl.melsavo.app.model.pojo.parking;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class CurrentZoneAndServiceProvider extends OK implements Serializable {
    private City city;
    /**
     * The provider id and the subarea are both held as strings rather than numbers, and nothing
     * here validates them.
     */
    private String serviceProviderId;
    private String subarea;


    public City getCity() {
        return city;
    }

    public String getServiceProviderId() {
        return serviceProviderId;
    }

    public String getSubarea() {
        return subarea;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public void setServiceProviderId(String serviceProviderId) {
        this.serviceProviderId = serviceProviderId;
    }

    public void setSubarea(String subarea) {
        this.subarea = subarea;
    }
}
