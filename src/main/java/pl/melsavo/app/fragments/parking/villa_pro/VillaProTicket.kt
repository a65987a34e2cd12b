/*
 * Groups the payment confirmation, ticket details, favourite ticket and plate number into one
 * Serializable value, the same four items VillaProPaidFragment reads from its arguments.
 */
package pl.melsavo.app.fragments.parking.villa_pro

import java.io.Serializable
import pl.melsavo.app.model.pojo.parking.FavoriteParkingTicket
import pl.melsavo.app.model.pojo.parking.TicketPayDtoResponse
import pl.melsavo.app.model.pojo.parking.TicketVPDtoResponse

data class VillaProTicket(
    val confirm: TicketPayDtoResponse,
    val details: TicketVPDtoResponse,
    val ticket: FavoriteParkingTicket,
    val plateNumber: String
) : Serializable
