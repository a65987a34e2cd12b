/*
 * Abstract data-binding base for the QR-ticket layout, exposing eleven of its views as public
 * final fields: two Buttons, two Guidelines, a ScrollView and six TextViews. Subclasses supply
 * them through the constructor, whose parameter order does not follow the slot order of the
 * binding array.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

public abstract class TicketQrBindingBase extends ViewDataBinding {

  @NonNull
  public final Button extendPreviousTicket;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final ScrollView mainViewNew;

  @NonNull
  public final TextView ticketId;

  @NonNull
  public final TextView ticketName;

  @NonNull
  public final TextView ticketPrice;

  @NonNull
  public final TextView ticketType;

  @NonNull
  public final TextView qrInfo;

  @NonNull
  public final Button startQr;

  @NonNull
  public final TextView ticketPurchaseTime;

  /**
   * Several parameters share a type, so a subclass that swaps two TextViews or the two Guidelines
   * still compiles but binds the wrong views; callers must follow this exact order.
   */
  protected TicketQrBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      Button extendPreviousTicket, Guideline guidelineEnd, Guideline guidelineStart,
      ScrollView mainViewNew, TextView ticketId, TextView ticketName, TextView ticketPrice,
      TextView ticketType, TextView qrInfo, Button startQr, TextView ticketPurchaseTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.extendPreviousTicket = extendPreviousTicket;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.mainViewNew = mainViewNew;
    this.ticketId = ticketId;
    this.ticketName = ticketName;
    this.ticketPrice = ticketPrice;
    this.ticketType = ticketType;
    this.qrInfo = qrInfo;
    this.startQr = startQr;
    this.ticketPurchaseTime = ticketPurchaseTime;
  }
}
