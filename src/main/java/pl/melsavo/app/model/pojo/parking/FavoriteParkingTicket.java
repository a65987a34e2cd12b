/*
 * Stores a chosen parking area, tariff subarea and pricing index, plus an optional picker
 * duration, maximum price, and start and end dates. It derives a string key from the area, subarea
 * and index. The three constructors fill progressively more fields, and anything not passed keeps
 * its default. Unlike the response classes, it does not extend OK.
 */
package pl.melsavo.app.model.pojo.parking;

import java.io.Serializable;
import java.util.Date;

public class FavoriteParkingTicket implements Serializable {

    private Date endTicket;

    private int mParkingPricingIndex;

    private ParkingAreaListElement mParkingAreaListElement;

    private ParkingTariffSubarea mParkingTariffSubArea;

    /**
     * Stays 0 unless it is passed to the five- or seven-argument constructor or set later.
     */
    private int mTicketDurationFromTimePicker = 0;

    /**
     * Stays -1 unless a longer constructor or the setter supplies a value.
     */
    private long mMaxPriceFromPicker = -1L;

    /**
     * No constructor sets this field, so it is -1 until setParkingTariffId is called.
     */
    private int parkingTariffId = -1;
    /**
     * startTicket and endTicket are assigned only by the seven-argument constructor and have no
     * setters, so they are null for the other two constructors.
     */
    private Date startTicket;


    /**
     * Shortest form: leaves duration 0, maximum price -1, tariff id -1 and both dates null.
     */
    public FavoriteParkingTicket(ParkingAreaListElement mParkingAreaListElement, ParkingTariffSubarea mParkingTariffSubArea, int mParkingPricingIndex) {
        this.mParkingAreaListElement = mParkingAreaListElement;
        this.mParkingPricingIndex = mParkingPricingIndex;
        this.mParkingTariffSubArea = mParkingTariffSubArea;
    }

    public FavoriteParkingTicket(ParkingAreaListElement mParkingAreaListElement,
                                 ParkingTariffSubarea mParkingTariffSubArea,
                                 int mParkingPricingIndex, int mTicketDurationFromTimePicker, long mMaxPriceFromPicker) {
        this.mParkingAreaListElement = mParkingAreaListElement;
        this.mParkingPricingIndex = mParkingPricingIndex;
        this.mParkingTariffSubArea = mParkingTariffSubArea;
        this.mTicketDurationFromTimePicker = mTicketDurationFromTimePicker;
        this.mMaxPriceFromPicker = mMaxPriceFromPicker;

    }

    public FavoriteParkingTicket(ParkingAreaListElement mParkingAreaListElement,
                                 ParkingTariffSubarea mParkingTariffSubArea,
                                 int mParkingPricingIndex, int mTicketDurationFromTimePicker,
                                 long mMaxPriceFromPicker, Date startTicket, Date endTicket) {
        this.mParkingAreaListElement = mParkingAreaListElement;
        this.mParkingPricingIndex = mParkingPricingIndex;
        this.mParkingTariffSubArea = mParkingTariffSubArea;
        this.mTicketDurationFromTimePicker = mTicketDurationFromTimePicker;
        this.mMaxPriceFromPicker = mMaxPriceFromPicker;
        this.startTicket = startTicket;
        this.endTicket = endTicket;

    }

    public Date getEndTicket() {
        return endTicket;
    }

    public ParkingAreaListElement getParkingAreaListElement() {
        return mParkingAreaListElement;
    }

    public int getParkingPricingIndex() {
        return mParkingPricingIndex;
    }

    public int getParkingTariffId() {
        return parkingTariffId;
    }

    public ParkingTariffSubarea getParkingTariffSubArea() {
        return mParkingTariffSubArea;
    }

    /**
     * Joins the area id, subarea id and pricing index with underscores and appends v2; for area 5,
     * subarea 12 and index 0 the result is 5_12_0_v2. Both area and subarea must be non-null. The
     * key ignores duration, price and dates, so two favorites that differ only in those produce
     * the same key.
     */
    public String getPrefix() {
        return getParkingAreaListElement().getId() + "_"
                + getParkingTariffSubArea().getId() + "_"
                + getParkingPricingIndex() + "_"
                + "v2";

    }

    public Date getStartTicket() {
        return startTicket;
    }

    public long getmMaxPriceFromPicker() {
        return mMaxPriceFromPicker;
    }

    public int getmTicketDurationFromTimePicker() {
        return mTicketDurationFromTimePicker;
    }

    public void setParkingAreaListElement(ParkingAreaListElement mParkingAreaListElement) {
        this.mParkingAreaListElement = mParkingAreaListElement;
    }

    public void setParkingPricingIndex(int mParkingPricingIndex) {
        this.mParkingPricingIndex = mParkingPricingIndex;
    }

    public void setParkingTariffId(int parkingTariffId) {
        this.parkingTariffId = parkingTariffId;
    }

    public void setParkingTariffSubArea(ParkingTariffSubarea mParkingTariffSubArea) {
        this.mParkingTariffSubArea = mParkingTariffSubArea;
    }

    public void setmMaxPriceFromPicker(long mMaxPriceFromPicker) {
        this.mMaxPriceFromPicker = mMaxPriceFromPicker;
    }

    public void setmTicketDurationFromTimePicker(int mTicketDurationFromTimePicker) {
        this.mTicketDurationFromTimePicker = mTicketDurationFromTimePicker;
    }
}
