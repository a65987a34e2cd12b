/*
 * Lists LicensePlate objects from a raw list and marks the plate whose data string equals the
 * selected plate stored in EncryptedPreferenceStore. The selection is read once in the
 * constructor, so a later change to the stored selection shows only in a newly built adapter.
 */
package adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.settings.EncryptedPreferenceStore;
import app.settings.PreferenceStore;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.licenseplate.LicensePlate;

public class LicensePlateAdapter extends BaseAdapter {

    final Context  context;
    List plates;
    String activePlateData;

    public LicensePlateAdapter(Context context,List list) {
        super();
        this.context=context;
        plates=list;
        activePlateData=new EncryptedPreferenceStore(context).getString(PreferenceStore.selectedLicensePlateKey,"");
    }

    @Override
    public LicensePlate getItem(int index) {
        return (LicensePlate) plates.get(index);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public int getCount() {
        return plates.size();
    }

    @Override
    public long getItemId(int index) {
        return ((LicensePlate) plates.get(index)).getId();
    }

    @Override
    public View getView(int row,View convertView,ViewGroup parent) {
        if(convertView==null) {
            convertView= LayoutInflater.from(context).inflate(R.layout.list_item_license_plates,parent,false);
        }

        LicensePlate item=this.getItem(row);
        TextView label = (TextView) convertView.findViewById(R.id.item_third_line);
        label.setText(((LicensePlate) plates.get(row)).getData());
        // The active icon is only ever made visible here; its starting visibility comes from the
        // list_item_license_plates layout.
        if(item.getData().equals(activePlateData)) {
            convertView.findViewById(R.id.active_license_plate_icon).setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
