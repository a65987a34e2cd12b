/*
 * Models one EVSE with its connectors and a status string. It offers status checks, a connector
 * label and a small ViewModel that turns the status into a localized label. GalnotecChargeRaport
 * keys its tariff map by these objects, and LocationPojo filters and summarizes lists of them with
 * the checks here.
 */
package pl.melsavo.app.model.pojo.galnotec;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.melsavo.app.R;

public class EvsPojo implements Serializable {
    private List<String> capabilities;
    /**
     * Starts as an empty list, so getConnectorDesctiption finds no connector rather than null
     * unless setConnectors is given null.
     */
    private List<ConnectorPojo> connectors = new ArrayList<>();
    private String floorLevel;
    private String id;
    private String physicalReference;
    private String status;

    private String uid;
    private String vehicleType;

    public static final String STATUS_UNKNOWN = "UNKNOWN";
    public static final String STATUS_OCCUPIED = "OCCUPIED";
    public static final String STATUS_AVAILABLE = "AVAILABLE";


    /**
     * Builds a stub that carries only an id, with every other field unset.
     */
    public static EvsPojo getFromId(String id){
        EvsPojo evsPojo = new EvsPojo();
        evsPojo.setId(id);
        return evsPojo;
    }

    /**
     * Keeps Object identity, and hashCode is not overridden either. Two EVSEs with the same id are
     * therefore different keys in a HashMap such as the report's tariff map.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public boolean isAvailable(){
        return getStatus() != null &&  getStatus().equals(STATUS_AVAILABLE);
    }

    /**
     * A null status and UNKNOWN both make an EVSE invalid; OCCUPIED counts as valid.
     */
    public boolean isValid(){
        return getStatus() != null &&  !getStatus().equals(STATUS_UNKNOWN);
    }

    public List<String> getCapabilities() {
        return capabilities;
    }

    /**
     * Falls back to "N/A" for a null or empty connector list and ignores all but the first
     * connector.
     */
    public String getConnectorDesctiption(){
        if (getConnectors() != null && !getConnectors().isEmpty()){
            return getConnectors().get(0).getDescriptionString();
        }

        return "N/A";
    }

    public List<ConnectorPojo> getConnectors() {
        return connectors;
    }

    public String getFloorLevel() {
        return floorLevel;
    }

    public String getId() {
        return id;
    }

    public String getPhysicalReference() {
        return physicalReference;
    }

    public String getStatus() {
        return status;
    }

    public String getUid() {
        return uid;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public ViewModel getViewModel(){

        return new ViewModel(this);
    }

    public void setCapabilities(List<String> capabilities) {
        this.capabilities = capabilities;
    }

    public void setConnectors(List<ConnectorPojo> connectors) {
        this.connectors = connectors;
    }

    public void setFloorLevel(String floorLevel) {
        this.floorLevel = floorLevel;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPhysicalReference(String physicalReference) {
        this.physicalReference = physicalReference;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }


    @Override
    public String toString() {
        // Prints just the id, and "null" for an EVSE with no id, since string concatenation does
        // not fail on null.
        return ""+id;
    }

    /**
     * Wraps the same pojo instance, so later changes to its status show in the labels it returns.
     */
    public static class ViewModel {
        EvsPojo pojo;

        ViewModel(EvsPojo pojo){
            this.pojo = pojo;
        }

        public String getId(){
            return pojo.getId();
        }

        /**
         * Only AVAILABLE gets the available label; UNKNOWN, OCCUPIED and any other string all fall
         * to the occupied label. Switching on a String needs a non-null status.
         */
        public String getStatus(Context context){
            switch (pojo.getStatus()){
                case STATUS_AVAILABLE:
                    return context.getString(R.string.galnotec_status_available);
                case STATUS_UNKNOWN:
                case STATUS_OCCUPIED:
                default:
                    return context.getString(R.string.galnotec_status_occupied);
            }
        }
    }
}
