package pl.melsavo.app.model.pojo.ldtransport;

import java.io.Serializable;

/**
 * A long-distance station. FavoriteLDTTicket.getPrefix uses the id in its key.
 */
public class LDTLocation implements Serializable {
    private int id;
    private String name;

    public LDTLocation() {
    }

    public LDTLocation(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
