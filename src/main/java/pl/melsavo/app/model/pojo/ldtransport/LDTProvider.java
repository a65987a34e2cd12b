/*
 * Describes one transport provider by a numeric id, a name and a base64Logo string; its id forms
 * the first part of FavoriteLDTTicket's prefix.
 */
package pl.melsavo.app.model.pojo.ldtransport;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class LDTProvider extends OK implements Serializable {
    /**
     * id is a primitive int, so a provider built with the empty constructor has id 0 rather than
     * null.
     */
    private int id;
    private String name;
    private String base64Logo;

    public LDTProvider() {
    }

    public String getBase64Logo() {
        return base64Logo;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setBase64Logo(String base64Logo) {
        this.base64Logo = base64Logo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LDTProvider( int id, String name, String base64Logo ) {
        this.id = id;
        this.name = name;
        this.base64Logo = base64Logo;
    }


}
