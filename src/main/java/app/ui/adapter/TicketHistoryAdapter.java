/*
 * Builds a dated history list from purchased tickets and group ticket containers. The constructor
 * runs buildItems once. It fills the inherited items list with Calendar headers, each followed by
 * every ticket of that day, and records handled days in the inherited dates list. getView turns
 * each entry into a header, an ordinary row or an active row, with bindTicketView filling the
 * ticket text. isEnabled leaves headers unclickable. A container is shown through its first
 * ticket.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import app.support.MoneyFormat;
import app.support.TimeUtils;

import adapters.BaseAdapter2;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.TransportTicket;
import pl.melsavo.app.model.pojo.publictransport.TicketContainer;

public class TicketHistoryAdapter extends BaseAdapter2 {
    private final Context context;
    private List tickets;

    public TicketHistoryAdapter(Context context, List tickets) {
        this.context = context;
        this.tickets = tickets;
        // Entries are built only here, from the list as it stands at construction.
        buildItems();
    }

    // Groups tickets under a date header for each day.
    protected void buildItems() {
        Calendar currentCal;
        List list = this.tickets;
        if (list != null && list.size() > 0) {
            DateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat purchaseTimeFormatter = new SimpleDateFormat("dd.MM.yyyy hh:mm");
            // Starts at a year-1 date so the first ticket's day compares as different and opens
            // the first header.
            Calendar prevCal = new GregorianCalendar(1, 1, 1);
            for (int i = 0; i < this.tickets.size(); i++) {
                try {
                    TransportTicket t = null;
                    // A container stands in by its first ticket. Any other element leaves t null,
                    // and the resulting exception is caught below, so that element is skipped; a
                    // container with no tickets is skipped the same way.
                    if (this.tickets.get(i) instanceof TransportTicket) {
                        t = (TransportTicket) this.tickets.get(i);
                    } else if (this.tickets.get(i) instanceof TicketContainer) {
                        t = ((TicketContainer) this.tickets.get(i)).getTransportTickets()[0];
                    }
                    // A missing timestamp is parsed from the purchase time text and stored on the
                    // ticket, so later reads reuse it. Unparsable text gets
                    // TimeUtils.estimateTime() instead.
                    if (t.getTimestamp() == null) {
                        try {
                            t.setTimestamp(Long.valueOf(purchaseTimeFormatter.parse(t.getPurchaseTime()).getTime()));
                        } catch (ParseException e) {
                            t.setTimestamp(Long.valueOf(TimeUtils.estimateTime()));
                        }
                    }
                    String strDate = sdfDate.format(new Date(t.getTimestamp().longValue()));
                    currentCal = Calendar.getInstance();
                    currentCal.setTime(new Date(t.getTimestamp().longValue()));
                    // A header opens only for a day not already in dates, so each day is grouped
                    // once even when its tickets are not adjacent. For example, tickets on days A,
                    // B, A give header A, ticket 0, ticket 2, header B, ticket 1. At index 2, day
                    // A is already in dates, so nothing is added.
                    if (isDifferentDay(prevCal, currentCal) && !this.dates.contains(strDate)) {
                        // Recorded before any items are added, so the day counts as handled even
                        // if adding fails.
                        this.dates.add(strDate);
                        // A later ticket that throws is skipped; the rest of this day is still
                        // gathered.
                        try {
                            this.items.add(currentCal);
                            this.items.add(this.tickets.get(i));
                            // Scans all later tickets, not only adjacent ones, and adds each one
                            // that falls on the same day as this header.
                            for (int k = i + 1; k < this.tickets.size(); k++) {
                              try {
                                TransportTicket t2 = null;
                                if (this.tickets.get(k) instanceof TransportTicket) {
                                    t2 = (TransportTicket) this.tickets.get(k);
                                } else if (this.tickets.get(k) instanceof TicketContainer) {
                                    t2 = ((TicketContainer) this.tickets.get(k)).getTransportTickets()[0];
                                }
                                if (t2.getTimestamp() == null) {
                                    try {
                                        t2.setTimestamp(Long.valueOf(purchaseTimeFormatter.parse(t2.getPurchaseTime()).getTime()));
                                    } catch (ParseException e2) {
                                        t2.setTimestamp(Long.valueOf(TimeUtils.estimateTime()));
                                    }
                                }
                                Calendar cal2 = Calendar.getInstance();
                                cal2.setTime(new Date(t2.getTimestamp().longValue()));
                                if (isSameDay(currentCal, cal2)) {
                                    this.items.add(this.tickets.get(k));
                                }
                              } catch (Exception e5) {
                              }
                            }
                        } catch (Exception e4) {
                        }
                        // Updated only when a header opens; a skipped ticket leaves the previous
                        // header's day for the next comparison.
                        prevCal = currentCal;
                    }
                } catch (Exception e3) {
                }
            }
        }
    }

    protected View newDateHeaderView(Object item, ViewGroup parent) {
        Calendar date = (Calendar) item;
        View rendered = LayoutInflater.from(this.context).inflate(R.layout.list_item_history_date, parent, false);
        TextView dateView = (TextView) rendered.findViewById(R.id.hd_date);
        // Shows the day of month, the full month name in the default locale and the year, all from
        // the same Calendar argument.
        dateView.setText(String.format(Locale.getDefault(), "%1$te %1$tB %1$tY", date));
        return rendered;
    }

    protected View bindTicketView(Object item, View rendered) {
        TransportTicket ticket = null;
        TextView ticketName = (TextView) rendered.findViewById(R.id.item_first_line);
        TextView validIn = (TextView) rendered.findViewById(R.id.item_second_line);
        TextView tariffGroupInfo = (TextView) rendered.findViewById(R.id.item_third_line);
        if (item instanceof TransportTicket) {
            ticket = (TransportTicket) item;
            ticketName.setText(ticket.getDescription());
            // The spoken name starts with the TTS_BOUGHT_TICKET string, followed by the ticket's
            // own content description.
            ticketName.setContentDescription(this.context.getString(R.string.TTS_BOUGHT_TICKET).concat(ticket.getContentDescription()));
            // The second line uses the first of these that applies: the valid time for an active
            // ticket, the validFrom text when validFromTimestamp is set, or else the purchase
            // time.
            if (ticket.isActiveAndValid() && ticket.getValidTime() != null && !ticket.getValidTime().isEmpty()) {
                validIn.setText(ticket.getName() + " " + ticket.getValidTime());
            } else if (ticket.validFromTimestamp != 0) {
                validIn.setText(ticket.getName() + " " + ticket.validFrom);
            } else {
                validIn.setText(ticket.getName() + " " + ticket.getPurchaseTime());
            }
            tariffGroupInfo.setText(MoneyFormat.formatCents(ticket.getPrice()));
            // Screen readers hear zł wherever the formatted price shows PLN.
            tariffGroupInfo.setContentDescription(tariffGroupInfo.getText().toString().replaceAll("PLN", "zł"));
        } else if (item instanceof TicketContainer) {
            TicketContainer ticketContainer = (TicketContainer) item;
            // An empty container leaves ticket null and every text unset.
            if (ticketContainer.getTransportTickets().length > 0) {
                ticket = ticketContainer.getTransportTickets()[0];
                ticketName.setText(this.context.getString(R.string.group_ticket_header));
                if (ticket.validFromTimestamp != 0) {
                    validIn.setText(ticket.getName() + " " + ticket.validFrom);
                } else {
                    validIn.setText(ticket.getName() + " " + ticket.getPurchaseTime());
                }
                // Instead of a price, the third line shows the ticket count through a formatted
                // string resource.
                tariffGroupInfo.setText(this.context.getString(R.string.group_ticket_amount_header, Integer.valueOf(ticketContainer.getTransportTickets().length)));
            }
        }
        if (ticket != null && ticket.isActiveAndValid()) {
            // Style 1 is Typeface.BOLD. For an active ticket, each line is bolded and keeps the
            // third line's font family.
            ticketName.setTypeface(tariffGroupInfo.getTypeface(), 1);
            validIn.setTypeface(tariffGroupInfo.getTypeface(), 1);
            tariffGroupInfo.setTypeface(tariffGroupInfo.getTypeface(), 1);
        }
        return rendered;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        View rendered;
        Object data = this.items.get(position);
        if (data instanceof TransportTicket) {
            // Active tickets, and containers whose first ticket is active, use the active row
            // layout; everything else falls through.
            if (((TransportTicket) data).isActiveAndValid()) {
                return bindTicketView(data, LayoutInflater.from(this.context).inflate(R.layout.list_item_public_transport_history_active, parent, false));
            }
        } else if ((data instanceof TicketContainer) && ((TicketContainer) data).getTransportTickets()[0].isActiveAndValid()) {
            return bindTicketView(data, LayoutInflater.from(this.context).inflate(R.layout.list_item_public_transport_history_active, parent, false));
        }
        if (!(data instanceof TransportTicket) && !(data instanceof TicketContainer)) {
            if (data instanceof Calendar) {
                rendered = newDateHeaderView(data, parent);
            } else {
                // An entry of any other type yields a null view.
                rendered = null;
            }
        } else {
            rendered = LayoutInflater.from(this.context).inflate(R.layout.list_item_public_transport_history, parent, false);
            rendered = bindTicketView(data, rendered);
        }
        return rendered;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only ticket and container rows are enabled, so date headers cannot be selected.
        return getItem(position) instanceof TransportTicket ? true : getItem(position) instanceof TicketContainer;
    }
}
