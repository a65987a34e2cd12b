/*
 * Builds the pricing table for one tariff subarea as pricings.length + 3 rows. Position 0 is the
 * minimum-duration row. Positions 1 to length each show a cumulative price for one pricing hour.
 * Position length + 1 shows the maximum price or duration, and length + 2 is an optional own-time
 * row. Shown rows are inflated fresh on each call, and rows that must not appear come back as a
 * bare empty View. Hourly rows read and change favourite tickets through ParkingFavorites, built
 * from the list element, the subarea and the pricing index.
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
import pl.melsavo.app.model.pojo.parking.ParkingPricing;
import pl.melsavo.app.model.pojo.parking.ParkingTariffSubarea;
import pl.melsavo.app.utils.Constants;

public class ParkingPricingAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Pricing entries of the subarea, read once at construction; the row count and every
     * cumulative price come from this array.
     */
    private final ParkingPricing[] pricings;
    private final ParkingTariffSubarea subarea;
    private final ParkingAreaListElement listElement;

    public ParkingPricingAdapter(Context context, ParkingTariffSubarea subarea, ParkingAreaListElement element) {
        this.context = context;
        this.pricings = subarea.getParkingPricings();
        this.subarea = subarea;
        this.listElement = element;
    }

    /**
     * Cumulative price in integer units of the first hour entries, later shown through
     * MoneyFormat.formatCents; for example, prices 200, 150 and 150 give 500 for hour 3. hour must
     * not exceed pricings.length, or the array access throws.
     */
    private int sumPricesUpTo(int hour) {
        int price = 0;
        for (int x = 0; x < hour; x++) {
            price += pricings[x].getPrice().intValue();
        }
        return price;
    }

    /**
     * Looks up the localized name by one-based hour, so hour 1 reads the first entry of
     * hour_names; hour 0 or an hour past the array's end throws ArrayIndexOutOfBoundsException.
     */
    private String hourName(int hour) {
        String shortName =  context.getResources().getStringArray(R.array.hour_names)[hour-1];
        return shortName;
    }

    /**
     * @return null for positions past the pricing rows
     */
    @Override
    public ParkingPricing getItem(int p) {
        if(p < pricings.length) {
            return pricings[p];
        }
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {
        // One row per pricing, plus the minimum-duration row at the top and the maximum and
        // own-time rows at the end.
        return pricings.length+2+1;
    }

    /**
     * Maximum duration in minutes, with 0 standing for no maximum when the subarea gives none.
     */
    private static Integer maxDurationMinutes(ParkingTariffSubarea subarea) {
        Integer duration_ = 0;
        if(subarea.getMaximumDuration() != null) {
            duration_ = subarea.getMaximumDuration().intValue();
        }
        return duration_;
    }

    @Override
    public View getView(int viewPosition, View convertView, ViewGroup parent) {
        int listItemResource;
        int key;
        boolean makeVisible = false;
        View convertView2;

        // A minimum of 60 minutes or more yields an empty View here. For example, a minimum of 30
        // gives a row reading 30min with the minimum price, its max label and favourite box
        // hidden.
        if (viewPosition == 0) {
            if (subarea.getMinimumDuration() >= 60) {
                convertView2 = new View(context);
            } else if (subarea.getMinimumDuration() < 60) {
                convertView2 = LayoutInflater.from(context).inflate(R.layout.list_item_parking_pricing_additional_3, parent, false);
                ((TextView)convertView2.findViewById(R.id.icon_time_text)).setText(subarea.getMinimumDuration()+ "min");
                ((TextView)convertView2.findViewById(R.id.price_subtitle)).setText(MoneyFormat.formatCents((subarea.getMinimumPrice().intValue())));
                convertView2.findViewById(R.id.max_text_id).setVisibility(View.INVISIBLE);
                convertView2.findViewById(R.id.add_to_favorite).setVisibility(View.INVISIBLE);
            } else {
                convertView2 = convertView;
            }
            return convertView2;
        }
        // Maximum row at position length + 1. An all-day subarea starts with the plain layout and
        // a hidden clock icon; otherwise it uses the additional layout with a visible infinity
        // icon. A positive maximum duration then overrides both with the plain layout and a
        // visible clock icon.
        if(viewPosition-1==pricings.length) {
            if(subarea.isAllday()) {
                listItemResource = R.layout.list_item_parking_pricing;
                key = R.id.icon_time;
            } else {
                listItemResource = R.layout.list_item_parking_pricing_additional;
                key = R.id.icon_infinity;
                makeVisible = true;
            }

            Integer duration = maxDurationMinutes(subarea);
            if(duration > 0) {
                listItemResource = R.layout.list_item_parking_pricing;
                key = R.id.icon_time;
                makeVisible = true;
            }

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(listItemResource, parent, false);

            View rv = convertView.findViewById(R.id.right_content);
            rv.setVisibility(View.VISIBLE);
            View fav = convertView.findViewById(R.id.action_favorite_id);
            fav.setVisibility(View.INVISIBLE);

            // Default label: lipp_no_limit only for a non-all-day subarea when Constants.firstRun
            // is false, lipp_day otherwise; the duration block below may overwrite it.
            String text_time = "";
            if (!subarea.isAllday() && !Constants.firstRun) {
                text_time = context.getString(R.string.lipp_no_limit);
            } else {
                text_time = context.getString(R.string.lipp_day);
            }
            TextView text = (TextView) convertView.findViewById(R.id.item_third_line);
            text.setText(text_time);
            text = (TextView)convertView.findViewById(R.id.price_subtitle);

            text.setText(MoneyFormat.formatCents(subarea.getMaximumPrice().intValue()));

            // key holds whichever icon view was chosen above, so this visibility applies to the
            // clock or to the infinity icon.
            ImageView icon = (ImageView)convertView.findViewById(key);
            icon.setVisibility(makeVisible ? View.VISIBLE : View.INVISIBLE);

            // Only the plain layout gets its duration fields filled. Without a maximum duration
            // its clock text reads 24h.
            if (listItemResource == R.layout.list_item_parking_pricing) {
                if (duration > 0) {
                    // Any exception inside this block, such as one from hourName, is caught and
                    // dropped, so the row keeps whatever was already set.
                    try {
                        // Splits the maximum into whole hours and leftover minutes. 120 gives 2 h
                        // 0 min, which uses the drawable icon_pie_2, the text 2h and hourName(2).
                        // 90 (leftover 30) and 780 (13 h, over 12) fall to the minute display,
                        // such as 780 min.
                        Integer duration_h = (duration / 60);
                        Integer duration_m = (duration % 60);
                        if (duration_m != 0 || duration_h > 12) {
                            rv.setVisibility(View.VISIBLE);

                            convertView.findViewById(R.id.max_text_id).setVisibility(View.VISIBLE);
                            convertView.findViewById(R.id.action_favorite_id).setVisibility(View.VISIBLE);

                            ((TextView) convertView.findViewById(R.id.icon_time_text)).setText("" + maxDurationMinutes(subarea) + " min.");
                            if(Constants.firstRun) {
                                ((TextView) convertView.findViewById(R.id.item_third_line)).setText("max. Parkdauer");
                            } else {
                                ((TextView) convertView.findViewById(R.id.item_third_line)).setText("max. " + maxDurationMinutes(subarea) + " min.");
                            }

                            // The minute display hides whichever icon was chosen, leaving only the
                            // text.
                            icon.setVisibility(View.INVISIBLE);
                        } else {
                            ((ImageView)convertView.findViewById(R.id.icon_time)).setBackgroundResource(context.getResources().getIdentifier("@drawable/icon_pie_"+duration_h, null, context.getPackageName()));
                            ((TextView)convertView.findViewById(R.id.icon_time_text)).setText(duration_h + "h");
                            rv.setVisibility(View.VISIBLE);
                            if(Constants.firstRun) {
                                ((TextView) convertView.findViewById(R.id.item_third_line)).setText("max. Parkdauer");
                            } else {
                                ((TextView) convertView.findViewById(R.id.item_third_line)).setText("max. " + hourName(duration_h));
                            }

                            convertView.findViewById(R.id.max_text_id).setVisibility(View.VISIBLE);
                            convertView.findViewById(R.id.action_favorite_id).setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    ((TextView) convertView.findViewById(R.id.icon_time_text)).setText("24h");
                }
            }

            return convertView;
        } else if(viewPosition > 0 && viewPosition-1<pricings.length) {
            // Hourly row for pricings[viewPosition-1]; its displayed hour and cumulative price
            // come from the pricing's own hour field, not from the position.
            final ParkingPricing hour = getItem(viewPosition-1);

            // hidden when shorter than the minimum duration or not cheaper than the maximum price
            if(hour.getHour()*60<subarea.getMinimumDuration()
                    || sumPricesUpTo(hour.getHour())>=subarea.getMaximumPrice().intValue()) {
                // Hidden rows are bare Views. With a 120-minute minimum, the hour 1 row is hidden
                // because 60 < 120, and any hour whose running sum reaches the maximum price is
                // hidden too.
                convertView = new View(context);
                return convertView;
            }

            LayoutInflater inflate = LayoutInflater.from(context);
            convertView = inflate.inflate(R.layout.list_item_parking_pricing, parent, false);

            convertView.findViewById(R.id.right_content).setVisibility(View.VISIBLE);

            TextView text = (TextView) convertView.findViewById(R.id.icon_time_text);
            text.setText(""+hour.getHour()+"h");

            text = (TextView)convertView.findViewById(R.id.item_third_line);
            // An hour exactly equal to the minimum duration is labelled as the minimum time and
            // offers no favourite; a 120-minute minimum marks the hour 2 row this way.
            if(hour.getHour()*60==subarea.getMinimumDuration().intValue()) {
                text.setText(context.getString(R.string.lipp_min_time));
                convertView.findViewById(R.id.max_text_id).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.action_favorite_id).setVisibility(View.INVISIBLE);
            } else {
                text.setText(hourName(hour.getHour()));
                convertView.findViewById(R.id.max_text_id).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.action_favorite_id).setVisibility(View.VISIBLE);

            }
            ImageView icon = (ImageView)convertView.findViewById(R.id.icon_time);
            int iconRes_key = hour.getHour();
            try {
                // The pie drawable is resolved by name from the hour, such as icon_pie_3 for hour
                // 3; exceptions here are ignored so the row still renders.
                icon.setBackgroundResource(context.getResources().getIdentifier("@drawable/icon_pie_"+iconRes_key, null, context.getPackageName()));
            } catch (Exception e){}

            ((TextView)convertView.findViewById(R.id.price_subtitle)).setText(MoneyFormat.formatCents(sumPricesUpTo(hour.getHour())));

            CheckBox check = (CheckBox)convertView.findViewById(R.id.add_to_favorite);
            // The ticket carries the pricing index (position minus one) together with the list
            // element and the subarea.
            FavoriteParkingTicket favoriteTicket = new FavoriteParkingTicket(listElement, subarea, viewPosition-1);

            // The checked state is set before the listener is attached, so restoring it does not
            // add or remove a favourite.
            this.updateFavoriteCheck(check, favoriteTicket);

            check.setOnCheckedChangeListener((button, isChecked) -> this.onFavoriteToggled(favoriteTicket, button, isChecked));
            ((View)convertView.findViewById(R.id.action_favorite_id)).setOnClickListener((v) -> {
                check.performClick();
            });
        } else if(viewPosition-1>pricings.length) {
            if(subarea.isWithNoOwnTime()!=null && subarea.isWithNoOwnTime()) {
                convertView = new View(context);
                return convertView;
            } else {
                LayoutInflater inflate = LayoutInflater.from(context);
                convertView = inflate.inflate(R.layout.list_item_parking_pricing_additional_2, parent, false);

                convertView.findViewById(R.id.right_content).setVisibility(View.INVISIBLE);            }
        }
        return convertView;
    }

    /**
     * Mirrors the stored favourite state of the ticket onto the checkbox.
     */
    private void updateFavoriteCheck(CheckBox check, FavoriteParkingTicket ticket) {
        if(ParkingFavorites.isFavorite(context, ticket)) {
            check.setChecked(true);
        } else {
            check.setChecked(false);
        }
    }

    /**
     * Persists a checkbox change: checked adds the ticket to the favourites, unchecked removes it.
     */
    private void onFavoriteToggled(FavoriteParkingTicket ticket, CompoundButton button, boolean b) {
        if(b) {
            ParkingFavorites.addFavorite(context, ticket);
        } else {
            ParkingFavorites.removeFavorite(context, ticket);
        }
    }
}
