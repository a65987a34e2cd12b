/*
 * Holds one priced item of a category, identified by id and bririnexCategoryId, with a duration,
 * price, halfPrice and fee, a dateFrom/dateTo range kept as strings, a name, optional additional
 * text and maxDays. It is a mutable bean filled either by the nine-argument constructor or by
 * setters after the empty constructor. Every getter returns its field as stored, except
 * getMaxDays, which supplies a default.
 */
package pl.melsavo.app.model.pojo.bririnex;

import java.io.Serializable;

public class Bririnex implements Serializable {
    
    private Long id;
    private Long bririnexCategoryId;
    private Integer duration;
    /**
     * Price, halfPrice and fee are Long here, while BririnexTicket holds its price and fee as
     * Integer.
     */
    private Long price;
    private Long halfPrice;
    private Long fee;
    private String dateFrom;
    private String dateTo;
    private String name;

    private String additionalInfoText;
    /**
     * Both constructors leave this null, and getMaxDays turns null into 1, so read it through the
     * getter rather than the field.
     */
    private Integer maxDays;

    public Bririnex() {}

    public String getAdditionalInfoText() {
        return additionalInfoText;
    }
    
    public String getDateFrom() {
        return dateFrom;
    }
    
    public String getDateTo() {
        return dateTo;
    }
    
    public Integer getDuration() {
        return duration;
    }

    public Long getFee() {
        return fee;
    }

    public Long getHalfPrice() {
        return halfPrice;
    }

    public Long getId() {
        return id;
    }

    public Long getBririnexCategoryId() {
        return bririnexCategoryId;
    }
    
    /**
     * Returns 1 when maxDays was never set or was set to null, and the stored value otherwise; for
     * example setMaxDays(5) yields 5 and setMaxDays(null) yields 1.
     */
    public Integer getMaxDays() {
        
        if (maxDays == null) {
            return 1;
        } else {
            return maxDays;
        }
    }

    public String getName() {
        return name;
    }

    public Long getPrice() {
        return price;
    }

    public void setAdditionalInfoText(String additionalInfoText) {
        this.additionalInfoText = additionalInfoText;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setFee(Long fee) {
        this.fee = fee;
    }

    public void setHalfPrice(Long halfPrice) {
        this.halfPrice = halfPrice;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setBririnexCategoryId(Long bririnexCategoryId) {
        this.bririnexCategoryId = bririnexCategoryId;
    }

    public void setMaxDays(Integer maxDays) {
        this.maxDays = maxDays;
    }
    
    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    /**
     * Sets every field except additionalInfoText and maxDays, which stay null, so getMaxDays
     * returns 1 after this constructor until setMaxDays is called.
     */
    public Bririnex( Long id,
                    Long bririnexCategoryId,
                    Integer duration,
                    Long price,
                    Long halfPrice,
                    Long fee,
                    String dateFrom,
                    String dateTo,
                    String name){
        this.id = id;
        this.bririnexCategoryId = bririnexCategoryId;
        this.duration = duration;
        this.price = price;
        this.halfPrice = halfPrice;
        this.fee = fee;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.name = name;
    }
}
