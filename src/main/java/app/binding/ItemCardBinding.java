/*
 * Abstract data-binding base for the item_card layout: it exposes six typed views plus two
 * bindable variables, a PayUCardResponse and a PayUCardsAdapter.PayUCardClickListener, whose
 * setters the concrete subclass implements. Both inflate overloads go through
 * ViewDataBinding.inflateInternal, which inflates the layout and returns the subclass instance
 * that fills these fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.payment.PayUCardResponse;
import pl.melsavo.app.view.payu.PayUCardsAdapter;

public abstract class ItemCardBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout cardContainer;

  @NonNull
  public final TextView cardName;

  @NonNull
  public final TextView cardNumber;

  @NonNull
  public final TextView expirationDate;

  @NonNull
  public final TextView cardDetails;

  @NonNull
  public final ImageView brandImage;

  /**
   * Read by the subclass when it pushes card data into the views; null is allowed and leaves those
   * views bound to null values.
   */
  protected PayUCardResponse mCardResponse;

  protected PayUCardsAdapter.PayUCardClickListener mListener;

  /**
   * _localFieldCount is forwarded to ViewDataBinding as the number of observable fields the
   * binding can watch; the subclass passes 0.
   */
  protected ItemCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout cardContainer, TextView cardName, TextView cardNumber, TextView expirationDate,
      TextView cardDetails, ImageView brandImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardContainer = cardContainer;
    this.cardName = cardName;
    this.cardNumber = cardNumber;
    this.expirationDate = expirationDate;
    this.cardDetails = cardDetails;
    this.brandImage = brandImage;
  }

  public abstract void setCardResponse(@Nullable PayUCardResponse cardResponse);

  public abstract void setListener(@Nullable PayUCardsAdapter.PayUCardClickListener listener);

  @NonNull
  public static ItemCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies DataBindingUtil's app-wide default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.item_card, root, attachToRoot, component);
  }
}
