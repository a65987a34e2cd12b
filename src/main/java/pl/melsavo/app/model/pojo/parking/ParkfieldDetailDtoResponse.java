/*
 * Holds payment detail values: the amount to pay and the total as ints; from, to, remaining time
 * and payment timeout as longs; and ticket and transaction strings. Each field has a getter and a
 * setter.
 */
package pl.melsavo.app.model.pojo.parking;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class ParkfieldDetailDtoResponse extends OK implements Serializable {
    /**
     * amountToPay, amountTotal, from, leftTime, paymentTimeout and to are public, so they can be
     * read or changed without going through the accessors; ticket and transaction are private.
     */
    public int amountToPay;
    public int amountTotal;
    public long from;
    public long leftTime;
    public long paymentTimeout;
    /**
     * No conversion or validation happens here; the numeric values are stored exactly as whoever
     * fills them provides.
     */
    private String ticket;
    public long to;
    private String transaction;

    public int getAmountToPay() {
        return this.amountToPay;
    }

    public int getAmountTotal() {
        return this.amountTotal;
    }

    public long getFrom() {
        return this.from;
    }

    public long getLeftTime() {
        return this.leftTime;
    }

    public long getPaymentTimeout() {
        return this.paymentTimeout;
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

    public void setAmountToPay(int amountToPay) {
        this.amountToPay = amountToPay;
    }

    public void setAmountTotal(int amountTotal) {
        this.amountTotal = amountTotal;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }

    public void setPaymentTimeout(long paymentTimeout) {
        this.paymentTimeout = paymentTimeout;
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
