/*
 * Lists plain subarea name strings, one per row, with each name in the row's single text view and
 * the position used as the item id.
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

public class StringSubareaAdapter extends BaseAdapter {

    private final Context context;
    private List names;

    public StringSubareaAdapter(Context context, List names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public String getItem(int index) {
        // names is a raw list; each entry must be a String or the cast throws.
        return (String)names.get(index);
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Inflates a new row on every call and ignores the recycled view passed in.
        View view2 = LayoutInflater.from(this.context).inflate(R.layout.list_item_parking_subarea, viewGroup, false);
        TextView textWidget = (TextView)view2.findViewById(R.id.item_third_line);
        textWidget.setText(getItem(position));

        return view2;
    }
}
