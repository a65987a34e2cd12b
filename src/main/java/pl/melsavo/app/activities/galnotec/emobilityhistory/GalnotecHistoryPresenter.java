/*
 * Presenter for the charge history list. onFinished rebuilds the view, loads the sorted reports
 * and keeps the adapter that onResult later uses to map a tapped position back to its report.
 */
package pl.melsavo.app.activities.galnotec.emobilityhistory;

import java.util.List;

import pl.melsavo.app.accessors.GalnotecHistoryAccessor;
import app.galnotec.ui.ChargeCallback;
import app.galnotec.ui.ChargeView;
import app.history.GalnotecHistoryAdapter;
import pl.melsavo.app.model.pojo.galnotec.GalnotecChargeRaport;

public class GalnotecHistoryPresenter implements ChargeCallback {

    private ChargeView view;
    private GalnotecHistoryAdapter adapter;

    GalnotecHistoryPresenter(ChargeView screen) {
        this.view = screen;
    }

    @Override
    public void onResult(int position) {
        // Relies on onFinished having run first, since adapter is only set there.
        view.showChargeReport((GalnotecChargeRaport) adapter.getItem(position));
    }

    @Override
    public void onFinished() {
        // refresh comes first because it replaces the list view that setHistoryAdapter then fills.
        view.refresh();

        List galnotecChargeRaports = GalnotecHistoryAccessor.getInstance(view.getContext()).getSortedRaports(view.getContext());
        adapter = new GalnotecHistoryAdapter(view.getContext(), galnotecChargeRaports);
        view.setHistoryAdapter(adapter);
    }
}
