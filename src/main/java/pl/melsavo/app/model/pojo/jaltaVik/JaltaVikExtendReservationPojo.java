/*
 * Data for extending a booking, extending ResponsePojo: the booking id, the extension id, the new
 * end date as a string and a Double price. All of them are boxed values that stay null until set.
 */
package pl.melsavo.app.model.pojo.jaltaVik;

public class JaltaVikExtendReservationPojo extends ResponsePojo {

    private Long bookingId;
    private String dateTo;
    private Long extensionId;
    private Double price;

    public JaltaVikExtendReservationPojo() {
    }

    public Long getBookingId() {
        return bookingId;
    }

    public String getDateTo() {
        return dateTo;
    }

    public Long getExtensionId() {
        return extensionId;
    }

    public Double getPrice() {
        return price;
    }

    public void setBookingId(Long bookingId) {
        this.bookingId = bookingId;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    public void setExtensionId(Long extensionId) {
        this.extensionId = extensionId;
    }

    public void setPrice(Double price) {
        this.price = price;
    }
}
