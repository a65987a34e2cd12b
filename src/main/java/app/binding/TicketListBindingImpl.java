/*
 * Keeps the status text and the RecyclerView in step with the card list held in the view model's
 * LiveData, passing that list to both through BindingAdapters. Setting the view model, a change to
 * the observed LiveData value and invalidateAll each set a bit in mDirtyFlags and request a
 * rebind. executeBindings then rereads viewModel.getCards(), registers that LiveData in observable
 * slot 0 and pushes its current value to both views.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import adapters.BindingAdapters;
import pl.melsavo.app.BR;
import pl.melsavo.app.R;

public class TicketListBindingImpl extends TicketListBindingBase {

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // Only swipe_refresh is located by ID, at slot 3; slots 0 to 2 (root, list and status text)
    // are filled by mapBindings without an entry here, hence the four-entry array.
    sViewsWithIds.put(R.id.swipe_refresh, 3);
  }
  /**
   * Bit 0x1 marks a LiveData value change, 0x2 a new view model and 0x4 a full invalidation. The
   * initial -1 is narrowed to 0x4 by the constructor's invalidateAll.
   */
  private long mDirtyFlags = -1L;

  public TicketListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }
  private TicketListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (TextView) bindings[2]
        , (RecyclerView) bindings[1]
        , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[3]
        );
    this.rootLayout.setTag(null);
    this.statusText.setTag(null);
    this.ticketList.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (BR.viewModel == variableId) {
      setViewModel((pl.melsavo.app.view.payu.PayUCardsViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public boolean hasPendingBindings() {
      synchronized(this) {
          return mDirtyFlags != 0;
      }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
        case 0 :
            return onLiveDataChanged((androidx.lifecycle.LiveData) object, fieldId);
    }
    return false;
  }
  private boolean onLiveDataChanged(androidx.lifecycle.LiveData LiveData, int fieldId) {
    // field id 0 stands for a change of the whole value
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else {
      return false;
    }
  }

  @Override
  public void setViewModel(@Nullable pl.melsavo.app.view.payu.PayUCardsViewModel viewModel) {
    this.viewModel = viewModel;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Flags are read and cleared under the lock, so a change that arrives during binding sets
      // fresh bits and causes another pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    pl.melsavo.app.view.payu.PayUCardsViewModel viewModel = this.viewModel;
    androidx.lifecycle.LiveData LiveData = null;
    List CardsListGetValue = null;

    // The 0x7 mask covers every bit, so any pending change rereads the cards. For example, after
    // setViewModel the flags are 0x2, 0x2 & 0x7 is nonzero, and the new view model's LiveData
    // takes slot 0.
    if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.cards
                    LiveData = viewModel.getCards();
                }
                updateLiveDataRegistration(0, LiveData);


                if (LiveData != null) {
                    // read viewModel.cards.getValue()
                    CardsListGetValue = (List) LiveData.getValue();
                }
    }
    if ((dirtyFlags & 0x7L) != 0) {

        // Also runs when there is no view model or no value yet, and then both adapters receive a
        // null list.
        BindingAdapters.bindEmptyText(this.statusText, CardsListGetValue);
        BindingAdapters.bindItems(this.ticketList, CardsListGetValue);
    }
  }
}
