/*
 * Turns a flat list of charge reports into list rows grouped by day. Each day gets a Calendar
 * header row followed by every report from that day, with days in order of first appearance.
 * getView then inflates a date view or a charge view depending on the row's type, and only report
 * rows are enabled. Items that are not reports, or whose timestamp access throws, are left out of
 * the rows.
 */
package app.history;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import adapters.BaseAdapter2;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.galnotec.GalnotecChargeRaport;

public class GalnotecHistoryAdapter extends BaseAdapter2 {
  private final Context context;
  private List items;
  /**
   * Sentinel day far in the past that groupByDate starts comparing against, so the first report
   * opens a header. It is static but only read, never written.
   */
  private static Calendar lastDate = new GregorianCalendar(1, 1, 1);

  public GalnotecHistoryAdapter(Context context, List items) {
    super();
    this.context = context;
    this.items = items;
    groupByDate();
  }

  protected void groupByDate() {
    if (items != null && items.size() > 0) {
      Calendar last = lastDate;

      for (int i = 0; i < items.size(); i++) {
        Calendar date;
        String timestamp = "";
        try {
          if (items.get(i) instanceof GalnotecChargeRaport) {
            final GalnotecChargeRaport chargeReport = (GalnotecChargeRaport) items.get(i);
            timestamp = chargeReport.getTimestamp();
            date = Calendar.getInstance();
            date.setTime(chargeReport.getTimestampAsDate());
          } else {
            continue;
          }
          // A report opens a new header only if its day differs from the previous header's day and
          // its timestamp was not already taken by an earlier inner scan; otherwise it is already
          // in rows or belongs to the previous header.
          if (isDifferentDay(last, date) && !timestamps.contains(timestamp)) {
            timestamps.add(timestamp);
          } else {
            continue;
          }
        } catch (Exception ex) {
          continue;
        }
        try {
          // The Calendar header goes before its first report; getView tells the two kinds of row
          // apart by type.
          rows.add(date);
          rows.add(items.get(i));
          // A non-report item here leaves chargeReport2 null. The exception that follows is caught
          // and only that item is skipped.
          for (int u = i + 1; u < items.size(); u++) {
            try {
              GalnotecChargeRaport chargeReport2 = items.get(u) instanceof GalnotecChargeRaport ? (GalnotecChargeRaport) items.get(u) : null;
              Calendar date2 = Calendar.getInstance();
              date2.setTime(chargeReport2.getTimestampAsDate());
              // Later reports from the same day are pulled up under this header even when other
              // days lie between them, and their timestamps are recorded so the outer loop skips
              // them. Example: reports A on Monday, B on Tuesday and C on Monday give rows Monday,
              // A, C, Tuesday, B.
              if (isSameDay(date, date2)) {
                rows.add(items.get(u));
                timestamps.add(chargeReport2.getTimestamp());
              }
            } catch (Exception ex) {
              //Silent
            }
          }
        } catch (Exception ex) {
          //Silent
        }
        last = date;
      }
    }
  }

  protected View createDateView(Object object, ViewGroup parent) {
    Calendar dt = (Calendar) object;
    final LayoutInflater inflater = LayoutInflater.from(context);
    final View row = inflater.inflate(R.layout.list_item_history_date, parent, false);
    TextView date = (TextView) row.findViewById(R.id.hd_date);
    // Shows day of month, full month name and year in the default locale.
    String dateString = String.format(Locale.getDefault(), "%1$te %1$tB %1$tY", dt);
    date.setText(dateString);
    return row;
  }

  protected View createChargeView(Object object, ViewGroup parent) {
    final LayoutInflater inflater = LayoutInflater.from(context);
    final View row = inflater.inflate(R.layout.list_item_public_transport_history, parent, false);
    TextView firstLine = (TextView) row.findViewById(R.id.item_first_line);
    TextView secondLine = (TextView) row.findViewById(R.id.item_second_line);
    TextView thirdLine = (TextView) row.findViewById(R.id.item_third_line);

    if (object instanceof GalnotecChargeRaport) {
      GalnotecChargeRaport raport = (GalnotecChargeRaport) object;
      GalnotecChargeRaport.ListViewModel viewModel = raport.getViewModel(context);
      firstLine.setText(viewModel.getFirstLineString());
      secondLine.setText(viewModel.getSecondLineString());
      thirdLine.setText(viewModel.getThirdLineString());
      // All three lines are made bold, each built on the third line's original typeface.
      firstLine.setTypeface(thirdLine.getTypeface(), Typeface.BOLD);
      secondLine.setTypeface(thirdLine.getTypeface(), Typeface.BOLD);
      thirdLine.setTypeface(thirdLine.getTypeface(), Typeface.BOLD);
    }
    return row;
  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A new row is inflated on every call; convertView is not reused.
    Object object = rows.get(position);
    if (object instanceof GalnotecChargeRaport) {
      return createChargeView(object, parent);
    } else if (rows.get(position) instanceof Calendar) {
      return createDateView(object, parent);
    }
    return null;
  }

  @Override
  public boolean isEnabled(int position) {
    // Only report rows respond to taps; date headers are disabled.
    return getItem(position) instanceof GalnotecChargeRaport;
  }
}
