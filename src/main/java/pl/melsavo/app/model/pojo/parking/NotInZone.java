/*
 * Marker subclass of OK with no fields; only its type carries meaning.
 */
package pl.melsavo.app.model.pojo.parking;

import java.io.Serializable;

import pl.galtaza.operation.model.OK;

public class NotInZone extends OK implements Serializable {
}
