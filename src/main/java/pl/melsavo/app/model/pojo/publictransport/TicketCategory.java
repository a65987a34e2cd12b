/*
 * Tree node for ticket categories: each node holds a name, optional child categories and an array
 * of ticket descriptions. It can search its own subtree by name, and it sorts by name through
 * compareTo.
 */
package pl.melsavo.app.model.pojo.publictransport;

import java.io.Serializable;

public class TicketCategory implements Serializable, Comparable<TicketCategory>{

    private TicketCategory[] childs;
    private String name;
    private TransportTicketDescription[] transportTicketDescriptions;

    public TicketCategory() {

    }

    public TicketCategory[] getChilds() {
        return childs;
    }

    public String getName() {
        return name;
    }

    /**
     * Depth-first, pre-order search: this node wins on an exact name match, otherwise the children
     * are tried in array order and the loop stops at the first non-null result. A null return
     * means no node in the subtree has that name; a null name on any visited node throws
     * NullPointerException.
     */
    public TicketCategory getTicketCategoryByName(String ticketCategoryName) {
        if (name.equals(ticketCategoryName)) {
            return this;
        } else {
            TicketCategory ticketCategory = null;
            if (childs != null && childs.length > 0) {
                for (int i = 0; i < childs.length && ticketCategory == null; i++) {
                    ticketCategory = childs[i].getTicketCategoryByName(ticketCategoryName);
                }
            }

            return ticketCategory;
        }
    }

    public TransportTicketDescription[] getTransportTicketDescriptions() {
        return transportTicketDescriptions;
    }

    public void setChilds(TicketCategory[] childs) {
        this.childs = childs;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTransportTicketDescriptions(TransportTicketDescription[] transportTicketDescriptions) {
        this.transportTicketDescriptions = transportTicketDescriptions;
    }

    @Override
    public int compareTo(TicketCategory another) {
        // Orders by name only, so two categories with equal names compare as 0 whatever their
        // children; a null name on either side throws.
        return name.compareTo(another.getName());
    }
}
