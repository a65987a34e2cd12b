package pl.melsavo.app.model.pojo;

import java.util.Calendar;

/**
 * Interfejs klasy transportowej łączącej transakcje BILET (publiczny transport) z transakcjami PARKINGOWYMI (te możemy
 * nazwać bilety parkingowe)
 */
public interface Ticket {
    /**
     * Lets callers treat parking, public transport and long-distance tickets alike.
     */
    public enum Type {
        PARKING, PUBLIC_TRANSPORT, LDT
        // LDT - Long Distance Transport
    }

    public long getId();

    public String getTicketId();

    public Calendar getValidationDate();

    public Calendar getExpirationDate();

    /**
     * Each implementation decides activity by its own expiry rules.
     */
    public boolean isActive();

    public Type getType();

    public String getName();

    public String getServiceProviderName();

}
