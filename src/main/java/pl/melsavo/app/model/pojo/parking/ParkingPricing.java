/*
 * Pairs an hour with a price as boxed Integers, both null until set, so callers must check for
 * null before unboxing them.
 */
package pl.melsavo.app.model.pojo.parking;

import java.io.Serializable;

public class ParkingPricing implements Serializable {

    private Integer hour;

    private Integer price;

    public Integer getHour() {
        return this.hour;
    }

    public Integer getPrice() {
        return this.price;
    }

    public void setHour(Integer hour) {
        this.hour = hour;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }
}
