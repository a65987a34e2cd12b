/*
 * Holds a list of day names plus start and end time strings describing when a price component
 * applies, and a ViewModel that maps lowercase English day names to short weekday labels of the
 * app locale and joins them with commas. The static accessors read the time fields directly and
 * the ViewModel returns the times through them.
 */
package pl.melsavo.app.model.pojo.galnotec.EvsTariff;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.support.LocaleUtils;

public class PriceComponentRestrictionPojo implements Serializable {
    private List<String> dayOfWeek;
    private String endTime;
    private String startTime;

    static String endTimeOf(final PriceComponentRestrictionPojo p) {
        return p.endTime;
    }

    static String startTimeOf(final PriceComponentRestrictionPojo p) {
        return p.startTime;
    }

    public List<String> getDayOfWeek() {
        return dayOfWeek;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public ViewModel getViewModel() {
        return new ViewModel(this);
    }

    public void setDayOfWeek(List<String> dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public static class ViewModel {
        PriceComponentRestrictionPojo pojo;

        public ViewModel (final PriceComponentRestrictionPojo pojo) {
            this.pojo = pojo;
        }

        public List<String> getDayOfWeek() {
            // Null and empty day lists both yield a new empty list, which callers can test with
            // isEmpty.
            if (pojo.getDayOfWeek() == null || pojo.getDayOfWeek().isEmpty()) {
                return new ArrayList<>();
            } else {
                // getShortWeekdays returns eight entries with index 0 unused and indices 1 to 7
                // for Sunday to Saturday, matching the Calendar day constants, hence sunday maps
                // to index 1.
                List<String> shortWeekdays = Arrays.asList(DateFormatSymbols.getInstance(LocaleUtils.getLocale()).getShortWeekdays());
                String[] arr = new String[pojo.getDayOfWeek().size()];
                // Prefilling with empty strings keeps the output size and order equal to the
                // input, so an unrecognised or differently cased name such as Monday leaves an
                // empty label at its position; the fixed-size list from Arrays.asList supports set
                // but not add.
                Arrays.fill(arr, "");
                List<String> stringList = Arrays.asList(arr);
                List<String> restrictionDays = pojo.getDayOfWeek();
                for (int i = 0; i < restrictionDays.size(); i++) {
                    String sd = restrictionDays.get(i);
                    // A null day entry makes the switch throw NullPointerException.
                    switch (sd) {
                        // Holiday is shown as the literal text weekend, which is not localized.
                        case "holiday":
                            stringList.set(i, "weekend");
                            break;
                        case "sunday":
                            stringList.set(i, shortWeekdays.get(1));
                            break;
                        case "monday":
                            stringList.set(i, shortWeekdays.get(2));
                            break;
                        case "tuesday":
                            stringList.set(i, shortWeekdays.get(3));
                            break;
                        case "wednesday":
                            stringList.set(i, shortWeekdays.get ( 4));
                            break;
                        case "thursday":
                            stringList.set(i, shortWeekdays.get ( 5));
                            break;
                        case "friday":
                            stringList.set(i, shortWeekdays.get ( 6));
                            break;
                        case "saturday":
                            stringList.set(i, shortWeekdays.get ( 7));
                            break;
                    }
                }
                // For example, [monday, friday] under an English locale gives [Mon, Fri].
                return stringList;
            }
        }

        public String getDaysOfWeekAsString() {
            StringBuilder b = new StringBuilder();
            if (!getDayOfWeek().isEmpty()) {
                for (String d : getDayOfWeek()) {
                    b.append(d).append(", ");
                }
                // Removes the comma of the final separator but keeps the trailing space, so [Mon,
                // Fri] builds "Mon, Fri, " and returns "Mon, Fri ". Each getDayOfWeek call
                // rebuilds the label list, so it is built twice here.
                b.deleteCharAt(b.length()-2);
            }
            return b.toString();
        }

        public String getEndTime() {
            return PriceComponentRestrictionPojo.endTimeOf(pojo);
        }

        public String getStartTime() {
            return PriceComponentRestrictionPojo.startTimeOf(pojo);
        }
    }
}
