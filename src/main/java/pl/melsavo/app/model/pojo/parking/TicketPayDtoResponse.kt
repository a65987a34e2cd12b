/*
 * Wraps a TicketPayDto; reading ticketPayDTO before assignment throws
 * UninitializedPropertyAccessException.
 */
package pl.melsavo.app.model.pojo.parking

import java.io.Serializable

import pl.galtaza.operation.model.OK

class TicketPayDtoResponse : OK(), Serializable {
    lateinit var ticketPayDTO: TicketPayDto
}
