/*
 * Describes a simple list: one row layout id, up to three TextView ids within it, and items that
 * supply the text for each of those lines. ListViewModelAdapter reads the ids once per row and
 * asks each item for its three strings.
 */
package pl.melsavo.app.view.adapters.jaltavik;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

public interface ListViewModel {

  /**
   * Row layout inflated for every item.
   */
  int getLayoutId();

  /**
   * A null id makes the adapter skip that line entirely.
   */
  Integer getFirstLineTextViewId();

  Integer getSecondLineTextViewId();

  Integer getThirdLineTextViewId();

  public List getItems(Context c);

  public static interface Item extends Serializable {

    public String getFirstLineText(Context c);

    public String getSecondLineText(Context c);

    public String getThirdLineText(Context c);

    public List getChildren();
  }
}
