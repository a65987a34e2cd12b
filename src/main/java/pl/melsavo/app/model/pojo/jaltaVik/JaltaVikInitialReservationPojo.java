/*
 * Reservation data returned as a ResponsePojo: a box id, a booking id, a price and a nummer
 * string. All of them are boxed or reference values that stay null until set.
 */
package pl.melsavo.app.model.pojo.jaltaVik;

public class JaltaVikInitialReservationPojo extends ResponsePojo {

    private Long boxId;
    private Long bookingId;
    private Double price;
    private String nummer;

    public JaltaVikInitialReservationPojo() {
    }

    public Long getBookingId() {
        return bookingId;
    }

    public Long getBoxId() {
        return boxId;
    }

    public String getNummer() {
        return nummer;
    }

    public Double getPrice() {
        return price;
    }

    public void setBookingId(Long bookingId) {
        this.bookingId = bookingId;
    }

    public void setBoxId(Long boxId) {
        this.boxId = boxId;
    }

    public void setNummer(String nummer) {
        this.nummer = nummer;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * Lists all four fields and wraps nummer in single quotes, so a missing nummer prints as
     * 'null' and an empty one as ''.
     */
    @Override
    public String toString() {
        return "JaltaVikInitialReservationPojo{" +
                "boxId=" + boxId +
                ", bookingId=" + bookingId +
                ", price=" + price +
                ", nummer='" + nummer + '\'' +
                '}';
    }
}
