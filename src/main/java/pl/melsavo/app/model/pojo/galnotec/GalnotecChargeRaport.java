/*
 * Stores the outcome of one charging session for later display: site and operator text, times,
 * price, the final ChargingStatusPojo and a tariff map from EVSE to price components. Each report
 * gets a millisecond id and a day-precision timestamp when constructed. Two nested view models
 * read it: ListViewModel gives three list-row lines, and DetailsViewModel formats consumption and
 * hands the tariff map to PriceComponentViewModel.Factory for tariff text. getMock builds a filled
 * sample report.
 */
package pl.melsavo.app.model.pojo.galnotec;

import android.content.Context;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.support.RandomStrings;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.galnotec.EvsTariff.PriceComponentContainer;
import pl.melsavo.app.model.pojo.galnotec.EvsTariff.PriceComponentDataPojo;
import pl.melsavo.app.model.pojo.galnotec.EvsTariff.PriceComponentPojo;
import pl.melsavo.app.model.pojo.galnotec.EvsTariff.PriceComponentRestrictionPojo;
import pl.melsavo.app.model.pojo.galnotec.EvsTariff.PriceComponentViewModel;
import pl.galtaza.operation.model.OK;

public class GalnotecChargeRaport extends OK implements Serializable {
    /**
     * Static and shared by all reports. Its day-only pattern means timestamp and
     * getTimestampAsDate drop the time of day.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private String galnotecAddress;
    private String galnotecOperator;
    private String galnotecOperatorPhone;
    private String galnotecTitle;
    private String endTime;
    private int price;
    private String startTime;
    private ChargingStatusPojo finishedStatus;
    /**
     * Defaults to the construction time in milliseconds, so two reports made in the same
     * millisecond share an id unless setId changes one.
     */
    private Long id = new Date().getTime();
    /**
     * Set once at construction from the current day in the default time zone; no setter changes
     * it.
     */
    private String timestamp = dateFormat.format(new Date());
    /**
     * Keyed by EvsPojo, whose equality is identity, so a lookup needs the same EvsPojo instance
     * that was put in.
     */
    private Map<EvsPojo, PriceComponentContainer> tariffDescription;


    /**
     * Builds a sample report with price 2 and random text fields. It maps one AVAILABLE EVSE to a
     * single time-based price component with step size 60, restricted to two weekdays between
     * 10:00 and 20:00.
     */
    public static GalnotecChargeRaport getMock(){
        GalnotecChargeRaport galnotecChargeRaport = new GalnotecChargeRaport();
        galnotecChargeRaport.setPrice(2);
        galnotecChargeRaport.setEndTime(RandomStrings.randomString(4));
        galnotecChargeRaport.setStartTime(RandomStrings.randomString(5));
        galnotecChargeRaport.setGalnotecOperatorPhone(RandomStrings.randomString(9));
        galnotecChargeRaport.setGalnotecOperator(RandomStrings.randomString(5));
        galnotecChargeRaport.setGalnotecAddress(RandomStrings.randomString(10));
        galnotecChargeRaport.setGalnotecTitle("Success charge");

        EvsPojo evsPojo = new EvsPojo();
        evsPojo.setId("XDDD*01*02*03");
        evsPojo.setStatus(EvsPojo.STATUS_AVAILABLE);

        PriceComponentContainer priceComponentContainer = new PriceComponentContainer();

        PriceComponentDataPojo priceComponentDataPojo = new PriceComponentDataPojo();

        List<PriceComponentPojo> priceComponentPojos = new ArrayList<>();
        PriceComponentPojo priceComponentPojo = new PriceComponentPojo();
        // The component price is held as text, unlike the report's int price.
        priceComponentPojo.setPrice("12");
        priceComponentPojo.setStepSize(60);
        priceComponentPojo.setType(PriceComponentPojo.TYPE_TIME);
        priceComponentPojos.add(priceComponentPojo);


        PriceComponentRestrictionPojo priceComponentRestrictionPojo = new PriceComponentRestrictionPojo();
        priceComponentRestrictionPojo.setDayOfWeek(Arrays.asList("monday", "saturday"));
        priceComponentRestrictionPojo.setStartTime("10:00");
        priceComponentRestrictionPojo.setEndTime("20:00");

        priceComponentDataPojo.setPriceComponents(priceComponentPojos);
        priceComponentDataPojo.setRestrictions(Arrays.asList(priceComponentRestrictionPojo));

        priceComponentContainer.setPriceComponents(Arrays.asList(priceComponentDataPojo));

        HashMap<EvsPojo, PriceComponentContainer> hashMap = new HashMap<>();
        hashMap.put(evsPojo, priceComponentContainer);

        galnotecChargeRaport.setTariffDescription(hashMap);


        return galnotecChargeRaport;
    }


    public DetailsViewModel getDetailsViewModel(){
        return new DetailsViewModel(this);
    }

    public String getGalnotecAddress() {
        return galnotecAddress;
    }

    public String getGalnotecOperator() {
        return galnotecOperator;
    }

    public String getGalnotecOperatorPhone() {
        return galnotecOperatorPhone;
    }

    public String getGalnotecTitle() {
        return galnotecTitle;
    }

    public String getEndTime() {
        return endTime;
    }

    public ChargingStatusPojo getFinishedStatus() {
        return finishedStatus;
    }

    public Long getId() {
        return id;
    }

    /**
     * Fixed label, not a stored field.
     */
    public String getName() {
        return "e-Mobility";
    }

    public int getPrice() {
        return price;
    }

    public String getStartTime() {
        return startTime;
    }

    public Map<EvsPojo, PriceComponentContainer> getTariffDescription() {
        return tariffDescription;
    }

    public String getTimestamp() {
        return timestamp;
    }


    /**
     * Parses the day string back, giving midnight of that day in the default time zone. On a
     * ParseException it prints the trace and returns null, so callers must handle null.
     */
    public Date getTimestampAsDate() {
        try {
            return dateFormat.parse(getTimestamp());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The view model keeps this context and uses it for the first line's string resource.
     */
    public ListViewModel getViewModel(Context context){
        return new ListViewModel(this, context);
    }


    public void setGalnotecAddress(String galnotecAddress) {
        this.galnotecAddress = galnotecAddress;
    }

    public void setGalnotecOperator(String galnotecOperator) {
        this.galnotecOperator = galnotecOperator;
    }

    public void setGalnotecOperatorPhone(String galnotecOperatorPhone) {
        this.galnotecOperatorPhone = galnotecOperatorPhone;
    }

    public void setGalnotecTitle(String galnotecTitle) {
        this.galnotecTitle = galnotecTitle;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFinishedStatus(ChargingStatusPojo finishedStatus) {
        this.finishedStatus = finishedStatus;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTariffDescription(Map<EvsPojo, PriceComponentContainer> tariffDescription) {
        this.tariffDescription = tariffDescription;
    }



    /**
     * Gives three text lines for a list row: a fixed title, the day timestamp and the report's
     * title.
     */
    public static class ListViewModel {
        GalnotecChargeRaport report;
        Context context;

        ListViewModel(GalnotecChargeRaport report, Context context) {
            this.report = report;
            this.context = context;
        }

        public String getFirstLineString() {
            // Same title for every report, taken from a string resource.
            return context.getString(R.string.title_activity_galnotec_charge);
        }

        public String getSecondLineString() {
            return report.getTimestamp();
        }

        public String getThirdLineString() {
            return report.getGalnotecTitle();
        }
    }


    /**
     * Read-only view over one report for a details screen; most getters pass fields through
     * unchanged.
     */
    public static class DetailsViewModel{
        GalnotecChargeRaport report;

        public DetailsViewModel(GalnotecChargeRaport report){
            this.report = report;

        }

        public String getConsumption(){
            // Shows N/A when no finished status is set. Otherwise it uses three decimals in the
            // default locale plus the unit, so 12.5 becomes "12.500 kWh", or "12,500 kWh" where a
            // comma is the decimal mark.
            return report.getFinishedStatus() != null ? String.format(Locale.getDefault(), "%.3f", report.getFinishedStatus().getConsumption()) +" kWh" : "N/A";
        }

        public String getGalnotecAddress(){
            return report.getGalnotecAddress();
        }

        public String getGalnotecOperator(){
            return report.getGalnotecOperator();
        }

        public String getGalnotecOperatorPhone(){
            return report.getGalnotecOperatorPhone();
        }

        public String getGalnotecTitle(){
            return report.getGalnotecTitle();
        }


        public String getEndTime(){
            return report.getEndTime();
        }

        /**
         * Raw integer price; no unit or formatting is applied here.
         */
        public int getPrice(){
            return report.getPrice();
        }

        public String getStartTime(){
            return report.getStartTime();
        }

        /**
         * Both tariff methods pass the same map to the factory and differ only in the factory
         * method used: getTextBased here, getForRaport in the next one.
         */
        public String getTariffChargingDescription(Context context){
            PriceComponentViewModel priceComponentViewModel = new PriceComponentViewModel.Factory().getTextBased(context, report.getTariffDescription());
            return priceComponentViewModel.getText();
        }


        public String getTariffDescription(Context context){
            PriceComponentViewModel priceComponentViewModel = new PriceComponentViewModel.Factory().getForRaport(context, report.getTariffDescription());
            return priceComponentViewModel.getText();
        }

    }
}
