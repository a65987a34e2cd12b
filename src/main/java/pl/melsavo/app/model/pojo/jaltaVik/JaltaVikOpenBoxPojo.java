/*
 * Response data extending ResponsePojo that carries a booking id and an open box id. Both are
 * boxed Longs that stay null until set.
 */
package pl.melsavo.app.model.pojo.jaltaVik;

public class JaltaVikOpenBoxPojo extends ResponsePojo {
    private Long bookingId;
    private Long openBoxId;

    public JaltaVikOpenBoxPojo() {
    }

    public Long getBookingId() {
        return bookingId;
    }

    public Long getOpenBoxId() {
        return openBoxId;
    }

    public void setBookingId(Long bookingId) {
        this.bookingId = bookingId;
    }

    public void setOpenBoxId(Long openBoxId) {
        this.openBoxId = openBoxId;
    }
}
