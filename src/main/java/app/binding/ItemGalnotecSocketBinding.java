/*
 * Declares the typed view fields of the item_galnotec_socket binding and two inflate entry points.
 * The three-argument one supplies DataBindingUtil's default component, and both end in
 * ViewDataBinding.inflateInternal, which inflates the layout and returns the concrete subclass.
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

/**
 * Base for the item_galnotec_socket binding. It has four views and no variables.
 */
public abstract class ItemGalnotecSocketBinding extends ViewDataBinding {
  @NonNull
  public final ImageView socketIcon;

  @NonNull
  public final TextView socketPower;

  @NonNull
  public final TextView socketTitle;

  @NonNull
  public final LinearLayout socketContainer;

  /**
   * Only stores what the subclass passes in; the subclass decides which bindings slot fills each
   * field and passes 0 local fields.
   */
  protected ItemGalnotecSocketBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView socketIcon, TextView socketPower, TextView socketTitle,
      LinearLayout socketContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.socketIcon = socketIcon;
    this.socketPower = socketPower;
    this.socketTitle = socketTitle;
    this.socketContainer = socketContainer;
  }

  @NonNull
  public static ItemGalnotecSocketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemGalnotecSocketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot and component are passed through unchanged.
    return ViewDataBinding.inflateInternal(inflater, R.layout.item_galnotec_socket, root, attachToRoot, component);
  }
}
