package pl.melsavo.app.model.pojo.publictransport;

import java.io.Serializable;

/**
 * A transport provider (city) from the providers list: its id and display name.
 */
public class TransportProvider implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
