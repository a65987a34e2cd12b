/*
 * Carries an error message and code together with a parking ticket. It keeps its own response type
 * and dId fields, which back the OK accessors it overrides.
 */
package pl.melsavo.app.model.pojo.parking;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class ExceptionWithTicket extends OK implements Serializable {

    private String message;
    private int code;
    private ParkingTicket parkingTicket;
    private int type;
    private String dId;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ParkingTicket getParkingTicket() {
        return parkingTicket;
    }

    /**
     * Reads the local type field, so a caller using an OK reference sees whatever setResponseType
     * stored here, or 0 if it was never called.
     */
    @Override
    public int getResponseType() {
        return type;
    }
    @Override
    public String getdId() {
        return dId;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setParkingTicket(ParkingTicket parkingTicket) {
        this.parkingTicket = parkingTicket;
    }

    @Override
    public void setResponseType(int type) {
        this.type = type;
    }

    @Override
    public void setdId(String dId) {
        this.dId = dId;
    }
}
