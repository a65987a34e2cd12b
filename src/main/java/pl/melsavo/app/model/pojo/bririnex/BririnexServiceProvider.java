/*
 * Carries an array of BririnexProvider objects as one serializable value, with the same fields and
 * accessors as BririnexProvidersList.
 */
package pl.melsavo.app.model.pojo.bririnex;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class BririnexServiceProvider extends OK implements Serializable {

    private BririnexProvider[] bririnexProviders;

    /**
     * The no-argument constructor leaves the provider array null until setBririnexProviders is
     * called.
     */
    public BririnexServiceProvider() {
    }

    public BririnexProvider[] getBririnexProviders() {
        return bririnexProviders;
    }

    public void setBririnexProviders(BririnexProvider[] bririnexProviders) {
        this.bririnexProviders = bririnexProviders;
    }

    /**
     * Keeps the caller's array reference rather than a copy, so later edits to that array are
     * visible through the getter.
     */
    public BririnexServiceProvider(BririnexProvider[] bririnexProviders) {
        this.bririnexProviders = bririnexProviders;
    }

}
