/*
 * Concrete binding for the QR-ticket layout: mapBindings fills a twelve-slot array with the
 * ConstraintLayout root at slot 0 and the eleven ID-mapped views at slots 1 to 11, and the
 * constructor hands those eleven to TicketQrBindingBase. The layout has no variables and no
 * observed fields, so a binding pass does nothing but clear the dirty flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import pl.melsavo.app.R;

public class TicketQrBindingImpl extends TicketQrBindingBase {

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // These slot numbers are the ones the constructor indexes, so renumbering an entry means
    // changing the matching bindings[n] cast.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.main_view_new, 1);
    sViewsWithIds.put(R.id.publicTransport_ticket_name, 2);
    sViewsWithIds.put(R.id.publicTransport_ticket_type, 3);
    sViewsWithIds.put(R.id.publicTransport_ticket_price, 4);
    sViewsWithIds.put(R.id.publicTransport_ticket_id, 5);
    sViewsWithIds.put(R.id.ticket_purchase_time, 6);
    sViewsWithIds.put(R.id.start_qr, 7);
    sViewsWithIds.put(R.id.extend_previous_ticket, 8);
    sViewsWithIds.put(R.id.qrInfo, 9);
    sViewsWithIds.put(R.id.guideline_start, 10);
    sViewsWithIds.put(R.id.guideline_end, 11);
  }
  /**
   * All bits are set at first, so a pass is pending; the constructor's invalidateAll then sets the
   * value to 0x1.
   */
  private long mDirtyFlags = -1L;
  // views
  @NonNull
  private final ConstraintLayout rootLayout;

  public TicketQrBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
  }
  private TicketQrBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor, not the slot order: bindings[5], found by
    // R.id.publicTransport_ticket_id, becomes ticketId, and bindings[11] (guideline_end) is passed
    // before bindings[10] (guideline_start).
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[8]
        , (androidx.constraintlayout.widget.Guideline) bindings[11]
        , (androidx.constraintlayout.widget.Guideline) bindings[10]
        , (android.widget.ScrollView) bindings[1]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[9]
        , (android.widget.Button) bindings[7]
        , (android.widget.TextView) bindings[6]
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  /**
   * The layout declares no variables.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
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
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Clearing the flag is the whole pass, after which hasPendingBindings returns false.
      mDirtyFlags = 0;
    }
  }
}
