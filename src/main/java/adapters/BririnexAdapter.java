package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import app.support.MoneyFormat;

import pl.melsavo.app.model.pojo.bririnex.Bririnex;

/**
 * One row per visitor-tax ticket kind: its name and price per person.
 */
public class BririnexAdapter extends ArrayAdapter<Bririnex> {

    public BririnexAdapter(Context context, List<Bririnex> kurtaxes) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, kurtaxes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Bririnex bririnex = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(bririnex.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(MoneyFormat.formatCents(bririnex.getPrice()));
        return view;
    }
}
