/*
 * Carries an old and a new price as Long values in an OK result, and builds a view model that
 * turns the price into display text.
 */
package pl.melsavo.app.model.pojo.jaltaVik;

import android.content.Context;

import jaltavik.JaltaVikFormat;

import pl.melsavo.app.R;
import pl.galtaza.operation.model.OK;

public class JaltaVikPriceDifference extends OK {
    Long oldPrice;
    Long newPrice;

    public Long getNewPrice() {
        return newPrice;
    }

    public Long getOldPrice() {
        return oldPrice;
    }


    public void setNewPrice(Long newPrice) {
        this.newPrice = newPrice;
    }

    public void setOldPrice(Long oldPrice) {
        this.oldPrice = oldPrice;
    }

    /**
     * Inner, non-static class, so each instance also keeps the enclosing object; getViewModel
     * passes that same object as item.
     */
    public class ViewModel {
        JaltaVikPriceDifference item;
        Context context;

        public ViewModel(JaltaVikPriceDifference item, Context context) {
            this.item = item;
            this.context = context;
        }

        /**
         * Only the new price reaches the text: formatPriceCents formats it and the result fills
         * the jaltavik_price string resource.
         */
        public String getText() {
            return String.format(context.getString(R.string.jaltavik_price), JaltaVikFormat.Formatter.formatPriceCents(item.getNewPrice()));
        }

    }

    public ViewModel getViewModel(Context context) {
        return new ViewModel(this, context);
    }
}
