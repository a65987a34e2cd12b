/*
 * Lists tariff subareas by name and highlights the one whose name equals selectedName, in red with
 * white text. When a highlighted row is built, a chain of delayed main-thread callbacks makes it
 * blink before it settles. Rows are inflated fresh on each call, so each getView of the selected
 * row starts a new blink chain.
 */
package adapters2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.parking.ParkingTariffSubarea;

public class TariffSubareaAdapter extends BaseAdapter {

    private final Context context;
    private List subareas;
    /**
     * Compared by exact, case-sensitive equality with each subarea name in getView; a value set
     * through setSelectedName shows once rows are next built.
     */
    private String selectedName = "";

    public TariffSubareaAdapter(Context context, List subareas, String selectedName) {

        this.context = context;
        this.subareas = subareas;
    }

    /**
     * Schedules the next blink step 400 ms later on the main looper, so the colour changes run on
     * the UI thread.
     */
    private void flashRow(final View view,  final TextView textView, final boolean z, final int i) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> TariffSubareaAdapter.this.applyFlashStep(i, z, view, textView), 400L);
    }

    // Alternates the row colours a few times, then stops.
    private void applyFlashStep(int i, boolean z, View view, TextView textView) {
        // Steps 0 to 3 each paint one colour and schedule the next with the flag flipped. Starting
        // from getView at step 0 with false, the row goes white, red, white, red at 400 ms
        // intervals and stops on red at step 4.
        if (i >= 4) {
            return;
        }
        if (z) {
            view.setBackgroundColor(this.context.getResources().getColor(R.color.melsavo_red));
            textView.setTextColor(this.context.getResources().getColor(R.color.white));
        } else {
            view.setBackgroundColor(this.context.getResources().getColor(R.color.white));
            textView.setTextColor(this.context.getResources().getColor(R.color.black));
        }
        flashRow(view, textView, !z, i + 1);
    }

    @Override
    public ParkingTariffSubarea getItem(int index) {
        return (ParkingTariffSubarea)this.subareas.get(index);
    }

    public void setSelectedName(String name) {
        this.selectedName = name;
    }

    @Override
    public int getCount() {
        return this.subareas.size();
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View view2 = LayoutInflater.from(this.context).inflate(R.layout.list_item_parking_subarea, viewGroup, false);
        TextView textWidget = (TextView)view2.findViewById(R.id.item_third_line);
        textWidget.setText(getItem(position).getName());

        // The matching row is painted red at once and then starts the blink at step 0.
        if(selectedName.equals(getItem(position).getName())) {
            view2.setBackgroundColor(this.context.getResources().getColor(R.color.melsavo_red));
            textWidget.setTextColor(this.context.getResources().getColor(R.color.white));
            flashRow(view2,  textWidget, false, 0);
        } else {
            view2.setBackgroundColor(this.context.getResources().getColor(R.color.white));
            textWidget.setTextColor(this.context.getResources().getColor(R.color.black));
        }

        return view2;
    }
}
