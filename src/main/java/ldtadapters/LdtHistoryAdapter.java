/*
 * Turns history entries into list rows. Each row is built from one LDTTicket: the entry itself, or
 * the first ticket of a group. That ticket's active state picks the row layout. Its names and
 * purchase time fill the rows, and the third line shows the price or, for a group, the ticket
 * count.
 */
package ldtadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.support.MoneyFormat;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicketContainer;

/**
 * Long-distance history: one row per single ticket (LDTTicket) or ticket group
 * (LDTTicketContainer), newest first as the accessor sorted them. Active tickets use the active
 * row layout.
 */
public class LdtHistoryAdapter extends BaseAdapter {
    private final Context context;
    /**
     * A raw list holding LDTTicket and LDTTicketContainer objects; any other type fails the cast
     * in getView.
     */
    private final List tickets;

    public LdtHistoryAdapter(Context context, List tickets) {
        this.context = context;
        // A copy: the accessor's list is emptied in place when the history is cleared.
        this.tickets = new java.util.ArrayList(tickets);
    }

    @Override
    public int getCount() {
        return tickets.size();
    }

    @Override
    public Object getItem(int position) {
        return tickets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Example: from "A" through "B" to "C" gives "A - B - C"; a null or empty through name gives
     * "A - C".
     */
    private static String route(LDTTicket ticket) {
        if (ticket.getThroughName() == null || ticket.getThroughName().isEmpty()) {
            return ticket.getFromName() + " - " + ticket.getDestName();
        }
        return ticket.getFromName() + " - " + ticket.getThroughName() + " - " + ticket.getDestName();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        // A group is shown by its first ticket.
        LDTTicket ticket = item instanceof LDTTicketContainer ? ((LDTTicketContainer) item).getTickets()[0] : (LDTTicket) item;
        // A group gets the active layout only when its first ticket is active and valid.
        int layout = ticket.isActiveAndValid() ? R.layout.list_item_public_transport_history_active : R.layout.list_item_public_transport_history;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        TextView firstLine = view.findViewById(R.id.item_first_line);
        TextView secondLine = view.findViewById(R.id.item_second_line);
        TextView thirdLine = view.findViewById(R.id.item_third_line);

        secondLine.setText(ticket.getName() + " " + ticket.getPurchaseTime());
        if (item instanceof LDTTicketContainer) {
            firstLine.setText(context.getString(R.string.group_ticket_header) + " " + route(ticket));
            // Groups show their ticket count in place of a price.
            thirdLine.setText(context.getString(R.string.group_ticket_amount_header, ((LDTTicketContainer) item).getTickets().length));
        } else {
            firstLine.setText(route(ticket));
            thirdLine.setText(MoneyFormat.formatCents(ticket.getPrice()));
        }
        return view;
    }
}
