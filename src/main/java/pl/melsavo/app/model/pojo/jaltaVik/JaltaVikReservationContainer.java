/*
 * Wraps a single reservation in an OK result; getBookBox and setBookBox read and replace it, and
 * the no-argument constructor leaves it null until set.
 */
package pl.melsavo.app.model.pojo.jaltaVik;

import pl.galtaza.operation.model.OK;

public class JaltaVikReservationContainer extends OK {
    private JaltaVikReservationPojo reservation;

    public JaltaVikReservationContainer(JaltaVikReservationPojo reservation) {
        this.reservation = reservation;
    }

    public JaltaVikReservationContainer() {
    }

    public JaltaVikReservationPojo getBookBox() {
        return reservation;
    }


    public void setBookBox(JaltaVikReservationPojo reservation) {
        this.reservation = reservation;
    }
}
