/*
 * Immutable serializable record saying whether a ticket was extended and until when.
 */
package pl.melsavo.app.model.pojo.publictransport

import java.io.Serializable

data class TicketExtended(
        val ticketId: Long,

        val validToTimestamp: Long,

        val extended: Boolean
) : Serializable
