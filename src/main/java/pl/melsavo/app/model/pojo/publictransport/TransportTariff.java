/*
 * Serializable result object extending OK that describes a tariff: an id, a logo, a tree of ticket
 * categories and a string-to-string map of extra settings. Boolean and integer settings are read
 * from that map under fixed keys, and each getter falls back to false or 0 when the map or the key
 * is absent. Category lookups walk the category trees, and description lookups recurse through
 * TicketCategory children by way of a private static helper.
 */
package pl.melsavo.app.model.pojo.publictransport;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

import pl.galtaza.operation.model.OK;

public class TransportTariff extends OK implements Serializable {
    /**
     * Keys looked up in additionalProperties; the values are stored as strings and are parsed by
     * the getters below.
     */
    private static final String MGZM_MODE_KEY = "MGZM_MODE";

    private static final String REQUIRE_REFRESH_KEY = "REQUIRE_REFRESH";
    private static final String QR_VALIDATE_TIME_KEY = "QR_VALIDATE_TIME";
    private static final String QR_VALIDATE_LOCK_TIME_KEY = "QR_VALIDATE_LOCK_TIME";
    private static final String LINE_NUMBER_QR_SCAN = "LINE_NUMBER_QR_SCAN";
    @Deprecated
    private static final String REQUIRES_REFRESH_KEY = "REQUIRES_REFRESH";
    private static final String RYBNIK_MODE_KEY = "RYBNIK_MODE";
    private static final String CZESTOCHOWA_MODE_KEY = "CZESTOCHOWA_MODE";


    private int id;
    private TicketCategory[] ticketCategories;
    private String logo;
    private Map<String, String> additionalProperties;
    /**
     * Defaults to -1 rather than 0, so a tariff that was never given a provider id can be told
     * apart from one set to 0.
     */
    private int transportProviderId = -1;

    public TransportTariff() {

    }

    public Map<String, String> getAdditionalProperties() {
        return additionalProperties;
    }

    /**
     * Boolean.parseBoolean accepts "true" in any case and treats every other value, including
     * null, as false.
     */
    public boolean getCzestochowaMode() {
        if (additionalProperties != null && additionalProperties.containsKey(CZESTOCHOWA_MODE_KEY)) {
            return Boolean.parseBoolean(additionalProperties.get(CZESTOCHOWA_MODE_KEY));
        }
        return false;
    }

    public int getId() {
        return id;
    }

    /**
     * Any failure is caught by the broad catch and yields defValue: a null map, a missing key, or
     * non-numeric or out-of-range text. So "15" gives 15 and "abc" gives defValue.
     */
    public int getInt(String key, int defValue) {
        int res;
        try {
            res = Integer.parseInt((String) Objects.requireNonNull(getAdditionalProperties().get(key)));
        } catch (Exception e) {
            res = defValue;
        }
        return res;
    }

    public boolean getLineNumberQrScan() {
        if (additionalProperties != null && additionalProperties.containsKey(LINE_NUMBER_QR_SCAN)) {
            return Boolean.parseBoolean(additionalProperties.get(LINE_NUMBER_QR_SCAN));
        }
        return false;
    }

    public String getLogo() {
        return logo;
    }

    /**
     * Unlike getInt, a present but non-numeric value throws NumberFormatException here instead of
     * falling back to 0.
     */
    public int getQrValidateLockTime() {
        if (additionalProperties != null && additionalProperties.containsKey(QR_VALIDATE_LOCK_TIME_KEY)) {
            return Integer.parseInt(additionalProperties.get(QR_VALIDATE_LOCK_TIME_KEY));
        }
        return 0;
    }

    public int getQrValidateTime() {
        if (additionalProperties != null && additionalProperties.containsKey(QR_VALIDATE_TIME_KEY)) {
            return Integer.parseInt(additionalProperties.get(QR_VALIDATE_TIME_KEY));
        }
        return 0;
    }

    public boolean getRybnikMode() {
        if (additionalProperties != null && additionalProperties.containsKey(RYBNIK_MODE_KEY)) {
            return Boolean.parseBoolean(additionalProperties.get(RYBNIK_MODE_KEY));
        }
        return false;
    }

    public TicketCategory[] getTicketCategories() {
        return ticketCategories;
    }

    /**
     * Searches each root's subtree, but on a match it returns the root category containing the
     * match, not the matched node itself. A match on a child of the second root therefore returns
     * the second root.
     */
    public TicketCategory getTicketCategoryByName(String ticketCategoryName) {
        for (TicketCategory ticketCategory : ticketCategories) {
            TicketCategory tmpTicketCategory = ticketCategory.getTicketCategoryByName(ticketCategoryName);
            if (tmpTicketCategory != null) {
                if (tmpTicketCategory.getName().equals(ticketCategoryName)) {
                    return ticketCategory;
                }
            }
        }

        return null;
    }

    /**
     * Tries the roots in order and returns the first description whose text equals the argument
     * exactly; a null ticketCategories throws NullPointerException.
     */
    public TransportTicketDescription getTicketDescriptionByDescription(String description) {
        TicketCategory[] ticketCategories = getTicketCategories();
        for (TicketCategory ticketCategory : ticketCategories) {
            TransportTicketDescription transportTicketDescription = getTicketDescriptionFromCategoryByDescription(ticketCategory, description);
            if (transportTicketDescription != null) {
                return transportTicketDescription;
            }
        }

        return null;
    }

    /**
     * Checks this category's own descriptions before descending into its children, so a match at a
     * shallower level of the same branch wins. A category whose description array is null throws
     * NullPointerException.
     */
    private static TransportTicketDescription getTicketDescriptionFromCategoryByDescription(TicketCategory ticketCategory, String description) {
        for (TransportTicketDescription transportTicketDescription : ticketCategory.getTransportTicketDescriptions()) {
            if (transportTicketDescription.getDescription().equals(description)) {
                return transportTicketDescription;
            }
        }

        TicketCategory[] tmpChilds = ticketCategory.getChilds();
        if (tmpChilds != null && tmpChilds.length > 0) {
            for (TicketCategory tmpChild : tmpChilds) {
                TransportTicketDescription transportTicketDescription = getTicketDescriptionFromCategoryByDescription(tmpChild, description);
                if (transportTicketDescription != null) {
                    return transportTicketDescription;
                }
            }
        }

        return null;
    }

    public int getTransportProviderId() {
        return transportProviderId;
    }

    /**
     * Uses equalsIgnoreCase on the stored value, so "TRUE" counts. A key mapped to null throws
     * NullPointerException, unlike the getters based on parseBoolean.
     */
    public boolean isMgzmMode() {
        if (additionalProperties != null && additionalProperties.containsKey(MGZM_MODE_KEY)) {
            return additionalProperties.get(MGZM_MODE_KEY).equalsIgnoreCase("true");
        }

        return false;
    }

    public boolean requireRefresh() {
        if (additionalProperties != null && additionalProperties.containsKey(REQUIRE_REFRESH_KEY)) {
            return additionalProperties.get(REQUIRE_REFRESH_KEY).equalsIgnoreCase("true");
        } else return false;
    }

    /**
     * Reads the older REQUIRES_REFRESH key and is independent of requireRefresh, so the two can
     * disagree when only one key is present.
     */
    @Deprecated
    public boolean requiresRefresh() {
        if (additionalProperties != null && additionalProperties.containsKey(REQUIRES_REFRESH_KEY)) {
            return additionalProperties.get(REQUIRES_REFRESH_KEY).equalsIgnoreCase("true");
        } else {
            return false;
        }
    }

    public void setAdditionalProperties(Map<String, String> additionalProperties) {
        this.additionalProperties = additionalProperties;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setTicketCategories(TicketCategory[] ticketCategories) {
        this.ticketCategories = ticketCategories;
    }

    public void setTransportProviderId(int transportProviderId) {
        this.transportProviderId = transportProviderId;
    }

    public TransportTariff(TicketCategory[] ticketCategories) {
        this.ticketCategories = ticketCategories;
    }
}
