/*
 * Wraps an array of LDTProvider objects stored by reference; the empty constructor leaves it null,
 * and no setter exists to fill it later.
 */
package pl.melsavo.app.model.pojo.ldtransport;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class LDTProviderContainer extends OK implements Serializable {

    private LDTProvider[] providers;

    public LDTProviderContainer() {
    }

    public LDTProvider[] getProviders() {
        return providers;
    }

    public LDTProviderContainer(LDTProvider[] providers) {
        this.providers = providers;
    }
}
