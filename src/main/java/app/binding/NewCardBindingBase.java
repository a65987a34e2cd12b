/*
 * Abstract data-binding base for the new-card layout: it exposes the add-card Button and the
 * NewCardView as public final fields, which subclasses supply through the constructor, and leaves
 * the rest of the binding state to ViewDataBinding.
 */
package app.binding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.payu.android.front.sdk.payment_add_card_module.view.NewCardView;

public abstract class NewCardBindingBase extends ViewDataBinding {

  @NonNull
  public final Button addCardButton;

  @NonNull
  public final NewCardView newCardView;

  protected NewCardBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      Button addCardButton, NewCardView newCardView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addCardButton = addCardButton;
    this.newCardView = newCardView;
  }
}
