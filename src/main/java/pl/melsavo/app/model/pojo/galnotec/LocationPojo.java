/*
 * Describes a charging site (address parts, coordinates, opening times, operator) and its EVSEs.
 * From the EVSE list it derives the available ones, the valid ones and one overall status. The
 * filtered lists are built anew on each call, so changing them does not touch the site's own list.
 */
package pl.melsavo.app.model.pojo.galnotec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A charging site with its EVSEs. evses starts as null, unlike EvsPojo.connectors, and
 * getEvses then gives an empty list.
 */
public class LocationPojo implements Serializable {
    private String address;
    private String city;
    private CoordinatesPojo coordinates;
    private String country;
    private String directions;
    /**
     * Spelled as it stands; its getter and setter use the same spelling, and it is null until set.
     */
    private Float distaceInMeters;
    private List<EvsPojo> evses;
    private Long id;
    private String name;
    private OpeningTimesPojo openingTimes;
    private OperatorPojo operator;
    private String owner;
    private String postalCode;
    /**
     * Primitive, so it reads false when never set.
     */
    private boolean roaming;
    private Integer serviceProviderId;

    /**
     * Keeps only EVSEs whose status is AVAILABLE.
     */
    public List<EvsPojo> getActiveEvs(){
        // Goes through getEvses, so a null list yields an empty result rather than an error.
        List<EvsPojo> ret = new ArrayList<>();
        for (EvsPojo evsPojo : getEvses()) {
            if (evsPojo.isAvailable()){
                ret.add(evsPojo);
            }
        }

        return ret;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public CoordinatesPojo getCoordinates() {
        return coordinates;
    }

    public String getCountry() {
        return country;
    }

    public String getDirections() {
        return directions;
    }

    public Float getDistaceInMeters() {
        return distaceInMeters;
    }

    public List<EvsPojo> getEvses() {
        // When the field is null, a new empty list comes back on each call, so adding to it stores
        // nothing. When the field is set, the stored list itself is returned and changes to it are
        // shared.
        return evses != null ? evses : new ArrayList<>();
    }

    /**
     * Picks one status for the site: the first AVAILABLE EVSE returns at once, otherwise any
     * OCCUPIED one gives OCCUPIED, and anything else gives UNKNOWN. For example, [OCCUPIED,
     * AVAILABLE] gives AVAILABLE at the second entry, [UNKNOWN, OCCUPIED] gives OCCUPIED, and a
     * null or empty list gives UNKNOWN.
     */
    public String getGlobalStatus(){
        if (evses != null && !evses.isEmpty()){

            // Once set it stays set, so it only records that some EVSE was occupied while the loop
            // keeps looking for an available one.
            boolean gotOccupied = false;
            for (EvsPojo evsPojo : evses) {
                // An EVSE with a null status matches neither check and counts as unknown.
                if (EvsPojo.STATUS_AVAILABLE.equals(evsPojo.getStatus())){
                    return  EvsPojo.STATUS_AVAILABLE;
                }

                if (!gotOccupied && EvsPojo.STATUS_OCCUPIED.equals(evsPojo.getStatus())){
                    gotOccupied = true;
                }
            }

            if (gotOccupied){
                return  EvsPojo.STATUS_OCCUPIED;
            }
        }


        return EvsPojo.STATUS_UNKNOWN;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public OpeningTimesPojo getOpeningTimes() {
        return openingTimes;
    }

    public OperatorPojo getOperator() {
        return operator;
    }

    public String getOwner() {
        return owner;
    }

    public String getPostalCode() {
        return postalCode;
    }

    /**
     * Joins address, postal code and city with single spaces, and a missing part prints as "null";
     * parts A, P and C give "A P C".
     */
    public String getReadableAdress(){
        return getAddress() + " "+getPostalCode() +" "+getCity();
    }

    public Integer getServiceProviderId() {
        return serviceProviderId;
    }

    /**
     * Keeps EVSEs with a non-null, non-UNKNOWN status.
     */
    public List<EvsPojo> getValidEvs(){
        // Like getActiveEvs, it builds a fresh list through getEvses, so a null list gives an
        // empty result.
        List<EvsPojo> ret = new ArrayList<>();
        for (EvsPojo evsPojo : getEvses()) {
            if (evsPojo.isValid()){
                ret.add(evsPojo);
            }
        }

        return ret;
    }

    public boolean isRoaming() {
        return roaming;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCoordinates(CoordinatesPojo coordinates) {
        this.coordinates = coordinates;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDirections(String directions) {
        this.directions = directions;
    }

    public void setDistaceInMeters(Float distaceInMeters) {
        this.distaceInMeters = distaceInMeters;
    }

    public void setEvses(List<EvsPojo> evses) {
        this.evses = evses;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpeningTimes(OpeningTimesPojo openingTimes) {
        this.openingTimes = openingTimes;
    }

    public void setOperator(OperatorPojo operator) {
        this.operator = operator;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }

    public void setServiceProviderId(Integer serviceProviderId) {
        this.serviceProviderId = serviceProviderId;
    }
}
