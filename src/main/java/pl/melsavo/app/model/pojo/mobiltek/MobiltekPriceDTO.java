/*
 * Wraps one long price value that is fixed at construction, since there is no setter and no no-arg
 * constructor.
 */
package pl.melsavo.app.model.pojo.mobiltek;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class MobiltekPriceDTO extends OK implements Serializable {
    private long mobiltekPrice;

    public MobiltekPriceDTO(long mobiltekPrice) {
        this.mobiltekPrice = mobiltekPrice;
    }

    public long getMobiltekPrice() {
        return mobiltekPrice;
    }

}
