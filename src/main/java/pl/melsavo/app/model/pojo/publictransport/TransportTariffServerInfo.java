/*
 * Serializable pair of a provider id and a transport tariff id, both plain ints that default to 0
 * when built through the no-argument constructor and setters. Equality is by identity, since
 * equals and hashCode are not overridden.
 */
package pl.melsavo.app.model.pojo.publictransport;

import java.io.Serializable;

public class TransportTariffServerInfo implements Serializable {
    private int providerId;
    private int transportTariffId;

    public TransportTariffServerInfo() {

    }

    public int getProviderId() {
        return providerId;
    }

    public int getTransportTariffId() {
        return transportTariffId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public void setTransportTariffId(int transportTariffId) {
        this.transportTariffId = transportTariffId;
    }

    public TransportTariffServerInfo(int providerId, int transportTariffId) {
        this.providerId = providerId;
        this.transportTariffId = transportTariffId;
    }
}
