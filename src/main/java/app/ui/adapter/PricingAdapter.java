/*
 * Backs a list of one category's ticket descriptions for a single transport provider. Each row
 * shows the description, the provider name and the price, plus a favorite checkbox. The checkbox
 * state is read from and written to TicketFavorites through the context. Positions index straight
 * into the category's description array, which getCount and getItem both read.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.support.MoneyFormat;
import app.ticket2.TicketFavorites;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.publictransport.FavoritePublicTransportTicket;
import pl.melsavo.app.model.pojo.publictransport.TicketCategory;
import pl.melsavo.app.model.pojo.publictransport.TransportProvider;
import pl.melsavo.app.model.pojo.publictransport.TransportTariff;
import pl.melsavo.app.model.pojo.publictransport.TransportTicketDescription;

public class PricingAdapter extends BaseAdapter {
    TicketCategory category;
    private final Context context;
    TransportProvider provider;
    TransportTariff tariff;

    public PricingAdapter(Context context, TicketCategory category, TransportProvider provider, TransportTariff strefa) {
        this.context = context;
        this.category = category;
        this.provider = provider;
        this.tariff = strefa;
    }

    @Override // android.widget.Adapter
    public TransportTicketDescription getItem(int position) {
        return this.category.getTransportTicketDescriptions()[position];
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.category.getTransportTicketDescriptions().length;
    }

    private boolean updateFavoriteCheckBox(CheckBox cb, FavoritePublicTransportTicket ft) {
        // Sets the box from the stored favorites and returns that same state.
        if (TicketFavorites.isFavorite(this.context, ft)) {
            cb.setChecked(true);
            return true;
        }
        cb.setChecked(false);
        return false;
    }

    private void onFavoriteToggled(FavoritePublicTransportTicket ft, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            TicketFavorites.addFavorite(this.context, ft);
            return;
        }
        TicketFavorites.removeFavorite(this.context, ft);
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so listeners are set on a fresh view and never
        // carry over from another position.
        View view = LayoutInflater.from(this.context).inflate(R.layout.list_item_public_transport_pricing, parent, false);
        TransportTicketDescription ticketDesc = getItem(position);
        TextView ticketName = (TextView) view.findViewById(R.id.item_first_line);
        TextView providerName = (TextView) view.findViewById(R.id.item_second_line);
        TextView ticketPrice = (TextView) view.findViewById(R.id.item_third_line);
        ticketName.setText(ticketDesc.getDescription());
        ticketName.setContentDescription(ticketDesc.getContentDescription());
        providerName.setText(this.provider.getName());
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so screen readers skip the provider name.
        providerName.setImportantForAccessibility(2);
        ticketPrice.setText(MoneyFormat.formatCents(ticketDesc.getPrice()));
        // Any PLN in the formatted price is read aloud as zł by screen readers.
        ticketPrice.setContentDescription(ticketPrice.getText().toString().replaceAll("PLN", "zł"));
        CheckBox checkBoxFavorite = (CheckBox) view.findViewById(R.id.add_to_favorite);
        // Identifies the favorite by provider, category and description id.
        FavoritePublicTransportTicket ft = new FavoritePublicTransportTicket(this.provider, this.category, ticketDesc.getId());
        // The box is set before the listener is attached, so this initial setChecked does not fire
        // onFavoriteToggled and rewrite the stored favorites.
        updateFavoriteCheckBox(checkBoxFavorite, ft);
        checkBoxFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override // android.widget.CompoundButton.OnCheckedChangeListener
            public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                PricingAdapter.this.onFavoriteToggled(ft, compoundButton, z);
            }
        });
        view.findViewById(R.id.action_favorite_id).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view2) {
                // Tapping the favorite area clicks the checkbox, which toggles it and so goes
                // through the listener above.
                checkBoxFavorite.performClick();
            }
        });
        return view;
    }
}
