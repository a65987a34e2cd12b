/*
 * Models a tree node of categories. Each category has an id and a name, a list of child
 * BririnexCategory objects and a list of Bririnex items, so a whole hierarchy is built by nesting
 * instances.
 */
package pl.melsavo.app.model.pojo.bririnex;

import java.io.Serializable;
import java.util.List;

public class BririnexCategory implements Serializable {
    
    private Long id;
    private String name;

    /**
     * Both lists are stored and returned as the same references that were passed in, so changes
     * made through a getter's result affect this category; each is null until set.
     */
    private List<BririnexCategory> subCategories;
    private List<Bririnex> kurtaxes;
    
    public BririnexCategory() {}

    public Long getId() {
        return id;
    }

    public List<Bririnex> getKurtaxes() {
        return kurtaxes;
    }

    public String getName() {
        return name;
    }

    public List<BririnexCategory> getSubCategories() {
        return subCategories;
    }

    public void setId(Long id) {
        this.id = id;
    }
    
    public void setKurtaxes(List<Bririnex> kurtaxes) {
        this.kurtaxes = kurtaxes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubCategories(List<BririnexCategory> subCategories) {
        this.subCategories = subCategories;
    }

    public BririnexCategory( Long id,
                            String name,
                            List<BririnexCategory> subCategories,
                            List<Bririnex> kurtaxes ) {
        this.id = id;
        this.name = name;
        this.subCategories = subCategories;
        this.kurtaxes = kurtaxes;
    }
}
