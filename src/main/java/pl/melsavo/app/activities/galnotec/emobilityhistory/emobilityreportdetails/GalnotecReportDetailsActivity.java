/*
 * Shows the details of one Galnotec charge report passed in the launch intent, with both charge
 * buttons hidden. onCreate reads the GalnotecChargeRaport from the extras and closes at once if it
 * is missing. Otherwise it inflates the layout through initViews, then fills it through
 * showDetails. initViews must run first, because showDetails writes to the views it looks up. The
 * on-screen back arrow and the system back action both end in the callback registered in onCreate,
 * which finishes the activity.
 */
package pl.melsavo.app.activities.galnotec.emobilityhistory.emobilityreportdetails;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import app.support.MoneyFormat;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.galnotec.GalnotecChargeRaport;

public class GalnotecReportDetailsActivity extends AppCompatActivity {

    /**
     * Callers must put the GalnotecChargeRaport under this extras key, or onCreate closes the
     * screen.
     */
    public static String chargeReportKey = "GALNOTEC_CHARGE_REPORT_PARAM_KEY";

    /**
     * Set once in onCreate from the extras; showDetails reads consumption and tariff from it
     * directly, so it must be non-null before showDetails runs.
     */
    private GalnotecChargeRaport chargeReport;

    private TextView stationName;
    private TextView stationAddress;
    private TextView stationOperator;
    private TextView stationOperatorPhone;
    private TextView startTimeTitle;
    private TextView startTime;
    private TextView endTimeTitle;
    private TextView endTime;
    private TextView priceTitle;
    private TextView price;
    private TextView consumptionTitle;
    private TextView consumption;
    private TextView tariffTitle;
    private TextView tariff;
    private Button chargeButton;
    private Button stopChargeButton;

    /**
     * Inflates the layout and caches every view that showDetails writes to; calling showDetails
     * before this would dereference null fields.
     */
    private void initViews() {
        setContentView(R.layout.activity_galnotec_report_details);
        findViewById(R.id.charge_back_arrow).setOnClickListener(this::onBackClicked);

        stationName = findViewById(R.id.galnotec_station_name);
        stationAddress = findViewById(R.id.galnotec_station_address);
        stationOperator = findViewById(R.id.galnotec_station_operator);
        stationOperatorPhone = findViewById(R.id.galnotec_station_operator_phone);
        startTimeTitle = findViewById(R.id.galnotec_start_time_title);
        startTime = findViewById(R.id.galnotec_start_time);
        endTimeTitle = findViewById(R.id.galnotec_end_time_title);
        endTime = findViewById(R.id.galnotec_end_time);
        priceTitle = findViewById(R.id.galnotec_price_title);
        price = findViewById(R.id.galnotec_price);
        consumptionTitle = findViewById(R.id.galnotec_consumption_title);
        consumption = findViewById(R.id.galnotec_consumption);
        tariffTitle = findViewById(R.id.galnotec_tariff_title);
        tariff = findViewById(R.id.galnotec_tarif);
        chargeButton = findViewById(R.id.galnotec_charge_button);
        stopChargeButton = findViewById(R.id.galnotec_stop_charge_button);
    }

    /**
     * Copies each value from the view model and forces every title and value visible whatever the
     * layout's initial state, while both charge buttons are set GONE.
     */
    private void showDetails(final GalnotecChargeRaport.DetailsViewModel detailsViewModel) {
        stationName.setText(detailsViewModel.getGalnotecTitle());
        stationAddress.setText(detailsViewModel.getGalnotecAddress());
        stationOperator.setText(detailsViewModel.getGalnotecOperator());
        stationOperatorPhone.setText(detailsViewModel.getGalnotecOperatorPhone());
        startTimeTitle.setVisibility(View.VISIBLE);
        startTime.setText(detailsViewModel.getStartTime());
        startTime.setVisibility(View.VISIBLE);
        endTime.setText(detailsViewModel.getEndTime());
        endTimeTitle.setVisibility(View.VISIBLE);
        endTime.setVisibility(View.VISIBLE);
        price.setText(MoneyFormat.formatCents(detailsViewModel.getPrice()));
        priceTitle.setVisibility(View.VISIBLE);
        price.setVisibility(View.VISIBLE);
        consumptionTitle.setVisibility(View.VISIBLE);
        consumption.setVisibility(View.VISIBLE);
        // Consumption and tariff come from chargeReport's view model rather than the parameter;
        // getTariffDescription needs the application Context.
        consumption.setText(chargeReport.getDetailsViewModel().getConsumption());
        tariffTitle.setVisibility(View.VISIBLE);
        tariff.setVisibility(View.VISIBLE);
        tariff.setText(chargeReport.getDetailsViewModel().getTariffDescription(getApplicationContext()));
        stopChargeButton.setVisibility(View.GONE);
        chargeButton.setVisibility(View.GONE);
    }

    /**
     * Sends the arrow through the dispatcher so it follows the same path as system back and ends
     * in the callback added in onCreate.
     */
    private void onBackClicked(View v) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras returns null when the intent has no extras, hence the check; a value of
        // another type under the key would throw ClassCastException on the cast.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            chargeReport = (GalnotecChargeRaport) extras.get(chargeReportKey);
        }
        // With no report, the activity finishes and returns before any layout is inflated.
        if (chargeReport == null) {
            finish();
            return;
        }
        final GalnotecChargeRaport.DetailsViewModel detailsViewModel = chargeReport.getDetailsViewModel();

        initViews();
        showDetails(detailsViewModel);
        // Enabled callback bound to this activity's lifecycle that handles back with a plain
        // finish().
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }
}
