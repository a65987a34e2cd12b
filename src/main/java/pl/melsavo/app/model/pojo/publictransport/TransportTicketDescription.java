/*
 * Serializable description of one ticket type within a tariff: identifying texts, line-number
 * input settings, a price, optional limits and PIN timings, and an array of TicketFormParam. Most
 * members are plain getters and setters. The two with logic are getContentDescription, which
 * passes the description through SpeechTextUtils, and getRequirePin, which replaces a missing
 * value with false.
 */
package pl.melsavo.app.model.pojo.publictransport;

import java.io.Serializable;

import app.support.SpeechTextUtils;

public class TransportTicketDescription implements Serializable {


    private int id;
    /**
     * This text is also what TransportTariff.getTicketDescriptionByDescription compares exactly
     * against its argument.
     */
    private String description;
    private String name;
    private String type;
    private String tariff;
    private String lineNumber;
    private String lineNumberDescription;
    private String[] availableLines;
    private String lineInputLabel;
    /**
     * Primitive int, so an absent price reads as 0. The limits and timings below are boxed and
     * stay null when absent, so callers must check them before unboxing.
     */
    private int price;
    private Integer maxSellCount;
    private Boolean requirePin;
    private Integer pinLockTime;
    private Integer pinInputTime;
    private Integer lockTime;
    private Integer maxLineLength;

    private TicketFormParam[] formParams;

    public TransportTicketDescription() {

    }

    public String[] getAvailableLines() {
        return availableLines;
    }

    /**
     * Recomputed on every call from the current description; the result is not stored.
     */
    public String getContentDescription() {
        return SpeechTextUtils.toSpeechText(description);
    }

    public String getDescription() {
        return description;
    }

    public TicketFormParam[] getFormParams() {
        return formParams;
    }

    public int getId() {
        return id;
    }

    public String getLineInputLabel() {
        return lineInputLabel;
    }

    public String getLineNumber() {
        return lineNumber;
    }

    public String getLineNumberDescription() {
        return lineNumberDescription;
    }

    public Integer getLockTime() {
        return lockTime;
    }

    public Integer getMaxLineLength() {
        return maxLineLength;
    }

    public Integer getMaxSellCount() {
        return maxSellCount;
    }

    public String getName() {
        return name;
    }

    public Integer getPinInputTime() {
        return pinInputTime;
    }

    public Integer getPinLockTime() {
        return pinLockTime;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Lazily writes Boolean.FALSE into the field on the first read when it is null. This getter
     * therefore never returns null, and later reads see the stored FALSE even though nothing set
     * it.
     */
    public Boolean getRequirePin() {
        if (requirePin == null) {
            requirePin = Boolean.FALSE;
        }

        return requirePin;
    }

    public String getTariff() {
        return tariff;
    }

    public String getType() {
        return type;
    }

    public void setAvailableLines(String[] availableLines) {
        this.availableLines = availableLines;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFormParams(TicketFormParam[] formParams) {
        this.formParams = formParams;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLineInputLabel(String lineInputLabel) {
        this.lineInputLabel = lineInputLabel;
    }

    public void setLineNumber(String lineNumber) {
        this.lineNumber = lineNumber;
    }

    public void setLineNumberDescription(String lineNumberDescription) {
        this.lineNumberDescription = lineNumberDescription;
    }

    public void setLockTime(Integer lockTime) {
        this.lockTime = lockTime;
    }

    public void setMaxLineLength(Integer maxLineLength) {
        this.maxLineLength = maxLineLength;
    }

    public void setMaxSellCount(Integer maxSellCount) {
        this.maxSellCount = maxSellCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPinInputTime(Integer pinInputTime) {
        this.pinInputTime = pinInputTime;
    }

    public void setPinLockTime(Integer pinLockTime) {
        this.pinLockTime = pinLockTime;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * Passing null here is allowed; getRequirePin turns it into FALSE on the next read.
     */
    public void setRequirePin(Boolean requirePin) {
        this.requirePin = requirePin;
    }

    public void setTariff(String tariff) {
        this.tariff = tariff;
    }

    public void setType(String type) {
        this.type = type;
    }
}
