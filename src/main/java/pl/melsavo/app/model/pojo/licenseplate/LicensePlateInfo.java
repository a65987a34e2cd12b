/*
 * Carries the parking details for one license plate: duration, start time, expected end time and
 * transaction time as strings, plus price, state, transaction id and whether it is paid. Each
 * field is read and written through a plain getter and setter.
 */
package pl.melsavo.app.model.pojo.licenseplate;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class LicensePlateInfo extends OK implements Serializable {
    private int duration;
    /**
     * The time values are kept as text, and nothing here parses or checks them.
     */
    private String expectedEndTime;
    private String licensePlate;
    /**
     * Starts false, so a record counts as unpaid until setPaid(true) is called.
     */
    private boolean paid = false;
    /**
     * Boxed, so price and transactionId can be null when never set, unlike duration, which
     * defaults to 0.
     */
    private Long price;
    private String startTime;
    private String state;
    private Long transactionId;
    private String transactionTime;

    public LicensePlateInfo() {
    }

    public int getDuration() {
        return this.duration;
    }

    public String getExpectedEndTime() {
        return this.expectedEndTime;
    }

    public String getLicensePlate() {
        return this.licensePlate;
    }

    public Long getPrice() {
        return this.price;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public String getState() {
        return this.state;
    }

    public Long getTransactionId() {
        return this.transactionId;
    }

    public String getTransactionTime() {
        return this.transactionTime;
    }

    public boolean isPaid() {
        return this.paid;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setExpectedEndTime(String expectedEndTime) {
        this.expectedEndTime = expectedEndTime;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTransactionId(Long transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }
}
