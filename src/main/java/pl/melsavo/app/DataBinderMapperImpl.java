/*
 * Resolves data-binding classes for five layouts: a static table turns each layout resource id
 * into a small local number, getDataBinder switches on that number and checks the root view's tag
 * before constructing the matching binding, and getLayoutId maps such tags back to resource ids.
 * Layouts outside the table yield null or 0, and collectDependencies adds the base adapters mapper
 * so its bindings are resolved too.
 */
package pl.melsavo.app;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.ItemCardBindingImpl;
import app.binding.ItemGalnotecSocketBindingImpl;
import app.binding.NewCardBindingImpl;
import app.binding.TicketListBindingImpl;
import app.binding.TicketQrBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for an absent key, and 0 is read
   * as "not handled here".
   */
  private static final int LAYOUT_FRAGMENTPAYUADDCARD = 1;

  private static final int LAYOUT_FRAGMENTPAYUCARDLIST = 2;

  private static final int LAYOUT_FRAGMENTPUBLICTRANSPORTNEWTICKET = 3;

  private static final int LAYOUT_ITEMCARD = 4;

  private static final int LAYOUT_ITEMEMOBILITYSOCKET = 5;

  /**
   * Sized for the five layouts registered in the static block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_payu_add_card, LAYOUT_FRAGMENTPAYUADDCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_payu_card_list, LAYOUT_FRAGMENTPAYUCARDLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_public_transport_new_ticket, LAYOUT_FRAGMENTPUBLICTRANSPORTNEWTICKET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_card, LAYOUT_ITEMCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_galnotec_socket, LAYOUT_ITEMEMOBILITYSOCKET);
  }

  @Override
  public List collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // An unregistered layoutId gives 0, skips the switch and ends in the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root tag must name the exact layout variant, "layout/<name>_0"; a missing tag is a
      // RuntimeException and any other tag an IllegalArgumentException, so a view from a different
      // layout is never bound to the wrong class.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTPAYUADDCARD: {
          if ("layout/fragment_payu_add_card_0".equals(tag)) {
            return new NewCardBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_payu_add_card is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPAYUCARDLIST: {
          if ("layout/fragment_payu_card_list_0".equals(tag)) {
            return new TicketListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_payu_card_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPUBLICTRANSPORTNEWTICKET: {
          if ("layout/fragment_public_transport_new_ticket_0".equals(tag)) {
            return new TicketQrBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_public_transport_new_ticket is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCARD: {
          if ("layout/item_card_0".equals(tag)) {
            return new ItemCardBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_card is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMEMOBILITYSOCKET: {
          if ("layout/item_galnotec_socket_0".equals(tag)) {
            return new ItemGalnotecSocketBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_galnotec_socket is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Null or empty views return null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    // For a registered layout only the first view's tag is checked for presence; each path of this
    // overload returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Layout id for a root view tag such as "layout/item_card_0"; 0 for a tag not handled here.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    switch (tag) {
      case "layout/fragment_payu_add_card_0": return R.layout.fragment_payu_add_card;
      case "layout/fragment_payu_card_list_0": return R.layout.fragment_payu_card_list;
      case "layout/fragment_public_transport_new_ticket_0": return R.layout.fragment_public_transport_new_ticket;
      case "layout/item_card_0": return R.layout.item_card;
      case "layout/item_galnotec_socket_0": return R.layout.item_galnotec_socket;
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Maps the binding property ids used by these layouts to their names; any other id gives null.
    switch (localId) {
      case BR._all: return "_all";
      case BR.cardResponse: return "cardResponse";
      case BR.listener: return "listener";
    }
    return null;
  }
}
