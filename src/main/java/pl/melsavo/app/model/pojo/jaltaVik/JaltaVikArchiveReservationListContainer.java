/*
 * Response extending OK that wraps a list of archived reservation entities. The accessors named
 * getJaltaVikCities and setJaltaVikCities read and replace this list, storing and returning the
 * same reference with no copy.
 */
package pl.melsavo.app.model.pojo.jaltaVik;

import java.util.List;

import pl.galtaza.operation.model.OK;

public class JaltaVikArchiveReservationListContainer extends OK {

    private List<JaltaVikReservationEntityPojo> archiveReservations;

    public JaltaVikArchiveReservationListContainer() {
    }

    public List<JaltaVikReservationEntityPojo> getJaltaVikCities() {
        return archiveReservations;
    }

    public void setJaltaVikCities(List<JaltaVikReservationEntityPojo> archiveReservations) {
        this.archiveReservations = archiveReservations;
    }

    public JaltaVikArchiveReservationListContainer(List<JaltaVikReservationEntityPojo> archiveReservations) {
        this.archiveReservations = archiveReservations;
    }
}
