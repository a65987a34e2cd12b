/*
 * Wraps an array of top-level BririnexCategory objects so they travel as one serializable value.
 */
package pl.melsavo.app.model.pojo.bririnex;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class BririnexContainer extends OK implements Serializable {
    
    private BririnexCategory[] kurtaxesCategories;
    
    /**
     * This is the only constructor, so every instance starts with the array it was given; the
     * array is stored as passed, not copied.
     */
    public BririnexContainer( BririnexCategory[] kurtaxesCategories) {
        this.kurtaxesCategories = kurtaxesCategories;
    }
    
    public BririnexCategory[] getKurtaxesCategories() {
        return kurtaxesCategories;
    }

    public void setKurtaxesCategories(BririnexCategory[] kurtaxesCategories) {
        this.kurtaxesCategories = kurtaxesCategories;
    }
}
