/*
 * Backs a list of long-distance transport entries held in a plain array whose elements may be
 * providers, locations or connections. getView inflates one of two row layouts chosen by
 * getItemViewType and shows the entry's name through a ViewHolder kept in the view's tag. Clicks
 * are routed through onItemClick to the abstract onItemSelected, which a subclass implements to
 * receive the raw array element.
 */
package pl.melsavo.app.view.adapters.ldt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.Serializable;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.ldtransport.LDTConnection;
import pl.melsavo.app.model.pojo.ldtransport.LDTLocation;
import pl.melsavo.app.model.pojo.ldtransport.LDTProvider;

public abstract class LDTGroupAdapter extends BaseAdapter
    implements AdapterView.OnItemClickListener, Serializable {

  private static final long serialVersionUID = 1L;
  private Context context;
  private Object[] ldtItems;
  /**
   * When set, it overrides each row's own item in choosing the view type, so every row gets the
   * same layout.
   */
  private LDTProvider selectedServiceProvider;

  public LDTGroupAdapter(Context context, Object[] ldtItems) {
    this.ldtItems = ldtItems;
    this.context = context;
  }

  public void setSelectedServiceProvider(LDTProvider serviceProvider) {
    this.selectedServiceProvider = serviceProvider;
  }

  @Override
  public int getCount() {
    return this.ldtItems.length;
  }

  @Override
  public Object getItem(int position) {
    return this.ldtItems[position];
  }

  /**
   * The id returned is the element's hashCode; the type checks above it do not change the result.
   */
  @Override
  public long getItemId(int position) {
    Object actualItem = getItem(position);

    if (actualItem instanceof LDTProvider) {
      ((LDTProvider) actualItem).getId();
    } else if (actualItem instanceof LDTLocation) {
      ((LDTLocation) actualItem).getId();
    } else if (actualItem instanceof LDTConnection) {
      ((LDTConnection) actualItem).getId();
    }
    return this.ldtItems[position].hashCode();
  }

  /**
   * Example: with a selected provider whose id is 4, every position returns 1; with none selected,
   * only provider rows whose own id is 4 return 1, and all other rows return 0.
   */
  @Override
  public int getItemViewType(int position) {
    Object item = this.ldtItems[position];
    if (this.selectedServiceProvider != null) {
      item = this.selectedServiceProvider;
    }

    if (item instanceof LDTProvider) {
      if (((LDTProvider) item).getId() == 4)
      {
        return 1;
      }
    }

    // The returned type selects the row layout that getView inflates.
    return 0;
  }

  /**
   * Must cover both values getItemViewType returns so that ListView recycles rows per layout.
   */
  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View itemView = convertView;
    ViewHolder holder;
    // Names always come from the array element, even when the selected provider decided the
    // layout.
    Object item = this.ldtItems[position];

    if (itemView == null) {
      int id = getItemViewType(position) == 1
          ? R.layout.list_item_ldt_providers_bus : R.layout.list_item_ldt_providers;
      LayoutInflater inflater = LayoutInflater.from(this.context);
      itemView = inflater.inflate(id, parent, false);

      holder = new ViewHolder(itemView);
      itemView.setTag(holder);
    } else {
      holder = (ViewHolder) itemView.getTag();
    }
    // Elements of any other type show an empty title.
    String ldtItemName = "";

    if (item instanceof LDTProvider) {
      ldtItemName = ((LDTProvider) item).getName();
    } else if (item instanceof LDTLocation) {
      ldtItemName = ((LDTLocation) item).getName();
    } else if (item instanceof LDTConnection) {
      ldtItemName = ((LDTConnection) item).getName();
    }

    holder.titleView.setText(ldtItemName);

    return itemView;
  }

  /**
   * Forwards the raw array element at the clicked position, without a cast, to the subclass.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    onItemSelected(this.ldtItems[position]);
  }

  public abstract void onItemSelected(Object item);

  /**
   * Caches the title TextView so recycled rows skip the lookup; both row layouts must contain
   * item_third_line.
   */
  private static class ViewHolder {
    TextView titleView;

    public ViewHolder(View parent) {
      this.titleView = (TextView) parent.findViewById(R.id.item_third_line);
    }
  }
}
