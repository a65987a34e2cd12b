package pl.melsavo.app.model.pojo.jaltaVik;

/**
 * Answer to a reservation confirmation: the booked reservation id.
 */
public class JaltaVikReservationPojo extends ResponsePojo {
    private Long bookingId;

    public JaltaVikReservationPojo() {
    }

    public Long getBookingId() {
        return bookingId;
    }

    public void setBookingId(Long bookingId) {
        this.bookingId = bookingId;
    }
}
