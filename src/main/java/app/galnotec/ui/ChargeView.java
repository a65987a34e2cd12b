/*
 * Screen contract for charges: it supplies a Context, takes a history adapter, refreshes, and
 * shows one charge report.
 */
package app.galnotec.ui;

import android.content.Context;

import pl.melsavo.app.model.pojo.galnotec.GalnotecChargeRaport;

import app.history.GalnotecHistoryAdapter;

public interface ChargeView {

  Context getContext();

  void setHistoryAdapter(GalnotecHistoryAdapter adapter);

  void refresh();

  void showChargeReport(GalnotecChargeRaport rapport);
}
