package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.callback.ValueCompletionCallback;
import app.support.MoneyFormat;
import app.ticket.FavoriteLdtTickets;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.ldtransport.FavoriteLDTTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTConnection;
import pl.melsavo.app.model.pojo.ldtransport.LDTLocation;
import pl.melsavo.app.model.pojo.ldtransport.LDTProvider;

/**
 * One row per long-distance connection: name, provider, price and a favourite checkbox. The
 * favourite key is built from the current provider, stations and the row's connection.
 */
public class ConnectionListAdapter extends BaseAdapter {
    private final Context context;
    private final LDTConnection[] connections;
    private final LDTProvider provider;
    private final LDTLocation startLocation;
    private final LDTLocation endLocation;
    private final LDTLocation viaLocation;

    public ConnectionListAdapter(Context context, LDTConnection[] connections, LDTProvider provider,
                                 LDTLocation startLocation, LDTLocation endLocation, LDTLocation viaLocation) {
        this.context = context;
        this.connections = connections;
        this.provider = provider;
        this.startLocation = startLocation;
        this.endLocation = endLocation;
        this.viaLocation = viaLocation;
    }

    @Override
    public int getCount() {
        return connections.length;
    }

    @Override
    public LDTConnection getItem(int position) {
        return connections[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_ldt_connection, parent, false);
        LDTConnection connection = getItem(position);
        ((TextView) view.findViewById(R.id.item_first_line)).setText(connection.getName());
        ((TextView) view.findViewById(R.id.item_second_line)).setText(provider.getName());
        ((TextView) view.findViewById(R.id.item_third_line)).setText(MoneyFormat.formatCents(connection.getPrice()));

        final CheckBox favorite = view.findViewById(R.id.add_to_favorite);
        final FavoriteLDTTicket ticket = new FavoriteLDTTicket(provider, startLocation, endLocation, viaLocation, connection);
        // The state is restored before the listener is attached, so it stores nothing.
        favorite.setChecked(FavoriteLdtTickets.isFavorite(context, ticket));
        favorite.setOnCheckedChangeListener((button, checked) -> {
            if (!checked) {
                FavoriteLdtTickets.removeFavorite(context, ticket);
                return;
            }
            FavoriteLdtTickets.addFavorite(context, ticket, new ValueCompletionCallback() {
                @Override
                public void onComplete() {
                    // The ticket could not be stored.
                    favorite.setChecked(false);
                }

                @Override
                public void onSuccess(Object value) {
                }
            });
        });
        return view;
    }
}
