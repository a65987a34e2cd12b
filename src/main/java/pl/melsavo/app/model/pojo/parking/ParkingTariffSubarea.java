/*
 * Holds one parking tariff subarea's settings as sent by the server: price limits, allowed
 * durations, a start and end time kept as text, option flags, option and pricing arrays, and how a
 * card number should be entered. Most accessors return fields as stored, so Integer and Boolean
 * values stay null when absent. A few substitute defaults: billing becomes 1, fee becomes 0,
 * cardNeeded becomes false and a card length of 0 becomes 16. getCardKeyboardType turns the stored
 * keyboard-type text into an Android InputType class constant for an input field.
 */
package pl.melsavo.app.model.pojo.parking;

import android.text.InputType;

import java.io.Serializable;

/**
 *
 * DTO class to represent parking tariff subarea data from server
 *
 */
public class ParkingTariffSubarea implements Serializable{

    private int id;
    private String villaProId;
    private String name;
    private String description;
    private String groupName;
    /**
     * Unlike cardNeeded, isWithNoOwnTime returns this as stored, so callers may get null.
     */
    private Boolean withNoOwnTime;
    private Integer minimumPrice;
    private Integer fee;
    private Integer minimumDuration;
    private Integer maximumDuration;
    private String startTime;
    private String endTime;
    private Integer freeTime;
    /**
     * Defaults to 1, and setBilling keeps that default for null input, so it cannot become null
     * through the setter.
     */
    private Integer billing = 1;
    private Integer maximumPrice;
    private ParkingOption[] parkingOptions;
    private ParkingPricing[] parkingPricings;
    private String taxInfo;
    private String pricingMode;
    private String cardCaption;
    /**
     * Zero, the int default, means unset; getCardMaxLength reports 16 for it.
     */
    private int cardMaxLength;
    /**
     * Raw text such as NUMERIC or ALPHANUMERIC, converted only when read through
     * getCardKeyboardType.
     */
    private String cardKeyboardType;
    private boolean hasCustomAreaId = false;
    private boolean allDay = false;
    private boolean nextDayOption = false;
    private boolean finishLaterOption = false;
    private String parkSysId;
    /**
     * Boxed, so it can be set to null; getCardNeeded treats null as false.
     */
    private Boolean cardNeeded = false;


    public Integer getBilling() {
        return billing;
    }

    public String getCardCaption() {
        return cardCaption;
    }

    /**
     * Only the exact, case-sensitive text NUMERIC gives TYPE_CLASS_NUMBER; null, ALPHANUMERIC and
     * any other value, such as numeric in lower case, give TYPE_CLASS_TEXT.
     */
    public int getCardKeyboardType() {
        if(cardKeyboardType == null)
           return InputType.TYPE_CLASS_TEXT; // default

        if (cardKeyboardType.equals("NUMERIC"))
            return InputType.TYPE_CLASS_NUMBER;
        if (cardKeyboardType.equals("ALPHANUMERIC"))
            return InputType.TYPE_CLASS_TEXT;

        return InputType.TYPE_CLASS_TEXT; // default
    }

    /**
     * A stored 0 yields 16, and any other value, negative ones included, comes back unchanged; for
     * example 8 gives 8.
     */
    public int getCardMaxLength() {

        if(cardMaxLength == 0)
            return 16; // default

        return cardMaxLength;
    }

    /**
     * The null check runs before unboxing, so null yields false instead of a NullPointerException.
     */
    public Boolean getCardNeeded() {
        return cardNeeded != null && cardNeeded;
    }

    public String getDescription() {
        return description;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * A missing fee reads as 0, so callers can add it to a price without a null check; the price
     * and duration getters give no such default and may return null.
     */
    public Integer getFee() {
        return fee == null ? 0 : fee;
    }

    public Integer getFreeTime() {
        return freeTime;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getId() {
        return id;
    }

    public Integer getMaximumDuration() {
        return maximumDuration;
    }

    public Integer getMaximumPrice() {
        return maximumPrice;
    }

    public Integer getMinimumDuration() {
        return minimumDuration;
    }

    public Integer getMinimumPrice() {
        return minimumPrice;
    }

    public String getName() {
        return name;
    }

    public String getParkSysId() {
        return parkSysId;
    }

    /**
     * Returns the stored array itself, so a caller's changes to its elements show up in this
     * object; serializing a non-null array needs ParkingOption to be Serializable as well.
     */
    public ParkingOption[] getParkingOptions() {
        return parkingOptions;
    }

    /**
     * Same as the option array: the stored array is shared, and serializing it needs
     * ParkingPricing to be Serializable.
     */
    public ParkingPricing[] getParkingPricings() {
        return parkingPricings;
    }

    public String getPricingMode() {
        return pricingMode;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTaxInfo() {
        return taxInfo;
    }

    public String getVillaProId() {
        return villaProId;
    }

    public boolean isAllday() {
        return allDay;
    }

    public boolean isFinishLaterOption() {
        return finishLaterOption;
    }

    public boolean isHasCustomAreaId() {
        return hasCustomAreaId;
    }

    public boolean isNextDayOption() {
        return nextDayOption;
    }

    public Boolean isWithNoOwnTime() {
        return withNoOwnTime;
    }

    public void setAllday(boolean allday) {
        this.allDay = allday;
    }

    /**
     * Null is replaced by 1, the value the field starts with.
     */
    public void setBilling(Integer billing) {
        this.billing = billing == null ? 1 : billing;
    }

    public void setCardCaption(String cardCaption) {
        this.cardCaption = cardCaption;
    }

    public void setCardKeyboardType(String cardKeyboardType) {
        this.cardKeyboardType = cardKeyboardType;
    }

    /**
     * Passing 0 restores the 16-character default that getCardMaxLength reports.
     */
    public void setCardMaxLength(int cardMaxLength) {
        this.cardMaxLength = cardMaxLength;
    }

    public void setCardNeeded(Boolean cardNeeded) {
        this.cardNeeded = cardNeeded;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFee(Integer fee) {
        this.fee = fee;
    }

    public void setFinishLaterOption(boolean finishLaterOption) {
        this.finishLaterOption = finishLaterOption;
    }

    public void setFreeTime(Integer freeTime) {
        this.freeTime = freeTime;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setHasCustomAreaId(boolean hasCustomAreaId) {
        this.hasCustomAreaId = hasCustomAreaId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMaximumDuration(Integer maximumDuration) {
        this.maximumDuration = maximumDuration;
    }

    public void setMaximumPrice(Integer maximumPrice) {
        this.maximumPrice = maximumPrice;
    }

    public void setMinimumDuration(Integer minimumDuration) {
        this.minimumDuration = minimumDuration;
    }

    public void setMinimumPrice(Integer minimumPrice) {
        this.minimumPrice = minimumPrice;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParkSysId(String parkSysId) {
        this.parkSysId = parkSysId;
    }

    public void setParkingOptions(ParkingOption[] parkingOptions) {
        this.parkingOptions = parkingOptions;
    }

    public void setParkingPricings(ParkingPricing[] parkingPricings) {
        this.parkingPricings = parkingPricings;
    }

    public void setPricingMode(String pricingMode) {
        this.pricingMode = pricingMode;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTaxInfo(String taxInfo) {
        this.taxInfo = taxInfo;
    }

    public void setVillaProId(String villaProId) {
        this.villaProId = villaProId;
    }

    public void setWithNoOwnTime(Boolean withNoOwnTime) {
        this.withNoOwnTime = withNoOwnTime;
    }
}
