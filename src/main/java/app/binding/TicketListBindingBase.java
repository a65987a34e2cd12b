/*
 * Abstract data-binding base for the ticket-list layout: it exposes the root ConstraintLayout, a
 * status TextView, a RecyclerView and a SwipeRefreshLayout as public final fields, and holds a
 * PayUCardsViewModel that subclasses store through setViewModel and read when binding.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import pl.melsavo.app.view.payu.PayUCardsViewModel;

public abstract class TicketListBindingBase extends ViewDataBinding {

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final RecyclerView ticketList;

  /**
   * Not final and may be null until setViewModel runs; TicketListBindingImpl reads it on each
   * binding pass.
   */
  protected PayUCardsViewModel viewModel;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  protected TicketListBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, TextView statusText, RecyclerView ticketList,
      SwipeRefreshLayout swipeRefresh) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.statusText = statusText;
    this.ticketList = ticketList;
    this.swipeRefresh = swipeRefresh;
  }

  public abstract void setViewModel(@Nullable pl.melsavo.app.view.payu.PayUCardsViewModel viewModel);
}
