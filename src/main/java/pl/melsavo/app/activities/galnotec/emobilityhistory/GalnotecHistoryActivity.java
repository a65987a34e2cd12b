/*
 * Charge history screen that lets GalnotecHistoryPresenter build its layout and adapter through
 * the ChargeView methods, and reports list taps back to it by position. Choosing a row opens
 * GalnotecReportDetailsActivity with that report.
 */
package pl.melsavo.app.activities.galnotec.emobilityhistory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.appcompat.app.AppCompatActivity;

import pl.melsavo.app.R;
import pl.melsavo.app.activities.galnotec.emobilityhistory.emobilityreportdetails.GalnotecReportDetailsActivity;
import app.galnotec.ui.ChargeCallback;
import app.galnotec.ui.ChargeView;
import app.history.GalnotecHistoryAdapter;
import pl.melsavo.app.model.pojo.galnotec.GalnotecChargeRaport;

/**
 * View side of the charge history screen. GalnotecHistoryPresenter decides what is shown, and
 * this class only binds it.
 */
public class GalnotecHistoryActivity extends AppCompatActivity implements ChargeView {

    private ListView historyList;
    private ChargeCallback presenter;

    private void onBackClicked(View view) {
        finish();
    }

    private void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // Only the row position is passed on; the presenter turns it into a report through its
        // adapter.
        presenter.onResult(position);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setHistoryAdapter(GalnotecHistoryAdapter adapter) {
        historyList.setAdapter(adapter);
    }

    @Override
    public void refresh() {
        // Each call sets the layout again and finds a new ListView. Any adapter set before is gone
        // until setHistoryAdapter is called after it.
        setContentView(R.layout.activity_galnotec_history);

        setTitle(R.string.title_activity_galnotec_charge);

        findViewById(R.id.mobility_history_back_arrow).setOnClickListener(this::onBackClicked);

        historyList = (ListView) findViewById(R.id.galnotec_history_list);
        historyList.setOnItemClickListener(this::onItemClicked);
    }

    @Override
    public void showChargeReport(GalnotecChargeRaport item) {
        final Intent showDetailsIntent = new Intent(getContext(), GalnotecReportDetailsActivity.class);
        // The report travels as an extra under the key the details screen defines, so both sides
        // share that constant.
        showDetailsIntent.putExtra(GalnotecReportDetailsActivity.chargeReportKey, item);
        startActivity(showDetailsIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this, SystemBarStyle.auto(0, 0), SystemBarStyle.auto(0, 0));

        super.onCreate(savedInstanceState);

        // The layout is set indirectly, through presenter.onFinished() calling refresh.
        presenter = new GalnotecHistoryPresenter(this);
        presenter.onFinished();
    }
}
