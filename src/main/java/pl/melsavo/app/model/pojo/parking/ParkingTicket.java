/*
 * Represents one parking ticket and exposes it through the Ticket interface as type PARKING, with
 * getName and getServiceProviderName both returning basicName. Validity bounds are stored as
 * yyyy-MM-dd HH:mm:ss text and parsed again on every call of getExpirationDate or
 * getValidationDate. The Calendar setters write that same pattern back. The display getters and
 * getExtendedTime build on those parsed calendars with the pattern dd.MM.yy HH:mm:ss, and isActive
 * compares the parsed expiry with TimeUtils.estimateTime.
 */
package pl.melsavo.app.model.pojo.parking;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import app.support.MoneyFormat;
import app.support.TimeUtils;

import pl.melsavo.app.model.pojo.Ticket;
import pl.galtaza.operation.model.OK;

/**
 * DTO representation of a parking ticket.
 */
public class ParkingTicket extends OK implements Serializable, Ticket {

    /**
     * Fixed stream identifier for Java serialization, so serialized tickets stay readable across
     * builds as long as the fields remain compatible.
     */
    static final long serialVersionUID = 4978753989388028049L;
    /**
     * Shared pattern for both stored date strings; the Calendar setters and getValidationDate use
     * this instance as it is, in the JVM default zone.
     */
    private static final SimpleDateFormat EXTERNAL_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String basicName;
    private Integer duration;
    private int feePrice;
    private Long id;
    private String licensePlatte;
    private Long parkingTariffId;
    private Long price;
    private Long subareaId;
    private String userInfoMessage;
    /**
     * Both validity bounds are kept as yyyy-MM-dd HH:mm:ss text and parsed on every read;
     * validFromDate is read in the default zone and validToDate as Europe/Warsaw time.
     */
    private String validFromDate;
    private String validToDate;
    private boolean ticketSuccesfullyConcluded = false;
    private boolean notification = false;
    private ParkingBufferContainer mParkingBufferContainer = null;

    public String getBasicName() {
        return basicName;
    }

    public Integer getDuration() {
        return duration;
    }

    @Override
    public Calendar getExpirationDate() {
        // A copy of the shared formatter is given the zone, so other parses and formats in this
        // class keep the default zone.
        DateFormat format = (DateFormat) EXTERNAL_FORMATTER.clone();
        format.setTimeZone(TimeZone.getTimeZone("Europe/Warsaw"));
        Date date = null;
        try {
            date = format.parse(validToDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar timeZone = Calendar.getInstance(TimeZone.getTimeZone("Europe/Warsaw"));
        timeZone.setTime(date);
        return timeZone;
    }

    /**
     * Copies the parsed expiry instant into a default-zone Calendar, adds the given minutes and
     * formats the result. For example, an expiry of 10:30:00 with time 45 gives 11:15:00, and a
     * negative time moves it earlier.
     */
    public String getExtendedTime(int time) {
        Calendar resultDate = Calendar.getInstance();

        resultDate.setTime(getExpirationDate().getTime());

        resultDate.add(Calendar.MINUTE, time);

        return TimeUtils.formatCalendar(resultDate, "dd.MM.yy HH:mm:ss");
    }

    public int getFeePrice() {
        return feePrice;
    }

    public String getFormattedExpirationDate() {
        return TimeUtils.formatCalendar(getExpirationDate(), "dd.MM.yy HH:mm:ss");
    }

    public String getFormattedPrice() {
        return MoneyFormat.formatCents(price);
    }

    public String getFormattedValidFromDate() {
        return TimeUtils.formatCalendar(getValidationDate(), "dd.MM.yy HH:mm:ss");
    }

    @Override
    public long getId() {
        return this.id;
    }

    public String getLicensePlate() {
        return licensePlatte;
    }

    @Override
    public String getName() {
        return basicName;
    }

    public Long getParkingTariffId() {
        return parkingTariffId;
    }

    public Long getPrice() {
        return price;
    }

    @Override
    public String getServiceProviderName() {
        return basicName;
    }

    public Long getSubareaId() {
        return subareaId;
    }

    /**
     * Builds the text form of id by string concatenation, so an unset id yields the text null here
     * instead of an exception.
     */
    @Override
    public String getTicketId() {
        return "" + this.id;
    }

    @Override
    public Type getType() {
        return Type.PARKING;
    }

    public String getUserInfoMessage() {
        return userInfoMessage;
    }

    public String getValidFromDate() {
        return validFromDate;
    }

    public String getValidToDate() {
        return validToDate;
    }

    /**
     * Returns the ticket valid from time.
     *
     * @return ticket validation time.
     */
    @Override
    public Calendar getValidationDate() {
        DateFormat format = EXTERNAL_FORMATTER;
        Date date = null;
        try {
            date = format.parse(validFromDate);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            return null;
        }
        // The result Calendar uses the default zone, the same zone the text was parsed in.
        Calendar timeZone = Calendar.getInstance();
        timeZone.setTime(date);
        return timeZone;
    }

    public ParkingBufferContainer getmParkingBufferContainer() {
        return mParkingBufferContainer;
    }

    @Override
    public boolean isActive() {
        // The ticket is active while the expiry instant lies strictly after the millisecond time
        // that TimeUtils.estimateTime returns; at equal instants it already counts as inactive.
        return new Date(getExpirationDate().getTimeInMillis()).after(new Date(TimeUtils.estimateTime()));
    }

    public boolean isNotification() {
        return notification;
    }

    public boolean isTicketSuccesfullyConcluded() {
        return ticketSuccesfullyConcluded;
    }

    public void setBasicName(String basicName) {
        this.basicName = basicName;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    /**
     * Sets the chosen expiration date.
     *
     * @param expirationDate The ticket expiration date.
     */
    public void setExpirationDate(Calendar expirationDate) {
        // Formats with the shared formatter in the default zone. The String overload and
        // setValidToDate store text unchecked, so that text must already follow yyyy-MM-dd
        // HH:mm:ss for getExpirationDate to parse it.
        this.validToDate = EXTERNAL_FORMATTER.format(expirationDate.getTime());
    }

    public void setExpirationDate(String expirationDate) {
        this.validToDate = expirationDate;
    }

    public void setFeePrice(int feePrice) {
        this.feePrice = feePrice;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLicensePlate(String licensePlatte) {
        this.licensePlatte = licensePlatte;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public void setParkingBufferContainer(ParkingBufferContainer mParkingBufferContainer) {
        this.mParkingBufferContainer = mParkingBufferContainer;
    }

    public void setParkingTariffId(Long parkingTariffId) {
        this.parkingTariffId = parkingTariffId;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public void setSubareaId(Long subareaId) {
        this.subareaId = subareaId;
    }

    public void setTicketSuccesfullyConcluded(boolean ticketSuccesfullyConcluded) {
        this.ticketSuccesfullyConcluded = ticketSuccesfullyConcluded;
    }

    public void setUserInfoMessage(String userInfoMessage) {
        this.userInfoMessage = userInfoMessage;
    }

    public void setValidFromDate(String validFromDate) {
        this.validFromDate = validFromDate;
    }

    public void setValidToDate(String validToDate) {
        this.validToDate = validToDate;
    }

    /**
     * Sets the chosen validation date.
     *
     * @param validationDate The ticket validation date.
     */
    public void setValidationDate(Calendar validationDate) {
        // Uses the same pattern and zone as getValidationDate, so a Calendar stored here reads
        // back as the same instant, to the second.
        this.validFromDate = EXTERNAL_FORMATTER.format(validationDate.getTime());
    }

    public void setValidationDate(String validationDate) {
        this.validFromDate = validationDate;
    }
}
