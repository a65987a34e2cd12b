/*
 * Describes one issued ticket: its category and item names, its validity as validFrom/validTo
 * strings plus a validToTimestamp, its price and fee, counts of persons and halfPersons, and
 * base64Logo and qrCode strings. Instances are built either with the thirteen-argument constructor
 * or empty and then filled by setters. additionalInfoText can be set only through its setter.
 * Every field is a boxed type, so unset values read back as null.
 */
package pl.melsavo.app.model.pojo.bririnex;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class BririnexTicket extends OK implements Serializable {
    
    private Long id;
    
    /**
     * Names are stored as text rather than ids, so the ticket keeps the category and item names it
     * was given, whatever happens to any Bririnex or BririnexCategory objects later.
     */
    private String bririnexCategoryName;
    private String bririnexName;
    private String validTo;
    private String validFrom;

    /**
     * Price and fee are Integer here, so values taken from Bririnex's Long fields must fit in int
     * range.
     */
    private Integer price;
    private Integer fee;

    /**
     * Both timestamps are set only through the constructor or setters. Nothing here derives
     * validToTimestamp from the validTo string, so the caller must keep the two consistent.
     */
    private Long timestamp;
    private Long validToTimestamp;

    /**
     * persons and halfPersons are stored as given; no total or price is computed from them here.
     */
    private Integer persons;

    private Integer halfPersons;

    private String additionalInfoText;

    private String base64Logo;
    private String qrCode;

    public BririnexTicket() {
    }

    public String getAdditionalInfoText() {
        return additionalInfoText;
    }
    
    public String getBase64Logo() {
        return base64Logo;
    }

    public Integer getFee() {
        return fee;
    }

    public Integer getHalfPersons() {
        return halfPersons;
    }

    public Long getId() {
        return id;
    }

    public String getBririnexCategoryName() {
        return bririnexCategoryName;
    }
    public String getBririnexName() {
        return bririnexName;
    }

    public Integer getPersons() {
        return persons;
    }

    public Integer getPrice() {
        return price;
    }
    
    public String getQrCode() {
        return qrCode;
    }

    public Long getTimestamp() {
        return timestamp;
    }
    
    public String getValidFrom() {
        return validFrom;
    }

    public String getValidTo() {
        return validTo;
    }
    
    public Long getValidToTimestamp() {
        return validToTimestamp;
    }

    public void setAdditionalInfoText(String additionalInfoText) {
        this.additionalInfoText = additionalInfoText;
    }

    public void setBase64Logo(String base64Logo) {
        this.base64Logo = base64Logo;
    }

    public void setFee(Integer fee) {
        this.fee = fee;
    }

    public void setHalfPersons(Integer halfPersons) {
        this.halfPersons = halfPersons;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setBririnexCategoryName(String bririnexCategoryName) {
        this.bririnexCategoryName = bririnexCategoryName;
    }

    public void setBririnexName(String bririnexName) {
        this.bririnexName = bririnexName;
    }

    public void setPersons(Integer persons) {
        this.persons = persons;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }
    
    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }

    public void setValidToTimestamp(Long validToTimestamp) {
        this.validToTimestamp = validToTimestamp;
    }

    /**
     * The parameters come as validTo and then validFrom, the reverse of the usual range order.
     * Both are String, so swapped arguments still compile. additionalInfoText is not a parameter
     * and stays null.
     */
    public BririnexTicket(   Long id,
                            String bririnexCategoryName,
                            String bririnexName,
                            String validTo,
                            String validFrom,
                            Integer price,
                            Integer fee,
                            Long timestamp,
                            Long validToTimestamp,
                            Integer persons,
                            Integer halfPersons,
                            String base64Logo,
                            String qrCode ) {
        this.id = id;
        this.bririnexCategoryName = bririnexCategoryName;
        this.bririnexName = bririnexName;
        this.validTo = validTo;
        this.validFrom = validFrom;
        this.price = price;
        this.fee = fee;
        this.timestamp = timestamp;
        this.validToTimestamp = validToTimestamp;
        this.persons = persons;
        this.halfPersons = halfPersons;
        this.base64Logo = base64Logo;
        this.qrCode = qrCode;
    }
}
