/*
 * Renders Settings items into rows of a caller-chosen layout, each with an optional icon, a title
 * and a subtitle. A ViewHolder is created once per inflated row and kept in the row's tag, so
 * recycled rows skip the view lookups. showIcon is fixed at construction and applies to every row.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.Settings;

/**
 * Adapter použitý pre zobrazenie nastavení v zozname.
 */
public class SettingsAdapter extends ArrayAdapter {
    private final Context context;
    private final int layoutResId;
    private final boolean showIcon;

    public SettingsAdapter(Context context, int layoutResourceId, List objects, boolean showIcon) {
        super(context, layoutResourceId, objects);

        this.context = context;
        layoutResId = layoutResourceId;
        this.showIcon = showIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        // The cast requires the backing list to hold only Settings objects.
        Settings currentItem = (Settings) getItem(position);

        if (row == null) {

            // Get layout from xml.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
            // Inflated with a null parent, so the row is not attached and no parent is used for
            // its layout parameters.
            row = inflater.inflate(layoutResId, null);
            holder = new ViewHolder();

            // Get all fields and assign them to ViewHolder.
            holder.icon = row.findViewById(R.id.row_image);
            holder.title = row.findViewById(R.id.title);
            holder.message = row.findViewById(R.id.message);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        if (showIcon) {
            // Set data.
            holder.icon.setBackgroundResource(currentItem.getIconId());
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than hidden, so the icon takes no space in the row.
            holder.icon.setVisibility(View.GONE);
        }

        holder.title.setText(currentItem.getTitle());
        holder.message.setText(currentItem.getSubTitle());

        return row;
    }

    /* package */ static class ViewHolder {
        /**
         * The three fields cache one row's child views, found once when the row is inflated.
         */
        ImageView icon;
        TextView title;
        TextView message;
    }
}
