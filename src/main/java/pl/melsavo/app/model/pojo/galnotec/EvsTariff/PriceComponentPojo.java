/*
 * Holds one tariff price component as a type string, a numeric price string and an optional step
 * size in seconds, and renders it through its inner ViewModel. getText chooses a sentence by type:
 * FLAT as an initial price, ENERGY per kWh, TIME per step in minutes, and any other type gives
 * N/A.
 */
package pl.melsavo.app.model.pojo.galnotec.EvsTariff;

import android.content.Context;

import java.io.Serializable;
import java.util.Locale;

import app.support.MoneyFormat;

import pl.melsavo.app.R;

public class PriceComponentPojo implements Serializable {
    public static String TYPE_FLAT = "FLAT";
    public static String TYPE_ENERGY =  "ENERGY";
    public static String TYPE_TIME = "TIME";

    private String price;
    private String type;
    private Integer stepSize;

    static String priceOf(final PriceComponentPojo p) {
        return p.price;
    }

    public String getPrice() {
        return price;
    }

    public Integer getStepSize() {
        return stepSize;
    }

    public String getType() {
        return type;
    }

    public ViewModel getViewModel() {
        return new ViewModel(this);
    }

    /**
     * Throws NullPointerException when type is unset, because equals is called on the type rather
     * than on the constant.
     */
    public boolean isTime() {
        return getType().equals(TYPE_TIME);
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStepSize(Integer stepSize) {
        this.stepSize = stepSize;
    }

    public void setType(String type) {
        this.type = type;
    }

    class ViewModel {
        PriceComponentPojo pojo;

        public ViewModel (final PriceComponentPojo pojo) {
            this.pojo = pojo;
        }

        public String getText(final Context context) {
            if (pojo.getType().equals(PriceComponentPojo.TYPE_FLAT)) {
                // The price is divided by 100 and shown with two decimals in the default locale,
                // so "250" becomes 2.50 (2,50 under a German locale); a non-numeric price throws
                // NumberFormatException.
                double price = Double.valueOf(PriceComponentPojo.priceOf(PriceComponentPojo.this)) / 100d;
                return context.getString(R.string.galnotec_initial_price) + " " + String.format(Locale.getDefault(), "%.2f",price) + " " + MoneyFormat.currencySymbol();
            } else if (pojo.getType().equals(PriceComponentPojo.TYPE_ENERGY)) {
                final double price = Double.valueOf(pojo.getPrice()) / 100d;
                return context.getString(R.string.galnotec_price_for_unit) + " " + String.format(Locale.getDefault(), "%.2f", price) + " " + MoneyFormat.currencySymbol() + " pro kWh";
            } else if (pojo.getType().equals(PriceComponentPojo.TYPE_TIME)) {
                final double price = Double.valueOf(pojo.getPrice()) / 100d;
                // The step size is integer-divided by 60, so 900 gives 15 Min. and 90 gives 1
                // Min.; a null step size throws on unboxing.
                return context.getString(R.string.galnotec_price_for_minute) + " " + String.format(Locale.getDefault(), "%.2f", price) + " " + MoneyFormat.currencySymbol() + " pro " + pojo.getStepSize()/60 + " Min.";
            } else {
                return "N/A";
            }
        }
    }
}
