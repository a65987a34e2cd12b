/*
 * Builds the label and value rows that describe an active reservation in a list adapter. The rows
 * are location, box number and start date, followed by cost and end times, which come from a
 * pending extension when one exists and otherwise from the reservation itself, and then any price
 * rows. The id getters tell the adapter which layout to use and which views show each row's name
 * and value, and the third line is unused.
 */
package pl.melsavo.app.fragments.jaltaVik.activeTicket;

import android.content.Context;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import jaltavik.JaltaVikFormat;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikExtendReservationPojo;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikLocationPojo;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikPricePojo;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikReservationEntityPojo;
import pl.melsavo.app.view.adapters.jaltavik.ListViewModel;

public class ActiveTicketViewModel implements ListViewModel
{

    /**
     * Shared formatter that turns Date fields into API date-time text before
     * JaltaVikFormat.Formatter reshapes it.
     */
    private final static DateFormat dateFormat = JaltaVikFormat.ApiDates.dateTimeFormat;

    private JaltaVikReservationEntityPojo reservation;
    private JaltaVikLocationPojo location;
    /**
     * When this is non-null, getItems shows the extension's cost and end time instead of the
     * reservation's expected end.
     */
    private JaltaVikExtendReservationPojo extension;
    private JaltaVikPricePojo price;
    private Context context;

    public ActiveTicketViewModel(JaltaVikExtendReservationPojo extension, JaltaVikReservationEntityPojo reservation, JaltaVikLocationPojo location, Context context)
    {
        this.reservation = reservation;
        this.location = location;
        this.extension = extension;

        this.context = context;
    }

    @Override
    public List getItems(Context context)
    {
        List list = new ArrayList();

        // Each row's id is the list size before the row is added, so ids follow display order:
        // location 0, number 1, start date 2.
        list.add(new Item(context.getString(R.string.jaltavik_location), location.getLocationName(), (long) list.size()));
        list.add(new Item(context.getString(R.string.jaltavik_number), JaltaVikFormat.Formatter.boxLabel(reservation.getNummer(), false), (long) list.size()));
        list.add(new Item(context.getString(R.string.jaltavik_start_date), JaltaVikFormat.Formatter.formatTime(dateFormat.format(reservation.getStartDate())), (long) list.size()));

        // With an extension and an end date this branch adds rows 3 to 5, giving six rows in all;
        // without an end date it gives five.
        if (extension != null)
        {
            list.add(new Item(context.getString(R.string.jaltavik_new_cost), JaltaVikFormat.Formatter.formatPrice(extension.getPrice()), (long) list.size()));
            // The end date is shown only when set, and it is formatted by dateFormat alone,
            // without formatTime.
            if (reservation.getEndDate() != null)
                list.add(new Item(context.getString(R.string.jaltavik_end_date), dateFormat.format(reservation.getEndDate()), (long) list.size()));
            // extension.getDateTo() goes straight to formatTime, without passing through
            // dateFormat first.
            list.add(new Item(context.getString(R.string.jaltavik_expected_end_date), JaltaVikFormat.Formatter.formatTime(extension.getDateTo()), (long) list.size()));
        } else
        {
            if (reservation.getEndDate() != null)
                list.add(new Item(context.getString(R.string.jaltavik_end_date), dateFormat.format(reservation.getEndDate()), (long) list.size()));
            list.add(new Item(context.getString(R.string.jaltavik_expected_end_date), JaltaVikFormat.Formatter.formatTime(dateFormat.format(reservation.getExpectedEndDate())), (long) list.size()));

        }

        // Price rows are appended after the fixed rows and keep whatever ids price.getItems
        // assigns.
        if (price != null)
        {
            list.addAll(price.getItems(context));
        }

        return list;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.list_item_mobike_price_info;
    }

    @Override
    public Integer getFirstLineTextViewId()
    {
        return R.id.item_first_line1;
    }

    @Override
    public Integer getSecondLineTextViewId()
    {
        // Each row's value is written to item_third_line2.
        return R.id.item_third_line2;
    }

    @Override
    public Integer getThirdLineTextViewId()
    {
        // Returns null, which matches Item.getThirdLineText, so no row fills a third line.
        return null;
    }

    /**
     * Inner, non-static row class; every instance keeps a reference to the view model that created
     * it.
     */
    public class Item implements ListViewModel.Item
    {

        Long id;
        String value;
        String name;

        public Item(String name, String value, Long id)
        {
            this.name = name;
            this.value = value;
            this.id = id;
        }

        @Override
        public List getChildren()
        {
            // Rows are leaves: each call returns a new empty list, and the Context arguments are
            // ignored.
            return new ArrayList<>();
        }

        @Override
        public String getFirstLineText(Context context)
        {
            return name;
        }

        @Override
        public String getSecondLineText(Context context)
        {
            return value;
        }

        @Override
        public String getThirdLineText(Context context)
        {
            return null;
        }
    }
}
