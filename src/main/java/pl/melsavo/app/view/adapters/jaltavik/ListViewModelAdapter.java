/*
 * Adapts a ListViewModel to a ListView: the constructor captures the layout id and fetches the
 * item list once, and getView fills each row's three optional lines from the item at that
 * position. attachTo and attachListView create a fresh ListView bound to this adapter and make it
 * the sole child of the given container.
 */
package pl.melsavo.app.view.adapters.jaltavik;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class ListViewModelAdapter extends BaseAdapter {

  private Context context;
  private int layoutId;
  private ListViewModel viewModel;
  /**
   * Fetched once in the constructor; getCount and getItem read this list as it stands.
   */
  private List items;

  public ListViewModelAdapter(Context context, ListViewModel viewModel) {
    this.context = context;
    this.layoutId = viewModel.getLayoutId();
    this.viewModel = viewModel;
    this.items = viewModel.getItems(context);
  }

  /**
   * Each element must implement ListViewModel.Item, or this cast throws.
   */
  @Override
  public ListViewModel.Item getItem(int position) {
    return (ListViewModel.Item) this.items.get(position);
  }

  public void attachTo(ViewGroup container) {
    attachListView(container, true);
  }

  /**
   * Removes all existing children of the container first; when no item is clickable the dividers
   * are removed by nulling them and setting their height to 0.
   */
  public void attachListView(ViewGroup container, Boolean existsClickableItem) {
    ListView lv = new ListView(this.context);
    if (!existsClickableItem) {
      lv.setDivider(null);
      lv.setDividerHeight(0);
    }

    container.removeAllViews();
    lv.setAdapter(this);
    container.addView(
        lv,
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  @Override
  public int getCount() {
    return this.items.size();
  }

  /**
   * The row position serves as the id, so ids follow order, not item identity.
   */
  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View itemView = convertView;

    // Recycled rows reuse their view; only new rows inflate the model's layout.
    if (itemView == null) {
      itemView =
          LayoutInflater.from(this.context).inflate(this.layoutId, parent, false);
    }

    ListViewModel.Item item = getItem(position);

    {
      Integer id = this.viewModel.getFirstLineTextViewId();

      if (id != null) {
        TextView line = (TextView) itemView.findViewById(id);
        String text = item.getFirstLineText(this.context);

        // An empty or null text hides the line; the VISIBLE call in the other branch is needed
        // because a recycled row may still have it hidden from an earlier item.
        if (text == null || text.isEmpty()) {
          line.setVisibility(View.GONE);
        } else {
          line.setVisibility(View.VISIBLE);
          line.setText(text);
        }
      }
    }

    {
      Integer id = this.viewModel.getSecondLineTextViewId();

      if (id != null) {
        TextView line = (TextView) itemView.findViewById(id);
        String text = item.getSecondLineText(this.context);

        if (text == null || text.isEmpty()) {
          line.setVisibility(View.GONE);
        } else {
          line.setVisibility(View.VISIBLE);
          line.setText(text);
        }
      }
    }

    {
      Integer id = this.viewModel.getThirdLineTextViewId();

      if (id != null) {
        TextView line = (TextView) itemView.findViewById(id);
        String text = item.getThirdLineText(this.context);

        if (text == null || text.isEmpty()) {
          line.setVisibility(View.GONE);
        } else {
          line.setVisibility(View.VISIBLE);
          line.setText(text);
        }
      }
    }

    return itemView;
  }
}
