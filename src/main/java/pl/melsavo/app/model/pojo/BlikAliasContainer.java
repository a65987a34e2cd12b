/*
 * Serializable response wrapping an array of BlikAlias. The no-argument constructor leaves the
 * array null, so callers must handle null as well as an empty array.
 */
package pl.melsavo.app.model.pojo;

import java.io.Serializable;

import pl.galtaza.operation.model.NewResponse;

public class BlikAliasContainer extends NewResponse implements Serializable {

    private BlikAlias[] blikAliases;

    public BlikAliasContainer() {
    }

    public BlikAlias[] getBlikAliases() {
        return blikAliases;
    }

    public void setBlikAliases(BlikAlias[] blikAliases) {
        this.blikAliases = blikAliases;
    }

    public BlikAliasContainer(BlikAlias[] blikAliases) {
        this.blikAliases = blikAliases;
    }
}
