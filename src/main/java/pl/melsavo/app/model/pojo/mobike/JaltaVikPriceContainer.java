/*
 * Wraps a single JaltaVikPricePojo in an OK subclass, set either by the constructor or by the
 * setter.
 */
package pl.melsavo.app.model.pojo.mobike;

import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikPricePojo;
import pl.galtaza.operation.model.OK;

public class JaltaVikPriceContainer extends OK {
    /**
     * Package-private, so other classes in this package can read it directly; unlike most sibling
     * classes, this class does not implement Serializable.
     */
    JaltaVikPricePojo jaltaVikPrice;

    public JaltaVikPriceContainer(){}

    public JaltaVikPricePojo getJaltaVikPrice() {
        return jaltaVikPrice;
    }

    public void setJaltaVikPrice(JaltaVikPricePojo jaltaVikPrice) {
        this.jaltaVikPrice = jaltaVikPrice;
    }

    public JaltaVikPriceContainer(JaltaVikPricePojo jaltaVikPrice) {

        this.jaltaVikPrice = jaltaVikPrice;
    }
}
