/*
 * Carries one charging session's record (times, consumption, duration, price and a status string)
 * and tests that string against the status constants. Status values are compared with equals, so
 * the case must match exactly.
 */
package pl.melsavo.app.model.pojo.galnotec;

import java.io.Serializable;

public class ChargingStatusPojo implements Serializable {
    /**
     * Known values for status. Only CHARGING and FAIL have their own checks here, and
     * ChargingStatusContainer.isInProcess also uses WAITING_FOR_PLUG.
     */
    public static final String STATUS_COMPLETED = "COMPLETED";
    public static final String STATUS_FAIL = "FAIL";
    public static final String STATUS_CHARGING = "CHARGING";
    public static final String STATUS_WAITING_FOR_PLUG = "WAITING_FOR_PLUG";

    private String completedAt;
    /**
     * Primitive, so it reads 0.0 when never set, while the boxed fields stay null.
     */
    private double consumption;
    private Long duration;
    private Long id;
    private Integer price;
    private String startAt;
    private String status;

    public String getCompletedAt() {
        return completedAt;
    }

    public double getConsumption() {
        return consumption;
    }

    public Long getDuration() {
        return duration;
    }

    public Long getId() {
        return id;
    }

    public Integer getPrice() {
        return price;
    }

    public String getStartAt() {
        return startAt;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Calls equals on status itself, so status must be set before this is asked; the same holds
     * for isFail.
     */
    public boolean isCharging() {
        return status.equals(STATUS_CHARGING);
    }

    public boolean isFail() {
        return status.equals(STATUS_FAIL);
    }

    public void setCompletedAt(String completedAt) {
        this.completedAt = completedAt;
    }

    public void setConsumption(double consumption) {
        this.consumption = consumption;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
