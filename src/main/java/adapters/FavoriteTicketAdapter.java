/*
 * Shows a mixed list of saved favorite tickets (parking, long-distance and public transport) in
 * one row layout with three text lines and a remove button. getView reuses or inflates the row,
 * then picks a bind method by the item's runtime type, and that method fills the lines from the
 * ticket's model objects. Every bind method wires the same remove flow: the button opens a yes/no
 * dialog, and approval deletes the ticket from its type's favorites store and from the shared
 * tickets list, then refreshes the list.
 */
package adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.dialogs.AlertDialogs;
import app.parking.ParkingFavorites;
import app.support.MoneyFormat;
import app.ticket.FavoriteLdtTickets;
import app.ticket2.TicketFavorites;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.ldtransport.FavoriteLDTTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTConnection;
import pl.melsavo.app.model.pojo.ldtransport.LDTLocation;
import pl.melsavo.app.model.pojo.ldtransport.LDTProvider;
import pl.melsavo.app.model.pojo.parking.FavoriteParkingTicket;
import pl.melsavo.app.model.pojo.parking.ParkingAreaListElement;
import pl.melsavo.app.model.pojo.parking.ParkingOption;
import pl.melsavo.app.model.pojo.parking.ParkingPricing;
import pl.melsavo.app.model.pojo.parking.ParkingTariffSubarea;
import pl.melsavo.app.model.pojo.publictransport.FavoritePublicTransportTicket;
import pl.melsavo.app.model.pojo.publictransport.TicketCategory;
import pl.melsavo.app.model.pojo.publictransport.TransportProvider;
import pl.melsavo.app.model.pojo.publictransport.TransportTicketDescription;

public class FavoriteTicketAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Holds items of the three favorite types; the constructor stores the caller's list itself, so
     * removals made here also change that list.
     */
    private List tickets = new ArrayList();

    public FavoriteTicketAdapter(Context context, List tickets) {
        this.context = context;
        this.tickets = tickets;
    }

    /**
     * Adds the prices of the first hours entries, so the total covers every hour up to the chosen
     * one; with prices 200, 300, 400 and hours 2 the result is 500. Hours of 0 or less gives 0.
     */
    private int sumPrices(int hours, ParkingPricing[] parkingPricings) {
        int result = 0;
        for (int i = 0; i < hours; i++) {
            result += parkingPricings[i].getPrice();
        }
        return result;
    }

    /**
     * Hours count from 1 and the array from 0, so hour 1 reads the first entry of hour_names.
     */
    private String hourName(int hour) {
        String[] names = context.getResources().getStringArray(R.array.hour_names);
        return names[hour - 1];
    }

    /**
     * Returns the first description in the category with a matching id, or null when none matches.
     */
    private TransportTicketDescription findTicketDescription(final TicketCategory c, final int id) {
        TransportTicketDescription result = null;
        for (TransportTicketDescription desc : c.getTransportTicketDescriptions()) {
            if (desc.getId() == id) {
                result = desc;
                break;
            }
        }
        return result;
    }

    /**
     * Each branch deletes through the store for the item's type before dropping it from the list;
     * the dialog and which arguments are unused, and the refresh runs in every case.
     */
    private void removeFavorite(Object item, DialogInterface dialog, int which) {
        if (item instanceof FavoriteParkingTicket) {
            ParkingFavorites.removeFavorite(context, (FavoriteParkingTicket) item);
            tickets.remove(item);
        } else if (item instanceof FavoriteLDTTicket) {
            FavoriteLdtTickets.removeFavorite(context, (FavoriteLDTTicket) item);
            tickets.remove(item);
        } else if (item instanceof FavoritePublicTransportTicket) {
            TicketFavorites.removeFavorite(context, (FavoritePublicTransportTicket) item);
            tickets.remove(item);
        }

        FavoriteTicketAdapter.this.notifyDataSetChanged();
    }

    /**
     * Both listeners go to the shared yes/no dialog helper together with the title and question
     * resources; the view argument is unused.
     */
    private void showRemoveConfirmation(DialogInterface.OnClickListener onOkListener, DialogInterface.OnClickListener onCancelListener, View v) {
        AlertDialogs.showTitleMessageYesNoDialog(context,
                R.string.msg_remove_favorite_ticket_title,
                R.string.msg_remove_favorite_ticket_question,
                onOkListener,
                onCancelListener);
    }

    private void bindRemoveButton(ImageButton removeFavoriteButton, final Object item) {

        // The lambda captures this item, and each rebind replaces the listener, so a recycled
        // row's button targets the ticket it currently shows.
        final DialogInterface.OnClickListener onRemoveApprove = (dialog, which) -> FavoriteTicketAdapter.this.removeFavorite(item, dialog, which);

        // The cancel listener does nothing, so declining keeps the favorite.
        final DialogInterface.OnClickListener onRemoveObject = (dialog, which) -> {
        };
        removeFavoriteButton.setOnClickListener(v -> FavoriteTicketAdapter.this.showRemoveConfirmation(onRemoveApprove, onRemoveObject, v));
    }

    private void bindLdtTicket(FavoriteLDTTicket ticket, final View rootView) {

        LDTProvider provider = ticket.getProvider();
        LDTLocation startLocation = ticket.getStartLocation();
        LDTLocation endLocation = ticket.getEndLocation();
        LDTLocation viaLocation = ticket.getViaLocation();
        LDTConnection connection = ticket.getConnection();

        String connectionName = connection.getName();
        String operatorName = provider.getName();

        TextView itemFirstLine = rootView.findViewById(R.id.item_first_line);
        itemFirstLine.setText(connectionName + "-" + operatorName);
        TextView itemSecondLine = rootView.findViewById(R.id.item_second_line);

        // Line two joins start, optional via and end names with hyphens: start A, via B, end C
        // gives "A-B-C", and without via "A-C".
        if (viaLocation == null) {
            itemSecondLine.setText(startLocation.getName() + "-" + endLocation.getName());
        } else {
            itemSecondLine.setText(startLocation.getName() + "-" + viaLocation.getName() + "-" + endLocation.getName());
        }

        TextView itemThirdLine = rootView.findViewById(R.id.item_third_line);
        itemThirdLine.setText(MoneyFormat.formatCents(connection.getPrice()));

        ImageButton removeFavoriteButton = rootView.findViewById(R.id.add_to_favorite);
        bindRemoveButton(removeFavoriteButton, ticket);
    }

    private void bindParkingTicket(FavoriteParkingTicket ticket, final View rootView) {

        ParkingAreaListElement area = ticket.getParkingAreaListElement();
        ParkingTariffSubarea tariffSubArea = ticket.getParkingTariffSubArea();
        // The stored index is clamped into the pricing array: with three pricings, -1 becomes 0
        // and 5 becomes 2.
        int pricingIndex = Math.max(ticket.getParkingPricingIndex(), 0);
        if (ticket.getParkingPricingIndex() >= tariffSubArea.getParkingPricings().length) {
            pricingIndex = tariffSubArea.getParkingPricings().length - 1;
        }
        ParkingPricing pricing = tariffSubArea.getParkingPricings()[pricingIndex];

        String areaName = area.getBasename();
        String areaTariffName = tariffSubArea.getName();

        TextView itemFirstLine = rootView.findViewById(R.id.item_first_line);
        itemFirstLine.setText(areaName);

        TextView itemSecondLine = rootView.findViewById(R.id.item_second_line);
        itemSecondLine.setText(areaTariffName);

        // The price is the running total up to the chosen pricing's hour, not that entry's own
        // price.
        String price = MoneyFormat.formatCents(sumPrices(pricing.getHour(), tariffSubArea.getParkingPricings()));

        TextView itemThirdLine = rootView.findViewById(R.id.item_third_line);
        // Any exception while building line three is caught and ignored, so the row still gets its
        // remove button.
        try {
            // Without options, line three shows the hour name and the summed price.
            if (tariffSubArea.getParkingOptions() == null) {
                itemThirdLine.setText(hourName(pricing.getHour()) + " - " + price);
            } else {
                // Options are read one past the stored pricing index, so index 0 shows option 1's
                // title and price.
                int resourceIndex = ticket.getParkingPricingIndex() + 1;
                ParkingOption option = tariffSubArea.getParkingOptions()[resourceIndex];
                String optionPrice = MoneyFormat.formatCents(option.getPrice());
                itemThirdLine.setText(option.getTitle() + " - " + optionPrice);
            }
        } catch (Exception e) {

        }

        ImageButton removeFavoriteButton = rootView.findViewById(R.id.add_to_favorite);
        bindRemoveButton(removeFavoriteButton, ticket);
    }

    private void bindPublicTransportTicket(FavoritePublicTransportTicket ticket, final View rootView) {

        TransportProvider provider = ticket.getProvider();
        final TransportTicketDescription description = findTicketDescription(ticket.getTicketCategory(), ticket.getTransportDescId());
        // When the description id is not in its category, the lines are cleared and only the
        // remove handler is attached.
        if (description == null) {
            ((TextView) rootView.findViewById(R.id.item_first_line)).setText("");
            ((TextView) rootView.findViewById(R.id.item_second_line)).setText("");
            ((TextView) rootView.findViewById(R.id.item_third_line)).setText("");
            bindRemoveButton(rootView.findViewById(R.id.add_to_favorite), ticket);
            return;
        }

        TextView itemFirstLine = rootView.findViewById(R.id.item_first_line);
        itemFirstLine.setText(description.getDescription());
        TextView itemSecondLine = rootView.findViewById(R.id.item_second_line);
        itemSecondLine.setText(provider.getName());

        TextView itemThirdLine = rootView.findViewById(R.id.item_third_line);
        itemThirdLine.setText(MoneyFormat.formatCents(description.getPrice()));

        ImageButton removeFavoriteButton = rootView.findViewById(R.id.add_to_favorite);
        bindRemoveButton(removeFavoriteButton, ticket);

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

        // Ids are positions, so they shift when a favorite is removed.
        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // Every bind path sets the first two lines and the remove listener, which lets a recycled
        // row be rebound in place.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_favorite_ticket, parent, false);
        }

        // Items of any other type leave the row as inflated or recycled.
        if (getItem(position) instanceof FavoriteParkingTicket) {
            bindParkingTicket((FavoriteParkingTicket) getItem(position), view);
        } else if (getItem(position) instanceof FavoriteLDTTicket) {
            bindLdtTicket((FavoriteLDTTicket) getItem(position), view);
        } else if (getItem(position) instanceof FavoritePublicTransportTicket) {
            bindPublicTransportTicket((FavoritePublicTransportTicket) getItem(position), view);
        }
        return view;

    }
}
