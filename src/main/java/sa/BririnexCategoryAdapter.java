/*
 * Backs a list with an array of categories, one built-in single-line row each. Each row shows the
 * category's getName rather than the text the base adapter would put there.
 */
package sa;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import pl.melsavo.app.model.pojo.bririnex.BririnexCategory;

/**
 * One row per category of a visitor-tax provider, showing its name.
 */
public class BririnexCategoryAdapter extends ArrayAdapter<BririnexCategory> {

    public BririnexCategoryAdapter(Context context, BririnexCategory[] categories) {
        super(context, android.R.layout.simple_list_item_1, categories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the simple_list_item_1 row and fills its text1. That
        // text is then replaced with the category name.
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return view;
    }
}
