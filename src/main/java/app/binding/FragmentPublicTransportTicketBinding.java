/*
 * Turns the fragment_public_transport_ticket layout into one object holding typed, non-null
 * references to its root and nineteen child views. Both inflate overloads funnel into bind, which
 * looks up every child by ID in a fixed order and only then calls the private constructor, so an
 * instance exists only when the whole set was found. The first ID that does not resolve ends the
 * lookup and raises a NullPointerException naming that resource. The root is cast to LinearLayout,
 * so the layout's top element must be one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;

import pl.melsavo.app.R;
import pl.melsavo.app.view.auto_suggest.AutoSuggestTextView;
import androidx.viewbinding.ViewBindings;

public final class FragmentPublicTransportTicketBinding {
  /**
   * Kept private and handed out through getRoot; it is the very view that was passed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AutoSuggestTextView availableLines;

  @NonNull
  public final ImageView availableLinesIcon;

  @NonNull
  public final LinearLayout availableLinesWrapper;

  @NonNull
  public final Button buyTicketButton;

  @NonNull
  public final Guideline guideline25v;

  @NonNull
  public final TextView info;

  @NonNull
  public final TextView bririnexTicketFee;

  @NonNull
  public final LinearLayout lineNumberContainer;

  @NonNull
  public final TextView lineNumberTitle;

  @NonNull
  public final ScrollView mainView;

  @NonNull
  public final LinearLayout paramsContainer;

  @NonNull
  public final TextView ticketDesc;

  @NonNull
  public final TextView ticketHeader;

  @NonNull
  public final TextView ticketProvider;

  @NonNull
  public final TextView ticketType;

  @NonNull
  public final EditText ticketsAmount;

  @NonNull
  public final TextView ticketsAmountHeader;

  @NonNull
  public final TextView ticketsPrice;

  @NonNull
  public final TextView timerLabel;

  private FragmentPublicTransportTicketBinding(@NonNull LinearLayout rootView,
      @NonNull AutoSuggestTextView availableLines, @NonNull ImageView availableLinesIcon,
      @NonNull LinearLayout availableLinesWrapper, @NonNull Button buyTicketButton,
      @NonNull Guideline guideline25v, @NonNull TextView info, @NonNull TextView bririnexTicketFee,
      @NonNull LinearLayout lineNumberContainer, @NonNull TextView lineNumberTitle,
      @NonNull ScrollView mainView, @NonNull LinearLayout paramsContainer,
      @NonNull TextView ticketDesc, @NonNull TextView ticketHeader, @NonNull TextView ticketProvider,
      @NonNull TextView ticketType, @NonNull EditText ticketsAmount,
      @NonNull TextView ticketsAmountHeader, @NonNull TextView ticketsPrice,
      @NonNull TextView timerLabel) {
    this.rootView = rootView;
    this.availableLines = availableLines;
    this.availableLinesIcon = availableLinesIcon;
    this.availableLinesWrapper = availableLinesWrapper;
    this.buyTicketButton = buyTicketButton;
    this.guideline25v = guideline25v;
    this.info = info;
    this.bririnexTicketFee = bririnexTicketFee;
    this.lineNumberContainer = lineNumberContainer;
    this.lineNumberTitle = lineNumberTitle;
    this.mainView = mainView;
    this.paramsContainer = paramsContainer;
    this.ticketDesc = ticketDesc;
    this.ticketHeader = ticketHeader;
    this.ticketProvider = ticketProvider;
    this.ticketType = ticketType;
    this.ticketsAmount = ticketsAmount;
    this.ticketsAmountHeader = ticketsAmountHeader;
    this.ticketsPrice = ticketsPrice;
    this.timerLabel = timerLabel;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPublicTransportTicketBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPublicTransportTicketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself: parent only supplies layout params here, and the view is
    // added by hand below when asked, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_public_transport_ticket, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Attached and detached roots go through the same lookups.
    return bind(root);
  }

  @NonNull
  public static FragmentPublicTransportTicketBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it still holds the ID that failed and the
    // error below can name it.
    int id;
    // Each failed lookup breaks out of this labelled block and skips its return, so reaching the
    // code after the block means the view whose ID is in id was missing; later lookups were never
    // tried.
    missingId: {
      id = R.id.availableLines;
      // findChildViewById searches below rootView, and its result is assigned to the declared
      // type, so a view of another class under this ID fails here with ClassCastException rather
      // than with the missing-view error.
      AutoSuggestTextView availableLines = ViewBindings.findChildViewById(rootView, id);
      if (availableLines == null) {
        break missingId;
      }

      id = R.id.availableLinesIcon;
      ImageView availableLinesIcon = ViewBindings.findChildViewById(rootView, id);
      if (availableLinesIcon == null) {
        break missingId;
      }

      id = R.id.availableLinesWrapper;
      LinearLayout availableLinesWrapper = ViewBindings.findChildViewById(rootView, id);
      if (availableLinesWrapper == null) {
        break missingId;
      }

      id = R.id.buy_ticket_button;
      Button buyTicketButton = ViewBindings.findChildViewById(rootView, id);
      if (buyTicketButton == null) {
        break missingId;
      }

      id = R.id.guideline_25v;
      // A Guideline draws nothing but is still required; a layout without it fails bind like any
      // other missing view.
      Guideline guideline25v = ViewBindings.findChildViewById(rootView, id);
      if (guideline25v == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.bririnex_ticket_fee;
      TextView bririnexTicketFee = ViewBindings.findChildViewById(rootView, id);
      if (bririnexTicketFee == null) {
        break missingId;
      }

      id = R.id.line_number_container;
      LinearLayout lineNumberContainer = ViewBindings.findChildViewById(rootView, id);
      if (lineNumberContainer == null) {
        break missingId;
      }

      id = R.id.line_number_title;
      TextView lineNumberTitle = ViewBindings.findChildViewById(rootView, id);
      if (lineNumberTitle == null) {
        break missingId;
      }

      id = R.id.main_view;
      ScrollView mainView = ViewBindings.findChildViewById(rootView, id);
      if (mainView == null) {
        break missingId;
      }

      id = R.id.params_container;
      LinearLayout paramsContainer = ViewBindings.findChildViewById(rootView, id);
      if (paramsContainer == null) {
        break missingId;
      }

      id = R.id.ticket_desc;
      TextView ticketDesc = ViewBindings.findChildViewById(rootView, id);
      if (ticketDesc == null) {
        break missingId;
      }

      id = R.id.ticket_header;
      TextView ticketHeader = ViewBindings.findChildViewById(rootView, id);
      if (ticketHeader == null) {
        break missingId;
      }

      id = R.id.ticket_provider;
      TextView ticketProvider = ViewBindings.findChildViewById(rootView, id);
      if (ticketProvider == null) {
        break missingId;
      }

      id = R.id.ticket_type;
      TextView ticketType = ViewBindings.findChildViewById(rootView, id);
      if (ticketType == null) {
        break missingId;
      }

      // Typed as EditText, so the amount field in the layout must be an EditText or a subclass of
      // it.
      id = R.id.tickets_amount;
      EditText ticketsAmount = ViewBindings.findChildViewById(rootView, id);
      if (ticketsAmount == null) {
        break missingId;
      }

      id = R.id.tickets_amount_header;
      TextView ticketsAmountHeader = ViewBindings.findChildViewById(rootView, id);
      if (ticketsAmountHeader == null) {
        break missingId;
      }

      id = R.id.tickets_price;
      TextView ticketsPrice = ViewBindings.findChildViewById(rootView, id);
      if (ticketsPrice == null) {
        break missingId;
      }

      id = R.id.timer_label;
      TextView timerLabel = ViewBindings.findChildViewById(rootView, id);
      if (timerLabel == null) {
        break missingId;
      }

      // The root cast comes last, so a wrong root type shows up as ClassCastException only after
      // every child lookup succeeded.
      return new FragmentPublicTransportTicketBinding((LinearLayout) rootView, availableLines,
          availableLinesIcon, availableLinesWrapper, buyTicketButton, guideline25v, info,
          bririnexTicketFee, lineNumberContainer, lineNumberTitle, mainView, paramsContainer,
          ticketDesc, ticketHeader, ticketProvider, ticketType, ticketsAmount, ticketsAmountHeader,
          ticketsPrice, timerLabel);
    }
    // getResourceName returns the package:type/entry form, so a missing timer_label gives a
    // message ending in :id/timer_label.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
