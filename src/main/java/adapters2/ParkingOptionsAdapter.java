/*
 * Shows a tariff subarea's parking options as priced rows followed by one extra trailing row, and
 * lets the user mark options as favorites. getView inflates a fresh row for each position. Option
 * rows get a title, a price formatted from cents, a duration shown as an icon or as text, and a
 * favorite checkbox wired to ParkingFavorites. What the trailing row shows depends on the tariff's
 * isWithNoOwnTime flag.
 */
package adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.parking.ParkingFavorites;
import app.support.MoneyFormat;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.parking.FavoriteParkingTicket;
import pl.melsavo.app.model.pojo.parking.ParkingAreaListElement;
import pl.melsavo.app.model.pojo.parking.ParkingOption;
import pl.melsavo.app.model.pojo.parking.ParkingTariffSubarea;

public class ParkingOptionsAdapter extends BaseAdapter {
    /**
     * Starts at -1 and is copied into each FavoriteParkingTicket during getView, so it must be set
     * before rows are drawn for favorites to carry the right tariff id.
     */
    public int selectedTariffId;

    private final Context context;
    private final ParkingTariffSubarea tariff;
    private final ParkingOption[] options;
    private final ParkingAreaListElement area;


    public ParkingOptionsAdapter(Context context,ParkingTariffSubarea subarea,ParkingAreaListElement parkArea) {
        super();
        selectedTariffId=-1;
        this.context=context;
        options=subarea.getParkingOptions();
        tariff=subarea;
        area=parkArea;
    }

    private String iconResourceName(String iconType) {
        // "infinity" maps to its own drawable; any other type has every 'h' removed, so "2h"
        // becomes @drawable/icon_pie_2.
        return "infinity".equals(iconType)?"@drawable/ic_infinity_icon_2":"@drawable/icon_pie_"+ iconType.replace("h","");
    }

    private void updateFavoriteCheckBox(CheckBox box,FavoriteParkingTicket ticket) {
        if(ParkingFavorites.isFavorite(context,ticket)) {
            box.setChecked(true);
            return;
        }

        box.setChecked(false);
    }

    private void onFavoriteToggled(FavoriteParkingTicket ticket,CompoundButton button,boolean checked) {
        if(checked) {
            ParkingFavorites.addFavorite(context,ticket);
            return;
        }

        ParkingFavorites.removeFavorite(context,ticket);
    }

    @Override
    public ParkingOption getItem(int position) {
        // Returns null for the trailing position, which has no option.
        return position<options.length? options[position]:null;
    }

    @Override
    public int getCount() {
        // One more than the number of options, so a trailing row follows the priced ones.
        return options.length+1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position,View convertView,ViewGroup parent) {
        // Trailing row when isWithNoOwnTime is null or false: an additional layout with its price
        // area and favorite action hidden.
        if(position+1>options.length && (tariff.isWithNoOwnTime()==null || !tariff.isWithNoOwnTime())) {
            convertView= LayoutInflater.from(context).inflate(R.layout.list_item_parking_pricing_additional_2,parent,false);
            convertView.findViewById(R.id.right_content).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.action_favorite_id).setVisibility(View.INVISIBLE);
            return convertView;
        }

        // Reaching this test past the options means isWithNoOwnTime is true, so an empty
        // placeholder View is returned.
        if(position+1>options.length && (tariff.isWithNoOwnTime()!=null || tariff.isWithNoOwnTime())) {
            return new View(context);
        }

        ParkingOption option = this.getItem(position);
        convertView=LayoutInflater.from(context).inflate(R.layout.list_item_parking_option,parent,false);
        convertView.findViewById(R.id.right_content).setVisibility(View.VISIBLE);
        TextView titleView=(TextView)convertView.findViewById(R.id.item_third_line);
        titleView.setText(option.getTitle());
        TextView priceView=(TextView)convertView.findViewById(R.id.price_subtitle);
        priceView.setText(MoneyFormat.formatCents(option.getPrice()));
        final ImageView timeIcon=(ImageView)convertView.findViewById(R.id.icon_time);
        TextView timeText=(TextView)convertView.findViewById(R.id.icon_time_text);
        if("minimal".equals(option.getIconType())) {
            timeIcon.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(option.getDuration()+" min");
        }
        else if(option.getIconType()!=null && option.getIconType().contains("text")) {
            timeIcon.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            // Text icon types lose the word "text" and then their first character, so "text:15"
            // shows "15".
            timeText.setText(option.getIconType().replace("text","").substring(1));
        }
        else {
            if("0h".equals(option.getIconType())) {
                // Rewrites the option object itself, so a 0h option is shown with the 1h icon and
                // reads as 1h afterwards.
                option.setIconType("1h");
            }

            String resourceName=option.getIconType()==null?null:this.iconResourceName(option.getIconType());
            // getIdentifier returns 0 when no drawable by that name exists; the duration is then
            // shown as minutes instead.
            int icon_id=resourceName==null?0:context.getResources().getIdentifier(resourceName,null,context.getPackageName());
            if(icon_id>0) {
                timeIcon.setBackgroundResource(icon_id);
                timeIcon.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);
            }
            else {
                timeIcon.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(option.getDuration()+" min");
            }
        }

        if("minimal".equals(option.getIconType()) || "infinity".equals(option.getIconType())) {
            convertView.findViewById(R.id.action_favorite_id).setVisibility(View.INVISIBLE);
            return convertView;
        }

        convertView.findViewById(R.id.action_favorite_id).setVisibility(View.VISIBLE);
        CheckBox checkbox=(CheckBox)convertView.findViewById(R.id.add_to_favorite);
        FavoriteParkingTicket ticket = new FavoriteParkingTicket(area,tariff,position-1);
        ticket.setParkingTariffId(selectedTariffId);
        // The box state is set before the listener is attached, so this initial setChecked neither
        // adds nor removes a favorite.
        updateFavoriteCheckBox(checkbox,ticket);
        checkbox.setOnCheckedChangeListener((btn,checked) -> onFavoriteToggled(ticket,btn,checked));
        // A tap anywhere on the favorite area is forwarded to the checkbox, which toggles it and
        // fires the listener above.
        convertView.findViewById(R.id.action_favorite_id).setOnClickListener(click -> checkbox.performClick());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
