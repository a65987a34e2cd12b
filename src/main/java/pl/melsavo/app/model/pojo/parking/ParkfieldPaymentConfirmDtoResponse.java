/*
 * Holds a payment confirmation: from, to and remaining time as longs, plus ticket and transaction
 * strings. All fields are private, with plain getters and setters.
 */
package pl.melsavo.app.model.pojo.parking;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class ParkfieldPaymentConfirmDtoResponse extends OK implements Serializable {
    /**
     * Has the same time and reference fields as the detail response but no amounts or payment
     * timeout, and here every field is private.
     */
    private long from;
    private long leftTime;
    private String ticket;
    private long to;
    private String transaction;

    public long getFrom() {
        return this.from;
    }

    public long getLeftTime() {
        return this.leftTime;
    }

    public String getTicket() {
        return this.ticket;
    }

    public long getTo() {
        return this.to;
    }

    public String getTransaction() {
        return this.transaction;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setTo(long to) {
        this.to = to;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }
}
