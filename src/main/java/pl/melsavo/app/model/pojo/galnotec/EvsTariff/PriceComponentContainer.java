/*
 * Wraps a list of PriceComponentDataPojo entries, which PriceComponentViewModel reads per socket
 * map entry and flattens into price text; the list stays null until set.
 */
package pl.melsavo.app.model.pojo.galnotec.EvsTariff;

import java.io.Serializable;
import java.util.List;

import pl.galtaza.operation.model.OK;

public class PriceComponentContainer  extends OK implements Serializable {
    private List<PriceComponentDataPojo> priceComponents;

    public List<PriceComponentDataPojo> getPriceComponents() {
        return priceComponents;
    }

    public void setPriceComponents(List<PriceComponentDataPojo> priceComponents) {
        this.priceComponents = priceComponents;
    }
}
