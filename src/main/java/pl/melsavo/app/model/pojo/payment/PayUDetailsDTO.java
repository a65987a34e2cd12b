package pl.melsavo.app.model.pojo.payment;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

/**
 * Answer of PayUDetails; the app only passes it on as a success.
 */
public class PayUDetailsDTO extends OK implements Serializable {
}
