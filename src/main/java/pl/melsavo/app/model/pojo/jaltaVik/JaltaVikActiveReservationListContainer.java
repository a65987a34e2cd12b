/*
 * Response extending OK that wraps a list of active reservation entities. The accessors named
 * getJaltaVikCities and setJaltaVikCities read and replace this reservation list, returning or
 * storing the same reference.
 */
package pl.melsavo.app.model.pojo.jaltaVik;

import java.util.List;

import pl.galtaza.operation.model.OK;

public class JaltaVikActiveReservationListContainer extends OK {

    private List<JaltaVikReservationEntityPojo> activeReservations;

    public JaltaVikActiveReservationListContainer() {
    }

    public List<JaltaVikReservationEntityPojo> getJaltaVikCities() {
        return activeReservations;
    }

    public void setJaltaVikCities(List<JaltaVikReservationEntityPojo> activeReservations) {
        this.activeReservations = activeReservations;
    }

    public JaltaVikActiveReservationListContainer(List<JaltaVikReservationEntityPojo> activeReservations) {
        this.activeReservations = activeReservations;
    }
}
