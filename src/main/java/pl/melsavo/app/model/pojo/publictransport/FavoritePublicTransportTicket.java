/*
 * Serializable holder that pairs a TransportProvider, a TicketCategory and an integer index,
 * filled either by the three-argument constructor or by the no-argument constructor followed by
 * the setters.
 */
package pl.melsavo.app.model.pojo.publictransport;

import java.io.Serializable;

public class FavoritePublicTransportTicket implements Serializable {

    private TransportProvider mProvider;
    private TicketCategory mTicketCategory;
    private int mTransportDescIndex;

    public FavoritePublicTransportTicket() {
    }

    public FavoritePublicTransportTicket(TransportProvider provider, TicketCategory ticketCategory, int transportDescIndex) {
        mProvider = provider;
        mTicketCategory = ticketCategory;
        mTransportDescIndex = transportDescIndex;
    }

    /**
     * Joins the provider id and the stored index with an underscore, so provider id 7 and index 3
     * give "7_3". It throws NullPointerException if no provider has been set.
     */
    public String getPrefix() {
        return getProvider().getId() + "_" + getTransportDescId();
    }

    public TransportProvider getProvider() {
        return mProvider;
    }

    public TicketCategory getTicketCategory() {
        return mTicketCategory;
    }

    public int getTransportDescId() {
        return mTransportDescIndex;
    }

    public void setProvider(TransportProvider provider) {
        mProvider = provider;
    }

    public void setTicketCategory(TicketCategory ticketCategory) {
        mTicketCategory = ticketCategory;
    }

    public void setTransportDescIndex(int transportDescIndex) {
        mTransportDescIndex = transportDescIndex;
    }
}
