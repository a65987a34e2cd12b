/*
 * Concrete binding for the new-card layout: mapBindings turns the inflated tree into a three-slot
 * array, the two child views go to NewCardBindingBase, and the LinearLayout root is kept here. The
 * layout declares no variables and no observed fields, so the dirty flag only records whether a
 * first binding pass is still owed.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import pl.melsavo.app.R;

public class NewCardBindingImpl extends NewCardBindingBase {

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Slot numbers read by the constructor's bindings[n] casts; slot 0 is the root, which is why
    // mapBindings is asked for 3 entries.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.new_card_view, 1);
    sViewsWithIds.put(R.id.addCard, 2);
  }
  /**
   * Every bit is set at first, so hasPendingBindings reports true until the constructor's
   * invalidateAll narrows the value to 0x1.
   */
  private long mDirtyFlags = -1L;
  // views
  @NonNull
  private final LinearLayout rootLayout;

  public NewCardBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }
  private NewCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero local field slots are reserved, which is why onFieldChange has nothing to handle.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[2]
        , (com.payu.android.front.sdk.payment_add_card_module.view.NewCardView) bindings[1]
        );
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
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
        // There are no expressions to evaluate, so a pass only clears the flag.
        mDirtyFlags = 0x0L;
    }
  }
}
