/*
 * Holds a price list (rates per minute, hour, day, week, month, year and per ticket, plus a
 * minimum usage time) and exposes it as a ListViewModel for a list adapter. getItems turns each
 * positive rate into a name/value row, taking the name from a string resource and the value from
 * JaltaVikFormat. It then always appends the minimum usage time row. The layout id methods tell
 * the adapter which layout to inflate and which view ids get the first and second line text, with
 * no view id given for a third line.
 */
package pl.melsavo.app.model.pojo.jaltaVik;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.support.MoneyFormat;

import jaltavik.JaltaVikFormat;

import pl.melsavo.app.R;
import pl.melsavo.app.view.adapters.jaltavik.ListViewModel;

public class JaltaVikPricePojo extends ResponsePojo implements ListViewModel {
    /**
     * Has no default; getItems calls toString on it, so it must be set before getItems or that
     * call throws NullPointerException.
     */
    private Long minUsageTime;
    /**
     * Rates start at 0.0 so getItems can compare them with zero and skip unset ones. If a setter
     * stores null, the unboxing in getItems throws; perYear is the one rate checked for null
     * first.
     */
    private Double perMin = 0.0;
    private Double perHour = 0.0;
    private Double perDay = 0.0;
    private Double perWeek = 0.0;
    private Double perMonth = 0.0;
    private Double perYear = 0.0;
    private Double perTicket = 0.0;

    public Long getMinUsageTime() {
        return minUsageTime;
    }

    public Double getPerDay() {
        return perDay;
    }

    public Double getPerHour() {
        return perHour;
    }

    public Double getPerMin() {
        return perMin;
    }

    public Double getPerMonth() {
        return perMonth;
    }

    public Double getPerTicket() {
        return perTicket;
    }

    public Double getPerWeek() {
        return perWeek;
    }

    public Double getPerYear() {
        return perYear;
    }


    public void setMinUsageTime(Long minUsageTime) {
        this.minUsageTime = minUsageTime;
    }


    public void setPerDay(Double perDay) {
        this.perDay = perDay;
    }


    public void setPerHour(Double perHour) {
        this.perHour = perHour;
    }


    public void setPerMin(Double perMin) {
        this.perMin = perMin;
    }


    public void setPerMonth(Double perMonth) {
        this.perMonth = perMonth;
    }


    public void setPerTicket(Double perTicket) {
        this.perTicket = perTicket;
    }


    public void setPerWeek(Double perWeek) {
        this.perWeek = perWeek;
    }

    /**
     * A single leaf row holding a name, a value and an id; getChildren returns a fresh empty list
     * and the third line text is null.
     */
    public class Item implements ListViewModel.Item {
        String name;
        String value;
        Long id;

        public Item(String name, String value, Long id) {
            this.name = name;
            this.value = value;
            this.id = id;
        }

        @Override
        public List<ListViewModel.Item> getChildren() {
            return new ArrayList<>();
        }

        @Override
        public String getFirstLineText(Context context) {
            return name;
        }

        public Long getId() {
            return id;
        }

        @Override
        public String getSecondLineText(Context context) {
            return value;
        }

        @Override
        public String getThirdLineText(Context context) {
            return null;
        }
    }


    @Override
    public List<ListViewModel.Item> getItems(Context context) {
        List<ListViewModel.Item> list = new ArrayList<>();
        MoneyFormat.currencySymbol();


        // Each row id is the list size before the add, so ids run 0, 1, 2 in display order. For
        // example, with only perHour and perDay positive they get ids 0 and 1, and the minimum
        // usage row gets 2.
        if (perMin > 0)
            list.add(new JaltaVikPricePojo.Item(context.getString(R.string.jaltavik_per_minute), JaltaVikFormat.Formatter.formatPrice(perMin), (long) list.size()));
        if (perHour > 0)
            list.add(new JaltaVikPricePojo.Item(context.getString(R.string.jaltavik_per_hour), JaltaVikFormat.Formatter.formatPrice(perHour), (long) list.size()));

        if (perDay > 0)
            list.add(new JaltaVikPricePojo.Item(context.getString(R.string.jaltavik_per_day), JaltaVikFormat.Formatter.formatPrice(perDay), (long) list.size()));
        if (perWeek > 0)
            list.add(new JaltaVikPricePojo.Item(context.getString(R.string.jaltavik_per_week), JaltaVikFormat.Formatter.formatPrice(perWeek), (long) list.size()));
        if (perMonth > 0)
            list.add(new JaltaVikPricePojo.Item(context.getString(R.string.jaltavik_per_month), JaltaVikFormat.Formatter.formatPrice(perMonth), (long) list.size()));
        if (perYear != null && perYear > 0)
            list.add(new JaltaVikPricePojo.Item(context.getString(R.string.jaltavik_per_year), JaltaVikFormat.Formatter.formatPrice(perYear), (long) list.size()));


        if (perTicket > 0)
            list.add(new JaltaVikPricePojo.Item(context.getString(R.string.jaltavik_per_ticket), JaltaVikFormat.Formatter.formatPrice(perTicket), (long) list.size()));


        // Added in every case as the last row, with minUsageTime followed by a " min" suffix; for
        // example, 15 becomes "15 min".
        list.add(new JaltaVikPricePojo.Item(context.getString(R.string.jaltavik_min_usage_time), minUsageTime.toString() + " min", (long) list.size()));
        return list;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_mobike_price_info_medium;
    }


    /**
     * No view id is given for the third line, which matches Item returning null text for it.
     */
    @Override
    public Integer getThirdLineTextViewId() {
        return null;
    }


    @Override
    public Integer getSecondLineTextViewId() {
        return R.id.item_third_line2;
    }


    @Override
    public Integer getFirstLineTextViewId() {
        return R.id.item_third_line1;
    }
}
