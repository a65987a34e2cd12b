/*
 * Supplies a fixed array of caption strings to an adapter-backed view, one item per caption, each
 * shown in the caption text of a grid item layout; positions double as item ids.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import pl.melsavo.app.R;

public class DialogKeyAdapter extends BaseAdapter {

    private Context context;
    private String[] captions;


    public DialogKeyAdapter(Context context, String[] captions) {
        this.context = context;
        this.captions = captions;
    }

    @Override
    public String getItem(int position) {
        return captions[position];
    }


    @Override
    public int getCount() {
        return captions.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so no reused row can
        // carry an earlier caption.
        View view = LayoutInflater.from(context).inflate(R.layout.grid_item_dialog_key, parent, false);
        TextView text = view.findViewById(R.id.item_caption);
        text.setText(getItem(position));

        return view;
    }


}
