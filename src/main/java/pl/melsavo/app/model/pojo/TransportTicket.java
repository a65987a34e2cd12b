/*
 * Models one public transport ticket as a serializable response extending OK: purchase data, line
 * and dual-line data, codeword and QR data, form params and timing settings, mostly behind plain
 * getters and setters. The real logic is in isActive, which decides whether the ticket is still in
 * force. It uses validToTimestamp when that is present, and otherwise a fixed extension for two
 * provider ids, comparing the result with TimeUtils.estimateTime() as epoch milliseconds.
 * isActiveAndValid adds the notValidated flag on top of that. getScanAgain looks up one form param
 * by its type string, and getContentDescription passes the description through SpeechTextUtils.
 */
package pl.melsavo.app.model.pojo;

import java.io.Serializable;
import java.util.Date;

import app.support.SpeechTextUtils;
import app.support.TimeUtils;

import pl.melsavo.app.model.pojo.publictransport.TicketFormParam;
import pl.melsavo.app.model.pojo.publictransport.TicketTimeSecurity;
import pl.galtaza.operation.model.OK;

public class TransportTicket extends OK implements Serializable {
    public static enum Type {
        TIME, LINE
    }

    /**
     * Fixed stream identifier for Java serialization; changing it makes previously serialized
     * instances fail to deserialize.
     */
    static final long serialVersionUID = -8449536747432078941L;
    Type mType;
    private Long id;
    private Long timestamp;
    private String lineNumber;
    private String purchaseTime;
    /**
     * Epoch milliseconds; when non-null, this value alone decides isActive.
     */
    private Long validToTimestamp;
    private String validTime;
    private boolean ticketValidated;
    // DODATKOWE
    private String additionalChkId;
    private String providerName;
    private String description;
    private String name;
    private String codeword;
    private String hiddenCodeword;
    private String hiddenCodewordAnswer;
    private String qrCode;
    /**
     * The raw QR bytes and their size are stored by separate setters, and this class does not tie
     * the size to the array length.
     */
    byte[] qrCodeByteArray = null;
    int qrCodeByteArraySize = 0;
    private Long price;
    private TicketFormParam[] ticketFormParams;
    private TicketTimeSecurity[] ticketTimeSecuritys;

    boolean fromDeprecatedTicketImport = false;

    // KOLEJNA_LINIA
    Boolean dual = null;
    String dualLineNumber = null;
    Boolean dualLine = null;
    /**
     * When non-null, isActive counts the provider-specific validity from this timestamp instead of
     * timestamp.
     */
    Long dualTimestamp = null;
    String dualPurchaseTime = null;

    public String validFrom;

    /**
     * Boxed flag starting as false; isActiveAndValid treats both null and false as validated and
     * rejects only true.
     */
    public Boolean notValidated = false;

    public long validFromTimestamp;
    public int qrValidateTime;
    public int qrValidateLockTime;
    public int qrNotificationTime;
    public int qrInvalidTicketLockTime;
    public long lockUntil;
    public long notificationTimeBeforeEnd;

    int descIndex = -1;

    boolean onlineValidated = false;

    String categoryName = "";
    /**
     * Starts at -1, which matches neither provider id special-cased in isActive, so an unset
     * provider with no validToTimestamp reads as inactive.
     */
    private int providerId = -1;
    private boolean ticketSuccesfullyConcluded = false;

    public String getAdditionalChkId() {
        return additionalChkId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCodeword() {
        return codeword;
    }

    /**
     * Returns the description after conversion by SpeechTextUtils.toSpeechText, while
     * getDescription returns it unchanged.
     */
    public String getContentDescription() {
        return SpeechTextUtils.toSpeechText(description);
    }

    public int getDescIndex() {
        return descIndex;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getDual() {
        return dual;
    }

    public Boolean getDualLine() {
        return dualLine;
    }

    public String getDualLineNumber() {
        return dualLineNumber;
    }

    public String getDualPurchaseTime() {
        return dualPurchaseTime;
    }

    public Long getDualTimestamp() {
        return dualTimestamp;
    }

    public String getHiddenCodeword() {
        return hiddenCodeword;
    }

    public String getHiddenCodewordAnswer() {
        return hiddenCodewordAnswer;
    }

    public Long getId() {
        return id;
    }

    public String getLineNumber() {
        return lineNumber;
    }

    public String getName() {
        return name;
    }

    public Long getPrice() {
        return price;
    }

    public int getProviderId() {
        return providerId;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public String getQrCode() {
        return qrCode;
    }

    public byte[] getQrCodeByteArray() {
        return qrCodeByteArray;
    }

    public int getQrCodeByteArraySize() {
        return qrCodeByteArraySize;
    }

    /**
     * Returns the first form param whose type is exactly "SCAN_AGAIN_BTN", or null when the array
     * is null or has no such entry.
     */
    public TicketFormParam getScanAgain() {
        if (ticketFormParams == null) {
            return null;
        }

        for (TicketFormParam tfp : ticketFormParams) {
            // Each element and its getType() result must be non-null, because equals is called on
            // the type.
            if (tfp.getType().equals("SCAN_AGAIN_BTN")) {
                return tfp;
            }
        }

        return null;
    }

    public TicketFormParam[] getTicketFormParams() {
        return ticketFormParams;
    }

    public TicketTimeSecurity[] getTicketTimeSecuritys() {
        return ticketTimeSecuritys;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Type getType() {
        return mType;
    }

    /**
     * Autoboxes the primitive field, so this never returns null; it returns 0 when the field was
     * never set.
     */
    public Long getValidFromTimestamp() {
        return validFromTimestamp;
    }

    public String getValidTime() {
        return validTime;
    }

    public Long getValidToTimestamp() {
        return validToTimestamp;
    }

    public boolean isActive() {

        Long validToTimestamp = getValidToTimestamp();

        // An end time equal to the estimated current time already counts as inactive, because
        // after() is strict.
        if (validToTimestamp != null) {
            Date endingDate = new Date(validToTimestamp);
            Date current = new Date(TimeUtils.estimateTime());

            return endingDate.after(current);
        }

        // Both locals are overwritten in each provider branch before use, so their zero starting
        // values never reach a comparison.
        long addMilisForParticularTickets = 0;
        long ticketTimestamp = 0;

        if (getProviderId() == 4524) { //zwiekszenie czasu waznosci o 2h 30 minut
            addMilisForParticularTickets = 9000000L;
            // The base is dualTimestamp when set, otherwise timestamp, and at least one of them
            // must be non-null or unboxing throws NullPointerException. Example: timestamp
            // 1,000,000 gives an end of 10,000,000 ms.
            ticketTimestamp = getDualTimestamp() != null ? getDualTimestamp() : getTimestamp();

            Date endingDate = new Date(ticketTimestamp + addMilisForParticularTickets);
            Date current = new Date(TimeUtils.estimateTime());

            return endingDate.after(current);
        } else if (getProviderId() == 4541) { //zwiekszenie czasu waznosci o 1h
            addMilisForParticularTickets = 3600000L;
            // Same base choice as the branch above, with a 3,600,000 ms extension. Example: a
            // dualTimestamp of 5,000,000 ends at 8,600,000.
            ticketTimestamp = getDualTimestamp() != null ? getDualTimestamp() : getTimestamp();

            Date endingDate = new Date(ticketTimestamp + addMilisForParticularTickets);
            Date current = new Date(TimeUtils.estimateTime());

            return endingDate.after(current);
        }

        // Any other provider id without validToTimestamp is treated as inactive.
        return false;
    }

    public boolean isActiveAndValid() {
        if (isActive()) {

            // The null case short-circuits first, so a missing flag counts as validated.
            if (notValidated == null || notValidated != null && !notValidated) {
                return true;
            }
        }
        return false;
    }

    public boolean isFromDeprecatedTicketImport() {
        return fromDeprecatedTicketImport;
    }

    public boolean isOnlineValidated() {
        return onlineValidated;
    }

    public boolean isTicketSuccesfullyConcluded() {
        return ticketSuccesfullyConcluded;
    }

    public boolean isTicketValidated() {
        return ticketValidated;
    }

    public void setAdditionalChkId(String additionalChkId) {
        this.additionalChkId = additionalChkId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCodeword(String codeword) {
        this.codeword = codeword;
    }

    public void setDescIndex(int descIndex) {
        this.descIndex = descIndex;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDual(Boolean dual) {
        this.dual = dual;
    }

    public void setDualLine(Boolean dualLine) {
        this.dualLine = dualLine;
    }

    public void setDualLineNumber(String dualLineNumber) {
        this.dualLineNumber = dualLineNumber;
    }

    public void setDualPurchaseTime(String dualPurchaseTime) {
        this.dualPurchaseTime = dualPurchaseTime;
    }

    public void setDualTimestamp(Long dualTimestamp) {
        this.dualTimestamp = dualTimestamp;
    }

    public void setFromDeprecatedTicketImport(boolean fromDeprecatedTicketImport) {
        this.fromDeprecatedTicketImport = fromDeprecatedTicketImport;
    }

    public void setHiddenCodeword(String hiddenCodeword) {
        this.hiddenCodeword = hiddenCodeword;
    }

    public void setHiddenCodewordAnswer(String hiddenCodewordAnswer) {
        this.hiddenCodewordAnswer = hiddenCodewordAnswer;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLineNumber(String lineNumber) {
        this.lineNumber = lineNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnlineValidated(boolean onlineValidated) {
        this.onlineValidated = onlineValidated;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setQrCodeByteArray(byte[] qrCodeByteArray) {
        this.qrCodeByteArray = qrCodeByteArray;
    }

    public void setQrCodeByteArraySize(int qrCodeByteArraySize) {
        this.qrCodeByteArraySize = qrCodeByteArraySize;
    }

    public void setTicketFormParams(TicketFormParam[] ticketFormParams) {
        this.ticketFormParams = ticketFormParams;
    }

    public void setTicketSuccesfullyConcluded(boolean ticketSuccesfullyConcluded) {
        this.ticketSuccesfullyConcluded = ticketSuccesfullyConcluded;
    }

    public void setTicketTimeSecuritys(TicketTimeSecurity[] ticketTimeSecuritys) {
        this.ticketTimeSecuritys = ticketTimeSecuritys;
    }

    public void setTicketValidated(boolean ticketValidated) {
        this.ticketValidated = ticketValidated;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(Type type) {
        this.mType = type;
    }

    public void setValidTime(String validTime) {
        this.validTime = validTime;
    }

    public void setValidToTimestamp(Long validToTimestamp) {
        this.validToTimestamp = validToTimestamp;
    }

}
