package adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Line numbers (or cities) offered for a ticket field. getAllItems always returns the full list
 * given at creation, while setItems narrows what the field currently suggests.
 */
public class TicketSpinnerAdapter extends ArrayAdapter<String> {

    private final List<String> allItems;

    public TicketSpinnerAdapter(Context context, int resource, String[] items) {
        super(context, resource, new ArrayList<>(Arrays.asList(items)));
        this.allItems = Arrays.asList(items);
    }

    public List<String> getAllItems() {
        return allItems;
    }

    public void setItems(List<String> items) {
        clear();
        addAll(items);
    }
}
