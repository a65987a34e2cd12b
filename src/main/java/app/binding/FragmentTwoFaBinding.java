/*
 * Binds the fragment_two_fa layout. Either inflate overload builds the view tree detached, adds it
 * to the parent when asked, and passes it to bind, which looks up four child views by ID and
 * throws a NullPointerException naming the first missing one. The ConstraintLayout root is exposed
 * twice, through getRoot and through the container field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;

import pl.melsavo.app.R;
import androidx.viewbinding.ViewBindings;

public final class FragmentTwoFaBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the same object as rootView; it is taken from the root, not looked up by ID.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final EditText authCode;

  @NonNull
  public final Button confirmBtn;

  @NonNull
  public final TextView info;

  @NonNull
  public final TextInputLayout input;

  /**
   * Only bind calls this; container comes last, after the four looked-up views.
   */
  private FragmentTwoFaBinding(@NonNull ConstraintLayout rootView, @NonNull EditText authCode,
      @NonNull Button confirmBtn, @NonNull TextView info, @NonNull TextInputLayout input,
      @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.authCode = authCode;
    this.confirmBtn = confirmBtn;
    this.info = info;
    this.input = input;
    this.container = container;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTwoFaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTwoFaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_two_fa, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTwoFaBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id tracks the current lookup so that the message after the block names the ID that failed.
      id = R.id.authCode;
      EditText authCode = ViewBindings.findChildViewById(rootView, id);
      if (authCode == null) {
        break missingId;
      }

      id = R.id.confirmBtn;
      Button confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.input;
      TextInputLayout input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      // Taken from the root itself, so it can never be the missing view; a root that is not a
      // ConstraintLayout fails here with ClassCastException.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new FragmentTwoFaBinding((ConstraintLayout) rootView, authCode, confirmBtn, info,
          input, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
