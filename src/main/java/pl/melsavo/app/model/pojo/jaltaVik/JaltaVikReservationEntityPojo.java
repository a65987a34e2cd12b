/*
 * Represents one reservation (ids, price, start, end and expected end dates, a nummer label) and
 * serves as a leaf row in a ListViewModel list. The is* methods compare the dates with the current
 * time on every call. The list-text methods show the location or box label, the start and the end.
 * It is Serializable, so whenever parentLocation is set, its type must also be serializable for
 * the object to be written out.
 */
package pl.melsavo.app.model.pojo.jaltaVik;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jaltavik.JaltaVikFormat;

import pl.melsavo.app.view.adapters.jaltavik.ListViewModel;

public class JaltaVikReservationEntityPojo implements ListViewModel.Item, Serializable {

    private Long id;
    private Long locationId;
    private Long price;
    private Date startDate;
    private Date endDate;
    private Date expectedEndDate;
    private String nummer;
    /**
     * Public and assigned from outside; when non-null it supplies the first line text instead of
     * the box label.
     */
    public JaltaVikLocationPojo parentLocation;

    public Date getEndDate() {
        return endDate;
    }

    public Date getExpectedEndDate() {
        return expectedEndDate;
    }

    public Long getId() {
        return id;
    }

    public Long getLocationId() {
        return locationId;
    }

    public String getNummer() {
        return nummer;
    }

    public Long getPrice() {
        return price;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setExpectedEndDate(Date expectedEndDate) {
        this.expectedEndDate = expectedEndDate;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public void setNummer(String nummer) {
        this.nummer = nummer;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * Needs a non-null startDate; after() is strict, so a start equal to the current millisecond
     * is not in the future.
     */
    public boolean isStartsInFuture() {
        Date date = new Date();
        return startDate.after(date);
    }

    /**
     * Uses endDate when set, otherwise expectedEndDate. It is valid when now lies strictly between
     * the start and that date, or equals either one to the millisecond; startDate and the chosen
     * end date are expected to be non-null.
     */
    public boolean isValid() {
        Date date = new Date();
        Date checkDate = endDate == null ? expectedEndDate : endDate;
        return (startDate.before(date) && checkDate.after(date)) || startDate.equals(date) || checkDate.equals(date);
    }

    /**
     * Uses the same end-date choice as isValid, and is true only when that date is strictly after
     * now.
     */
    public boolean isEndsInFuture() {
        Date date = new Date();

        Date checkDate = endDate == null ? expectedEndDate : endDate;
        return checkDate.after(date);
    }

    /**
     * Prefers expectedEndDate, the reverse of the validity checks, which prefer endDate; when both
     * are set, this shows the expected end.
     */
    private String getEndDateString() {
        if (expectedEndDate != null)
            return JaltaVikFormat.Formatter.dateTimeFormat.format(expectedEndDate);
        else
            return JaltaVikFormat.Formatter.dateTimeFormat.format(endDate);
    }

    @Override
    public List<ListViewModel.Item> getChildren() {
        return new ArrayList<>();
    }

    @Override
    public String getFirstLineText(Context context) {
        if (parentLocation != null)
            return parentLocation.getFirstLineText(context);
        else
            return JaltaVikFormat.Formatter.boxLabel(nummer, false);
    }

    /**
     * Falls back to the literal "N/A" when no start date is set.
     */
    @Override
    public String getSecondLineText(Context context) {
        if (startDate != null)
            return JaltaVikFormat.Formatter.dateTimeFormat.format(startDate);
        else
            return "N/A";
    }

    @Override
    public String getThirdLineText(Context context) {
        return getEndDateString();
    }
}
