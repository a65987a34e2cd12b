/*
 * Turns a ticket list into one flat list where each day header is followed by the tickets valid
 * from that day, then draws each entry as a date row or a ticket row. The constructor reads the
 * estimated current time and builds the grouped list right away, and createTicketView compares
 * each ticket with that time.
 */
package app.bririnex.history;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import adapters.BaseAdapter2;

import app.support.TimeUtils;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.bririnex.BririnexTicket;

/**
 * Flattens tickets into one list of day headers (Calendar), each followed by that day's tickets
 * (BririnexTicket). getView and isEnabled dispatch on these two types.
 */
public class BririnexHistoryAdapter extends BaseAdapter2 {

    private final Context context;
    private List tickets;

    public BririnexHistoryAdapter(Context context, List tickets) {
        this.context = context;
        this.tickets = tickets;
        // Must be set before any row is built, since createTicketView compares each ticket's
        // validTo timestamp with it.
        this.now = new Date(TimeUtils.estimateTime());

        buildGroups();
    }

    protected void buildGroups() {
        if (tickets == null || tickets.size() <= 0) {
            return;
        }

        // Placeholder day in year 1, used as the first comparison point for isAfter and replaced
        // by each newly grouped day.
        Calendar currentDate = new GregorianCalendar(1, 1, 1);
        Calendar lastDate;

        for (int i = 0; i < tickets.size(); ++i) {
            // Any exception for a ticket, such as a failed cast, skips only that ticket without a
            // trace; the inner scan drops failing tickets the same way.
            try {
                BririnexTicket ticket = (BririnexTicket) tickets.get(i);
                lastDate = TimeUtils.parseDate(ticket.getValidFrom(), "yyyy-MM-dd");

                // A header opens once per validFrom string. Example: with input A, B, C, where A
                // and C share a day, the result is header, A, C, header, B, provided isAfter
                // accepts both days. C is then skipped, since its day is already in dates.
                if (isAfter(currentDate, lastDate) && !dates.contains(ticket.getValidFrom())) {
                    dates.add(ticket.getValidFrom());

                    try {
                        items.add(lastDate);
                        items.add(ticket);

                        // Compares parsed days, not raw strings, and looks only at later tickets,
                        // so every same-day ticket lands right after the first one.
                        for (int j = i + 1; j < tickets.size(); ++j) {
                            try {
                                BririnexTicket tmpTicket = (BririnexTicket) tickets.get(j);

                                if (isSameDay(lastDate, TimeUtils.parseDate(tmpTicket.getValidFrom(), "yyyy-MM-dd"))) {
                                    items.add(tmpTicket);
                                }
                            } catch (Exception ignored) { }
                        }
                    } catch (Exception ignored) { }

                    currentDate = lastDate;
                }
            } catch (Exception ignored) { }
        }
    }

    protected View createDateView(Object date, ViewGroup parent) {
        Calendar cal = (Calendar) date;

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.list_item_history_date, parent, false);

        TextView tDate = (TextView) v.findViewById(R.id.hd_date);
        // Formats the day of month without padding, the full month name in the device locale and
        // the year, all from the one Calendar argument.
        tDate.setText(String.format(Locale.getDefault(), "%1$te %1$tB %1$tY", cal));

        return v;
    }

    protected View createTicketView(Object obj, ViewGroup parent) {
        BririnexTicket ticket = (BririnexTicket) obj;

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.list_item_bririnex, parent, false);

        TextView firstLine = v.findViewById(R.id.item_first_line);
        firstLine.setText(ticket.getBririnexName());
        TextView secondLine = v.findViewById(R.id.item_second_line);
        secondLine.setText(ticket.getBririnexCategoryName());

        // A ticket whose validTo timestamp is later than now gets a rotating icon and bold text; a
        // missing timestamp keeps the plain style.
        if (ticket.getValidToTimestamp() != null
                && new Date(ticket.getValidToTimestamp()).after(now)) {
            ImageView icon = v.findViewById(R.id.item_icon);
            icon.setAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_active_ticket_icon));
            firstLine.setTypeface(firstLine.getTypeface(), Typeface.BOLD);
            secondLine.setTypeface(secondLine.getTypeface(), Typeface.BOLD);
        }

        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only ticket entries are enabled, so day headers can't be selected.
        return getItem(position) instanceof BririnexTicket;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items.get(position) instanceof BririnexTicket) {
            return createTicketView(items.get(position), parent);
        }

        else if (items.get(position) instanceof Calendar) {
            return createDateView(items.get(position), parent);
        }

        return null;
    }
}
