/*
 * Response extending OK around one JaltaVikInitialReservationPojo, filled by the one-argument
 * constructor or the setter. toString embeds the inner object's own toString, or the text null
 * when the field is empty.
 */
package pl.melsavo.app.model.pojo.jaltaVik;

import pl.galtaza.operation.model.OK;

/**
 * Wraps one initial reservation under the getJaltaVikAvailable name.
 */
public class JaltaVikInitialReservationContainer extends OK {

    private JaltaVikInitialReservationPojo jaltaVikInitialReservation;

    public JaltaVikInitialReservationContainer() {
    }

    public JaltaVikInitialReservationPojo getJaltaVikAvailable() {
        return jaltaVikInitialReservation;
    }

    public void setJaltaVikAvailable(JaltaVikInitialReservationPojo jaltaVikInitialReservation) {
        this.jaltaVikInitialReservation = jaltaVikInitialReservation;
    }

    @Override
    public String toString() {
        return "JaltaVikInitialReservationContainer{" +
                "jaltaVikInitialReservation=" + jaltaVikInitialReservation +
                '}';
    }

    /**
     * Stores the given reservation as is, with no null check.
     */
    public JaltaVikInitialReservationContainer(JaltaVikInitialReservationPojo jaltaVikInitialReservation) {
        this.jaltaVikInitialReservation = jaltaVikInitialReservation;
    }
}
