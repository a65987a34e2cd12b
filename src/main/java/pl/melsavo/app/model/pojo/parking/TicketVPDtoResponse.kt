/*
 * Serializable parking response with a ticket DTO, set before reading, and an id.
 */
package pl.melsavo.app.model.pojo.parking

import java.io.Serializable

import pl.galtaza.operation.model.OK

class TicketVPDtoResponse : OK(), Serializable {

    lateinit var ticketVPDto: TicketVPDto

    var ticketId: String = ""
}
