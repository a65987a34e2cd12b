/*
 * Lists the children of a list item passed in the starting intent and opens the booking screen for
 * whichever child is tapped. onCreate reads the item, inflates the layout, builds a divider-free
 * ListView in code and adds it to the main container. A tap passes the adapter's item at that
 * position to JaltaVikBookingActivity under its location key.
 */
package pl.melsavo.app.fragments.jaltaVik.main.locationSelection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;

import pl.melsavo.app.R;
import pl.melsavo.app.fragments.jaltaVik.booking.JaltaVikBookingActivity;
import pl.melsavo.app.view.adapters.jaltavik.ListViewModel;
import pl.melsavo.app.view.adapters.jaltavik.ListViewModelAdapter;

import listsource.ChildItemsSource;

public class SelectFromTheListActivity extends AppCompatActivity {
    /**
     * Callers must put the ListViewModel.Item to be expanded under this key.
     */
    public static String extraItemKey = "XD";

    /**
     * Goes through the back-pressed dispatcher so the arrow behaves the same as the system back
     * action.
     */
    private void onBackArrowClicked(View view) {
        getOnBackPressedDispatcher().onBackPressed();

    }

    /**
     * The adapter item is cast to Serializable to fit putExtra, so every listed item must
     * implement it.
     */
    private void onLocationItemClicked(ListView listView, AdapterView<?> parent, View view, int position, long id) {
        Intent bookingIntent = new Intent(this, JaltaVikBookingActivity.class);
        bookingIntent.putExtra(JaltaVikBookingActivity.extraLocationKey,
                (Serializable) listView.getAdapter().getItem(position));
        startActivity(bookingIntent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, with 0 as both the light and dark scrim colors for the
        // status and navigation bars.
        EdgeToEdge.enable(this, SystemBarStyle.auto(0, 0), SystemBarStyle.auto(0, 0));

        super.onCreate(savedInstanceState);
        // Requires the intent to carry extras holding this item; its children become the list
        // rows.
        ListViewModel.Item citiesItem = (ListViewModel.Item) getIntent().getExtras().get(extraItemKey);
        setContentView(R.layout.activity_select_location);

        findViewById(R.id.charge_back_arrow)
                .setOnClickListener(this::onBackArrowClicked);

        ViewGroup rootView = findViewById(R.id.select_location_main_view);
        ListView listsView = new ListView(this);
        // Both the zero height and the null divider are set so no separator lines are drawn.
        listsView.setDividerHeight(0);
        listsView.setDivider(null);

        listsView.setOnItemClickListener((p,v,index,id) -> onLocationItemClicked(listsView,p,v,index,id));
        listsView.setAdapter(new ListViewModelAdapter(this, new ChildItemsSource(citiesItem.getChildren()) {}));

        // The list fills the container's width and wraps its height.
        rootView.addView(listsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }
}
