/*
 * Carries one bundle of values as a Serializable object under the OK type: parking and transport
 * tariff arrays, two area version strings, a message id, a timestamp, three optional flags, a URL
 * and three optional delays. The constructor fills the tariffs, versions and message id. The
 * remaining fields other than the timestamp are filled one by one through setters.
 * getParkingTariffServerInfo looks up one parking entry by provider id.
 */
package pl.melsavo.app.model.pojo.server;

import java.io.Serializable;

import app.support.TimeUtils;

import pl.melsavo.app.model.pojo.parking.ParkingTariffServerInfo;
import pl.melsavo.app.model.pojo.publictransport.TransportTariffServerInfo;
import pl.galtaza.operation.model.OK;

/**
 * Because it implements Serializable, every field type must also be serializable for Java
 * serialization of an instance to succeed.
 */
public class ServerInfo extends OK implements Serializable
{
    private String assignedUrl;
    /**
     * The three Boolean fields are null until their setters run, so unboxing a getter result into
     * a boolean throws NullPointerException.
     */
    private Boolean jaltaVikEnabled;
    private Boolean compressData;
    private Boolean rodoAgreed;
    /**
     * Set by this initializer when the instance is built, before the constructor body runs; with
     * no setter it never changes afterwards.
     */
    private Long currentTimestamp = TimeUtils.estimateTime();
    /**
     * Each delay stays null unless its setter is called; no default number is supplied.
     */
    private Integer fetchOrderDelay1 = null;
    private Integer fetchOrderDelay2 = null;
    private Integer fetchOrderDelay3 = null;
    /**
     * There is no setter, so only the constructor fills this array, which
     * getParkingTariffServerInfo scans.
     */
    private ParkingTariffServerInfo[] parkingTariffServerInfos;
    private TransportTariffServerInfo[] transportTariffServerInfos;

    private String parkingAreasVersion;
    private String transportAreasVersion;

    /**
     * Filled only by the constructor, since there is no setter.
     */
    private Long currentMessageId;

    /**
     * Fields not named here keep their defaults: assignedUrl, the Booleans and the delays are
     * null, and currentTimestamp is already set. The arrays are stored as the same references that
     * were passed in.
     */
    public ServerInfo(ParkingTariffServerInfo[] parkingTariffServerInfos, TransportTariffServerInfo[] transportTariffServerInfos,
                      String parkingAreasVersion, String transportAreasVersion, Long currentMessageId)
    {
        this.parkingTariffServerInfos = parkingTariffServerInfos;
        this.transportTariffServerInfos = transportTariffServerInfos;
        this.parkingAreasVersion = parkingAreasVersion;
        this.transportAreasVersion = transportAreasVersion;
        this.currentMessageId = currentMessageId;
    }

    public String getAssignedUrl()
    {
        return assignedUrl;
    }

    public Boolean getJaltaVikEnabled()
    {
        return jaltaVikEnabled;
    }

    public Boolean getCompressData()
    {
        return compressData;
    }

    public Long getCurrentMessageId()
    {
        return currentMessageId;
    }

    public Long getCurrentTimestamp()
    {
        return currentTimestamp;
    }

    public Integer getFetchOrderDelay1()
    {
        return fetchOrderDelay1;
    }

    public Integer getFetchOrderDelay2()
    {
        return fetchOrderDelay2;
    }

    public Integer getFetchOrderDelay3()
    {
        return fetchOrderDelay3;
    }

    public String getParkingAreasVersion()
    {
        return parkingAreasVersion;
    }

    /**
     * Linear scan that returns the first entry whose provider id equals serviceProviderId, or null
     * when none matches or the array is empty. For entries with ids 3, 7, 3 and an argument of 3,
     * the first element is returned and the second 3 is never reached. The array and its elements
     * must be non-null, because the loop dereferences both.
     */
    public ParkingTariffServerInfo getParkingTariffServerInfo(int serviceProviderId)
    {
        for(ParkingTariffServerInfo tariffServerInfo: parkingTariffServerInfos)
        {
            if(tariffServerInfo.getProviderId() == serviceProviderId)
            {
                return tariffServerInfo;
            }
        }
        return null;
    }

    public ParkingTariffServerInfo[] getParkingTariffServerInfos()
    {
        return parkingTariffServerInfos;
    }

    public Boolean getRodoAgreed()
    {
        return rodoAgreed;
    }

    public String getTransportAreasVersion()
    {
        return transportAreasVersion;
    }

    public TransportTariffServerInfo[] getTransportTariffServerInfos()
    {
        return transportTariffServerInfos;
    }

    public void setAssignedUrl(String assignedUrl)
    {
        this.assignedUrl = assignedUrl;
    }

    public void setJaltaVikEnabled(Boolean jaltaVikEnabled)
    {
        this.jaltaVikEnabled = jaltaVikEnabled;
    }

    public void setCompressData(Boolean compressData)
    {
        this.compressData = compressData;
    }

    public void setFetchOrderDelay1(Integer fetchOrderDelay1)
    {
        this.fetchOrderDelay1 = fetchOrderDelay1;
    }

    public void setFetchOrderDelay2(Integer fetchOrderDelay2)
    {
        this.fetchOrderDelay2 = fetchOrderDelay2;
    }

    public void setFetchOrderDelay3(Integer fetchOrderDelay3)
    {
        this.fetchOrderDelay3 = fetchOrderDelay3;
    }

    public void setParkingAreasVersion(String parkingAreasVersion)
    {
        this.parkingAreasVersion = parkingAreasVersion;
    }

    public void setRodoAgreed(Boolean rodoAgreed)
    {
        this.rodoAgreed = rodoAgreed;
    }

    public void setTransportAreasVersion(String transportAreasVersion)
    {
        this.transportAreasVersion = transportAreasVersion;
    }

    public void setTransportTariffServerInfos(TransportTariffServerInfo[] transportTariffServerInfos)
    {
        this.transportTariffServerInfos = transportTariffServerInfos;
    }
}
