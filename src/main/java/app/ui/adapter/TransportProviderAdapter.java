/*
 * Lists transport providers by name, reusing recycled row views through a ViewHolder. Each
 * provider's own id is reported as the item id. The raw list must hold only TransportProvider
 * objects, since getItem, getItemId and getView all cast its elements.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.publictransport.TransportProvider;

public class TransportProviderAdapter extends BaseAdapter {
    private Context context;
    private List providers;

    public TransportProviderAdapter(Context context, List providers) {
        this.context = context;
        this.providers = providers;
    }

    @Override // android.widget.Adapter
    public TransportProvider getItem(int position) {
        return (TransportProvider) this.providers.get(position);
    }

    @Override // android.widget.BaseAdapter
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.providers.size();
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        // Returns the provider's id rather than the position.
        return ((TransportProvider) this.providers.get(position)).getId();
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its label looked up once. Recycled rows take the label from
        // the holder stored as the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_public_transport_provider, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.item_third_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.label.setText(((TransportProvider) this.providers.get(position)).getName());
        return convertView;
    }

    /**
     * Caches the label view so a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView label;

        ViewHolder() {
        }
    }
}
