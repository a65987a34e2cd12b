/*
 * Draws a sub bar under the toolbar whose five containers are mutually exclusive panels: a balance
 * panel, three payment-method panels and a fragment title panel. initViews inflates the layout and
 * looks up the containers, then updateContainers hides all of them and shows the one matching the
 * global Constants.defaultPaymentMethod. setFragmentTitleVisibility switches the bar to title mode
 * the same way, by hiding everything first. The title and subtitle setters find their TextViews by
 * id on each call rather than caching them.
 */
package pl.melsavo.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.melsavo.app.R;
import pl.melsavo.app.utils.Constants;

public class MelsavoSubBar extends RelativeLayout {
  /**
   * Holds the balance panel, shown for FLEET and for any method not matched below; it also carries
   * the subtitle text.
   */
  RelativeLayout typeContainer;
  RelativeLayout cardTypeContainer;
  RelativeLayout blikTypeContainer;
  RelativeLayout titleContainer;
  RelativeLayout mobiltekTypeContainer;

  public MelsavoSubBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews(context);
  }

  public MelsavoSubBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  /**
   * Resets the bar to an empty state, which both updateContainers and setFragmentTitleVisibility
   * rely on so that at most one panel stays visible.
   */
  private void hideAllContainers() {
    typeContainer.setVisibility(GONE);
    cardTypeContainer.setVisibility(GONE);
    blikTypeContainer.setVisibility(GONE);
    titleContainer.setVisibility(GONE);
    mobiltekTypeContainer.setVisibility(GONE);
  }

  /**
   * Re-reads the global payment method on each call, so callers invoke it again after that value
   * changes; a null context leaves the current panels untouched.
   */
  public void updateContainers(Context context) {
    if (context == null) {
      return;
    }
    hideAllContainers();

    switch (Constants.defaultPaymentMethod) {
      case "PAYU_CARD":
      case "CARD":
        cardTypeContainer.setVisibility(VISIBLE);
        break;
      case "BLIK":
        blikTypeContainer.setVisibility(VISIBLE);
        break;
      case "MOBILTEK":
        mobiltekTypeContainer.setVisibility(VISIBLE);
        break;
      // FLEET and the default branch differ only in which string resource fills the subtitle.
      case "FLEET":
        typeContainer.setVisibility(VISIBLE);
        setSubTitle(context.getString(R.string.current_amount_fleet));
        setSubTitleVisibility(VISIBLE);
        break;
      default:
        typeContainer.setVisibility(VISIBLE);
        setSubTitleVisibility(VISIBLE);
        setSubTitle(context.getString(R.string.current_amount));
        break;
    }
  }

  public void initViews(Context context) {
    View root = LayoutInflater.from(context).inflate(R.layout.melsavo_sub_bar, this, true);

    typeContainer = (RelativeLayout) root.findViewById(R.id.melsavo_type_container);
    cardTypeContainer = (RelativeLayout) root.findViewById(R.id.payment_card_type_container);
    blikTypeContainer = (RelativeLayout) root.findViewById(R.id.payment_blik_type_container);
    titleContainer = (RelativeLayout) root.findViewById(R.id.title_container);
    mobiltekTypeContainer =
            (RelativeLayout) root.findViewById(R.id.payment_mobiltek_type_container);

    // Must follow the container lookups, since updateContainers calls setVisibility on every
    // container field.
    updateContainers(context);
  }

  /**
   * Looks up any id within the bar's inflated hierarchy, not only the containers.
   */
  public void setViewVisibility(int id, int visibility) {
    View v = findViewById(id);
    v.setVisibility(visibility);
  }

  public View getBlikPaymentView() {
    return blikTypeContainer.findViewById(R.id.payment_blik_icon);
  }

  public View getPaymentCardView() {
    return cardTypeContainer.findViewById(R.id.payment_card_icon);
  }

  public void setFragmentTitle(String title) {
    TextView titleView = (TextView) findViewById(R.id.fragment_title);
    titleView.setText(title);
  }

  /**
   * Passing anything but VISIBLE leaves all five panels hidden, including the payment panel shown
   * before.
   */
  public void setFragmentTitleVisibility(int visibility) {
    hideAllContainers();
    if (visibility == VISIBLE) titleContainer.setVisibility(VISIBLE);
  }

  /**
   * Null becomes an empty string; the subtitle is also made unfocusable and excluded from
   * accessibility services.
   */
  public void setSubTitle(String subT) {
    String text = subT;

    if (subT == null) {
      text = "";
    }

    TextView view = (TextView) findViewById(R.id.toolbar_subtitle);
    view.setText(text);
    view.setFocusable(false);
    view.setContentDescription(null);
    view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
  }

  public void setSubTitleVisibility(int visibility) {
    View v = findViewById(R.id.toolbar_subtitle);
    v.setVisibility(visibility);
  }

  /**
   * Null is shown as an empty string.
   */
  public void setTitle(String subT) {
    String text = subT;

    if (subT == null) {
      text = "";
    }

    TextView view = (TextView) findViewById(R.id.toolbar_title);
    view.setText(text);
  }

  public void setTitleContentDescription(String s) {
    TextView view = (TextView) findViewById(R.id.toolbar_title);
    view.setContentDescription(s);
  }

  public void setTitleVisibility(int visibility) {
    View v = findViewById(R.id.toolbar_title);
    v.setVisibility(visibility);
  }
}
