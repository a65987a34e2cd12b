/*
 * Serializable response holding one alias: a nullable Long id, a name and a default flag. The
 * constructor sets all three, and the setters let each be changed later, such as marking a
 * different alias as the default.
 */
package pl.melsavo.app.model.pojo;

import java.io.Serializable;

import pl.galtaza.operation.model.NewResponse;

public class BlikAlias extends NewResponse implements Serializable {

    private Long id;
    private String name;
    private boolean defaultAlias;

    public BlikAlias(Long id, String name, boolean defaultAlias) {
        this.id = id;
        this.name = name;
        this.defaultAlias = defaultAlias;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isDefaultAlias() {
        return defaultAlias;
    }

    public void setDefaultAlias(boolean defaultAlias) {
        this.defaultAlias = defaultAlias;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
