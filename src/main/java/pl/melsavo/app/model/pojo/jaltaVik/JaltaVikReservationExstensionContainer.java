/*
 * Wraps one reservation extension in an OK result; the no-argument constructor leaves it null, and
 * the other constructor sets it.
 */
package pl.melsavo.app.model.pojo.jaltaVik;

import pl.galtaza.operation.model.OK;

public class JaltaVikReservationExstensionContainer extends OK {
    public JaltaVikReservationExstensionContainer() {
    }

    public JaltaVikExtendReservationPojo getJaltaVikReservationExtension() {
        return reservationExtension;
    }


    public void setJaltaVikReservationExtension(JaltaVikExtendReservationPojo reservationExtension) {
        this.reservationExtension = reservationExtension;
    }

    /**
     * Package-private, so code in this package may also read or set it directly.
     */
    JaltaVikExtendReservationPojo reservationExtension;

    public JaltaVikReservationExstensionContainer(JaltaVikExtendReservationPojo reservationExtension) {
        this.reservationExtension = reservationExtension;
    }

}
