/*
 * Configuration screen for a small home-screen widget. Five checkboxes choose which shortcut
 * buttons the widget shows, with a live preview in this activity's layout, and a radio group
 * chooses vertical or horizontal layout. Confirming stores six flags, rebuilds the widget through
 * SmallWidgetViewsBuilder and returns RESULT_OK with the id; leaving any other way keeps
 * RESULT_CANCELED. Static helpers read and delete the same per-id keys for other callers. While
 * Constants.firstRun is set, both transport options are forced off.
 */
package pl.melsavo.app.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.ScrollView;

import app.support.LocaleUtils;
import app.support.ServerConfig;

import pl.melsavo.app.R;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.widget.MelsavoWidgetProviderSmall;
import pl.melsavo.app.widget.SmallWidgetViewsBuilder;

/**
 * Configures a small home-screen widget; the chosen options are stored per widget id in the
 * pl.melsavo.app_widgets preferences.
 */
public class MelsavoWidgetSmallConfActivity extends Activity {

    /**
     * The five option checkboxes use the layout ids checkbox_0 to checkbox_4 in this order:
     * parking, transport, long transport, ticket history, favorites. checkboxListener relies on
     * that numbering.
     */
    CheckBox parkingCheckBox;
    CheckBox transportCheckBox;
    CheckBox longTransportCheckBox;
    CheckBox ticketHistoryCheckBox;
    CheckBox favoritesCheckBox;
    RadioButton verticalRadioButton;
    RadioGroup layoutRadioGroup;
    LinearLayout widgetContainer;

    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads it from the launching intent; if it is still
     * invalid there, the activity finishes.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    Button confirmButton;

    /**
     * Switches the preview container between vertical and horizontal. In the vertical case it also
     * scrolls main_container to the bottom, posted so it runs after the view is laid out with the
     * new orientation.
     */
    private RadioGroup.OnCheckedChangeListener orientationListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(findViewById(checkedId) == findViewById(R.id.vertical_radiobutton)) {
                widgetContainer.setOrientation(LinearLayout.VERTICAL);
                final ScrollView scroll = (ScrollView) findViewById(R.id.main_container);
                scroll.post(() -> scroll.fullScroll(ScrollView.FOCUS_DOWN));
            } else {
                widgetContainer.setOrientation(LinearLayout.HORIZONTAL);
            }
        }
    };

    /**
     * Saves the current choices and updates the widget. The array order is parking, transport,
     * long transport, history, vertical, favorites: vertical sits at index 4 and favorites at 5,
     * unlike the checkbox numbering. storeVisibility and loadWidgetVisibility use this same order.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            boolean parking = parkingCheckBox.isChecked();
            boolean transport = transportCheckBox.isChecked();
            boolean longTransport = longTransportCheckBox.isChecked();
            boolean history = ticketHistoryCheckBox.isChecked();
            boolean favorites = favoritesCheckBox.isChecked();
            boolean vertical = verticalRadioButton.isChecked();

            // On first run the transport flags are saved as false even if their boxes were
            // checked.
            if (Constants.firstRun) {
                transport = false;
                longTransport = false;
            }

            boolean[] data = {parking, transport, longTransport, history, vertical, favorites};
            storeVisibility(data, appWidgetId);

            // It is the responsibility of the configuration activity to update the app widget
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MelsavoWidgetSmallConfActivity.this);
            RemoteViews views = new SmallWidgetViewsBuilder(MelsavoWidgetSmallConfActivity.this, appWidgetId).getViews();
            appWidgetManager.updateAppWidget(appWidgetId, views);

            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            ComponentName componentName = new ComponentName(MelsavoWidgetSmallConfActivity.this, MelsavoWidgetProviderSmall.class);
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // RESULT_OK with EXTRA_APPWIDGET_ID tells the widget host that placement is confirmed,
            // replacing the RESULT_CANCELED set in onCreate.
            setResult(RESULT_OK, resultValue);
            finish();
        }
    };

    /**
     * Runs whenever one of the five checkboxes changes. It keeps at least one box checked, then
     * mirrors each box onto the visibility of its preview button. On first run it also keeps the
     * transport boxes and buttons unchecked and hidden.
     */
    CompoundButton.OnCheckedChangeListener checkboxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Resources r = getResources();
            boolean revert = false;

            //Uncheck the transport checkboxes
            if (Constants.firstRun) {
                transportCheckBox.setChecked(false);
                longTransportCheckBox.setChecked(false);
            }

            // Keep at least one option checked
            for(int i = 0; i < 5; i++){

                // revert ends true only if none of checkbox_0 to checkbox_4 is checked, because
                // any checked box breaks the loop with revert false. Example: with only parking
                // checked, unchecking it leaves all five clear, so parking is checked again; that
                // setChecked fires this listener once more, and the second run finds parking
                // checked.
                int resId = r.getIdentifier("checkbox_" + i, "id", getPackageName());
                CheckBox cb = (CheckBox)findViewById(resId);
                revert = !cb.isChecked();
                if(cb.isChecked()) {
                    revert = false;
                    break;
                }
            }
            if (revert)
                buttonView.setChecked(true);

            boolean parking = parkingCheckBox.isChecked();
            boolean transport = transportCheckBox.isChecked();
            boolean longTransport = longTransportCheckBox.isChecked();
            boolean history = ticketHistoryCheckBox.isChecked();
            boolean favorites = favoritesCheckBox.isChecked();

            findViewById(R.id.widget_parking_button).setVisibility(parking ? View.VISIBLE : View.GONE);
            findViewById(R.id.widget_transport_button).setVisibility(transport ? View.VISIBLE : View.GONE);
            findViewById(R.id.widget_long_transport_button).setVisibility(longTransport  ? View.VISIBLE : View.GONE);
            findViewById(R.id.widget_tickets_history_button).setVisibility(history ? View.VISIBLE : View.GONE);
            findViewById(R.id.widget_favorite_tickets_button).setVisibility(favorites ? View.VISIBLE : View.GONE);

            if (Constants.firstRun) {

                //And hide them
                transportCheckBox.setVisibility(View.GONE);
                longTransportCheckBox.setVisibility(View.GONE);
                findViewById(R.id.widget_transport_button).setVisibility(View.GONE);
                findViewById(R.id.widget_long_transport_button).setVisibility(View.GONE);
            }
        }
    };

    /**
     * Returns the stored flags in the six-slot order confirmClickListener saves. It returns null
     * when the WIDGET_ID_ marker for this id is missing or any exception occurs while reading.
     * Example: for widget 17 it checks WIDGET_ID_17, then reads WIDGET_PARKING_VISIBILITY_17 and
     * the others. Keys missing behind an existing marker default to visible, except vertical,
     * which defaults to false.
     */
    public static boolean[] loadWidgetVisibility(int widgetId, Context context){
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    "pl.melsavo.app_widgets", Context.MODE_PRIVATE);
            if (prefs.contains("WIDGET_ID_" + widgetId)) {
                boolean parking = prefs.getBoolean("WIDGET_PARKING_VISIBILITY_" + widgetId, true);
                boolean transport = prefs.getBoolean("WIDGET_PUBLIC_TRANSPORT_VISIBILITY_" + widgetId, true);
                boolean longTransport = prefs.getBoolean("WIDGET_LONG_PUBLIC_TRANSPORT_VISIBILITY_" + widgetId, true);
                boolean history = prefs.getBoolean("WIDGET_TICKET_HISTORY_" + widgetId, true);
                boolean vertical = prefs.getBoolean("WIDGET_VERTICAL_" + widgetId, false);
                boolean favorites = prefs.getBoolean("WIDGET_FAVORITES_VISIBILITY_" + widgetId, true);

                // The first-run override applies on every read, so a widget saved with transport
                // shown still gets false for both transport flags.
                if (Constants.firstRun) {
                    //Firstly hide them
                    transport = false;
                    longTransport = false;
                }
                return new boolean[]{parking, transport, longTransport, history, vertical, favorites};
            } else {
                return null;
            }
        } catch (Exception e){
            return null;
        }
    }



    /**
     * The WIDGET_ID_ entry is the presence marker that loadWidgetVisibility checks. commit writes
     * synchronously, so the values are saved before the widget is updated right after.
     */
    private void storeVisibility(boolean[] data, int id){
        SharedPreferences.Editor editor = getSharedPreferences("pl.melsavo.app_widgets", Context.MODE_PRIVATE).edit();

        editor.putInt("WIDGET_ID_" + id, id);
        editor.putBoolean("WIDGET_PARKING_VISIBILITY_" + id, data[0]);
        editor.putBoolean("WIDGET_PUBLIC_TRANSPORT_VISIBILITY_" + id, data[1]);
        editor.putBoolean("WIDGET_LONG_PUBLIC_TRANSPORT_VISIBILITY_" + id, data[2]);
        editor.putBoolean("WIDGET_TICKET_HISTORY_" + id, data[3]);
        editor.putBoolean("WIDGET_VERTICAL_" + id, data[4]);
        editor.putBoolean("WIDGET_FAVORITES_VISIBILITY_" + id, data[5]);

        editor.commit();
    }

    /**
     * Removes all seven keys of one widget, marker included, so loadWidgetVisibility returns null
     * for that id afterwards.
     */
    public static void removeWidgetPreferences(int id, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("pl.melsavo.app_widgets", Context.MODE_PRIVATE).edit();

        editor.remove("WIDGET_ID_" + id);
        editor.remove("WIDGET_PARKING_VISIBILITY_" + id);
        editor.remove("WIDGET_PUBLIC_TRANSPORT_VISIBILITY_" + id);
        editor.remove("WIDGET_LONG_PUBLIC_TRANSPORT_VISIBILITY_" + id);
        editor.remove("WIDGET_TICKET_HISTORY_" + id);
        editor.remove("WIDGET_VERTICAL_" + id);
        editor.remove("WIDGET_FAVORITES_VISIBILITY_" + id);

        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ServerConfig.initBaseUrl(this);
        LocaleUtils.initLanguage(this);
        // Set the result to CANCELED. This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.activity_melsavo_widget_small_conf);

        parkingCheckBox = (CheckBox) findViewById(R.id.checkbox_0);
        transportCheckBox = (CheckBox) findViewById(R.id.checkbox_1);
        longTransportCheckBox = (CheckBox) findViewById(R.id.checkbox_2);
        ticketHistoryCheckBox = (CheckBox) findViewById(R.id.checkbox_3);
        favoritesCheckBox = (CheckBox) findViewById(R.id.checkbox_4);
        verticalRadioButton = (RadioButton) findViewById(R.id.vertical_radiobutton);

        // Hides the transport options before the listeners are attached, so the preview starts
        // without them.
        if (Constants.firstRun) {
            //Firstly hide them
            transportCheckBox.setVisibility(View.GONE);
            longTransportCheckBox.setVisibility(View.GONE);
            findViewById(R.id.widget_transport_button).setVisibility(View.GONE);
            findViewById(R.id.widget_long_transport_button).setVisibility(View.GONE);
        }

        parkingCheckBox.setOnCheckedChangeListener(checkboxListener);
        transportCheckBox.setOnCheckedChangeListener(checkboxListener);
        longTransportCheckBox.setOnCheckedChangeListener(checkboxListener);
        favoritesCheckBox.setOnCheckedChangeListener(checkboxListener);
        ticketHistoryCheckBox.setOnCheckedChangeListener(checkboxListener);

        layoutRadioGroup = (RadioGroup) findViewById(R.id.widget_radio_group);
        layoutRadioGroup.setOnCheckedChangeListener(orientationListener);

        widgetContainer = (LinearLayout) findViewById(R.id.widget_view_container);

        confirmButton = (Button) findViewById(R.id.button_ok);
        confirmButton.setOnClickListener(confirmClickListener);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Without an extras bundle the id stays invalid, and the check below finishes the
            // activity with RESULT_CANCELED as its result.
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // If they gave us an intent without the widget id, just bail.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

}
