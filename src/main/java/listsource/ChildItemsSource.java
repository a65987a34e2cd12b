package listsource;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.melsavo.app.R;
import pl.melsavo.app.view.adapters.jaltavik.ListViewModel;

/**
 * A ListViewModel over a given list of items (e.g. an item's children), shown as plain
 * three-line rows. A null list shows no rows.
 */
public abstract class ChildItemsSource implements ListViewModel {
    private final List items;

    public ChildItemsSource(List items) {
        this.items = items != null ? items : new ArrayList();
    }

    @Override
    public List getItems(Context c) {
        return items;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_jaltavik_entry;
    }

    @Override
    public Integer getFirstLineTextViewId() {
        return R.id.item_first_line1;
    }

    @Override
    public Integer getSecondLineTextViewId() {
        return R.id.item_third_line1;
    }

    @Override
    public Integer getThirdLineTextViewId() {
        return R.id.item_third_line2;
    }
}
