/*
 * Adapts a raw list of parking area elements for a list widget, showing each element's base name
 * in one text line. Rows are recycled: the first inflation stores the looked-up label in a holder
 * set as the view's tag, and later calls reuse that holder without searching the layout again.
 */
package adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.parking.ParkingAreaListElement;

public class ParkingAreaAdapter extends BaseAdapter {
    private Context context;
    /**
     * Raw list; every entry is cast to ParkingAreaListElement on access, so an entry of any other
     * type throws ClassCastException.
     */
    private List areas;

    public ParkingAreaAdapter(Context context, List areas) {
        this.context = context;
        this.areas = areas;
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public ParkingAreaListElement getItem(int p) {
        return (ParkingAreaListElement)areas.get(p);
    }

    @Override
    public long getItemId(int p) {
        // Row ids come from the element's own id, not from its position.
        return ((ParkingAreaListElement)areas.get(p)).getId();
    }

    @Override
    public View getView(int p, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.list_item_parking_provider, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView)convertView.findViewById(R.id.item_third_line);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        ParkingAreaListElement element = (ParkingAreaListElement)areas.get(p);
        holder.label.setText(element.getBasename());
        return convertView;
    }

    /**
     * Caches the label view per row so a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView label;
    }
}
