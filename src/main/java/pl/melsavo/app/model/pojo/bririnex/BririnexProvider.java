package pl.melsavo.app.model.pojo.bririnex;

import java.io.Serializable;

/**
 * A visitor-tax provider (a resort) the user can buy tickets from.
 */
public class BririnexProvider implements Serializable {
    private Long id;
    private String name;

    public BririnexProvider() {
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
