/*
 * Serializable invitation record that does not extend OK. It holds an id, the sender's
 * AccountData, send and last-update dates, and accepted and rejected flags, each read and changed
 * through its accessors.
 */
package pl.melsavo.app.model.pojo;

import java.io.Serializable;

public class FleetInvitation implements Serializable {
    /**
     * accepted and rejected are independent booleans, both false until set. The class does not
     * keep them mutually exclusive.
     */
    private boolean accepted;
    private AccountData accountManagerData;
    private String id;
    /**
     * Both dates are plain strings; the class neither parses nor checks their format.
     */
    private String lastUpdateDate;
    private boolean rejected;
    private String sendDate;

    public AccountData getAccountManagerData() {
        return accountManagerData;
    }

    public String getId() {
        return id;
    }

    public String getLastUpdateDate() {
        return lastUpdateDate;
    }

    public String getSendDate() {
        return sendDate;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public boolean isRejected() {
        return rejected;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public void setAccountManagerData(AccountData accountManagerData) {
        this.accountManagerData = accountManagerData;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }
}
