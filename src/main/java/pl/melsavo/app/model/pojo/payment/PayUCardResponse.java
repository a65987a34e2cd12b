/*
 * Holds one stored card entry from a server response: masked number, expiry month and year, brand
 * image address, and several status and preference markers. Every field is a String, including the
 * expiry parts and the markers, so callers compare or parse the text themselves. The class adds no
 * conversion or validation.
 */
package pl.melsavo.app.model.pojo.payment;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

/**
 * Data Transition Object representing a PayU Credit Card.
 */
public class PayUCardResponse extends OK implements Serializable {

    private String id;
    /**
     * The expiry parts stay as text, so comparing them as numbers needs parsing; no format is
     * enforced here.
     */
    private String cardExpirationYear;
    private String cardExpirationMonth;
    /**
     * Only the masked form of the number is held; nothing here formats it further.
     */
    private String cardNumberMasked;
    private String value;
    private String brandImageUrl;
    /**
     * preferred, status, oneClickTokenActive and defaultCard are plain strings, so a check such as
     * whether this is the default card depends on the exact text received.
     */
    private String preferred;
    private String status;
    private String oneClickTokenActive;
    private String defaultCard;

    /**
     * Assigns the ten strings in declaration order; because all share one type, swapping two
     * arguments compiles but silently puts values into the wrong fields.
     */
    public PayUCardResponse(String id, String cardExpirationYear, String cardExpirationMonth, String cardNumberMasked, String value, String brandImageUrl, String preferred, String status, String oneClickTokenActive, String defaultCard) {
        this.id = id;
        this.cardExpirationYear = cardExpirationYear;
        this.cardExpirationMonth = cardExpirationMonth;
        this.cardNumberMasked = cardNumberMasked;
        this.value = value;
        this.brandImageUrl = brandImageUrl;
        this.preferred = preferred;
        this.status = status;
        this.oneClickTokenActive = oneClickTokenActive;
        this.defaultCard = defaultCard;
    }

    public String getBrandImageUrl() {
        return brandImageUrl;
    }

    public String getCardExpirationMonth() {
        return cardExpirationMonth;
    }

    public String getCardExpirationYear() {
        return cardExpirationYear;
    }

    public String getCardNumberMasked() {
        return cardNumberMasked;
    }

    public String getDefaultCard() {
        return defaultCard;
    }

    public String getId() {
        return id;
    }

    public String getOneClickTokenActive() {
        return oneClickTokenActive;
    }

    public String getPreferred() {
        return preferred;
    }

    public String getStatus() {
        return status;
    }

    public String getValue() {
        return value;
    }

    public void setBrandImageUrl(String brandImageUrl) {
        this.brandImageUrl = brandImageUrl;
    }

    public void setCardExpirationMonth(String cardExpirationMonth) {
        this.cardExpirationMonth = cardExpirationMonth;
    }

    public void setCardExpirationYear(String cardExpirationYear) {
        this.cardExpirationYear = cardExpirationYear;
    }

    public void setCardNumberMasked(String cardNumberMasked) {
        this.cardNumberMasked = cardNumberMasked;
    }

    public void setDefaultCard(String defaultCard) {
        this.defaultCard = defaultCard;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOneClickTokenActive(String oneClickTokenActive) {
        this.oneClickTokenActive = oneClickTokenActive;
    }

    public void setPreferred(String preferred) {
        this.preferred = preferred;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
