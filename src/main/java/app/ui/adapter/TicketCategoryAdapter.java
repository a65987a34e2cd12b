/*
 * Lists ticket categories by name from a fixed array. The item id is the position, and each row's
 * only text is the category name.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.publictransport.TicketCategory;

public class TicketCategoryAdapter extends BaseAdapter {
    TicketCategory[] categories;
    private final Context context;

    public TicketCategoryAdapter(Context context, TicketCategory[] categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override // android.widget.Adapter
    public TicketCategory getItem(int position) {
        // Position must lie within the array, else ArrayIndexOutOfBoundsException is thrown.
        return this.categories[position];
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.categories.length;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(this.context).inflate(R.layout.list_item_public_transport_category, parent, false);
        // The name goes into the layout's item_third_line view.
        TextView primary = (TextView) view.findViewById(R.id.item_third_line);
        primary.setText(getItem(position).getName());
        return view;
    }
}
